/*
 * Binds a FragmentUsState row holder's title to the state_title view found by id in the row
 * layout. unbind nulls that field and drops the target reference, so calling it twice throws
 * IllegalStateException.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class FragmentUsState$ViewHolder_ViewBinding implements Unbinder {
  public FragmentUsState.ViewHolder target;

  public FragmentUsState$ViewHolder_ViewBinding(FragmentUsState.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.state_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentUsState.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
