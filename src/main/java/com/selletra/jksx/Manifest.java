/*
 * Declares the app's custom RECEIVE_MSG permission name as a string constant.
 */
package com.selletra.jksx;

/**
 * 自动生成一个Manifest类，包含Application的权限
 */
public final class Manifest { 
  public static final class permission { 
    public static final String RECEIVE_MSG = "com.selletra.jksx.permission.RECEIVE_MSG"; 
  } 
}
