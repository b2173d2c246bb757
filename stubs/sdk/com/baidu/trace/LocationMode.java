/*
 * Stand-in for the Baidu tracking (Yingyan) SDK's LocationMode: how the tracking client gathers
 * positions. The stand-in gathers none.
 */
package com.baidu.trace;

public enum LocationMode {
    High_Accuracy
}
