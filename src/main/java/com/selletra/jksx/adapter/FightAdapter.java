/*
 * Binds match-challenge rows, labelling each as one the current user published or one they
 * answered. Tapping a row opens the detail screen with the row's fields.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.FightDetailActivity;
import com.selletra.jksx.bean.YueSai;

import java.util.List;

public class FightAdapter extends CommonAdapter<YueSai.Data.Results> {
    private RelativeLayout layout;
    private Context mcontext;
    private String mUserId;

    /**
     * userId must not be null, because convert calls equals on it.
     */
    public FightAdapter(Context context, List<YueSai.Data.Results> mDatas, int itemLayoutId,String userId) {
        super(context, mDatas, itemLayoutId);
        this.mcontext = context;
        this.mUserId = userId;
    }

    @Override
    public void convert(ViewHolder helper, final YueSai.Data.Results t, int position) {
        // Ownership is decided by comparing the item's userId with the id given to the
        // constructor; a null item userId counts as answered.
        if (mUserId.equals(t.getUserId())){
            helper.setText(R.id.ys_Yzhan,"发布的约赛");
        }else {
            helper.setText(R.id.ys_Yzhan,"应战的约赛");
        }
        helper.setText(R.id.ys_item, t.getItem());
        helper.setText(R.id.ys_title, t.getTitle());
        helper.setText(R.id.ys_address, "地址 : " + t.getAddress());
        // Both dates must be non-null, since replace is called on them; the T separating date and
        // time becomes a space.
        helper.setText(R.id.ys_time, "约赛时间 : " + t.getStartDate().replace("T"," ") + " 至 " + t.getEndDate().replace("T"," "));
        layout = (RelativeLayout)helper.getView(R.id.rl_yues);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dates go to the detail screen unchanged, still with their T separator.
                FightDetailActivity.start(mcontext,t.getId(),t.getTitle(),t.getUserName(),t.getItem(),
                        t.getStartDate(),t.getEndDate(),t.getPlace(),t.getAddress(),t.getPhone(),t.getPrice(),t.getUserId(),t.getMax());

            }
        });


    }

}
