/*
 * Binds FragmentCountry's country list and search box from its inflated layout, and unbind nulls
 * both fields again.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class FragmentCountry_ViewBinding implements Unbinder {
  public FragmentCountry target;

  public FragmentCountry_ViewBinding(FragmentCountry target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.countryList, "field 'mListView'", ListView.class);
    target.mSearchBox = Utils.findRequiredViewAsType(source, R.id.searchCountries, "field 'mSearchBox'", MyEditText.class);
  }

  @Override
  public void unbind() {
    FragmentCountry target = this.target;
    // Unbinding a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mSearchBox = null;
  }
}
