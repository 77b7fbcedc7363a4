package com.ui;

/** holograph.LinePoint under the name the quota screens use. */
public class LinePoint extends ixtetro.qiwo.com.babycare.holograph.LinePoint {
}
