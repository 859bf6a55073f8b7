/*
 * Shows a non-cancellable dialog that asks the user to choose a decimal separator, comma or point,
 * each with an example amount whose separator is highlighted. The two rows map to
 * Locale.CANADA_FRENCH and Locale.CANADA. A row tap only records that choice in selectedLocale.
 * The OK button then passes it to the host activity as a LocaleListener, and the negative button
 * closes the dialog without reporting.
 */
package com.garvotia.evercal;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.LocaleListener;

import java.util.Locale;

public class FragmentDispLoc extends DialogFragment {
	public MainActivity activity;
	public LocaleListener localeListener;
	public Locale selectedLocale;
	public Unbinder unbinder;
	
	public TextView mToChange;

	public ListView mList;
	
	
	
	
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        // Assigning the activity as the LocaleListener compiles only because MainActivity
        // implements that interface, so OK always reports back to the host.
        localeListener = this.activity;
    }
	
	/**
	 * Each row is a DisplocListItem that shows a title and an example, with its button tagged like
	 * "0.disploc" or "1.disploc" by position.
	 */
	public class DecsepAdapter extends ArrayAdapter<CharSequence> {
		public CharSequence[] titles;
		public CharSequence[] examples;
		
		public DecsepAdapter(MainActivity activity, int resource, int textViewResourceId, CharSequence[] titles, CharSequence[] examples) {
			super(activity, resource, textViewResourceId, titles);
			this.titles = titles;
			this.examples = examples;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
	        if (v == null) {
	            v = new DisplocListItem(activity, null);
	        }
	        
	        // Row 0 starts checked to match the default of CANADA_FRENCH set in onCreateDialog.
	        if (position == 0) ((DisplocListItem) v).setChecked(true);
	        ((DisplocListItem) v).mButton.setTag(Integer.toString(position) + ".disploc");
	        ((DisplocListItem) v).mTitle.setText(titles[position]);
	        ((DisplocListItem) v).mExample.setText(examples[position]);
	        
	        return v;
		}
		
	}
	
	
	
	


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both arrays are read by the same index, so the titles and examples must stay in the same
		// order.
		CharSequence[] titles = {"Virgule", "Point"};
		SpannableStringBuilder[] examples = {			
				new SpannableStringBuilder("Ex : 1 000,00"),
				new SpannableStringBuilder("Ex : 1,000.00"),
		};

		// Highlight the decimal separator
		int color = ContextCompat.getColor(activity, R.color.evercal_orange);
		// Index 10 is the separator in both strings: the comma in "Ex : 1 000,00" and the point in
		// "Ex : 1,000.00". Changing either text means moving these span offsets too.
		examples[0].setSpan(new StyleSpan(Typeface.BOLD), 10, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		examples[1].setSpan(new StyleSpan(Typeface.BOLD), 10, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		examples[0].setSpan(new ForegroundColorSpan(color), 10, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		examples[1].setSpan(new ForegroundColorSpan(color), 10, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		examples[0].setSpan(new RelativeSizeSpan(1.5f), 10, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		examples[1].setSpan(new RelativeSizeSpan(1.5f), 10, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

    	// The layout is inflated without a parent, because the AlertDialog adds it as its custom
    	// view.
    	LinearLayout linLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_disploc, null,  false);
    	unbinder = ButterKnife.bind(this, linLayout);

    	mToChange.setText(getString(R.string.dialog_tochangeagain, getString(R.string.mn_changedisploc)));

    	DecsepAdapter adapter = new DecsepAdapter(activity, R.layout.line_disploc, R.id.decsepTitle, titles, examples);
		mList.setAdapter(adapter);
		// The row click listener loops over getChildCount, which counts only the rows on screen;
		// with two rows both are normally visible.
		mList.setSelection(0); //select the first entry
		setCancelable(false);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Unchecks every child on screen, then checks the clicked one, so a single row
				// shows as checked.
				for (int i = 0 ; i < mList.getChildCount() ; i++)
					((Checkable)mList.getChildAt(i)).setChecked(false);
				((Checkable)v).setChecked(true);
				// Position 0, the comma row, maps to CANADA_FRENCH, and any other position maps to
				// CANADA.
				selectedLocale = position == 0 ? Locale.CANADA_FRENCH : Locale.CANADA;
			}
		});

		// This default makes OK report the comma choice when no row was tapped.
		selectedLocale = Locale.CANADA_FRENCH;
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogTheme);
        builder
        .setView(linLayout)
        .setMessage(getText(R.string.title_decsepFrag))
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The "dialog" string is passed on with the locale as the second argument
						// of onLocaleChanged.
						localeListener.onLocaleChanged(selectedLocale, "dialog");
					}
				} )
        .setNegativeButton(R.string.nepaschanger_button, null);

        // Create the AlertDialog object and return it
        return builder.create();
	}
	
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views once the dialog's view is torn down.
        unbinder.unbind();
    }
	
}
