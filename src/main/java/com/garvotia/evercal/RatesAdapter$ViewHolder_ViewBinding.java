/*
 * ButterKnife view binding for RatesAdapter.ViewHolder. The constructor looks up the head field,
 * the rate field and the remove icon in a row view and assigns them to the holder. unbind clears
 * those fields and detaches the holder.
 */
package com.garvotia.evercal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RatesAdapter$ViewHolder_ViewBinding implements Unbinder {
  public RatesAdapter.ViewHolder target;

  @UiThread
  public RatesAdapter$ViewHolder_ViewBinding(RatesAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup requires the id to exist with the given type. The quoted field name is used in
    // the failure message.
    target.head = Utils.findRequiredViewAsType(source, R.id.rateHead, "field 'head'", MyEditText.class);
    target.rate = Utils.findRequiredViewAsType(source, R.id.rateTail, "field 'rate'", MyEditText.class);
    target.rem = Utils.findRequiredViewAsType(source, R.id.remRateIcon, "field 'rem'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RatesAdapter.ViewHolder target = this.target;
    // unbind works only once. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head = null;
    target.rate = null;
    target.rem = null;
  }
}
