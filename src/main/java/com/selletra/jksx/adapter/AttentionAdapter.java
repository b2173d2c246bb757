/*
 * Binds followed-user rows: a thumbnail loaded from the preview server, the nickname and the
 * hobby, with a fallback label when the hobby is missing.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.Attention;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.util.List;

public class AttentionAdapter extends CommonAdapter<Attention.Data> {

    private TextView cancelAtt;
    private Context mcontext;
    private RelativeLayout layout;
    public AttentionAdapter(Context context, List<Attention.Data> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mcontext = context;
    }

    @Override
    public void convert(ViewHolder helper, final Attention.Data t, int position) {

        // The thumbnail address is the preview base, then the size segment "/240_200/", then the
        // item's image path; a null image path still forms an address, ending in "null".
        ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreviewPage1()+"/240_200/"+t.getImage(),(ImageView)helper.getView(R.id.iv_attention));
        imageLoad.getPicture1();
        helper.setText(R.id.tv_name,t.getNickName());
        // An empty or null hobby shows "其他", so this view gets new text on every bind.
        if(!TextUtils.isEmpty(t.getHobby())){
            helper.setText(R.id.tv_aihao,t.getHobby());
        } else {
            helper.setText(R.id.tv_aihao,"其他");
        }

    }
}
