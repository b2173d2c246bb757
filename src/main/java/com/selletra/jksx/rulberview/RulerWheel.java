package com.selletra.jksx.rulberview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal ruler over a list of values, one tick per value. The value under the centre line is
 * the selected one. Dragging moves the ruler; every change of the selected value is reported with
 * onChanged, and on release the ruler settles on the nearest tick. Every tenth tick is long and
 * labelled with its value.
 */
public class RulerWheel extends View {

    public interface OnWheelScrollListener<T> {
        void onScrollingStarted(RulerWheel wheel);

        void onScrollingFinished(RulerWheel wheel);

        void onChanged(RulerWheel wheel, T oldValue, T newValue);
    }

    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final float mSpacing;
    private List<String> mData = new ArrayList<String>();
    private float mScroll; // distance of the centre line from the first tick, in pixels
    private int mSelected;
    private float mLastX;
    private OnWheelScrollListener<String> mListener;

    public RulerWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mSpacing = 10 * mDensity;
        mTickPaint.setColor(0xFF999999);
        mTickPaint.setStrokeWidth(mDensity);
        mTextPaint.setColor(0xFF666666);
        mTextPaint.setTextSize(14 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setColor(0xFF2C9DF4);
        mCenterPaint.setStrokeWidth(2 * mDensity);
    }

    public void setData(List<String> data) {
        mData = new ArrayList<String>(data);
        mSelected = Math.min(mSelected, Math.max(mData.size() - 1, 0));
        mScroll = mSelected * mSpacing;
        invalidate();
    }

    /** Moves the ruler to value, if it is in the data, without calling the listener. */
    public void setSelectedValue(String value) {
        int index = mData.indexOf(value);
        if (index >= 0) {
            mSelected = index;
            mScroll = index * mSpacing;
            invalidate();
        }
    }

    public void setScrollingListener(OnWheelScrollListener<String> listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (80 * mDensity), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right shows smaller values, like moving a real ruler under a fixed mark.
                float max = (mData.size() - 1) * mSpacing;
                mScroll = Math.max(0, Math.min(max, mScroll - (event.getX() - mLastX)));
                mLastX = event.getX();
                moveSelection(Math.round(mScroll / mSpacing));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScroll = mSelected * mSpacing;
                invalidate();
                if (mListener != null) {
                    mListener.onScrollingFinished(this);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveSelection(int index) {
        if (index == mSelected) {
            return;
        }
        String old = mData.get(mSelected);
        mSelected = index;
        if (mListener != null) {
            mListener.onChanged(this, old, mData.get(index));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getWidth() / 2f;
        float bottom = getHeight();
        float unit = getHeight() / 8f;
        int first = Math.max(0, (int) ((mScroll - center) / mSpacing));
        int last = Math.min(mData.size() - 1, (int) ((mScroll + center) / mSpacing) + 1);
        for (int i = first; i <= last; i++) {
            float x = center + i * mSpacing - mScroll;
            float height = i % 10 == 0 ? 3 * unit : i % 5 == 0 ? 2 * unit : unit;
            canvas.drawLine(x, bottom, x, bottom - height, mTickPaint);
            if (i % 10 == 0) {
                canvas.drawText(mData.get(i), x, bottom - 4 * unit, mTextPaint);
            }
        }
        canvas.drawLine(center, bottom, center, bottom - 3.5f * unit, mCenterPaint);
    }
}
