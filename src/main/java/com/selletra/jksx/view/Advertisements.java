package com.selletra.jksx.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selletra.jksx.R;
import com.selletra.jksx.adapter.AdvertisementAdapter1;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an image carousel: a ViewPager over AdvertisementAdapter1 that moves to the next page
 * every intervalMs while it is attached and has more than one page. The caller adds the returned
 * view to a container, which must give it a height.
 */
public class Advertisements {

    private Context mContext;
    private boolean mFitXY;
    private LayoutInflater mInflater;
    private int mInterval;
    private int mIndex;

    /**
     * @param fitXY    true stretches each picture over the page, false crops it to fill the page
     * @param interval milliseconds between automatic page turns
     * @param index    image loader AdvertisementAdapter1 uses (1 or 2)
     */
    public Advertisements(Context context, boolean fitXY, LayoutInflater inflater, int interval, int index) {
        mContext = context;
        mFitXY = fitXY;
        mInflater = inflater;
        mInterval = interval;
        mIndex = index;
    }

    /**
     * Carousel of pictures with no links of their own: tapping a picture opens the picture itself.
     */
    public View initView(List<String> imageUrls) {
        return initWebView(imageUrls, imageUrls);
    }

    /**
     * Carousel whose page i shows imageUrls[i] and opens linkUrls[i] when tapped.
     */
    public View initWebView(List<String> imageUrls, List<String> linkUrls) {
        final ViewPager pager = new ViewPager(mContext);
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < imageUrls.size(); i++) {
            View page = mInflater.inflate(R.layout.advertisement_item, pager, false);
            ((ImageView) page.findViewById(R.id.ivAdvertise)).setScaleType(
                    mFitXY ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
            pages.add(page);
        }
        final AdvertisementAdapter1 adapter = new AdvertisementAdapter1(mContext, pages, imageUrls, linkUrls, mIndex);
        pager.setAdapter(adapter);

        final Handler handler = new Handler();
        final Runnable turn = new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount(), true);
                handler.postDelayed(this, mInterval);
            }
        };
        pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.removeCallbacks(turn);
                if (adapter.getCount() > 1) {
                    handler.postDelayed(turn, mInterval);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(turn);
            }
        });
        return pager;
    }
}
