/*
 * Binds coach rows: a gender icon, name, region and sports item. Tapping the row opens the coach's
 * detail screen with the coach id.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.CoachDetailActivity;
import com.selletra.jksx.bean.Coach;

import java.util.List;

public class CoachAdapter extends CommonAdapter<Coach.Data> {

    private RelativeLayout layout;
    private Context mcontext;
    private ImageView image;

    public CoachAdapter(Context context, List<Coach.Data> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mcontext = context;
    }

    @Override
    public void convert(ViewHolder helper, final Coach.Data t, int position) {
        image = (ImageView)helper.getView(R.id.iv_image);
        // getSex must be non-null. Only "woman" selects the female icon; any other value,
        // including an empty string, gets the male one.
        if (t.getSex().equals("woman")){

            image.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.f_ic_woman));

        }else {
            image.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.f_ic_man));
        }
        // Name and region are set only when non-empty; otherwise the view keeps whatever text it
        // had.
        if (!TextUtils.isEmpty(t.getName())) {
            helper.setText(R.id.tv_name,t.getName());
        }
        if (!TextUtils.isEmpty(t.getRegion())){
            helper.setText(R.id.tv_neirong,t.getRegion());
        }
        // An empty items value and the literal text "null" both show "其他", so the row never
        // displays "null".
        if (!TextUtils.isEmpty(t.getItems())){

            if (t.getItems().equals("null")){
                helper.setText(R.id.item,"其他");
            }else {
                helper.setText(R.id.item,t.getItems());
            }
        }else {
            helper.setText(R.id.item,"其他");
        }
        layout = (RelativeLayout)helper.getView(R.id.rl_coach);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoachDetailActivity.start(mcontext, t.getId());
            }
        });
    }

}
