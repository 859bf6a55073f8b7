/*
 * Binds a country row's icon and title into a FragmentCountry.ViewHolder. The constructor looks
 * both views up in the row, and unbind nulls them so the holder stops referencing them.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class FragmentCountry$ViewHolder_ViewBinding implements Unbinder {
  public FragmentCountry.ViewHolder target;

  public FragmentCountry$ViewHolder_ViewBinding(FragmentCountry.ViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentCountry.ViewHolder target = this.target;
    // Clearing target before the fields makes a second unbind call throw instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
  }
}
