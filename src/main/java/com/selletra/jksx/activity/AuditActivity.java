/*
 * Lets the user choose one of seven account categories for verification, highlights the chosen one
 * and shows a short explanation for it. onClick records the choice in Type, and
 * setAllBackGroundWhite resets every option before the chosen one is highlighted. The next step
 * either finishes at once for the personal-user category (7), opening NickNameActivity first when
 * flag is 2, or passes Type and flag to uploadingActivity. flag arrives through start as an intent
 * extra and is read in initView.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selletra.jksx.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 认证
 */
@ContentView(R.layout.audit_activity)
public class AuditActivity extends BaseActivity {
    @ViewInject(R.id.tv_administrative)
    private TextView mAdministrative;
    @ViewInject(R.id.tv_association)
    private TextView mAssociation;
    @ViewInject(R.id.tv_club)
    private TextView mClub;
    @ViewInject(R.id.tv_explain)
    private TextView mExplain;
    @ViewInject(R.id.tv_political_instructor)
    private TextView mPoliticalInstructor;
    @ViewInject(R.id.tv_coach)
    private TextView mCoach;
    @ViewInject(R.id.tv_specialist)
    private TextView mSpecialist;
    @ViewInject(R.id.tv_user)
    private TextView mUser;
    private static final String TAG = AuditActivity.class.getSimpleName();
    /**
     * Category code sent to uploadingActivity, set by onClick: administrative 1, association 2,
     * club 3, political instructor 4, coach 5, specialist 6, user 7. It starts at 7, so pressing
     * next without a choice follows the personal-user path.
     */
    private int Type = 7;
    /**
     * Read from the intent with a default of 1; only the value 2 changes behaviour here (opening
     * NickNameActivity), otherwise it is handed on unchanged to uploadingActivity.
     */
    private int flag;
    @ViewInject(R.id.next_step)
    private TextView next_step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * Stores flag as the "flag" extra that initView reads back.
     */
    public static void start(Context context, int flag) {
        Intent intent = new Intent();
        intent.putExtra("flag", flag);
        intent.setClass(context, AuditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        flag = getIntent().getIntExtra("flag", 1);
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    @Event(type = View.OnClickListener.class, value = {R.id.tv_user, R.id.tv_administrative, R.id.tv_association,
            R.id.tv_club, R.id.next_step, R.id.ib_left_top_bar, R.id.tv_political_instructor, R.id.tv_coach, R.id.tv_specialist})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.tv_administrative:
                // Every category case first resets all seven options, so only the most recently
                // tapped one shows the highlighted background and white text.
                setAllBackGroundWhite();
                mAdministrative.setBackground(getResources().getDrawable(R.drawable.sh_blue_back_bg_26));
                mAdministrative.setTextColor(Color.parseColor("#FFFFFF"));
                mExplain.setText("体育行政事业单位说明。。。");
                Type = 1;
                break;
            case R.id.tv_association:
                setAllBackGroundWhite();
                mAssociation.setBackground(getResources().getDrawable(R.drawable.sh_blue_back_bg_26));
                mAssociation.setTextColor(Color.parseColor("#FFFFFF"));
                mExplain.setText("体育社团组织(协会)说明。。。");
                Type = 2;
                break;
            case R.id.tv_club:
                setAllBackGroundWhite();
                mClub.setBackground(getResources().getDrawable(R.drawable.sh_blue_back_bg_26));
                mClub.setTextColor(Color.parseColor("#FFFFFF"));
                mExplain.setText("俱乐部说明。。。");
                Type = 3;
                break;
            case R.id.tv_coach:
                setAllBackGroundWhite();
                mCoach.setBackground(getResources().getDrawable(R.drawable.sh_blue_back_bg_26));
                mCoach.setTextColor(Color.parseColor("#FFFFFF"));
                mExplain.setText("健身教练说明。。。");
                Type = 5;
                break;
            case R.id.tv_specialist:
                setAllBackGroundWhite();
                mSpecialist.setBackground(getResources().getDrawable(R.drawable.sh_blue_back_bg_26));
                mSpecialist.setTextColor(Color.parseColor("#FFFFFF"));
                mExplain.setText("健身专家说明。。。");
                Type = 6;
                break;
            case R.id.tv_political_instructor:
                setAllBackGroundWhite();
                mPoliticalInstructor.setBackground(getResources().getDrawable(R.drawable.sh_blue_back_bg_26));
                mPoliticalInstructor.setTextColor(Color.parseColor("#FFFFFF"));
                mExplain.setText("社会体育指导员说明。。。");
                Type = 4;
                break;
            case R.id.tv_user:
                setAllBackGroundWhite();
                mUser.setBackground(getResources().getDrawable(R.drawable.sh_blue_back_bg_26));
                mUser.setTextColor(Color.parseColor("#FFFFFF"));
                mExplain.setText("个人用户说明。。。");
                Type = 7;
                break;
            case R.id.next_step:
                // Personal users need no upload step: the screen closes, after opening
                // NickNameActivity when flag is 2.
                if (Type == 7) {
                    if (flag == 2) {
                        Intent i = new Intent(this, NickNameActivity.class);
                        startActivity(i);
                    }
                    finish();
                } else {
                    // Other categories continue in uploadingActivity with the chosen Type and the
                    // same flag; finish removes this screen so Back does not return to it.
                    uploadingActivity.start(this, Type, flag);
                    finish();
                }
                break;
        }
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    private void setAllBackGroundWhite() {
        mUser.setBackground(getResources().getDrawable(R.drawable.setbar_blue_26));
        mAdministrative.setBackground(getResources().getDrawable(R.drawable.setbar_blue_26));
        mAssociation.setBackground(getResources().getDrawable(R.drawable.setbar_blue_26));
        mClub.setBackground(getResources().getDrawable(R.drawable.setbar_blue_26));
        mPoliticalInstructor.setBackground(getResources().getDrawable(R.drawable.setbar_blue_26));
        mCoach.setBackground(getResources().getDrawable(R.drawable.setbar_blue_26));
        mSpecialist.setBackground(getResources().getDrawable(R.drawable.setbar_blue_26));
        mUser.setTextColor(Color.parseColor("#333333"));
        mAdministrative.setTextColor(Color.parseColor("#333333"));
        mAssociation.setTextColor(Color.parseColor("#333333"));
        mClub.setTextColor(Color.parseColor("#333333"));
        mPoliticalInstructor.setTextColor(Color.parseColor("#333333"));
        mCoach.setTextColor(Color.parseColor("#333333"));
        mSpecialist.setTextColor(Color.parseColor("#333333"));
    }
}
