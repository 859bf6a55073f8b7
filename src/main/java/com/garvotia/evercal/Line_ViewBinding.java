/*
 * Looks up the seven child views of a Line under a source view by id, checking each type, and
 * stores them in the Line's fields. ButterKnife.bind in Line.init creates this binding after the
 * row layout is inflated. mTailView is not bound here, since setInputLine assigns it. unbind nulls
 * the same seven fields and the target reference.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Line_ViewBinding implements Unbinder {
  public Line target;

  public Line_ViewBinding(Line target, View source) {
    this.target = target;
    target.mHead = Utils.findRequiredViewAsType(source, R.id.head, "field 'mHead'", LinearLayout.class);
    target.mHeadTitle = Utils.findRequiredViewAsType(source, R.id.headTitle, "field 'mHeadTitle'", TextView.class);
    target.mRevButton = Utils.findRequiredViewAsType(source, R.id.revButton, "field 'mRevButton'", ImageView.class);
    target.mArtButton = Utils.findRequiredViewAsType(source, R.id.artButton, "field 'mArtButton'", ImageView.class);
    target.mSpacer = Utils.findRequiredViewAsType(source, R.id.spacer, "field 'mSpacer'", TextView.class);
    target.mTailShow = Utils.findRequiredViewAsType(source, R.id.tailTextView, "field 'mTailShow'", MyTextView.class);
    target.mTailEdit = Utils.findRequiredViewAsType(source, R.id.tailEditText, "field 'mTailEdit'", MyEditText.class);
  }
  @Override
  public void unbind() {
    Line target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mHead = null;
    target.mHeadTitle = null;
    target.mRevButton = null;
    target.mArtButton = null;
    target.mSpacer = null;
    target.mTailShow = null;
    target.mTailEdit = null;
  }
}
