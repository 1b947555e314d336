package com.teltalin.mobile.glosbedictionary;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
