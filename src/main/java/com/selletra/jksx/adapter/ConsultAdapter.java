/*
 * Fills one consultation row from a Consult.Data.Results: expert name, creation date, sex, age,
 * interests and region, plus the question and the reply, each under its own label. The row has no
 * click handling.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.Consult;

import java.util.List;

public class ConsultAdapter extends CommonAdapter<Consult.Data.Results> {
    private Context mcontext;
    private RelativeLayout layout;

    public ConsultAdapter(Context context, List<Consult.Data.Results> datas, int layoutId) {
        super(context, datas, layoutId);
        mcontext = context;
    }
    @Override
    public void convert(ViewHolder holder, final Consult.Data.Results t, int position) {
        holder.setText(R.id.ct_name,t.getExpertName());
        holder.setText(R.id.ct_time,t.getCreateDate());
        // Sex is written only when present: "man" shows 男, and any other non-empty value shows 女.
        if ( !TextUtils.isEmpty(t.getExpertSex())){
            if (t.getExpertSex().equals("man")){
                holder.setText(R.id.ct_sex,"男");
            }else {
                holder.setText(R.id.ct_sex,"女");
            }
        }
        // Age is shown with 岁 appended, e.g. 65 becomes "65岁".
        holder.setText(R.id.ct_age, t.getExpertAge() + "岁");

        holder.setText(R.id.ct_aihao, t.getExpertItems());
        holder.setText(R.id.ct_region, t.getRegion());
        // The "\n" puts the content on the line below its label.
        holder.setText(R.id.ct_content, "咨询内容：\n" + t.getContent());
        holder.setText(R.id.ct_reply, "回复内容：\n" + t.getReply());
    }
}
