/*
 * Stand-in for the Baidu tracking (Yingyan) SDK's OnStopTraceListener: the answer to stopping a
 * trace.
 */
package com.baidu.trace;

public interface OnStopTraceListener {

    void onStopTraceSuccess();

    void onStopTraceFailed(int code, String message);
}
