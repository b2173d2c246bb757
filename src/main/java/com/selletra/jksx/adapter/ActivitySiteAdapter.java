/*
 * Binds each Multifunction.Data item into an activity-site list row. It starts an image load from
 * a preview URL, fills title, address, direction and distance, and a category label with a
 * fallback. The whole row opens ActivityDetailPagesActivity for that item's id.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.ActivityDetailPagesActivity;
import com.selletra.jksx.bean.Multifunction;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.util.List;

public class ActivitySiteAdapter extends CommonAdapter<Multifunction.Data> {
    private Context mcontext;
    private RelativeLayout layout;
    public ActivitySiteAdapter(Context context, List<Multifunction.Data> datas, int layoutId) {
        super(context, datas, layoutId);
        mcontext = context;
    }

    @Override
    public void convert(ViewHolder holder, final Multifunction.Data t, int position) {
        // The URL is AppConfig's preview base, the fixed "/240_200/" segment, then the item's
        // image name; getPicture starts loading it into iv_image.
        ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreviewPage1()+"/240_200/"+t.getImage(), (ImageView) holder.getView(R.id.iv_image));
        imageLoad.getPicture();
        // Title and address are written only when non-empty; otherwise the views keep whatever
        // text they already hold.
        if (! TextUtils.isEmpty(t.title)){
            holder.setText(R.id.tv_shangjia,t.getTitle());
        }
        if (! TextUtils.isEmpty(t.getAddress())){
            holder.setText(R.id.tv_neirong,t.getAddress());
        }
        // A distance of exactly "0.0米" is left out and only the direction shows; otherwise e.g.
        // direction "北" and distance "350米" give "北  :  350米".
        if (t.distance.equals("0.0米")){
            holder.setText(R.id.gongli,t.direction);
        }else {
            holder.setText(R.id.gongli,t.direction+"  :  "+t.distance);
        }
        // An empty items value and the literal text "null" both fall back to "其他".
        if (!TextUtils.isEmpty(t.getItems())){

            if (t.getItems().equals("null")){
                holder.setText(R.id.item,"其他");
            }else {
                holder.setText(R.id.item,t.getItems());
            }
        }else {
            holder.setText(R.id.item,"其他");
        }
        layout = (RelativeLayout) holder.getView(R.id.rl_multifunction);
        // t is final, so each listener captures its own row's item and passes that id.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDetailPagesActivity.start(mcontext,t.getId());
            }
        });
    }
}
