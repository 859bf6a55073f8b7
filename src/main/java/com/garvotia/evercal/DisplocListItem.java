/*
 * A list row that inflates line_disploc into itself and keeps a checked flag, copying it onto its
 * radio button so list views can drive selection through Checkable.
 */
package com.garvotia.evercal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

public class DisplocListItem extends LinearLayout implements Checkable {
	public TextView mTitle;

	public TextView mExample;

	public RadioButton mButton;
	
	public boolean checked = false;
	
	
	public DisplocListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as root attaches the layout and returns this, so the cast holds, and
		// bind fills mButton before any setChecked call can use it.
		LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.line_disploc, this);

		ButterKnife.bind(this,v);
	}
	
	@Override
	public boolean isChecked() {
        return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		mButton.setChecked(this.checked);
	}

	@Override
	public void toggle() {
        setChecked(!checked);
	}
}
