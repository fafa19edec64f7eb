package com.minonix.pudding.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * PagerAdapter with a ListAdapter-like getView: pages that leave the pager are kept and handed
 * back as convertView for the next page.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
    protected final Context mContext;
    private final LinkedList<View> recycledViews = new LinkedList<View>();

    public BasePagerAdapter(Context context) {
        mContext = context;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public abstract T getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycledViews.isEmpty() ? null : recycledViews.removeFirst();
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
