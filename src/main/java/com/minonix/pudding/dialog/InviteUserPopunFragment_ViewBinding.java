/*
 * Wires InviteUserPopunFragment's views and click handlers for ButterKnife, and undoes that
 * wiring. The constructor finds each view by id in source, stores it in the target's fields, and
 * attaches click listeners that call onAreaCodeLayout, cancel and confirm. unbind nulls those
 * fields, detaches the listeners and clears target, so a second unbind throws.
 */
package com.minonix.pudding.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.minonix.pudding.R;

public class InviteUserPopunFragment_ViewBinding<T extends InviteUserPopunFragment> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners after the
   * target's fields have been cleared.
   */
  private View areaCodeView;

  private View cancelView;

  private View confirmView;

  public InviteUserPopunFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout; the description string
    // names the field in that error.
    target.codeShowName = finder.findRequiredViewAsType(source, R.id.code_show_name, "field 'codeShowName'", TextView.class);
    target.codeName = finder.findRequiredViewAsType(source, R.id.code_name, "field 'codeName'", TextView.class);
    view = finder.findRequiredView(source, R.id.area_code_layout, "field 'areaCodeLayout' and method 'onAreaCodeLayout'");
    target.areaCodeLayout = finder.castView(view, R.id.area_code_layout, "field 'areaCodeLayout'", LinearLayout.class);
    areaCodeView = view;
    // ButterKnife's debouncing listener ignores further clicks until its posted re-enable runs, so
    // a quick double tap calls onAreaCodeLayout once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAreaCodeLayout();
      }
    });
    target.mPhone = finder.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    view = finder.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'cancel'");
    target.cancel = finder.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'confirm'");
    target.confirm = finder.castView(view, R.id.confirm, "field 'confirm'", Button.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.codeShowName = null;
    target.codeName = null;
    target.areaCodeLayout = null;
    target.mPhone = null;
    target.cancel = null;
    target.confirm = null;

    areaCodeView.setOnClickListener(null);
    areaCodeView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

    this.target = null;
  }
}
