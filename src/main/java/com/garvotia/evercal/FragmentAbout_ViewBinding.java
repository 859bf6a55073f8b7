/*
 * Looks up the five TextViews of the About layout by id and stores them into a FragmentAbout, then
 * clears them on unbind.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class FragmentAbout_ViewBinding implements Unbinder {
  public FragmentAbout target;

  public FragmentAbout_ViewBinding(FragmentAbout target, View source) {
    this.target = target;

    // These are required lookups: a missing id or a wrong view type fails the binding here, and
    // the quoted field name appears in the message.
    target.mAppName = Utils.findRequiredViewAsType(source, R.id.app_Name, "field 'mAppName'", TextView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", TextView.class);
    target.mChangeLog = Utils.findRequiredViewAsType(source, R.id.changelog, "field 'mChangeLog'", TextView.class);
    target.mReportBug = Utils.findRequiredViewAsType(source, R.id.report_bug, "field 'mReportBug'", TextView.class);
    target.mPrivPoli = Utils.findRequiredViewAsType(source, R.id.priv_poli, "field 'mPrivPoli'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentAbout target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppName = null;
    target.mEmail = null;
    target.mChangeLog = null;
    target.mReportBug = null;
    target.mPrivPoli = null;
  }
}
