/*
 * Shows a dialog for editing a list of tax or discount rate lines, with a footer that either adds
 * a line or offers an upgrade once the free line limit is reached. The caller must set activity,
 * rateKind and usually rateLines before the dialog is created, because onCreateDialog reads them
 * straight away. onCreateDialog binds the list, fills rateInfos through loadRows (fresh, copied
 * from rateLines, or restored from the keys that onSaveInstanceState writes), and builds the
 * adapter, the footer and the AlertDialog. The add and remove listeners change the adapter and
 * then call updateFooterVisibility. onDestroyView nulls rootLayout, and the listeners use that to
 * ignore late clicks.
 */
package com.garvotia.evercal;

import android.support.v7.app.AlertDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.RateListProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Show screen to edit multiple line items
 */

public class FragmentEdit extends DialogFragment {

    /**
     * This field is not assigned anywhere in this class, so it has to be set before onCreateDialog
     * runs.
     */
    public MainActivity activity;
    /**
     * Supplies the existing lines in loadRows and receives the adapter when Done is pressed; when
     * it is null, no Cancel button is added and cancelability is left unchanged.
     */
    public RateListProvider rateLines;
    public RelativeLayout rootLayout;
    public RelativeLayout footerLayout;
    public LinearLayout upgradeFooter;
    public ListView mListView;
    public RatesAdapter ratesAdapter;
    public TextView addLineView;
    // Whether editing taxes or discounts
    public enum RateKind {disc, tax, notset};
    /**
     * Chooses the blank-row kind, the default titles, the discount limit and the upgrade tag; it
     * stays notset until the caller sets it.
     */
    public RateKind rateKind = RateKind.notset;
    public AlertDialog alertDialog;
    /**
     * Holds the rows backing the adapter; loadRows fills it, and onSaveInstanceState writes it out
     * key by key.
     */
    public List<RateLineInfo> rateInfos = new ArrayList<>();
    public Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FragmentTheme);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = activity.getLayoutInflater();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_edit_rates, null);
        // The binding sets mListView, so this must run before the recycler listener and the
        // adapter are attached.
        unbinder = ButterKnife.bind(this, rootLayout); // ButterKnife

        // Must come before the adapter is built, because the adapter is constructed over
        // rateInfos.
        loadRows(savedInstanceState);

        // Reset row editors when views are recycled
        mListView.setRecyclerListener(row -> {
            RatesAdapter.ViewHolder holder = (RatesAdapter.ViewHolder)row.getTag();
            holder.head.hideKeyboard();
            holder.rate.hideKeyboard();
        });

        ratesAdapter = new RatesAdapter(activity, rateInfos);
        ratesAdapter.setFragment(this);
        mListView.setAdapter(ratesAdapter);
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);

        // Footer view
        footerLayout = (RelativeLayout)inflater.inflate(R.layout.footer_rates, null);
        addLineView = (TextView) footerLayout.findViewById(R.id.addline_footer);
        upgradeFooter = (LinearLayout) footerLayout.findViewById(R.id.upgrade_footer);
        TextView upgradeButton = (TextView)upgradeFooter.findViewById(R.id.upgradeButton);
        addLineView.setOnClickListener(addLineListener);
        // Any kind other than disc, including notset, sends the "tax" tag.
        upgradeButton.setOnClickListener(v -> activity.upgrade(rateKind == RateKind.disc ? "disc" : "tax"));
        mListView.addFooterView(footerLayout);
        // This needs ratesAdapter and both footer views to be set already, so it has to come after
        // them.
        updateFooterVisibility(); // Set visibility depending on number of lines
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootLayout);
        // Done hands the live adapter to rateLines; Cancel, when it is present, only closes the
        // dialog.
        builder.setPositiveButton(R.string.done_button, (dialogInterface, i) -> rateLines.setRatesAdapter(ratesAdapter));

        if (rateLines != null) {
            // For example, with zero existing lines the dialog cannot be cancelled and has only a
            // Done button, so the user must save at least one line.
            setCancelable(rateLines.getRateLines().size() > 0); // Can't cancel while there are no lines yet
            if (rateLines.getRateLines().size() > 0) builder.setNegativeButton(android.R.string.cancel,null);
        }

        alertDialog = builder.create();

        // isSmallLandscape is true for landscape on screens below the large size, and then no
        // title is set.
        if (!isSmallLandscape()) {
            Country country = activity.getTax().getCountry();
            int title = R.string.title_editFrag;
            // Both special first-time titles depend on the country: BR gets the Brasil title, US
            // gets the general first-time title, and every other case keeps title_editFrag.
            if (activity.getTax().isFirstTime()) {
                if (country == Country.BR) title = R.string.title_editFragFirstTimeBrasil;
                else if (country == Country.US) title = R.string.title_editFragFirstTime;
            }

            alertDialog.setTitle(getResources().getText(title));
        }

        scrollToBottom();
        // Keeps the soft keyboard open while the dialog is showing.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return alertDialog;
    }

    public final void scrollToBottom() {
        // This one-shot listener removes itself on its first layout pass, so the scroll happens
        // once, after the footer has been added and measured.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mListView.setSelection(mListView.getCount() - 1); // Scroll to bottom after footer added
            }
        });
    }

    public void updateFooterVisibility() {
        if (rootLayout == null) return; // Views already destroyed
        // Line limit is 6 for BR, otherwise 3; discounts always 3
        int max = activity.getTax().getCountry().equals(Country.BR) ? 6 : 3;
        boolean atMaxLines = ratesAdapter.getCount() >= (isDiscount() ? 3 : max);
        boolean purchased = activity.isUpgraded();
        boolean showUpgrade = atMaxLines && !purchased; // only show if at or over max lines and not purchased
        upgradeFooter.setVisibility(showUpgrade ? View.VISIBLE : View.GONE);
        addLineView.setVisibility(showUpgrade ? View.GONE : View.VISIBLE);
    }

    /**
     * For example, a normal-size phone in landscape returns true, while a large tablet in
     * landscape or any device in portrait returns false.
     */
    public final boolean isSmallLandscape() {
        boolean isLandscape = false; // Is phone horozontal?
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }

        boolean isLargePhoneOrTablet = false; // Phone horizontal probably small, tablet horizontal can be large
        // Masking screenLayout isolates the size class from the other layout flags it also holds.
        int size = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            isLargePhoneOrTablet = true;
        }

        return isLandscape && !isLargePhoneOrTablet;
    }

    public final boolean isDiscount() {
        return rateKind == RateKind.disc;
    }

    /**
     * Takes one of three paths: a new tax setup when the activity's tax has no lines, a copy of
     * rateLines, or a restore from a saved bundle. It always ends with at least one row.
     */
    public final void loadRows(Bundle bundle) {
        if (bundle == null) {
            rateInfos.clear(); // Start fresh
            // The state row is added only when the state rate is nonzero, and its rate is
            // multiplied by Line.ONEHUNDRED; the local row is always added, so this path gives one
            // or two rows.
            if (rateKind.equals(RateKind.tax) && activity.getTax().getCount() == 0) {
                // State row
                RateLineInfo newLine = new RateLineInfo(activity, RateKind.tax);
                newLine.setTitle(getString(R.string.state_tax_name));
                newLine.setActive(true);
                if (!activity.getTax().getState().rate.equals(BigDecimal.ZERO)) {
                    newLine.setRate(activity.getTax().getState().rate.multiply(Line.ONEHUNDRED, Line.MC));
                    rateInfos.add(newLine);
                }
                // Local row
                newLine = new RateLineInfo(activity, RateKind.tax);
                newLine.setTitle(getString(R.string.local_tax_name));
                rateInfos.add(newLine);
            } else {
                // This path reads rateLines without a null check, so rateLines must be set
                // whenever a saved bundle is absent and the fresh-tax case does not apply.
                for (RateLine line : rateLines.getRateLines()) {
                    rateInfos.add(new RateLineInfo(line));
                }
            }
        } else {
            if (bundle.getInt("size", 0) == 0) addDefaultRow();
            else {
                // Restore line items on screen rotate
                for (int i = 0; i < bundle.getInt("size", 0); i++) {
                    RateLineInfo newLine;
                    String num = Integer.toString(i);
                    // Set default title based on tax or discount
                    newLine = new RateLineInfo(activity, rateKind);
                    newLine.setTitle(bundle.getString("title" + num,
                                isDiscount() ? activity.getString(R.string.discount_row) : activity.getString(R.string.tax_row)));
                    newLine.setRate(new BigDecimal(bundle.getString("rate" + num,"0")));
                    newLine.setActive(bundle.getBoolean("active" + num, true));
                    rateInfos.add(newLine);
                }
            }
        }

        // For example, an empty rateLines list leaves rateInfos empty, and this adds one blank
        // row.
        if (rateInfos.size() == 0) addDefaultRow();
    }

    public final void addDefaultRow() {
        RateLineInfo newLine;
        // Records that an empty list was met before a blank row is supplied.
        activity.logSilentEvent("Silent exception", "number of " + rateKind + " = 0", -1, null, 22);
        newLine = new RateLineInfo(activity, rateKind);
        newLine.setActive(true);
        rateInfos.add(newLine);
    }

    /**
     * Ignored once the view is destroyed. Otherwise it appends a blank row, refreshes the footer,
     * scrolls to the end and, after the next layout, opens the rate editor of the last visible
     * row.
     */
    public View.OnClickListener addLineListener = (View view) -> {

        if (rootLayout == null) return;
        ratesAdapter.add(new RateLineInfo(activity, rateKind));
        activity.getLog().add("Add " + rateKind + " line " + Integer.toString(ratesAdapter.getCount()));
        ratesAdapter.notifyDataSetChanged();
        updateFooterVisibility();
        mListView.setSelection(mListView.getCount() - 1); // Scroll to bottom when adding
        clickLastVisibleRow();
    };

    public final void clickLastVisibleRow() { // Click the last row once layout is done
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // This is a child-view index, not an adapter position. For example, with positions
                // 0 to 3 visible and the footer at 3, pos = 3 - 0 - 1 = 2, which is the last data
                // row on screen.
                int pos = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition() - 1; // -1 for footer
                if (pos >=0) clickRow(pos);
            }
        });
    }

    /**
     * The row argument is an index into the visible children of the list, and the click is
     * delivered to that row's rate editor.
     */
    public final void clickRow(int row) {
        RatesAdapter.ViewHolder holder = (RatesAdapter.ViewHolder)mListView.getChildAt(row).getTag();
        holder.rate.callOnClick();
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Refuses to drop the only remaining line and shows a toast. Otherwise it reads the adapter
     * position from the ViewHolder tagged on the clicked view's parent and ignores a position past
     * the end.
     */
    public View.OnClickListener removeLineListener = (View view) -> {

        if (rootLayout == null) return;
        if (ratesAdapter.getCount() ==   1) { // Don't allow less than one line item
            MainActivity.showToast(activity, getText(R.string.toast_last_line));
            return;
        }

        LinearLayout parent = (LinearLayout)view.getParent();
        int pos = ((RatesAdapter.ViewHolder)parent.getTag()).position;
        if (pos >= ratesAdapter.getCount()) return;

        // Hide keyboard from all items except for last one which will stay open
        for (int i = 0; i < mListView.getChildCount() - 1; i++) {
            RatesAdapter.ViewHolder holder = (RatesAdapter.ViewHolder) mListView.getChildAt(i).getTag();
            holder.head.hideKeyboard();
            holder.rate.hideKeyboard();
        }

        // Remove the item from the cache
        ratesAdapter.remove(ratesAdapter.getItem(pos));
        ratesAdapter.notifyDataSetChanged();

        // The logged index is the position of the removed line, not the new count.
        activity.getLog().add("Rem " + rateKind + " line " + Integer.toString(pos));
        updateFooterVisibility();
    };

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Tells the activity that no dialog is open any more.
        activity.setDialogOpen(false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        rootLayout = null; // listeners check this to ignore clicks after destroy
        ratesAdapter = null;
        alertDialog = null;
        // This clears mListView. Calling unbind a second time throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same key layout (size, then titleN, rateN and activeN) that loadRows reads
        // back after recreation.
        outState.putInt("size", rateInfos.size());
        for (int i = 0; i < rateInfos.size(); i++) {
            String num = Integer.toString(i);
            RateLineInfo line = rateInfos.get(i);
            outState.putString("title" + num, line.getTitle().toString());
            outState.putString("rate" + num, line.getRate().toString());
            outState.putBoolean("active" + num, line.isActive());
        }
    }
}
