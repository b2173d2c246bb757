/*
 * Shows a step count screen from fixed values: a goal of 12000 steps and 10060 steps taken.
 * onCreate lets the layout draw under a transparent status bar on Lollipop and later, then calls
 * initView. initView applies asset fonts, fills the number and goal texts and sets up the circular
 * bar. It then calls startAnimator, which animates the ring and derives the distance, calorie and
 * lap figures from the step count.
 */
package com.selletra.jksx.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.utils.DataUtil;
import com.selletra.jksx.view.CircleProgressBar;
import com.selletra.jksx.view.NumberRunningTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 步数统计
 */
@ContentView(R.layout.fragment_step)
public class ceshi extends BaseActivity {

	private static final String TAG = ceshi.class.getSimpleName();
	
	@ViewInject(R.id.circleProgressBar)
    private CircleProgressBar mAbProgressBar;
	
	@ViewInject(R.id.self_order)
    private TextView mNumber;
	
	@ViewInject(R.id.maxText)
	private TextView maxText;
	
	@ViewInject(R.id.start)
    private TextView start;
	
	@ViewInject(R.id.numberText)
    private NumberRunningTextView tvNum;
	
	@ViewInject(R.id.tv_distance)
    private TextView tv_distance;
	
	@ViewInject(R.id.tv_quan)
    private TextView tv_quan;
	
	@ViewInject(R.id.tv_calorie)
    private TextView tv_calorie;
	
	/**
	 * The goal is the bar's max, current is the step count shown and animated, and progress is the
	 * bar's starting value.
	 */
	private int max = 12000;
	private int current = 10060;
	private int progress = 0;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		
		// setStatusBarColor exists only from Lollipop on, which is why the NewApi lint warning is
		// suppressed above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		initView();
	}
	
	@SuppressWarnings("static-access")
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ceshi.class);
		intent.addFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	private void initView(){
		
		// Both fonts load from the assets folder; createFromAsset throws if a file is missing,
		// which would fail onCreate.
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
    	mNumber.setTypeface(face);
    	start.setTypeface(face);
    	
    	Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/kx.otf");
    	tv_distance.setTypeface(face1);
    	tv_quan.setTypeface(face1);
    	tv_calorie.setTypeface(face1);
    	
    	tvNum.setContent(current + "");
    	maxText.setText("目标  "+String.valueOf(max)+" 步");

        mAbProgressBar.setMax(max);//最大值
        mAbProgressBar.setProgress(progress);//设置进度值

        // onCreate already runs on the UI thread, so runOnUiThread executes the Runnable
        // immediately rather than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startAnimator(current);
            }
        });
        
	}
	
	/**
     * 执行动画
     */
    @SuppressLint("NewApi")
	public void startAnimator(int progress){

        //当前进度数值与最大值的比
        Float fProgress = (float)progress/(float)max;
        //乘以一个圆弧的长度得到进度环的总长度
        int progressInt = (int)(360*fProgress);

        //设置进度
        final ObjectAnimator anim = ObjectAnimator.ofInt(mAbProgressBar, "progress",
                0, progressInt);//设置进度环的起始值以及结束值
        // ObjectAnimator sets the bar's "progress" property by reflection, so CircleProgressBar
        // must keep a public setProgress(int).
        anim.setInterpolator(new AccelerateDecelerateInterpolator());//设置插值器
        anim.setDuration(800);//设置时间
        anim.start();

        Double distance = 0.00;
        // For example, 10060 steps give 10060 × 0.68 / 1000 = 6.8408, formatted to two decimal
        // places as 6.84.
        distance = DataUtil.formatDouble(progress*0.68/1000, 2);//公里
        tv_distance.setText(""+distance);
        // Calories come from the formatted distance: 6.84 × 60 = 410.4.
        tv_calorie.setText(""+DataUtil.formatDouble(distance*60.0, 1));//大卡
        // Laps are the distance divided by 13.7: 6.84 / 13.7 ≈ 0.499 before formatting to two
        // places.
        tv_quan.setText(""+DataUtil.formatDouble(distance/13.7, 2));//圈
        
    }

}
