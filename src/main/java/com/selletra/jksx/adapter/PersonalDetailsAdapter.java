/*
 * Binds each post of a personal feed. The picture and play-icon visibility are chosen by
 * circleType ("video", "image" or "text"), and a 120_110 preview is loaded from the preview host.
 * The remark gets a white background for media posts and a grey one for text posts. createDate is
 * split into day and month labels. An empty or unknown circle type leaves the picture, icon and
 * remark views as they were.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.bean.PersonalDetails;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 个人主页循环动态中的信息适配器
 */
public class PersonalDetailsAdapter extends CommonAdapter<PersonalDetails.Data.Results>{

	private ImageView mImage;
	private ImageView mPlay;
	private RelativeLayout rl_layout;
	private Context mcontext;

	public PersonalDetailsAdapter(Context context, List<PersonalDetails.Data.Results> datas,int layoutId) {
		super(context, datas, layoutId);
		this.mcontext=context;
	}

	@Override
	public void convert(ViewHolder holder, PersonalDetails.Data.Results t, int position) {
		mImage = holder.getView(R.id.iv_Image);// 视频文图片
		mPlay = holder.getView(R.id.iv_play);// 视频图标
		
		if (!TextUtils.isEmpty(t.getCircleType())) {
			// Video posts show both the picture and the play icon.
			if (t.getCircleType().equals("video")) {
				if (mImage.getVisibility()==View.GONE) {
					mImage.setVisibility(View.VISIBLE);
				}
				if (mPlay.getVisibility()==View.GONE) {
					mPlay.setVisibility(View.VISIBLE);
				}
               
				if (!TextUtils.isEmpty(t.getPath())) {
					// The preview path is the video path with ".mp4" replaced by ".jpg", so
					// "v/a.mp4" loads previewPage1 + "/120_110/v/a.jpg".
					loadImage(mImage,AppConfig.getPreviewPage1()+"/"+"120_110/"+t.
							getPath().replaceAll(".mp4", ".jpg"));//利用图片缩放功能加载图片
				}
				// The remark is set only when non-empty; an empty remark keeps the view's previous
				// text and background.
				if (!TextUtils.isEmpty(t.getRemark())) {
                    holder.setText(R.id.tv_remak, t.getRemark());
                    holder.setTextBackground(R.id.tv_remak, "#FFFFFF");
				}
			}else {
				// Image posts show the picture, hide the play icon, and load the stored path
				// directly at 120_110.
				if (t.getCircleType().equals("image")) {
					if (mImage.getVisibility()==View.GONE) {
						mImage.setVisibility(View.VISIBLE);
					}
					if (mPlay.getVisibility()==View.VISIBLE) {
					    mPlay.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(t.getRemark())) {
						holder.setText(R.id.tv_remak, t.getRemark());
	                    holder.setTextBackground(R.id.tv_remak, "#FFFFFF");
					}
					if (!TextUtils.isEmpty(t.getPath())) {
						loadImage(mImage,AppConfig.getPreviewPage1()+"/"+"120_110/"+t.
								getPath());//利用图片缩放功能加载图片
					}
				}else {
					// Text posts hide both image views and give the remark a grey background.
					if (t.getCircleType().equals("text")) {
						if (mImage.getVisibility()==View.VISIBLE) {
							mImage.setVisibility(View.GONE);
						}
						if (mPlay.getVisibility()==View.VISIBLE) {
						    mPlay.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(t.getRemark())) {
							holder.setText(R.id.tv_remak, t.getRemark());
		                    holder.setTextBackground(R.id.tv_remak, "#e6e6e6");
						}
						
					}
				}
			}
		}
		if (!TextUtils.isEmpty(t.getCreateDate())) {
			// Assumes a yyyy-MM-dd prefix: month is characters 5-6 and day is characters 8-9. A
			// string shorter than ten characters throws here.
			String month = t.getCreateDate().substring(5, 7);//先截取月份的字符串
			String day = t.getCreateDate().substring(8,10);//截取天的字符串
			Log.i("abc", "dayLen"+day.length());
			holder.setText(R.id.tv_day, day);
			// Only the month loses its leading zero, so "03" shows "3月" while a day of "07" stays
			// "07".
			if (month.subSequence(0, 1).equals("0")) {
				holder.setText(R.id.tv_month, month.subSequence(1, 2)+"月");
			}else {
				holder.setText(R.id.tv_month, month+"月");
			}
		}
	}
	/**
	 * 加载Image图片
	 */
	private void loadImage(ImageView imageView, String uri) {
		ImageLoadPicture imageLoad = new ImageLoadPicture(uri,imageView);
		imageLoad.getPicture2();
	}
	/**
	 * 將String日期转换成时间对象
	 */
	private Date getDate(String date1) {
		Date date = null;
		try {
			// Parses with commons-lang3 DateUtils against a single pattern; on failure the trace
			// is printed and null is returned.
			date = DateUtils.parseDate(date1, new String[] { "yyyy-MM-dd HH:mm:ss" });// 时间对象
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return date;
	}

}
