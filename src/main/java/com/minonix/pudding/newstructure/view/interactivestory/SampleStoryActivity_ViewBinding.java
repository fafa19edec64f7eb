/*
 * Ties the sample-story screen's widgets to fields on its activity and sends three clicks to its
 * methods: play/stop, reload after a network error, and back. The constructor looks up every view
 * once, stores the click-carrying views in private fields and attaches listeners. unbind reverses
 * all of it, so the two calls must come in that order and unbind may run only once.
 */
package com.minonix.pudding.newstructure.view.interactivestory;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.minonix.pudding.R;

public class SampleStoryActivity_ViewBinding<T extends SampleStoryActivity> implements Unbinder {
    /**
     * The bound activity; it is nulled by unbind, and a null value marks the bindings as already
     * cleared.
     */
    protected T target;

    /**
     * Views whose click listeners were set in the constructor, kept here so unbind can detach
     * them; they are separate from the target's own fields.
     */
    private View playStopView;
    private View httpErrorView;
    private View backView;

    /**
     * Each required lookup passes a description string, which the Finder puts in the exception it
     * throws when the view is missing from the layout, so a layout without any of these ids fails
     * here rather than later.
     */
    public SampleStoryActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.tvTitleOne = finder.findRequiredViewAsType(source, R.id.tv_title_one, "field 'tvTitleOne'", TextView.class);
        target.tvContentOne = finder.findRequiredViewAsType(source, R.id.tv_content_one, "field 'tvContentOne'", TextView.class);
        target.tvTitleTwo = finder.findRequiredViewAsType(source, R.id.tv_title_two, "field 'tvTitleTwo'", TextView.class);
        target.tvContentTwo = finder.findRequiredViewAsType(source, R.id.tv_content_two, "field 'tvContentTwo'", TextView.class);
        target.ivContent = finder.findRequiredViewAsType(source, R.id.iv_content, "field 'ivContent'", ImageView.class);
        target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        View view;
        // A single lookup serves both the ivPlayStop field and the play click; castView then
        // checks that the view is an ImageView.
        view = finder.findRequiredView(source, R.id.iv_play_stop, "field 'ivPlayStop' and method 'play'");
        target.ivPlayStop = finder.castView(view, R.id.iv_play_stop, "field 'ivPlayStop'", ImageView.class);
        playStopView = view;
        // DebouncingOnClickListener drops repeated clicks that arrive before it re-enables, so a
        // fast double tap calls play only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.play();
            }
        });
        target.ivStoryContent = finder.findRequiredViewAsType(source, R.id.iv_story_content, "field 'ivStoryContent'", ImageView.class);
        target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvDegree = finder.findRequiredViewAsType(source, R.id.tv_degree, "field 'tvDegree'", TextView.class);
        target.scrollContent = finder.findRequiredViewAsType(source, R.id.scroll_content, "field 'scrollContent'", ScrollView.class);
        view = finder.findRequiredView(source, R.id.ll_http_error, "field 'llHttpError' and method 'onHttpErrorReload'");
        target.llHttpError = finder.castView(view, R.id.ll_http_error, "field 'llHttpError'", LinearLayout.class);
        httpErrorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHttpErrorReload();
            }
        });
        // The back button is needed only for its click, so no field on the target receives it.
        view = finder.findRequiredView(source, R.id.butn_left, "method 'onBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call to unbind fails here instead of running into the listener views that the
        // first call already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.tvTitleOne = null;
        target.tvContentOne = null;
        target.tvTitleTwo = null;
        target.tvContentTwo = null;
        target.ivContent = null;
        target.tvTime = null;
        target.ivPlayStop = null;
        target.ivStoryContent = null;
        target.tvTitle = null;
        target.tvContent = null;
        target.tvDegree = null;
        target.scrollContent = null;
        target.llHttpError = null;

        // Clearing the listeners drops the anonymous classes that still hold the target, so the
        // views no longer reach the activity after unbind.
        playStopView.setOnClickListener(null);
        playStopView = null;
        httpErrorView.setOnClickListener(null);
        httpErrorView = null;
        backView.setOnClickListener(null);
        backView = null;

        this.target = null;
    }
}
