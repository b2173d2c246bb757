/*
 * Discovery screen whose rows each open another screen through a single click method. xUtils
 * injects the row views and, through @Event, registers onClick for nine ids. MobclickAgent page
 * timing runs from onResume to onPause under the name "DiscoverFragment".
 */
package com.selletra.jksx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.CoachPageActivity;
import com.selletra.jksx.activity.CompetitionActivity;
import com.selletra.jksx.activity.ExerciseHoopActivity;
import com.selletra.jksx.activity.FitnessDataActivity;
import com.selletra.jksx.activity.ShoppingActivity;
import com.selletra.jksx.activity.YueSaiActivity;
import com.selletra.jksx.fragment.SpecialistFragment.SpecialistAllActivity;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FitnessFragment extends Fragment {

    @ViewInject(R.id.rl_coach)
    private RelativeLayout coach;

    //运动练身
    @ViewInject(R.id.rl_fitness)
    private RelativeLayout fitness;

    //运动练心
    @ViewInject(R.id.rl_exercise)
    private RelativeLayout exercise;

    //名师堂
    @ViewInject(R.id.rl_specialist)
    private RelativeLayout specialist;

    // 报名
    @ViewInject(R.id.rl_yuesai)
    private RelativeLayout mYueSai;

    // 约赛
    @ViewInject(R.id.rl_competition)
    private RelativeLayout mCompetition;

    // 健身空间
    @ViewInject(R.id.rl_hoop)
    private RelativeLayout hoop;

    // 淘淘宝
    @ViewInject(R.id.rl_taobao)
    private RelativeLayout mTB;

    // 全民健身播报
    @ViewInject(R.id.rl_news)
    private RelativeLayout mNews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取布局
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        //使用xutils初始化View和事件
        x.view().inject(this, view);
        // Turns off the library's automatic activity duration tracking, so this screen's time
        // comes only from the page start and end calls below.
        MobclickAgent.openActivityDurationTrack(false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart for the two calls to pair up.
        MobclickAgent.onPageEnd("DiscoverFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on every resume and ended on every pause, so each visible period is timed.
        MobclickAgent.onPageStart("DiscoverFragment");
    }

    /**
     * When inject runs in onCreateView, xUtils installs this private method as the click listener
     * for each listed id. An id left off this list is never routed into the switch, even if it has
     * a case.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.rl_specialist,
            R.id.rl_hoop, R.id.rl_fitness, R.id.rl_exercise, R.id.rl_coach,
            R.id.rl_competition, R.id.rl_yuesai, R.id.rl_news, R.id.rl_taobao,})
    private void onClick(View view) {
        // Every case calls a static start method of the target screen with the host activity.
        switch (view.getId()) {
            // 智能教练
            case R.id.rl_coach:
                CoachPageActivity.start(getActivity());
                break;

            // 健身空间
            case R.id.rl_hoop:
                ExerciseHoopActivity.start(getActivity());
                break;

            // 约赛
            case R.id.rl_competition:
                CompetitionActivity.start(getActivity());
                break;

            // 报名
            case R.id.rl_yuesai:
                YueSaiActivity.start(getActivity());
                break;

            // 全民健身播报
            case R.id.rl_news:
                // Three rows open FitnessDataActivity; they differ only in the number and title
                // passed to it.
                FitnessDataActivity.start(getActivity(), 85, "全民健身播报");
                break;

            // 名师堂
            case R.id.rl_specialist:
                SpecialistAllActivity.start(getActivity());
                break;

            // 健身
            case R.id.rl_fitness:
                FitnessDataActivity.start(getActivity(), 51, "健身咨询");
                break;

            // 运动
            case R.id.rl_exercise:
                FitnessDataActivity.start(getActivity(), 52, "科学锻炼");
                break;

            // 淘宝
            case R.id.rl_taobao:
                ShoppingActivity.start(getActivity());
                break;

            // Unreachable for the listed ids, since each of them has its own case.
            default:
                break;
        }
    }
}
