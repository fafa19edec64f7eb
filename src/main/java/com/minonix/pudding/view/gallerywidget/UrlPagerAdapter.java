package com.minonix.pudding.view.gallerywidget;

import android.content.Context;
import android.view.ViewGroup;

import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.view.touchview.TouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One zoomable TouchImageView per image address, loaded through the image loader. The tap
 * listeners apply to every page.
 */
public class UrlPagerAdapter extends BasePagerAdapter {
    private TouchImageView.OnTapClickListener onTapClickListener;
    private TouchImageView.OnTapLongClickListener onTapLongClickListener;
    private final List<TouchImageView> pages = new ArrayList<TouchImageView>();

    public UrlPagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(mContext);
        imageView.setOnTapClickListener(onTapClickListener);
        imageView.setOnTapLongClickListener(onTapLongClickListener);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoaderUtils.display(mResources.get(position), imageView);
        pages.add(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        pages.remove(object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        GalleryViewPager pager = (GalleryViewPager) container;
        if (pager.mCurrentView != null && pager.mCurrentView != object) {
            pager.mCurrentView.resetScale();
        }
        pager.mCurrentView = (TouchImageView) object;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Applies to the pages made from now on and to those already shown.
     */
    public void setOnTapClickListener(TouchImageView.OnTapClickListener listener) {
        onTapClickListener = listener;
        for (TouchImageView page : pages) {
            page.setOnTapClickListener(listener);
        }
    }

    public void setOnTapLongClickListener(TouchImageView.OnTapLongClickListener listener) {
        onTapLongClickListener = listener;
        for (TouchImageView page : pages) {
            page.setOnTapLongClickListener(listener);
        }
    }
}
