/*
 * Shows a dialog that lists every Province except NOTSET, sorted by display name, each row with an
 * icon and a title. onAttach stores the activity and onActivityCreated fetches the tax object,
 * which receives the chosen province when an item is tapped; the dialog then dismisses itself. The
 * dialog cannot be cancelled, so it closes only through a selection. The adapter reuses row views
 * through a ViewHolder kept in each view's tag.
 */
package com.garvotia.evercal;

import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.ProvinceSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Show a list to select a province for taxes with dialog title Select province.
 */

public class FragmentProvince extends DialogFragment {

    public MainActivity activity;
    public ProvinceSelectListener taxData;
    public ProvinceAdapter adapter;
    public Unbinder unbinder;
    public ListView mListView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        taxData = activity.getTax();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = (MainActivity)activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Province> provinceList = new ArrayList<>();
        for (Province province : Province.values()) if (!province.equals(Province.NOTSET)) provinceList.add(province);

        // Compares the resolved string resources, so the order follows the current locale's text
        // in case-sensitive String order, not the enum order.
        Collections.sort(provinceList, new Comparator<Province>() {
            @Override
            public int compare(Province o1, Province o2) {
                return getResources().getString(o1.name).compareTo(getResources().getString(o2.name));
            }
        });

        LinearLayout root = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_province, null);
        unbinder = ButterKnife.bind(this, root);

        // taxData is read when an item is tapped, not when this listener is set.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            taxData.onProvinceSelected(adapter.getItem(position));
            dismiss();
        });

        adapter = new ProvinceAdapter(activity, R.layout.line_country, (ArrayList<Province>) provinceList);
        mListView.setAdapter(adapter);

        // Back presses and touches outside the dialog do not dismiss it.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogTheme);
        builder.setTitle(getString(R.string.title_provFrag));
        builder.setView(root);

        return builder.create();
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView title;

        public ViewHolder(View item) {
            ButterKnife.bind(this, item);
        }
    }

    /**
     * Uses the two-argument getDrawable, with a null theme, from Lollipop onward, and the older
     * one-argument form below that.
     */
    public final void setIcon(ViewHolder holder, int iconResID) {
        // Handle different API versions
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.icon.setImageDrawable(getResources().getDrawable(iconResID));
        }
        else {
            holder.icon.setImageDrawable(getResources().getDrawable(iconResID, null));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public class ProvinceAdapter extends ArrayAdapter<Province> {
        public ViewHolder holder;

        public ProvinceAdapter(MainActivity context, int layoutResourceId, ArrayList<Province> data) {
            super(context, layoutResourceId, data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates and tags a new holder only when there is no recycled view; a recycled view
            // brings its holder back through getTag.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.line_country, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            setIcon(holder, getItem(position).iconRes);
            holder.title.setText(getResources().getText(getItem(position).name));

            return convertView;
        }
    }
}
