/*
 * Ties one story row's widgets to the fields of its list holder and sends a click on the whole row
 * to onItem. The constructor looks up nine typed views plus the clickable row container. unbind
 * nulls those fields, detaches the listener and clears target, so a later call throws.
 */
package com.minonix.pudding.newstructure.view.interactivestory.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.minonix.pudding.R;

public class InteractiveStoryAdapter$ItemHolder_ViewBinding<T extends InteractiveStoryAdapter.ItemHolder> implements Unbinder {
    protected T target;

    /**
     * The row container that carries the click listener, kept only so unbind can remove the
     * listener again.
     */
    private View itemClickView;

    /**
     * Every lookup here is required, so the Finder throws, naming the field, if the row layout
     * lacks any of these ids.
     */
    public InteractiveStoryAdapter$ItemHolder_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.ivContent = finder.findRequiredViewAsType(source, R.id.iv_content, "field 'ivContent'", ImageView.class);
        target.ivPlayStop = finder.findRequiredViewAsType(source, R.id.iv_play_stop, "field 'ivPlayStop'", ImageView.class);
        target.rlAgeBackground = finder.findRequiredViewAsType(source, R.id.rl_age_background, "field 'rlAgeBackground'", RelativeLayout.class);
        target.ivPlay = finder.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
        target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvAge = finder.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
        target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvDegree = finder.findRequiredViewAsType(source, R.id.tv_degree, "field 'tvDegree'", TextView.class);
        View view;
        // Only the row's container view takes the click; the debouncing listener swallows taps in
        // quick succession so onItem runs once.
        view = finder.findRequiredView(source, R.id.ll_item, "method 'onItem'");
        itemClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItem();
            }
        });
    }

    /**
     * Clearing the listener matters because the anonymous listener holds the holder as target, and
     * that would outlive the unbinding.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivContent = null;
        target.ivPlayStop = null;
        target.rlAgeBackground = null;
        target.ivPlay = null;
        target.tvTitle = null;
        target.tvAge = null;
        target.tvTime = null;
        target.tvContent = null;
        target.tvDegree = null;

        itemClickView.setOnClickListener(null);
        itemClickView = null;

        this.target = null;
    }
}
