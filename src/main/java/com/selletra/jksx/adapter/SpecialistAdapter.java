/*
 * Binds each running expert row: a photo loaded from the preview server under a 240_200 path, plus
 * name, items and region. Tapping the row opens SpecialistDetailActivity with name, age, photo,
 * items and id.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.SpecialistDetailActivity;
import com.selletra.jksx.bean.Specialist;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.util.List;

/**
 * 跑步专家适配器
 *
 */
public class SpecialistAdapter extends CommonAdapter<Specialist.Data.Results> {
	private RelativeLayout layout;
	private Context mcontext;

	public SpecialistAdapter(Context context, List<Specialist.Data.Results> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mcontext = context;
	}

	@Override
	public void convert(ViewHolder holder, final Specialist.Data.Results t, int position) {
		// The photo name is appended to the preview base and a fixed 240_200 segment, and
		// getPicture is then called to load it into sp_image.
		ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreviewPage1() + "/240_200/" + t.getPhoto(), (ImageView) holder.getView(R.id.sp_image));
		imageLoad.getPicture();
		holder.setText(R.id.sp_name, t.getName());
		holder.setText(R.id.sp_aihao, t.getItems());
		holder.setText(R.id.sp_region, t.getRegion());
		
		layout = (RelativeLayout) holder.getView(R.id.rl_specialist);
		// The listener is set on every bind, so a recycled row opens the expert it now shows.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialistDetailActivity.start(mcontext, t.getName(), t.getAge(), t.getPhoto(), t.getItems(), t.getId());
			}
		});
	}
}
