/*
 * The wheel's position is held as currentItem plus a pixel scrollOffset, which doScroll keeps
 * strictly within one row either way. Drags reach doScroll through the GestureDetector's onScroll.
 * Flings start the Scroller, and the animation runnable feeds its per-frame deltas into doScroll.
 * When a motion ends off a row, justify starts a short Scroller run through the same runnable.
 * isScrolling brackets the whole motion so that started and finished events come in pairs.
 */
package com.selletra.jksx.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直显示适配器中的若干项，中间一行为当前项（高亮）。
 * 手指拖动或快速滑动改变当前项，停下后对齐到最近的一项。
 * 当前项变化时通知OnWheelChangedListener，开始/停止滚动时通知OnWheelScrollListener。
 */
public class WheelView extends View {
    /** 可见的行数（奇数，中间一行为当前项） */
    private static final int VISIBLE_ITEMS = 5;
    /** 对齐动画时长 */
    private static final int JUSTIFY_DURATION = 300;
    /** 动画每帧的间隔 */
    private static final int FRAME_DELAY = 16;

    private static final int TEXT_COLOR = 0xFF999999;
    private static final int CURRENT_TEXT_COLOR = 0xFF333333;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private WheelAdapter adapter;
    private int currentItem = 0;
    /** 相对当前项的滚动偏移（像素），正数表示内容向上移向后面的项 */
    private int scrollOffset = 0;
    /**
     * Set once in the constructor as 2.2 times the text size; measuring, drawing and all scroll
     * arithmetic depend on it.
     */
    private int itemHeight;

    private Paint textPaint;
    private Paint currentPaint;
    private Paint linePaint;

    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Last Scroller y the animation consumed. Fling and justify both start the Scroller at 0 and
     * reset this, so each frame scrolls only by the difference.
     */
    private int lastScrollY;
    /**
     * True from startScrolling until finishScrolling; onDown reads it to stop a running animation.
     */
    private boolean isScrolling = false;

    /**
     * Listeners are never removed and are called in the order they were added.
     */
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(TEXT_COLOR);
        currentPaint = new Paint(textPaint);
        currentPaint.setColor(CURRENT_TEXT_COLOR);
        currentPaint.setFakeBoldText(true);
        currentPaint.setTextSize(textSize * 1.1f);
        linePaint = new Paint();
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
        // For example, at 3 px per sp the 54 px text gives a row height of (int) 118.8 = 118.
        itemHeight = (int) (textSize * 2.2f);

        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Clamps currentItem into the new range without notifying listeners; an empty adapter
        // leaves it at 0. requestLayout is needed because the measured width depends on the
        // adapter.
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项（超出范围时取最近的有效项），并通知OnWheelChangedListener
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items the call is ignored entirely.
        if (count == 0) {
            return;
        }
        // Out-of-range values are clamped: with 10 items, 15 becomes 9 and -2 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        // The offset is cleared even when the index is unchanged, snapping a partly scrolled wheel
        // onto its row.
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
        int width;
        // Width is the width of the digit "0" times the longest item length plus 2, or 6 digit
        // widths when there is no adapter or it reports no length. resolveSize lets the parent's
        // spec override this.
        if (maxLength > 0) {
            width = (int) (currentPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
        } else {
            width = (int) (currentPaint.measureText("0") * 6) + getPaddingLeft() + getPaddingRight();
        }
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // 当前项上下的分隔线
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);

        if (count == 0) {
            return;
        }
        // half is 3 for 5 visible rows, so one extra row is drawn above and below; rows sliding in
        // during a scroll are painted before they reach the edge.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Row i sits i rows from the centre, shifted up by the offset: with itemHeight 100 and
            // offset 40, row 1 is drawn 60 px below the centre.
            float y = centerY + i * itemHeight - scrollOffset;
            // The highlight goes to whichever row is within half a row of the centre, so it passes
            // to the next row once the offset exceeds half a row.
            boolean isCurrent = Math.abs(y - centerY) < itemHeight / 2f;
            Paint paint = isCurrent ? currentPaint : textPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
            // vertically on y.
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0 || !isEnabled()) {
            // Touches are consumed even when the wheel is empty or disabled, so they do not fall
            // through to views underneath.
            return true;
        }
        if (getParent() != null) {
            // Keeps parents such as scroll views from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int action = event.getActionMasked();
        // On a fling the detector returns true and the fling animation justifies by itself when it
        // ends. Otherwise a release or cancel snaps the wheel here.
        if (!gestureDetector.onTouchEvent(event)
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch during an animation stops the Scroller and pending frames and leaves the
            // offset where it is. isScrolling stays true, so no second started event follows.
            if (isScrolling) {
                scroller.forceFinished(true);
                removeCallbacks(animation);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the previous y minus the current y, so dragging upward is positive and
            // moves towards later items.
            doScroll((int) distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            // 可滚动的范围：向前到第一项，向后到最后一项
            int minY = -(currentItem * itemHeight + scrollOffset);
            int maxY = (getItemsCount() - 1 - currentItem) * itemHeight - scrollOffset;
            scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, minY, maxY);
            postDelayed(animation, FRAME_DELAY);
            return true;
        }
    };

    /** 快速滑动及对齐的动画：每帧按Scroller的位置滚动，结束后对齐或通知滚动结束 */
    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // Frames continue while the Scroller runs. Afterwards an off-row position starts
            // justify, which reposts this same runnable; a position exactly on a row ends the
            // motion.
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (scrollOffset != 0) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrolling) {
            isScrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        // Redraws even if no motion was active, so the final position is always painted.
        invalidate();
    }

    /**
     * 按像素滚动，每滚过一整行当前项前进/后退一项；到达两端时停住
     */
    private void doScroll(int dy) {
        int count = getItemsCount();
        scrollOffset += dy;
        // Java division truncates toward zero, so -130/100 is -1. With itemHeight 100 at item 3,
        // offset 30 plus dy 150 gives 180, which becomes item 4 with offset 80.
        int steps = scrollOffset / itemHeight;
        int pos = currentItem + steps;
        if (pos < 0) {
            pos = 0;
        } else if (pos > count - 1) {
            pos = count - 1;
        }
        // Only the rows actually moved are removed from the offset, so any excess beyond the first
        // or last item stays in it and is zeroed just below.
        scrollOffset -= (pos - currentItem) * itemHeight;
        // 两端不能再往外滚
        if ((pos == 0 && scrollOffset < 0) || (pos == count - 1 && scrollOffset > 0)) {
            scrollOffset = 0;
        }
        // One change event per call, even if several rows were crossed; for example, old 3 and new
        // 5.
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChanged(old, currentItem);
        }
        invalidate();
    }

    /**
     * 停下后对齐到最近的一项
     */
    private void justify() {
        // Cancels any running fling first, so only one animation drives the runnable.
        scroller.forceFinished(true);
        removeCallbacks(animation);
        if (scrollOffset == 0) {
            finishScrolling();
            return;
        }
        int dy;
        // More than half a row off moves on to the neighbouring row in that direction; otherwise
        // the wheel returns. With itemHeight 100, offset 70 gives dy 30, and doScroll turns offset
        // 100 into the next item. Offset -70 gives dy -30, and offset 40 gives dy -40.
        if (Math.abs(scrollOffset) > itemHeight / 2) {
            dy = scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset;
        } else {
            dy = -scrollOffset;
        }
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, dy, JUSTIFY_DURATION);
        postDelayed(animation, FRAME_DELAY);
    }
}
