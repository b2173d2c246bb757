/*
 * Shows the order screen as five order-list fragments in a ViewPager, with a row of five text tabs
 * above them and an underline image that slides under the selected tab. onCreate injects the
 * views, then initView measures the screen into one slot per tab, wires each tab to move the pager
 * to its index and installs the adapter and page-change listener. Every page selection, by swipe
 * or tab tap, goes through MyOnPageChangeListener, which animates the underline from the previous
 * slot to the new one, greys the old tab, turns the new tab blue and stores the new index in
 * currIndex. InitWidth must run before the listener is built, because the listener reads offset
 * and bottomLineWidth when it is constructed.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.adapter.MyFragmentPagerAdapter;
import com.selletra.jksx.fragment.AllFragment;
import com.selletra.jksx.fragment.CancelFragment;
import com.selletra.jksx.fragment.FinishFragment;
import com.selletra.jksx.fragment.WaitGoodsFragment;
import com.selletra.jksx.fragment.WaitPaymentFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order)
public class OrderActivity extends AppCompatActivity {

    @ViewInject(value = R.id.iv_bottom_line)
    private ImageView ivBottomLine;
    @ViewInject(value = R.id.tv_tab_all)
    private TextView tv_all;
    @ViewInject(value = R.id.tv_tab_DeliverGoods)
    private TextView tv_DeliverGoods;
    @ViewInject(value = R.id.tv_tab_payment)
    private TextView tv_payment;
    @ViewInject(value = R.id.tv_tab_takeGoods)
    private TextView tv_takeGoods;
    @ViewInject(value = R.id.tv_tab_orderGoods)
    private TextView tv_orderGoods;

    /**
     * Taken from the image's layout params in InitWidth, so the centring maths assumes the layout
     * gives the line a fixed pixel width.
     */
    private int bottomLineWidth;//底部线宽度
    private int offset = 0;// 动画图片偏移量
    /**
     * Read by onPageSelected to pick where the underline animation starts and which tab to grey,
     * then overwritten with the newly selected page.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Left edge of each tab slot in pixels, n * (screenW / num) for slot n, used as animation
     * start and end points.
     */
    private int position_one;// 单页滑动后的位置
    private int position_two;// 双页滑动后的位置
    private int position_three;// 三页滑动后的位置
    private int position_four;// 四页滑动后的位置
    // 5页fragment
    public static final int num = 5;
    /**
     * Order must match the indices given to the tabs in InitTextView and the switch cases in
     * onPageSelected: 0 all, 1 payment, 2 deliver, 3 take, 4 order.
     */
    private ArrayList<Fragment> fragmentsList;
    private Fragment mAllFragment, mWaitGoodsFragment, mWaitPaymentFragment, mFinishFragment,
            mCancelFragment;
    private Resources resources;
    @ViewInject(value = R.id.vPager)
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Must run before initView, because every view field used there is null until injection
        // fills it.
        x.view().inject(this);
        initView();
    }

    /**
     * 启动OrderActivity
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, OrderActivity.class);
        // With SINGLE_TOP, starting this screen while it is already on top reuses that instance
        // instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    /**
     * 初始化数据
     */
    private void initView() {
        resources = getResources();
        // Widths are computed first so the page-change listener created in InitViewPager captures
        // real offset and bottomLineWidth values.
        InitWidth();           //初始化底部菜单栏的宽度
        InitTextView();        //初始化TextView与事件。
        InitViewPager();       //初始化ViewPager
        // Sets the starting highlight directly, matching the pager's initial item 0, since the
        // listener only recolours tabs when it handles a selection.
        tv_all.setTextColor(getResources().getColor(R.color.blue));//被选中菜单栏字体颜色

    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.ib_left_top_bar
            })
    private void onClick(View view) {
        // Only the top-bar back button is bound, so any other id falls through to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * 初始化TextView与事件。
     */
    private void InitTextView() {
        // Each listener only moves the pager; colours and the underline change through
        // MyOnPageChangeListener, so taps and swipes share one code path.
        tv_all.setOnClickListener(new MyOnClickListener(0));
        tv_payment.setOnClickListener((new MyOnClickListener(1)));
        tv_DeliverGoods.setOnClickListener((new MyOnClickListener(2)));
        tv_takeGoods.setOnClickListener((new MyOnClickListener(3)));
        tv_orderGoods.setOnClickListener((new MyOnClickListener(4)));
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        // 为fragmentsList初始化
        fragmentsList = new ArrayList<Fragment>();
        mAllFragment = new AllFragment();
        mWaitGoodsFragment = new WaitGoodsFragment();
        mWaitPaymentFragment = new WaitPaymentFragment();
        mFinishFragment = new FinishFragment();
        mCancelFragment = new CancelFragment();
        fragmentsList.add(mAllFragment);
        fragmentsList.add(mWaitPaymentFragment);
        fragmentsList.add(mWaitGoodsFragment);
        fragmentsList.add(mFinishFragment);
        fragmentsList.add(mCancelFragment);

        // The adapter gets the shared fragmentsList, so the pager's page n is
        // fragmentsList.get(n).
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        // Built here, after InitWidth, because its field initialiser reads offset and
        // bottomLineWidth at construction.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPager.setCurrentItem(0);
    }


    /**
     * 初始化底部菜单栏的宽度* 5
     */
    private void InitWidth() {
        // Reads the width declared in the layout params rather than a measured width, since the
        // view has not been laid out yet in onCreate.
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the line inside one slot: with screenW 1080 and bottomLineWidth 100, a slot is
        // 1080 / 5 = 216 and offset is (216 - 100) / 2 = 58; integer division drops any remainder.
        offset = (screenW / num - bottomLineWidth) / 2;// 计算偏移量
        final int avg = screenW / num;

        // Caps the underline at one slot width so it can never span two tabs.
        ivBottomLine.setMaxWidth(avg);
        // With screenW 1080 the slot edges are 216, 432, 648 and 864.
        position_one = screenW / num;
        position_two = position_one * 2;
        position_three = position_one * 3;
        position_four = position_one * 4;
    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Pager page this tab selects, fixed at construction.
         */
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance from one slot's underline to the next; with offset 58 and line width 100 it is
         * 58 * 2 + 100 = 216, the same as one slot.
         */
        private int one = offset * 2 + bottomLineWidth;// 页卡1 -> 页卡2
        // 偏移量

        @Override
        public void onPageSelected(int position) {
            // Stays null unless currIndex matches one of the branches of the selected case; each
            // case lists the four other indices.
            Animation animation = null;
            Log.i("abc", "arg0 : " + position);

            // Each case greys the previously selected tab, builds a move from that tab's slot to
            // the new slot plus offset, then colours the new tab blue.
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        // Going back from tab 1 to tab 0 with the numbers above animates from x
                        // 216 to x 58.
                        animation = new TranslateAnimation(position_one, offset,
                                0, 0);
                        tv_payment.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, offset,
                                0, 0);
                        tv_DeliverGoods.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, offset,
                                0, 0);
                        tv_takeGoods.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 4) {
                        animation = new TranslateAnimation(position_four, offset,
                                0, 0);
                        tv_orderGoods.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    }
                    tv_all.setTextColor(resources.getColor(R.color.blue));
                    break;
                case 1:
                    if (currIndex == 0) {
                        // Going from tab 0 to tab 1 animates from x 0 to 216 + 58 = 274.
                        animation = new TranslateAnimation(0, position_one + offset, 0, 0);
                        tv_all.setTextColor(resources.getColor(R.color.gray_text_2));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_one + offset, 0, 0);
                        tv_DeliverGoods.setTextColor(resources.getColor(R.color.gray_text_2));
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_one + offset, 0, 0);
                        tv_takeGoods.setTextColor(resources.getColor(R.color.gray_text_2));
                    } else if (currIndex == 4) {
                        animation = new TranslateAnimation(position_four, position_one + offset, 0, 0);
                        tv_orderGoods.setTextColor(resources.getColor(R.color.gray_text_2));
                    }
                    tv_payment.setTextColor(resources.getColor(R.color.blue));
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_two + offset,
                                0, 0);
                        tv_all.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_two + offset, 0, 0);
                        tv_payment.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_two + offset, 0, 0);
                        tv_takeGoods.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 4) {
                        animation = new TranslateAnimation(position_four, position_two + offset, 0, 0);
                        tv_orderGoods.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    }
                    tv_DeliverGoods.setTextColor(resources
                            .getColor(R.color.blue));
                    break;
                case 3:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_three + offset,
                                0, 0);
                        tv_all.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_three + offset, 0, 0);
                        tv_payment.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_three + offset, 0, 0);
                        tv_DeliverGoods.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 4) {
                        animation = new TranslateAnimation(position_four, position_three + offset, 0, 0);
                        tv_orderGoods.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    }
                    tv_takeGoods.setTextColor(resources
                            .getColor(R.color.blue));
                    break;
                case 4:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_four + offset, 0, 0);
                        tv_all.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one,position_four + offset, 0, 0);
                        tv_payment.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_four + offset, 0, 0);
                        tv_DeliverGoods.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_four + offset, 0, 0);
                        tv_takeGoods.setTextColor(resources
                                .getColor(R.color.gray_text_2));
                    }
                    tv_orderGoods.setTextColor(resources
                            .getColor(R.color.blue));
                    break;
            }

            // Updated only after the switch, because the branches above need the old index to know
            // where to start and which tab to grey.
            currIndex = position;
            // Fill-after keeps the line drawn at its end point after the 300 ms run; the view's
            // layout position never changes, so each next animation starts from the slot given by
            // currIndex.
            animation.setFillAfter(true);
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * Resets all five tabs to the grey text colour.
     */
    private void cleanAll() {
        tv_all.setTextColor(getResources().getColor(R.color.gray_text_2));
        tv_payment.setTextColor(getResources().getColor(R.color.gray_text_2));
        tv_DeliverGoods.setTextColor(getResources().getColor(R.color.gray_text_2));
        tv_takeGoods.setTextColor(getResources().getColor(R.color.gray_text_2));
        tv_orderGoods.setTextColor(getResources().getColor(R.color.gray_text_2));

    }

}
