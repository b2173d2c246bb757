/*
 * Once init has run, catches every uncaught exception in the process. It logs the stack trace,
 * posts it on a helper thread, waits up to three seconds for that post, and then passes the
 * exception to the handler that was in place before. The report thread reads mContext, which only
 * init sets, so init must come before any crash.
 */
package com.selletra.jksx.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.utils.SharedPreferencesUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports an uncaught exception to the server (error.jhtml), then lets the default handler end the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Without this check, a second init would record this handler as its own default, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        final StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        Log.e(TAG, trace.toString());
        // The report is sent off the crashing thread, which may be the UI thread.
        Thread report = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userId", new SharedPreferencesUtil(mContext).getString("user_id"));
                map.put("phoneType", Build.MODEL);
                map.put("version", Build.VERSION.RELEASE);
                map.put("error", trace.toString());
                AppFactory.getServiceImpl(mContext).getResult(AppConfig.getErrorUrl(), map);
            }
        });
        report.start();
        try {
            // Waits at most 3000 ms, so a slow or failing upload delays the default handler no
            // longer than that; a report still running at that point may be cut off.
            report.join(3000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, then carries on to
            // the default handler.
            Thread.currentThread().interrupt();
        }
        // When no handler existed before init, nothing more runs here after the report.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
