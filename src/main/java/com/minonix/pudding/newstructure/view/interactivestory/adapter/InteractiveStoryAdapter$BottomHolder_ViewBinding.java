/*
 * Ties the interactive-story list's load-more footer row to its holder. The constructor fills the
 * progressLoad and tvValue fields and sends clicks on the reload area to onReload. unbind clears
 * the fields and that listener, and works only once.
 */
package com.minonix.pudding.newstructure.view.interactivestory.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.minonix.pudding.R;

public class InteractiveStoryAdapter$BottomHolder_ViewBinding<T extends InteractiveStoryAdapter.BottomHolder> implements Unbinder {
    protected T target;

    private View reloadView;

    /**
     * The reload area is used only for its click, so it gets no holder field; a missing id makes
     * the Finder throw with the description given here.
     */
    public InteractiveStoryAdapter$BottomHolder_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.progressLoad = finder.findRequiredViewAsType(source, R.id.progress_load, "field 'progressLoad'", ProgressBar.class);
        target.tvValue = finder.findRequiredViewAsType(source, R.id.tv_value, "field 'tvValue'", TextView.class);
        View view;
        view = finder.findRequiredView(source, R.id.ll_reload, "method 'onReload'");
        reloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReload();
            }
        });
    }

    /**
     * A second unbind throws IllegalStateException, because target is nulled at the end of the
     * first call.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.progressLoad = null;
        target.tvValue = null;

        reloadView.setOnClickListener(null);
        reloadView = null;

        this.target = null;
    }
}
