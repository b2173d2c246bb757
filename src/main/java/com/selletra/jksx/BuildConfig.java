package com.selletra.jksx;

/**
 * 自动生成的Application BuildConfig对象；
 * 包含Application编译时变量的一些信息；
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
}
