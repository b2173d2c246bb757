package com.selletra.jksx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.WebActivity;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.util.List;

/**
 * Pager over prebuilt banner views. A position indexes views, mImageUris (image addresses) and
 * mLinkUris (click targets) in parallel, so all three lists must be the same length.
 */
public class AdvertisementAdapter1 extends PagerAdapter {
	private static final String TAG = "abc";
	private Context context;
	private List<View> views;
	private List<String> mImageUris;
	private String Uri;
	private List<String> mLinkUris;
	private int mIndex;

	public AdvertisementAdapter1(){

	}

	public AdvertisementAdapter1(Context context, List<View> views, List<String> imageUris, List<String> linkUris, int index){
		this.context = context;
		this.views = views;
		this.mImageUris=imageUris;
		this.mLinkUris = linkUris;
		this.mIndex = index;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		View v=views.get(position);
		// If mImageUris or mLinkUris has fewer entries than views, get throws and the exception is caught
		// here. The page is still returned, without an image or click handler.
		try {
			final String imageUri = mImageUris.get(position);
			final String linkUri = mLinkUris.get(position);
			ImageView ivAdvertise = (ImageView)v.findViewById(R.id.ivAdvertise);
			ImageLoadPicture imageLoad = new ImageLoadPicture(imageUri, ivAdvertise);
			// mIndex picks the loader: 1 uses getPicture, 2 uses getPicture2, and any other value
			// loads no image.
			if(mIndex == 1){
				imageLoad.getPicture();
			}else if (mIndex == 2){
				imageLoad.getPicture2();
			}
			ivAdvertise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v(TAG, "onClick点击");
					WebActivity.start(context, null, "详情", linkUri);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

}
