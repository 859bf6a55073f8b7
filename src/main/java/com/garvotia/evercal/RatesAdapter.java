/*
 * Supplies the rows of the rate-editing list, one line_editrate view for each RateLineInfo in
 * lines. getView inflates a row and wires its listeners once, reuses the row after that, and on
 * every bind writes the item's title and rate into the row. Text watchers copy user edits back
 * into lines at the position stored in the holder. checkHolder guards those writes against a
 * position that lies past the end of the list. setFragment must be called before the first
 * getView, because row setup reads editFragment's rate kind and its removeLineListener.
 */
package com.garvotia.evercal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.math.BigDecimal;
import java.util.List;

public class RatesAdapter extends ArrayAdapter<RateLineInfo> {

    // === Members
    public List<RateLineInfo> lines;
    public FragmentEdit editFragment;
    public MainActivity activity;

    // === Constructor
    public RatesAdapter(Context context, List<RateLineInfo> lines) {
        super(context, R.layout.line_editrate, lines);
        this.activity = (MainActivity)context;
        this.lines = lines;
    }

    // === Setter
    public void setFragment(FragmentEdit fragmentEdit) {
        this.editFragment = fragmentEdit;
    }

    // === Utility functions
    public final boolean checkHolder(ViewHolder holder) {
        // A position past the end of lines means the row outlives its data. Non-production builds
        // show a toast and throw, while production builds log silently. In both cases the watcher
        // skips the write because false is returned.
        if (holder.position > lines.size() - 1) {
            if (!MainApplication.PRODUCTION) {
                MainActivity.showToast(activity, "taxadapter: index > datamodel size");
                throw new RuntimeException("taxadapter: index > datamodel size");
            }
            else {
                // in production log silently and ignore
                activity.logSilentEvent(
                        "Silent exception", "taxadapter: index > datamodel size",
                        -1, null, 20);

            }
            return false;
        }
        return true;
    }

    // === Overriden methods

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // reuse views
        ViewHolder holder;
        // Inflation, the hint, the default text and the listeners are set up only when no recycled
        // view is given. Recycled rows keep their earlier setup and are found again through the
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.line_editrate, parent,false);

            holder = new ViewHolder(convertView);

            // Any kind other than disc is treated as tax for the row text and the hint.
            boolean isDiscount = editFragment.rateKind == FragmentEdit.RateKind.disc;
            CharSequence lineText;
            lineText = isDiscount? activity.getText(R.string.discount_row) : activity.getText(R.string.tax_row);

            holder.head.setHint(activity.getText(isDiscount? R.string.hint_disc : R.string.hint_tax));

            holder.head.setDefaultText(lineText);

            holder.head.setOnClickListener(activity.focusClickListener);

            holder.rate.setOnClickListener(activity.focusClickListener);

            holder.rem.setOnClickListener(editFragment.removeLineListener);

            // Mark these as not focusable
            holder.head.setMyFocusable(false);
            holder.rate.setMyFocusable(false);

            // store the holder with the view.
            convertView.setTag(holder);

        } else {
            // reuse the stored holder
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder is captured for the watchers, and its position is overwritten on every bind.
        // As a result a watcher on a recycled row writes to the item the row currently shows.
        final ViewHolder boundHolder = holder;
        boundHolder.position = position;

        final RateLineInfo data = lines.get(position);

        // Set text
        boundHolder.head.clearWatchers();
        boundHolder.head.setText(data.getTitle());
        boundHolder.head.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!checkHolder(boundHolder)) return;
                lines.get(boundHolder.position).setTitle(boundHolder.head.getText());
            }
        });

        boundHolder.rate.clearWatchers();
        boundHolder.rate.setVal(data.getRate());
        // compareTo treats 0 and 0.00 alike. A zero rate simulates a click on the field, which
        // runs the activity's focusClickListener attached at creation.
        if (data.getRate().compareTo(BigDecimal.ZERO)==0) boundHolder.rate.callOnClick();

        boundHolder.rate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!checkHolder(boundHolder)) return;
                // The field's parsed value becomes the item's rate, for whatever position the
                // holder shows at the moment of the edit.
                lines.get(boundHolder.position).setRate(boundHolder.rate.getVal());
            }
        });

        // The tags hold the current position with a ".head", ".tail" or ".remove" suffix, for
        // example "2.remove" on row 2.
        String boundPosition = Integer.toString(position);
        boundHolder.head.setTag(boundPosition + ".head");
        boundHolder.rate.setTag(boundPosition + ".tail");
        boundHolder.rem.setTag(boundPosition + ".remove");

        return convertView;
    }

    // === Static classes

    /** Provides the structure for caching view elements by pattern 'view holder'
     *  for the rows of line_editrate.xml */
    public static class ViewHolder {
        @BindView(R.id.rateHead) public MyEditText head;
        @BindView(R.id.rateTail) public MyEditText rate;
        @BindView(R.id.remRateIcon) public ImageView rem;
        /**
         * The position is rewritten on each bind and read by the watchers and checkHolder.
         */
        public int position;
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
