/*
 * Builds one zoomable PhotoView per image address, loads the image through AvatarLoader, and hands
 * the view itself to the ViewPager as the page's key.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotro.atwork.utils.AvatarLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * The pages of a file's online preview: one zoomable picture per address.
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private final Activity mActivity;
    private final List<String> mUrls;

    public PreviewPagerAdapter(Activity activity, List<String> urls) {
        mActivity = activity;
        // The list is held, not copied; after changing it, the pager must be told with
        // notifyDataSetChanged.
        mUrls = urls;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, so the match is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView page = new PhotoView(mActivity);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        AvatarLoader.displayImage(mUrls.get(position), page, AvatarLoader.getDefaultOptions());
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added; nothing is cached, so returning to a
        // page builds and loads it again.
        container.removeView((View) object);
    }
}
