/*
 * Lazily builds and caches the Universal Image Loader display options and one loading listener as
 * static singletons. Each getter is synchronized, so concurrent first calls still create a single
 * instance. The listener records every URI it has shown in a process-wide set and fades an image
 * in only the first time that URI completes.
 */
package com.selletra.jksx.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * ImageLoadPicture使用的图片加载参数：
 * getOptions 列表缩略图，getOptions1 头像等整图，getOptions2 广告、封面等大图。
 */
public class ImageLoadUtils {

    /** 已经显示过的图片地址，只有第一次显示时淡入 */
    private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Built on first use and then reused for the life of the process.
     */
    private static DisplayImageOptions options;
    private static DisplayImageOptions options1;
    private static DisplayImageOptions options2;
    private static ImageLoadingListener listener;

    /**
     * 缩略图：内存和磁盘缓存，按2的幂缩小，RGB_565省内存
     */
    public static synchronized DisplayImageOptions getOptions() {
        // resetViewBeforeLoading clears the view first, so a recycled list row does not show the
        // previous image while loading; IN_SAMPLE_POWER_OF_2 decodes at 1/2, 1/4 and so on of full
        // size.
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }

    /**
     * 整图加载（头像等）：缩放到控件大小，ARGB_8888保证画质
     */
    public static synchronized DisplayImageOptions getOptions1() {
        // Without resetViewBeforeLoading the view keeps its current image until the new one
        // arrives; EXACTLY scales the decode to the target view's size.
        if (options1 == null) {
            options1 = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }
        return options1;
    }

    /**
     * 大图（广告、封面、朋友圈图片）：缩放到控件大小，RGB_565省内存
     */
    public static synchronized DisplayImageOptions getOptions2() {
        // Same as getOptions1 but with RGB_565, trading colour depth and alpha for half the memory
        // per pixel.
        if (options2 == null) {
            options2 = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options2;
    }

    /**
     * 图片第一次显示时淡入，之后（如列表复用）直接显示
     */
    public static synchronized ImageLoadingListener getImageLoadingListener() {
        // One listener instance is shared by every caller, so its state is the static
        // displayedImages set.
        if (listener == null) {
            listener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null && view instanceof ImageView) {
                        // Set.add returns true only for a URI not seen before, so each address
                        // fades in once per process; later loads appear at once.
                        if (displayedImages.add(imageUri)) {
                            // Fades over 300 milliseconds.
                            FadeInBitmapDisplayer.animate(view, 300);
                        }
                    }
                }
            };
        }
        return listener;
    }
}
