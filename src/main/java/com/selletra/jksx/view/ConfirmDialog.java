/*
 * The constructor lays out the caller's view, finds the confirm and cancel buttons and wires each
 * to the listener. The buttons read the listener at tap time, so one set through setClicklistener
 * after construction still works, and until then taps do nothing.
 */
package com.selletra.jksx.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.selletra.jksx.R;

/**
 * Two-button dialog over a caller-given layout, which must hold R.id.btn_dialog_confirm and
 * R.id.btn_dialog_cancel. The buttons only report to the listener; the listener dismisses.
 */
public class ConfirmDialog extends Dialog {

    public interface ClickListenerInterface {
        void doUpdate();

        void doCancel();
    }

    private ClickListenerInterface mListener;

    public ConfirmDialog(Context context, int layoutResId) {
        super(context);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.doUpdate();
                }
            }
        });
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button calls doCancel; the back key or an outside tap closes the
                // dialog without any callback.
                if (mListener != null) {
                    mListener.doCancel();
                }
            }
        });
    }

    public void setClicklistener(ClickListenerInterface listener) {
        mListener = listener;
    }
}
