/*
 * Stand-in for the Baidu tracking (Yingyan) SDK's Trace: which tracking service and which tracked
 * entity (for example the user) a trace belongs to.
 */
package com.baidu.trace;

import android.content.Context;

public class Trace {

    private final long serviceId;
    private final String entityName;
    private final int traceType;

    public Trace(Context context, long serviceId, String entityName, int traceType) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.traceType = traceType;
    }
}
