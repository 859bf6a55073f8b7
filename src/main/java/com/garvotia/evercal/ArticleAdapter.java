/*
 * Shows a list of BigDecimal article prices as editable rows and keeps a displayed total in step
 * with them. getView inflates or reuses a row, records its position in the cached holder, fills
 * the price field and attaches a watcher that writes edits back into the shared values list.
 * updateTotal adds every list value to the main input's value and shows the sum in totalText.
 * remove and removeAt change the same list the superclass was built with.
 */
package com.garvotia.evercal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.math.BigDecimal;
import java.util.List;

public class ArticleAdapter extends ArrayAdapter<BigDecimal> {
	
	public MainActivity activity;
	public List<BigDecimal> values;
	public FragmentArticle fragment;
	public Drawable discardIcon;
	public MyTextView totalText;
	public MyEditText mainInput;
	
	public static class ArticleLineHolder { // to reuse views by caching them
		
		public TextView head;
		public MyEditText price;
		public ImageView add;
		public ImageView rem;
		/**
		 * Index into values of the item the row currently shows; it is rewritten on every getView,
		 * so a watcher on a recycled row reads the latest index.
		 */
		public int position;
		
		public ArticleLineHolder(View view) {ButterKnife.bind(this, view);}
	}
	
	public ArticleAdapter(Context context, List<BigDecimal> values,
			FragmentArticle fragment, MyTextView totalText, MyEditText mainInput) {
		
		super(context, R.layout.line_articles, values);
		// The context must be a MainActivity; any other context fails this cast with
		// ClassCastException.
		this.activity = (MainActivity) context;
		this.fragment = fragment;
		this.values = values;
		discardIcon = loadDrawable(R.drawable.ic_discard);
		this.totalText = totalText;
		this.mainInput = mainInput;
	}
	
	@SuppressWarnings("deprecation")
	public final Drawable loadDrawable(int res) {
		
		// Lollipop added the getDrawable overload that takes a theme; passing null uses no theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return activity.getResources().getDrawable(res);
		}
		else {return activity.getResources().getDrawable(res, null);}
	}
	
	/**
	 * Example: main input 10 with values 2.50 and 1.25 gives 13.75; each addition rounds with
	 * Line.MC.
	 */
	public void updateTotal() {
		
		BigDecimal newtotal = mainInput.getVal();
		for (BigDecimal f : values) {newtotal = newtotal.add(f, Line.MC);}
		totalText.setVal(newtotal);
	}
	
	@Override
	public void remove(BigDecimal object) {
		
		int i = 0;
		// Matching uses reference equality, so only the exact BigDecimal instance in the list is
		// found; an equal value in another object counts as not found and throws.
		for (; i <values.size(); ++i) {if (values.get(i) == object) {break;}}
		if (i == values.size()) {
			
			activity.logException("object not found in articleadapter", true);
			throw new RuntimeException("object not found in articleadapter");
		}
		values.remove(i);
	}
	
	/**
	 * Returns false when the holder's position is past the end of values, for example position 3
	 * with two items; outside production builds it shows a toast and throws instead.
	 */
	public final boolean checkPosition(ArticleLineHolder line) {
		
		if ((line.position) > (values.size() - 1)) {
			
			if (!MainApplication.PRODUCTION) {
				
				MainActivity.showToast(activity, "artadapter: index > datamodel size");
				throw new RuntimeException("artadapter: index > datamodel size");
			}
			else {activity.logSilentEvent("Silent exception", "artadapter: index > datamodel size", -1 , null, 1);}
			return false;
		}
		return true;
	}
	
	public void removeAt(int index) {values.remove(index);}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		View rowView = convertView;
		final ArticleLineHolder line;
		if (rowView == null) {
			
			LayoutInflater inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.line_articles, parent, false);
			line = new ArticleLineHolder(rowView);
			// Icon and listeners are set only when the row is first inflated, because a recycled
			// row keeps them.
			line.rem.setImageDrawable(discardIcon);
			line.price.setOnClickListener(activity.focusClickListener);
			line.rem.setOnClickListener(fragment.removeArticleListener);
			line.rem.setVisibility(View.VISIBLE);
			line.price.setMyFocusable(false);
			rowView.setTag(line);
        } else {line = (ArticleLineHolder) rowView.getTag();}
		line.position = position;
		line.price.clearWatchers();
		line.price.setVal(values.get(position));
		// The watcher is added after setVal, so loading the stored value does not run it; later
		// edits write into values at line.position and refresh the total.
		line.price.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				
				// Stops the write when the row's position no longer exists in values, such as
				// after items were removed.
				if (!checkPosition(line)) {return;}
				values.set(line.position, line.price.getVal());
				updateTotal();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {} });
		// Recomputed on each getView, so the total reflects values even before any edit.
		updateTotal();
		final String posstr = Integer.toString(position);
		// Tags such as "2.tail" and "2.remove" carry the row index; the remove tag sits on the
		// icon whose clicks go to fragment.removeArticleListener.
		line.price.setTag(posstr + ".tail");
		line.price.setContentDescription(posstr + ".tail");
		line.rem.setTag(posstr + ".remove");
        return rowView;
	}
}
