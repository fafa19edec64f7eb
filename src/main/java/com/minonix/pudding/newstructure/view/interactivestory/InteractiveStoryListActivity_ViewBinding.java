/*
 * Binds the list activity's views and click handlers to its layout, and releases them again. The
 * constructor fills the title, swipe container and error panel fields on the target. It attaches
 * debounced click listeners that call onHttpErrorReload, onTopItem and onBack, and keeps each
 * clicked view so unbind can detach its listener. unbind clears all of these and may run once; a
 * second call throws.
 */
package com.minonix.pudding.newstructure.view.interactivestory;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.minonix.pudding.R;

public class InteractiveStoryListActivity_ViewBinding<T extends InteractiveStoryListActivity> implements Unbinder {
  protected T target;

  private View httpErrorView;

  private View topItemView;

  private View backView;

  public InteractiveStoryListActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.swipeContainer = finder.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", SwipeRefreshLayout.class);
    // The error panel is looked up once and serves as both the llHttpError field and the reload
    // click target.
    view = finder.findRequiredView(source, R.id.ll_http_error, "field 'llHttpError' and method 'onHttpErrorReload'");
    target.llHttpError = finder.castView(view, R.id.ll_http_error, "field 'llHttpError'", LinearLayout.class);
    httpErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHttpErrorReload();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_top_item, "method 'onTopItem'");
    topItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTopItem();
      }
    });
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
    // A null target means unbind has already run, so repeated unbinding fails loudly instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.swipeContainer = null;
    target.llHttpError = null;

    // Listeners are removed before the view references are dropped, so the views no longer point
    // back into the activity.
    httpErrorView.setOnClickListener(null);
    httpErrorView = null;
    topItemView.setOnClickListener(null);
    topItemView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
