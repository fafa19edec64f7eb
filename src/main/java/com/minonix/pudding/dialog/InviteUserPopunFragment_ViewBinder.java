package com.minonix.pudding.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * What ButterKnife.bind looks up for InviteUserPopunFragment: hands over to the checked-in
 * InviteUserPopunFragment_ViewBinding.
 */
public final class InviteUserPopunFragment_ViewBinder implements ViewBinder<InviteUserPopunFragment> {
  @Override
  public Unbinder bind(Finder finder, InviteUserPopunFragment target, Object source) {
    return new InviteUserPopunFragment_ViewBinding<>(target, finder, source);
  }
}
