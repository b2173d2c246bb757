/*
 * Shows a swipeable pager of images from the image_urls extra, one ImageView per page, opening at
 * the image_index extra with a position indicator kept in step. onCreate sets urls before the
 * adapter is attached, so the adapter and the indicator both read a non-null array.
 */
package com.selletra.jksx.imageview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.utils.ImageLoadPicture;

/**
 * 图片查看：左右滑动浏览一组图片，从第image_index张开始
 */
public class ImagePagerActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private ViewPager mPager;
    private TextView mIndicator;
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        // A missing extra becomes an empty array, so getCount returns 0 and the indicator shows
        // empty text instead of failing on null.
        if (urls == null) {
            urls = new String[0];
        }
        mPager = (ViewPager) findViewById(R.id.image_pager);
        mIndicator = (TextView) findViewById(R.id.image_indicator);
        mPager.setAdapter(new ImageAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mPager.setCurrentItem(index);
        // onPageSelected does not fire when the start page is already the current one, so the
        // indicator is set here. Reading getCurrentItem makes it follow the page the pager
        // actually settled on.
        showIndicator(mPager.getCurrentItem());
    }

    // 当前是第几张，如"1/3"
    private void showIndicator(int position) {
        // position is zero-based, hence the + 1: position 2 of 3 urls shows "3/3".
        mIndicator.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each instantiation starts a new load, so when the pager destroys a page and later
            // recreates it, the image is fetched again.
            new ImageLoadPicture(urls[position], imageView).getPicture();
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
