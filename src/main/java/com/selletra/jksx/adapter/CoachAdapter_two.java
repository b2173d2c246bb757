/*
 * Binds coach cards for a second layout: a gender icon and the name, plus a heart image that turns
 * on when tapped.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.Coach;

import java.util.List;

public class CoachAdapter_two extends CommonAdapter<Coach.Data> {

    private RelativeLayout layout;
    private Context mcontext;
    private ImageView image;
    private ImageView iv_order;

    public CoachAdapter_two(Context context, List<Coach.Data> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mcontext = context;
    }

    @Override
    public void convert(ViewHolder helper, final Coach.Data t, int position) {
        image = (ImageView)helper.getView(R.id.sy_imagePhoto);
        iv_order = (ImageView)helper.getView(R.id.sy_image_one);
        // As in CoachAdapter, only "woman" picks the female icon, and getSex must be non-null.
        if (t.getSex().equals("woman")){
            image.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.f_ic_woman));

        }else {
            image.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.f_ic_man));

        }
        if (!TextUtils.isEmpty(t.getName())) {
            helper.setText(R.id.sy_textName,t.getName());

        }
        // The tap changes only the tapped view's background to ic_love_on. Nothing is stored in
        // the item or sent anywhere, and no tap turns it off again.
        iv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setBackgroundResource(R.drawable.ic_love_on);
            }
        });


    }

}
