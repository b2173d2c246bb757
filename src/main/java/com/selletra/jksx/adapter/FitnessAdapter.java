/*
 * Binds each fitness article to a list row and opens the article's web page when the row is
 * tapped. The cover is loaded from the preview host at the 280_160 size only when the item has a
 * picture path; otherwise the cover is hidden. The intro is shown only when it is non-empty. Both
 * views are set to GONE explicitly in their empty case, so a row view that held another item's
 * content does not keep it.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.WebActivity;
import com.selletra.jksx.bean.Fitness;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;

import java.util.List;

/**
 * 健身界面adapter
 */
public class FitnessAdapter extends CommonAdapter<Fitness.Data.Results> {

	private Context mcontext;
	private LinearLayout layout;//随手指推荐界面布局
    private String articleId;//随手指推荐文章id
    private String mTitle;//webView界面的title
	
    /**
     * The title passed here is handed unchanged to every WebActivity started from this adapter.
     */
    public FitnessAdapter(Context context, List<Fitness.Data.Results> datas, int layoutId, String title) {
		super(context, datas, layoutId);
		this.mcontext=context;
		this.mTitle=title;
	}

	@Override
	public void convert(ViewHolder holder, final Fitness.Data.Results t, int position) {
		ImageView iv = holder.getView(R.id.iv_fitness_cover);//封面
		//随手指推荐界面加载图片--------------------------------------------------------------------------------------------
		if (!TextUtils.isEmpty(t.getPicUrl())) {
			// The URL is the preview host, then "/280_160/", then the stored path, so picUrl
			// "a.jpg" loads previewPage1 + "/280_160/a.jpg".
			new ImageLoadPicture(AppConfig.getPreviewPage1()+"/"+"280_160/"+t.getPicUrl(),holder.<ImageView>getView(R.id.iv_fitness_cover)).getPicture2();
			iv.setVisibility(View.VISIBLE);
		}else {
			iv.setVisibility(View.GONE);
		}
		
		TextView tv = holder.getView(R.id.fitness_commont);//菜谱描述
		if (!TextUtils.isEmpty(t.getIntro())) {
		    holder.setText(R.id.fitness_commont, t.getIntro());
		    tv.setVisibility(View.VISIBLE);
        }else {
            tv.setVisibility(View.GONE);
		}
		holder.setText(R.id.fitness_title, t.getTitle());//标题
		
		//点击进入WebView界面
		layout = holder.getView(R.id.ll_fitness);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field keeps only the id of the last tapped row; the activity is started with
				// the id read from the item itself.
				articleId = t.getArticleId();
				//开启WebView界面
			    WebActivity.start(mcontext, t.getArticleId(), mTitle, t.getLinkUrl());
			}
		});
	}

}
