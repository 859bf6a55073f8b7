/*
 * Binds the WebView with id changelogView into a FragmentChangelog and clears it on unbind.
 */
package com.garvotia.evercal;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class FragmentChangelog_ViewBinding implements Unbinder {
  public FragmentChangelog target;

  public FragmentChangelog_ViewBinding(FragmentChangelog target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.changelogView, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    FragmentChangelog target = this.target;
    // Throws on a second unbind, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
