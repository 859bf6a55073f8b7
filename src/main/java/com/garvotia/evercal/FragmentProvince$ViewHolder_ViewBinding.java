/*
 * Fills a FragmentProvince row holder with its icon and title views, found by id in the row
 * layout; findRequiredViewAsType is expected to fail when either view is missing or has another
 * type. unbind clears both fields and drops the target reference, so calling it twice throws
 * IllegalStateException.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class FragmentProvince$ViewHolder_ViewBinding implements Unbinder {
  public FragmentProvince.ViewHolder target;

  public FragmentProvince$ViewHolder_ViewBinding(FragmentProvince.ViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentProvince.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
  }
}
