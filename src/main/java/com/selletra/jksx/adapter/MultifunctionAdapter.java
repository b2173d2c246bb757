/*
 * Binds each merchant entry to a row: a 240_200 image from the preview host, title, address,
 * distance text and an items line. Tapping the row opens DetailPagesActivity with the entry id.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.DetailPagesActivity;
import com.selletra.jksx.bean.Multifunction;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.util.List;

/**
 * 多功能首页适配器类
 *
 */
public class MultifunctionAdapter extends CommonAdapter<Multifunction.Data> {
	
	private Context mcontext;
    private RelativeLayout layout;
	
	public MultifunctionAdapter(Context context, List<Multifunction.Data> datas, int layoutId){
		super(context, datas, layoutId);
		this.mcontext=context;
	}

	@Override
	public void convert(ViewHolder holder, final Multifunction.Data t, int position) {
		new ImageLoadPicture(AppConfig.getPreviewPage1()+"/"+"240_200/"+t.getImage(),holder.<ImageView>getView(R.id.iv_image)).getPicture();
		// Title and address are set only when non-empty. An empty value therefore leaves whatever
		// text the view already held.
		if (!TextUtils.isEmpty(t.title)) {
			holder.setText(R.id.tv_shangjia, t.getTitle());
		}
		
		if (!TextUtils.isEmpty(t.getAddress())) {
		    holder.setText(R.id.tv_neirong, t.getAddress());
		}
		
		//主要用来加载公里数
		holder.setText(R.id.gongli, t.distance);
		//主要用来加载所拥有的项目
		if (!TextUtils.isEmpty(t.getItems())) {
			// Both the literal text "null" and an empty value show "其他".
			if (t.getItems().equals("null")) {
				holder.setText(R.id.item, "其他");//如果没有json数据显示为item为null进行纠正
			}else {
				holder.setText(R.id.item, t.getItems());
			}
			
		}else {
			holder.setText(R.id.item, "其他");//当没有item数据时显示为"其他"
		}
		//点击用来返回该条记录详细信息
		layout = holder.getView(R.id.rl_multifunction);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//开启商家详情界面
				DetailPagesActivity.start(mcontext, t.getId());
			}
		});
	}

}
