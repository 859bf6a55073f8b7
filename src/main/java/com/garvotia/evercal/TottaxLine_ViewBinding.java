/*
 * ButterKnife view binding for TottaxLine. The constructor assigns the inner RateLine, the head
 * TextView and the tail MyTextView from the inflated layout. unbind clears those fields once.
 */
package com.garvotia.evercal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TottaxLine_ViewBinding implements Unbinder {
  public TottaxLine target;

  @UiThread
  public TottaxLine_ViewBinding(TottaxLine target, View source) {
    this.target = target;

    // Each view must exist under its id with the given type, or binding fails and names the field.
    target.mLine = Utils.findRequiredViewAsType(source, R.id.totalTaxRateLine, "field 'mLine'", RateLine.class);
    target.mHeadView = Utils.findRequiredViewAsType(source, R.id.headTitle, "field 'mHeadView'", TextView.class);
    target.mTailView = Utils.findRequiredViewAsType(source, R.id.tailTextView, "field 'mTailView'", MyTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TottaxLine target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLine = null;
    target.mHeadView = null;
    target.mTailView = null;
  }
}
