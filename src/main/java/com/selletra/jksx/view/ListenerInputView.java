package com.selletra.jksx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain view; MainActivity only declares a field of this type.
 */
public class ListenerInputView extends View {

    public ListenerInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
