/*
 * Binds one row from a YueSai.Data.Results item: a round head image, theme, title, address, start
 * time, maximum count and user name. The row is made to open YueSDetailActivity, with the item's
 * fields passed one by one.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.YueSDetailActivity;
import com.selletra.jksx.bean.YueSai;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.view.RoundImageView;

import java.util.List;

public class YueSAdapter extends CommonAdapter<YueSai.Data.Results>{
	
	private Context mcontext;
	private LinearLayout layout;
	private RoundImageView imageView;
	
	public YueSAdapter(Context context, List<YueSai.Data.Results> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mcontext = context;
	}

	@Override
	public void convert(ViewHolder holder,final YueSai.Data.Results t,int position) {
		
		imageView = (RoundImageView) holder.getView(R.id.iv_head);
		// The head image address is the download base with the team code appended directly, with
		// no size segment; with no team code nothing is requested.
		if(!TextUtils.isEmpty(t.getTeamCode())){
			ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getDownLoadUrl()+t.getTeamCode(),
					imageView);
			imageLoad.getPicture1();
		}
		holder.setText(R.id.tv_theme, t.getItem());
		holder.setText(R.id.tv_title, t.getTitle());

		holder.setText(R.id.tv_address, t.getAddress());
		// Only the start date is guarded; its "T" becomes a space for display, while the click
		// below still passes the unmodified start and end dates.
		if(!TextUtils.isEmpty(t.getStartDate())){
			holder.setText(R.id.tv_time, t.getStartDate().replace("T", " "));
		}

		holder.setText(R.id.tv_max, t.getMax()+"");
		holder.setText(R.id.tv_name, t.getUserName());

		layout = (LinearLayout) holder.getView(R.id.ll_yuesai);
		layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				YueSDetailActivity.start(mcontext, t.getId(), t.getTitle(), t.getStartDate(), t.getEndDate(), t.getItem(), t.getPlace(), t.getAddress(), t.getMax(), t.getUserName(), t.getUserId(), 
						AppConfig.getDownLoadUrl()+t.getTeamCode(), t.getPhone(), t.getPrice());

			}
		});			
	}

}
