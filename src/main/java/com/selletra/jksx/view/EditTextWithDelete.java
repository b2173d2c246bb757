/*
 * The constructor loads the platform delete drawable and gives it bounds. onTextChanged
 * re-evaluates the right-hand drawable after every edit, and onTouchEvent checks whether a release
 * falls within the icon's width at the right edge.
 */
package com.selletra.jksx.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end. The icon shows while there is text; tapping it
 * empties the field.
 */
public class EditTextWithDelete extends EditText {

    private Drawable mDelete;

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDelete = ContextCompat.getDrawable(context, android.R.drawable.ic_delete);
        // setCompoundDrawables uses the drawable's own bounds, so without this the icon would have
        // zero size.
        mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
        updateDeleteIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's constructor sets the text before mDelete exists.
        if (mDelete != null) {
            updateDeleteIcon();
        }
    }

    private void updateDeleteIcon() {
        Drawable[] d = getCompoundDrawables();
        // Only the right slot changes. The left, top and bottom drawables are kept, and any right
        // drawable set in XML is replaced.
        setCompoundDrawables(d[0], d[1], length() > 0 ? mDelete : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The identity check makes taps count only while the icon is shown. With width 500,
        // paddingRight 20 and a 60 px icon, a release at x of 420 or more clears the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mDelete
                && event.getX() >= getWidth() - getPaddingRight() - mDelete.getBounds().width()) {
            // Clearing fires onTextChanged, which hides the icon; the event still goes to super
            // below.
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
