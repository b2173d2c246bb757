/*
 * A one-shot 60-second countdown with one-second ticks that drives a TextView: each tick disables
 * it and shows the seconds left, and onFinish restores the text and colour captured at
 * construction.
 */
package com.selletra.jksx.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * "获取验证码"按钮的60秒倒计时：计时中按钮不可点，显示剩余秒数并换成等待色；
 * 结束后恢复原来的文字、颜色，按钮重新可点。
 */
public class MyCountTimer extends CountDownTimer {
    private static final long MILLIS_IN_FUTURE = 60 * 1000;
    private static final long COUNT_DOWN_INTERVAL = 1000;

    private TextView btn;
    private int normalColor;
    private int timingColor;
    private CharSequence normalText;

    /**
     * @param btn         获取验证码按钮
     * @param normalColor 可点击时的文字颜色
     * @param timingColor 倒计时中的文字颜色
     */
    public MyCountTimer(TextView btn, int normalColor, int timingColor) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        this.btn = btn;
        this.normalColor = normalColor;
        this.timingColor = timingColor;
        // The text is captured here, so a change made to the button after construction is
        // overwritten when the timer finishes.
        this.normalText = btn.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Reapplied on every tick; rounding up turns 59,400 ms left into 60 and 1,001 ms into 2.
        btn.setEnabled(false);
        btn.setTextColor(timingColor);
        // start()后立即回调一次；向上取整，使显示从60秒开始
        btn.setText(((millisUntilFinished + 999) / 1000) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        // Restores the text saved in the constructor, then the colour, and re-enables the button.
        btn.setText(normalText);
        btn.setTextColor(normalColor);
        btn.setEnabled(true);
    }
}
