/*
 * Binds competition rows with a cover image, theme, date range, sign-up count and place. Tapping a
 * row opens the detail screen with all of the row's fields, but only when both dates are present.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.CompetitionDetailActivity;
import com.selletra.jksx.bean.Competition;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.util.List;

public class CompetitionAdapter extends CommonAdapter<Competition.Data.Results> {

    private Context mcontext;
    private LinearLayout mCompetition;

    public CompetitionAdapter(Context context,List<Competition.Data.Results> mDatas,int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mcontext = context;
    }

    @Override
    public void convert(ViewHolder helper, final Competition.Data.Results t, int position) {
        // The cover address is the preview base, the size segment "/800_550/", then the image
        // path.
        ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreviewPage1()+"/800_550/"+t.getImage(),(ImageView)helper.getView(R.id.iv_competition_cover));
        imageLoad.getPicture2();
        helper.setText(R.id.competition_title,t.getTheme());
        // substring(0,10) keeps the date part of a value shaped like yyyy-MM-ddTHH:mm:ss, so both
        // dates must have at least ten characters or it throws StringIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(t.getStartDate())&&!TextUtils.isEmpty(t.getEndDate())){
            helper.setText(R.id.competition_time,t.getStartDate().substring(0,10)+" 至 "+t.getEndDate().substring(0,10));
        }
        helper.setText(R.id.competition_count,"报名人数 : "+t.getTotal());
        helper.setText(R.id.tv_address,t.getPlace());
        mCompetition = (LinearLayout)helper.getView(R.id.ll_competition);
        mCompetition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when either date is empty. The same range text the row shows
                // is passed on, along with the id, the apply and ticket flags and the link.
                if (!TextUtils.isEmpty(t.getStartDate())&&!TextUtils.isEmpty(t.getEndDate())){
                    CompetitionDetailActivity.start(mcontext,t.getImage(),t.getTheme(),t.getSponsor(),t.getUndertake(),
                            t.getLinkMan(),t.getLinkPhone(),t.getTotal(),t.getPlace(),t.getStartDate().substring(0,10)+" 至 "+t.getEndDate().substring(0,10),
                            t.getRemark(),t.getIntro(),t.getId(),t.getIsApply(),t.getIsTicket(),t.getLink());
                }

            }
        });

    }

}
