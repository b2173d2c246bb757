/*
 * Binds one URL to one ImageView and loads it through the Universal Image Loader singleton. The
 * three methods differ only in which ImageLoadUtils display options they pass, and all use the
 * same loading listener.
 */
package com.selletra.jksx.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoadPicture {
	private ImageView imageview;
	private String urlpath;

	public ImageLoadPicture(String urlpath, ImageView imageview) {
		this.urlpath = urlpath;
		this.imageview = imageview;
	}
	/**
	 * 使用懒加载方式加载图片
	 */
	public void getPicture() {
		// The singleton must already have been configured with init, or displayImage throws.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(urlpath, imageview, ImageLoadUtils.getOptions(),
				ImageLoadUtils.getImageLoadingListener());
	}
	
	/**
	 * 使用懒加载方式加载图片,图片全局加载
	 */
	public void getPicture1() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(urlpath, imageview, ImageLoadUtils.getOptions1(),
				ImageLoadUtils.getImageLoadingListener());
	}
	
	/**
	 * 使用懒加载方式加载图片
	 */
	public void getPicture2() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(urlpath, imageview, ImageLoadUtils.getOptions2(),
				ImageLoadUtils.getImageLoadingListener());
	}

}
