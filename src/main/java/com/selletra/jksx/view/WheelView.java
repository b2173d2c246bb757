/*
 * Lays out the items as fixed-height text rows in a vertical LinearLayout inside the ScrollView,
 * padded with offset blank rows at each end so the first and last item can reach the middle slot.
 * The view is measured at exactly 2 * offset + 1 rows, and scroll position y maps to item y / row
 * height. On finger release a polling runnable waits for the fling to stop, snaps to the nearest
 * row, recolours the rows and calls the listener only when the index changed.
 */
package com.selletra.jksx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of strings built on a ScrollView. It shows offset rows above and below the
 * selected row, which sits between two lines. When scrolling stops it snaps to the nearest row and
 * reports it through the listener.
 */
public class WheelView extends ScrollView {

    /** Selection callback; subclass it and override onSelected. */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private static final int TEXT_COLOR = 0xFFBBBBBB;
    private static final int SELECTED_COLOR = 0xFF0288CE;

    private final LinearLayout mColumn;
    private final int mItemHeight;
    private final Paint mLinePaint = new Paint();
    private List<String> mItems = new ArrayList<String>();
    private int mOffset = 1;
    private int mSelectedIndex;
    private OnWheelViewListener mListener;

    private final Runnable mStopCheck = new Runnable() {
        // Scroll position seen on the previous poll; it goes back to -1 after a snap, so the first
        // poll after the next release never matches it.
        private int mLastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != mLastY) { // still moving
                mLastY = y;
                postDelayed(this, 50);
                return;
            }
            mLastY = -1;
            // Rounds to the nearest row and caps at the last item; with 96-pixel rows, y = 150
            // gives 1.56, which rounds to item 2.
            int index = Math.min(Math.round(y / (float) mItemHeight), Math.max(mItems.size() - 1, 0));
            smoothScrollTo(0, index * mItemHeight);
            select(index);
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // 40dp rows in pixels; every conversion between scroll position and index multiplies or
        // divides by this.
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mLinePaint.setColor(SELECTED_COLOR);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mColumn = new LinearLayout(context);
        mColumn.setOrientation(LinearLayout.VERTICAL);
        addView(mColumn);
    }

    /** Number of rows shown above (and below) the selected one. */
    public void setOffset(int offset) {
        mOffset = offset;
        fill();
    }

    public void setItems(List<String> items) {
        mItems = new ArrayList<String>(items);
        fill();
    }

    /** Scrolls to row position without telling the listener. */
    public void setSeletion(final int position) {
        // The index is set directly, so a later snap to this same row is ignored by select() and
        // does not reach the listener.
        mSelectedIndex = position;
        highlight();
        // Posted so the scroll runs after the pending layout has sized the rows.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * mItemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    /** Rebuilds the rows: the items, with offset empty rows before and after them. */
    private void fill() {
        mColumn.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            mColumn.addView(row(""));
        }
        for (String item : mItems) {
            mColumn.addView(row(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mColumn.addView(row(""));
        }
        highlight();
        requestLayout();
    }

    private TextView row(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    private void highlight() {
        // Child i shows item i - offset, so with offset 1 the selected item 0 is child 1; the
        // blank padding rows never match.
        for (int i = 0; i < mColumn.getChildCount(); i++) {
            ((TextView) mColumn.getChildAt(i)).setTextColor(i - mOffset == mSelectedIndex ? SELECTED_COLOR : TEXT_COLOR);
        }
    }

    private void select(int index) {
        // Nothing is reported for the row already selected or when there are no items, which also
        // keeps get(index) in range.
        if (index == mSelectedIndex || mItems.isEmpty()) {
            return;
        }
        mSelectedIndex = index;
        highlight();
        if (mListener != null) {
            mListener.onSelected(index, mItems.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always exactly 2 * offset + 1 rows tall.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a release starts the stop check; a pending one is removed first so repeated touches
        // never run two polling loops.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mStopCheck);
            postDelayed(mStopCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The canvas is in scrolled coordinates, so the lines are placed relative to getScrollY().
        float top = getScrollY() + mItemHeight * mOffset;
        // The two lines bound the middle slot: offset rows below the visible top, and one row
        // further down.
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }
}
