/*
 * Inflates the bar layout into itself, sets the title from the layout's android:text attribute,
 * and wires the back button to finish whichever activity the view's context belongs to. Callers
 * can change the title later through getTitleText.
 */
package com.selletra.jksx.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.jksx.R;

/**
 * Title bar: a back button (R.id.ib_left_top_bar) that finishes the hosting activity, and a
 * centred title taken from the android:text attribute.
 */
public class TopBar extends RelativeLayout {

    private TextView mTitle;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.top_bar, this);
        mTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        // Reads only android:text from the layout attributes; when it is missing, getText gives
        // null and the title shows empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mTitle.setText(a.getText(0));
        a.recycle();
        ImageButton back = (ImageButton) findViewById(R.id.ib_left_top_bar);
        back.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.abc_ic_ab_back_material));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                // The context may be a wrapper around the activity, so base contexts are unwrapped
                // until an activity turns up; if none does, the tap does nothing.
                while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (c instanceof Activity) {
                    ((Activity) c).finish();
                }
            }
        });
    }

    public TextView getTitleText() {
        return mTitle;
    }
}
