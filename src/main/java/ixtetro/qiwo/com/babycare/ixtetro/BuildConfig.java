package ixtetro.qiwo.com.babycare.ixtetro;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
