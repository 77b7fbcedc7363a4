package com.ui;

/** holograph.Line under the name the quota screens use. */
public class Line extends ixtetro.qiwo.com.babycare.holograph.Line {
}
