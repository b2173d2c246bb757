package com.selletra.jksx.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * TextView that counts up from 0 to a number. setContent runs the count and ends on the exact
 * text given; text that is not a number is shown at once. A later setText stops a running count.
 */
public class NumberRunningTextView extends TextView {

    private static final long DURATION = 1000;

    private ValueAnimator mAnimator;
    private boolean mCounting;

    public NumberRunningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(final String content) {
        final BigDecimal target;
        try {
            target = new BigDecimal(content.trim());
        } catch (RuntimeException e) {
            setText(content);
            return;
        }
        setText(""); // also stops a count still running
        final int scale = Math.max(target.scale(), 0);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BigDecimal value = target.multiply(new BigDecimal(animation.getAnimatedFraction()))
                        .setScale(scale, RoundingMode.DOWN);
                show(value.toPlainString());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Not after a cancel from setText, which has already cleared mAnimator.
                if (mAnimator == animation) {
                    mAnimator = null;
                    show(content);
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void show(CharSequence text) {
        mCounting = true;
        setText(text);
        mCounting = false;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!mCounting && mAnimator != null) {
            ValueAnimator running = mAnimator;
            mAnimator = null;
            running.cancel();
        }
        super.setText(text, type);
    }
}
