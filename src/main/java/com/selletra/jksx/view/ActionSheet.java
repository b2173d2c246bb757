/*
 * Builder collects the button titles and the outside-tap flag in an arguments Bundle and keeps the
 * listener in a field. show creates the fragment, attaches both and shows it under the tag
 * "actionSheet". onCreateDialog rebuilds the buttons from the arguments each time, so a
 * framework-recreated sheet looks the same. The listener is not in the Bundle, so after
 * re-creation listener() falls back to the hosting activity. mCancel starts true and is cleared by
 * an option tap before dismiss, which lets onDismiss report how the sheet closed.
 */
package com.selletra.jksx.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Bottom sheet with a column of option buttons and a cancel button under them. Tapping option i
 * reports onOtherButtonClick(sheet, i); every way of closing reports onDismiss, with isCancel
 * false only after an option was tapped.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        /**
         * isCancel is true after the cancel button, the back key or an outside tap.
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";

    private ActionSheetListener mListener;
    /**
     * Stays true unless an option button was tapped; onDismiss reads it.
     */
    private boolean mCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments Builder.show sets; a sheet created any other way has none.
        Bundle args = getArguments();
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        // Without setOtherButtonTitles the sheet holds only the cancel button.
        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        for (int i = 0; titles != null && i < titles.length; i++) {
            // The reported index is the title's position in the array given to
            // setOtherButtonTitles.
            final int index = i;
            column.addView(button(titles[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be cleared before dismiss, because dismissing leads to onDismiss, which
                    // reads it.
                    mCancel = false;
                    ActionSheetListener listener = listener();
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    dismiss();
                }
            }));
        }
        // Without setCancelButtonTitle this button has no text.
        column.addView(button(args.getString(ARG_CANCEL_TITLE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(column);
        // getBoolean defaults to false, so outside taps close the sheet only if the builder
        // enabled them.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_OUTSIDE));
        Window window = dialog.getWindow();
        // Anchors the window to the bottom edge at full screen width.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private Button button(String title, View.OnClickListener onClick) {
        Button b = new Button(getActivity());
        b.setText(title);
        b.setOnClickListener(onClick);
        return b;
    }

    /** The listener given to the builder; after a re-creation, the activity if it is one. */
    private ActionSheetListener listener() {
        // The result is cached, so the activity check runs only until a listener is found.
        if (mListener == null && getActivity() instanceof ActionSheetListener) {
            mListener = (ActionSheetListener) getActivity();
        }
        return mListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports after the fragment's own dismissal handling, whichever way the dialog closed.
        super.onDismiss(dialog);
        ActionSheetListener listener = listener();
        if (listener != null) {
            listener.onDismiss(this, mCancel);
        }
    }

    public static class Builder {
        private FragmentManager mFragmentManager;
        private Bundle mArgs = new Bundle();
        private ActionSheetListener mListener;

        Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mArgs.putString(ARG_CANCEL_TITLE, title);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mArgs.putStringArray(ARG_OTHER_TITLES, titles);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mArgs.putBoolean(ARG_CANCELABLE_OUTSIDE, cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(mArgs);
            // Set directly on the new instance because a listener cannot go into the arguments
            // Bundle.
            sheet.mListener = mListener;
            sheet.show(mFragmentManager, "actionSheet");
            return sheet;
        }
    }
}
