/*
 * Shows two article pages, the fitness column and scientific exercises, in a ViewPager under a
 * header of two tappable tabs with a sliding underline. onCreate hides the action bar, sets a gray
 * status bar on API 21 and above, injects the views and runs initView. initView measures the
 * underline geometry, wires tab taps to pager changes and creates both fragments in the pager.
 * Every page change, from a tap or a swipe, reaches MyOnPageChangeListener, which recolors tab
 * text and icons and slides the underline from the tab recorded in currIndex.
 */
package com.selletra.jksx.fragment.SpecialistFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页 专家指导
 * 健身专栏 科学锻炼
 */
@ContentView(value = R.layout.activity_specialist_all)
public class SpecialistAllActivity extends AppCompatActivity {
    private static final String TAG = SpecialistAllActivity.class.getSimpleName();

	@ViewInject(value = R.id.iv_bottom_line)
	private ImageView ivBottomLine;//动画图片
	@ViewInject(value = R.id.tv_fitness)
	private TextView tv_fitness;
	@ViewInject(value = R.id.tv_scientific)
	private TextView tv_scientific;
    @ViewInject(value = R.id.iv_fitness)
    private ImageView iv_fitness;
    @ViewInject(value = R.id.iv_scientific)
    private ImageView iv_scientific;
	@ViewInject(value = R.id.ll_fitness)
	private LinearLayout ll_fieness;
	@ViewInject(value = R.id.ll_scientific)
	private LinearLayout ll_scientific;

    private Fragment mFitnessColumnFragment;
    private Fragment mScientificExercisesFragment;
    
    @ViewInject(value = R.id.sl_vPager)
    private ViewPager mPager;//页卡内容

    /**
     * Number of tabs; the screen width is split into this many equal slots.
     */
    public static final int num = 2;//页卡总数
    private ArrayList<Fragment> fragmentsList;//存放Fragment

    private Resources resources;
    private int bottomLineWidth;  //动画图片宽度
    /**
     * Left margin that centers the underline inside one tab slot.
     */
    private int offset = 0;    //偏移量
    /**
     * Start x of the second tab slot, screenW / num; position_two is twice that.
     */
    private int position_one;
    private int position_two;
    private int position_three;
    private int position_four;
    /**
     * Page selected before the current change; starts at 0 to match setCurrentItem(0).
     */
    private int currIndex = 0;//当前页卡编号

    public SpecialistAllActivity() {
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        //修改系统信息栏的背景色（小于Android 5.0失效，大于Android 5.0采用系统提供的方法）
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            //直接修改颜色
            window.setStatusBarColor(Color.GRAY);
        }

        // Also applies the layout named in @ContentView, so it must run before initView touches
        // any injected view.
        x.view().inject(this);
        initView();
	}

    /**
     * Launch helper; FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task
     * instead of stacking a second one.
     */
    public static void start(Context context) {
        Intent starter = new Intent();
        starter.setClass(context, SpecialistAllActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

	/**
	 * Bound by xUtils to the back button in the top bar; the only handled id closes the screen.
	 */
	@Event(value = {R.id.ib_left_top_bar},
			type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_top_bar:
			finish();
			break;
		}
	}

	private void initView() {
		resources = getResources();
		
        InitWidth();//初始化动画

        InitLinearLayout();//初始化线性布局
        
        InitViewPager();//初始化ViewPager
        
        // Tab 0 starts highlighted to match the pager's first page.
        tv_fitness.setTextColor(getResources().getColor(R.color.blue));
        iv_fitness.setImageDrawable(getResources().getDrawable(R.drawable.ic_special_blue));
	}
    
  //初始化动画
    private void InitWidth() {
        // Read from the layout params, so it is the width given in the layout.
        bottomLineWidth = ivBottomLine.getLayoutParams().width; //获取动画图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;//获取分辨率宽度
        // For a 1080 px screen and a 100 px underline: (1080 / 2 - 100) / 2 = 220 px.
        offset = (screenW / num - bottomLineWidth) / 2;    //计算偏移量

        // Keeps the underline no wider than one tab slot.
        ivBottomLine.setMaxWidth(screenW/num);

        position_one = screenW/num;//最底层pager移动距离
        position_two = position_one * 2;
    }

  //初始化线性布局
    private void InitLinearLayout(){
        ll_fieness.setOnClickListener(new MyOnClickListener(0));
        ll_scientific.setOnClickListener(new MyOnClickListener(1));
    }
    
  //初始化ViewPager
    private void InitViewPager() {
        // List order sets page indexes: 0 is the fitness column, 1 scientific exercises, matching
        // the indexes given to MyOnClickListener and the cases in onPageSelected.
        fragmentsList = new ArrayList<>();
        mFitnessColumnFragment = new FitnessColumnFragment();
        mScientificExercisesFragment = new ScientificExercisesFragment();
        fragmentsList.add(mFitnessColumnFragment);
        fragmentsList.add(mScientificExercisesFragment);
        //给ViewPager设置适配器
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());//页面变化时的监听器
        mPager.setCurrentItem(0);//设置当前显示标签页为第一页
    }
    
    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page this header tab switches to.
         */
        private int index = 0;//页卡编号

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
        	// Changing the page fires onPageSelected, which handles the colors and the underline.
        	mPager.setCurrentItem(index);
        }
    }
    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

    	private int one = offset * 2 + bottomLineWidth;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            // Built from the previous tab's x to the new tab's x; TranslateAnimation offsets are
            // relative to the view's laid-out position.
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        // With the example numbers the underline moves from 540 back to 220, and
                        // the other tab is grayed.
                        animation = new TranslateAnimation(position_one, offset, 0, 0);
                        tv_scientific.setTextColor(resources.getColor(R.color.black_1));
                        iv_scientific.setImageDrawable(getResources().getDrawable(R.drawable.ic_exercise_gray));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, offset, 0, 0);
                    }
                    // The newly selected tab always turns blue, whichever tab it came from.
                    tv_fitness.setTextColor(resources.getColor(R.color.blue));
                    iv_fitness.setImageDrawable(getResources().getDrawable(R.drawable.ic_special_blue));
                    break;
                case 1:
                    if (currIndex == 0) {
                        // With the example numbers the underline moves from 0 to 540 + 220 = 760,
                        // and the fitness tab is grayed.
                        animation = new TranslateAnimation(0, position_one+offset, 0, 0);
                        tv_fitness.setTextColor(resources.getColor(R.color.black_1));
                        iv_fitness.setImageDrawable(getResources().getDrawable(R.drawable.ic_special_gray));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_one+offset, 0, 0);
                    }
                    tv_scientific.setTextColor(resources.getColor(R.color.blue));
                    iv_scientific.setImageDrawable(getResources().getDrawable(R.drawable.ic_exercise_blue));
                    break;
                default:
                    break;
            }

			// Recorded before animating so the next change knows where the underline starts.
			currIndex = position;
			
			// A TranslateAnimation does not move the view's layout, so fill-after keeps the
			// underline drawn at the end position.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);//开始动画
        }

		@Override
		public void onPageScrollStateChanged(int state) {
		}
    }
    
}
