/*
 * Shows a searchable dialog listing countries sorted by their localized names. The country of the
 * device locale, when recognised, is pinned as a header row, and the "Other" country is pinned as
 * a footer row. Typing in the search box runs CountryFilter, which swaps the adapter's backing
 * list for the matching subset. A tap resolves the chosen country from the header, the adapter or
 * the footer, passes it to the activity's CountrySelectListener and dismisses the dialog.
 * mainActivity is set in onAttach and tax in onActivityCreated, so both are ready before any click
 * arrives.
 */
package com.garvotia.evercal;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.CountrySelectListener;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentCountry extends DialogFragment {
	public MainActivity mainActivity;
	public CountryAdapter adapter;
	
	public ListView mListView;
	public MyEditText mSearchBox;

	public Unbinder unbinder;

	public CountrySelectListener tax;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so tax is still null while the view is being built; code
		// there calls mainActivity.getTax() directly instead.
		tax = mainActivity.getTax();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		mainActivity = (MainActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.FragmentTheme);
	}
	
	public class ViewHolder {
		public ImageView icon;
		public TextView title;

		public ViewHolder(View v) {
			ButterKnife.bind(this, v);
		}
	}
	
	public final void setIcon(ViewHolder h, int res) {
		Drawable d;
		// Before Lollipop the single-argument getDrawable is used; from API 21 on, the overload
		// with an explicit null theme is called.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			d = getResources().getDrawable(res);
		else
			d = getResources().getDrawable(res, null);
		h.icon.setImageDrawable(d);
	}

	
	public class CountryAdapter extends ArrayAdapter<Country> {
		public ViewHolder holder;
		/**
		 * items is the list given to the ArrayAdapter constructor, so refilling it changes the
		 * rows shown. original keeps the full sorted list, which every search is matched against.
		 */
		public ArrayList<Country> items, working, original;
		public Filter filter;
		
		public CountryAdapter(MainActivity activity, int textViewResourceId, ArrayList<Country> items) {
			super(activity, textViewResourceId, items);
			this.items = items;
			working = new ArrayList<>(items);
			original = new ArrayList<>(items);
		}

		class CountryFilter extends Filter {

			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				// Only the query is lowercased, not accent-stripped, so a query with accents can
				// still match through the accented name.
				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				if (filterString.length() > 0) {
					working.clear();
					working.addAll(original); // restore list to its unfiltered state

					ArrayList<Country> filtered = new ArrayList<>();

					for (Country c : working) {
						String filterable = mainActivity.getString(c.name).toLowerCase();
						// NFD splits an accented letter into a base letter plus a combining mark,
						// and the regex drops the non-ASCII mark, so "é" becomes "e" and a plain
						// query still matches an accented name.
						String filterableNoAccents = Normalizer.normalize(filterable, Normalizer.Form.NFD)
								.replaceAll("[^\\p{ASCII}]", "");
						if (filterable.contains(filterString) || filterableNoAccents.contains(filterString))
							filtered.add(c);
					}

					results.count = filtered.size();
					results.values = filtered;
				} else {
					// An empty query returns a copy of the full list, not original itself, because
					// publishResults clears items before adding the results.
					results.count = original.size();
					results.values = new ArrayList<>(original);
				}

				return results;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				// This runs on the UI thread once the background filtering is done;
				// notifyDataSetChanged then redraws the list from the refilled items.
				items.clear();
				items.addAll((ArrayList<Country>) results.values);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public Filter getFilter()
		{
			// The filter is created once and reused, so every keystroke goes through the same
			// CountryFilter.
			if (filter == null)
				filter = new CountryFilter();
			return filter;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
	        if (v == null) {
				LayoutInflater inflater = mainActivity.getLayoutInflater();
	            v = inflater.inflate(R.layout.line_country, parent, false);
	            
	            // Cache the views for the fast listview
            	holder = new ViewHolder(v);
	            v.setTag(holder);	            
	        }
	        else {
		        // Get the views back from the cache
	        	holder = (ViewHolder) v.getTag();
	        }
	        
            // The holder comes from the new row or from the tag of a recycled row, so icon and
            // title are set again for every position.
            setIcon(holder, getItem(position).flag);
            holder.title.setText(getResources().getText(getItem(position).name));
	        return v;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<Country> countries = new ArrayList<>();
		for (Country c : Country.values()) {
			// NOTSET is left out entirely, and OT is left out here because it is shown as the
			// footer instead.
			if (!c.equals(Country.NOTSET) && !c.equals(Country.OT))
				countries.add(c);
		}
		
		// The collator is built for the resources' current locale, so accented names sort in that
		// language's alphabetical order.
		final Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
		Collections.sort(countries, new Comparator<Country>() {
			@Override
			public int compare(Country c1, Country c2) {
				// Order follows the localized names, compared by the collator of their locale.
				return collator.compare(getResources().getString(c1.name), getResources().getString(c2.name));
			}});
		
		LinearLayout linLayout = (LinearLayout) inflater.inflate(R.layout.fragment_country, container);
		unbinder = ButterKnife.bind(this, linLayout);
		
	    mSearchBox.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	    mSearchBox.setOnClickListener(mainActivity.focusClickListener);
		
		getDialog().setTitle(getString(R.string.title_countryFrag));

		// The country corresponding to the locale, will go on top of the list
		Country locCountry = null;
		String country = mainActivity.getDeviceLocale().getCountry();
		// Only a two-letter country code is tried. A code with no matching Country constant makes
		// valueOf throw, which is logged, and the list then has no header.
		if (!country.equals("") && country.length() == 2) {
			try {
				locCountry = Country.valueOf(country);
			}
			catch (IllegalArgumentException e) { mainActivity.logSilentEvent("Silent exception", e.getMessage(), -1, null, 21); }
			
		}
		
		// Country corresponding to locale heading the list as the first element - using a header view
		if (locCountry != null) {
			// The header row uses the same line_country layout and ViewHolder as the adapter rows,
			// so it looks like a normal entry.
			View headerView = mainActivity.getLayoutInflater().inflate(R.layout.line_country, null, false);
			ViewHolder holder = new ViewHolder(headerView);
			
            setIcon(holder, locCountry.flag);
            holder.title.setText(getResources().getText(locCountry.name));
            
        	mListView.addHeaderView(headerView);			
		}


		// Other country as the last element - using a footer view
		View footerView = mainActivity.getLayoutInflater().inflate(R.layout.line_country, null, false);
		// The "Other" footer is always added, whether or not a locale header exists.
		ViewHolder holder = new ViewHolder(footerView);
		
        setIcon(holder, Country.OT.flag);
        holder.title.setText(getResources().getText(Country.OT.name));
            

		// The listener needs a final copy of locCountry to tell whether position 0 is the header.
		final Country headerCountry = locCountry;

        mListView.addFooterView(footerView);				
		
		// Item listener for the ListView
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Field representing the selected Country
				Country selCountry = Country.OT;
				
				// If the header Country was clicked ...
				if (position == 0 && headerCountry != null) {
					// Position 0 means the header only when a header was added; otherwise position
					// 0 is the first adapter row.
					selCountry = headerCountry;
				}
				else {
					// Otherwise, take the Country from the adapter
					position = position - mListView.getHeaderViewsCount();
					// Example with a header and 10 rows: the footer is at position 11, which
					// becomes 10 after subtracting 1, fails the size check, and leaves selCountry
					// as OT.
					if (position < adapter.items.size())
						selCountry = adapter.getItem(position);
					// Note that if the "Other" footer was clicked, the position is past the list, so country will remain as "Other"
				}
				
				// The current filtered list is used for the lookup, because adapter.items holds
				// only the rows now shown.
				tax.onCountrySelected(selCountry);
				dismiss();

			}
		});
		
		adapter = new CountryAdapter(mainActivity, R.layout.line_country, countries);
		mListView.setAdapter(adapter);

		// When the listener says a selection is required, the dialog cannot be cancelled and the
		// user must pick a row.
		setCancelable(!mainActivity.getTax().isSelectionRequired());

		mSearchBox.addTextChangedListener(new TextWatcher() {
			// Uses a CountryFilter that encapsulates the methods
			public void afterTextChanged(Editable s) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs asynchronously, so quick typing may start several filter runs
				// before the list updates.
				adapter.getFilter().filter(s);
			}
		});

		return linLayout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Release the listener when the view is destroyed
		mListView.setOnItemClickListener(null);
		// The click listener is cleared first, because unbind sets mListView to null.
		unbinder.unbind();
	}
}
