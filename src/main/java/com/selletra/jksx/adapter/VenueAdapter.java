/*
 * Fills one venue row from a Multifunction.Data item (preview image, title, address, distance and
 * item label), then makes the row's layout open DetailPagesActivity for that item's id.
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

public class VenueAdapter extends CommonAdapter<Multifunction.Data>{
	
	private Context mcontext;
	private RelativeLayout layout;
	
	public VenueAdapter(Context context, List<Multifunction.Data> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mcontext = context;
	}

	@Override
	public void convert(ViewHolder holder, final Multifunction.Data t, int position) {
		
		// The image address is the preview base plus a size segment and the image name, so an
		// image "a.jpg" loads from base + "/240_200/a.jpg"; with no image name nothing is
		// requested.
		if(!TextUtils.isEmpty(t.getImage())){
			ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreviewPage1()+"/240_200/"+t.getImage(),
					(ImageView) holder.getView(R.id.iv_image));
			imageLoad.getPicture2();
		}
		if(!TextUtils.isEmpty(t.title)){
			holder.setText(R.id.tv_shangjia, t.getTitle());
		}
		
		if(!TextUtils.isEmpty(t.getAddress())){
			holder.setText(R.id.tv_neirong, t.getAddress());
		}
		holder.setText(R.id.gongli, t.distance);		

		// The item label falls back to "其他" both when items is empty and when the server sent the
		// literal text "null".
		if(!TextUtils.isEmpty(t.getItems())){
			if(t.getItems().equals("null")){
				holder.setText(R.id.item,"其他");
			}else{
				holder.setText(R.id.item, t.getItems());

			}
		}else{
			holder.setText(R.id.item, "其他");
		}
		layout = (RelativeLayout) holder.getView(R.id.rl_multifunction);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailPagesActivity.start(mcontext,t.getId());
				
			}
		});
	}
}
