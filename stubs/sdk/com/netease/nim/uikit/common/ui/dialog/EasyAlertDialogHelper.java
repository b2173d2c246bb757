/*
 * Stand-in for the NetEase IM UIKit's EasyAlertDialogHelper: shows a plain one-button
 * android.app.AlertDialog with the title, message and button text. The button closes the dialog
 * and then calls the listener, if one is given.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class EasyAlertDialogHelper {

    private EasyAlertDialogHelper() {
    }

    public static void showOneButtonDiolag(Context context, CharSequence title, CharSequence message,
            CharSequence buttonText, boolean cancelable, final View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
