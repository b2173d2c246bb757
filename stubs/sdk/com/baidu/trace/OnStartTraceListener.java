/*
 * Stand-in for the Baidu tracking (Yingyan) SDK's OnStartTraceListener: the answer to starting a
 * trace (code 0 means started) and messages the tracking server pushes.
 */
package com.baidu.trace;

public interface OnStartTraceListener {

    void onTraceCallback(int code, String message);

    void onTracePushCallback(byte type, String message);
}
