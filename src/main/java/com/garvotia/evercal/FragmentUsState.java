/*
 * Shows a searchable, cancelable dialog of US states that leaves out the NOTSET and OTHER entries
 * and sorts the rest by name. Each change in the search box reruns the adapter's filter, which
 * rebuilds the displayed list from an untouched full copy. Tapping a row passes that state to the
 * tax object fetched in onActivityCreated and dismisses the dialog. onAttach must run first
 * because it stores the activity that the other callbacks use.
 */
package com.garvotia.evercal;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.StateSelectListener;

import org.apache.commons.lang3.text.WordUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Show a searchable list to select US states for taxes
 */

public class FragmentUsState extends DialogFragment {

    public MainActivity activity;
    public StateSelectListener stateTax;
    public StateAdapter adapter;
    public Unbinder unbinder;
    public ListView mListView;
    public MyEditText mSearchBox;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        stateTax = activity.getTax();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = (MainActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FragmentTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Skip the placeholder entries
        List<State> states = new ArrayList<>();
        for (State state : State.values()) {
            if (!state.equals(State.NOTSET) && !state.equals(State.OTHER)) {
                states.add(state);
            }
        }

        // Sorts by the name field with plain case-sensitive String comparison.
        Collections.sort(states, new Comparator<State>() {
            @Override
            public int compare(State o1, State o2) {
                return o1.name.compareTo(o2.name);
            }
        });

        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_state, viewGroup);
        unbinder = ButterKnife.bind(this, root);
        // Sets only the no-suggestions flag, so the keyboard offers no word suggestions for the
        // search text.
        mSearchBox.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mSearchBox.setOnClickListener(activity.focusClickListener);

        getDialog().setTitle(getString(R.string.title_stateFrag));
        // getItem reads the currently filtered list, so a tapped position matches what is on
        // screen.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            stateTax.onStateSelected(adapter.getItem(position));
            dismiss();
        });

        adapter = new StateAdapter(activity, R.layout.line_state, (ArrayList<State>) states);
        mListView.setAdapter(adapter);
        setCancelable(true);

        // Only onTextChanged does work. Filter runs performFiltering off the UI thread and then
        // publishResults on it.
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the click listener before unbind nulls the list view.
        mListView.setOnItemClickListener(null);
        unbinder.unbind();
    }

    public class ViewHolder {
        public TextView title;

        public ViewHolder(View item) {
            ButterKnife.bind(this, item);
        }
    }

    public class StateAdapter extends ArrayAdapter<State> {
        /**
         * displayedStates is the list object handed to ArrayAdapter, so refilling it changes what
         * the adapter shows. originalStates keeps the full sorted set, and workingStates is a
         * scratch copy reset on each filter pass.
         */
        public ArrayList<State> displayedStates;
        public ArrayList<State> workingStates;
        public ArrayList<State> originalStates;
        public Filter filter;
        public ViewHolder holder;

        public StateAdapter(MainActivity context, int layoutResourceId, ArrayList<State> data) {
            super(context, layoutResourceId, data);
            displayedStates = data;
            workingStates = new ArrayList<>(data);
            originalStates = new ArrayList<>(data);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Filter getFilter() {
            // Created on first use and reused for every later search.
            if (filter == null) {
                filter = new Filter() {

                    @Override
                    public Filter.FilterResults performFiltering(CharSequence constraint) {

                        CharSequence str = constraint.toString().toLowerCase();
                        Filter.FilterResults results = new Filter.FilterResults();
                        workingStates.clear();
                        workingStates.addAll(originalStates);

                        // An empty search returns a fresh copy of every state.
                        if (str != null && str.toString().length() > 0) {
                            ArrayList<State> foundStates = new ArrayList<>();

                            for (State state : workingStates) {
                                // Add if search text is in any state value
                                String stateCode = state.toString().toLowerCase();
                                String stateName = state.name.toLowerCase();
                                // NFD splits accented letters into a base letter plus a combining
                                // mark, and stripping non-ASCII removes the mark. For example, "ñ"
                                // becomes "n", so typing plain letters still matches accented
                                // names.
                                String stateNormal = Normalizer.normalize(stateName, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                                // A state is kept when its name, its accent-stripped name or its
                                // enum toString text contains the lowercased search text.
                                if (stateName.contains(str) || stateNormal.contains(str)  || stateCode.contains(str)) foundStates.add(state);
                            }

                            results.count = foundStates.size();
                            results.values = foundStates;
                        } else {
                            results.count = originalStates.size();
                            results.values = new ArrayList<>(originalStates);
                        }
                        return results;
                    }

                    @Override
                    public void publishResults(CharSequence constraint, Filter.FilterResults results) {
                        // Replaces the contents of the adapter's own backing list rather than the
                        // reference, then redraws.
                        displayedStates.clear();
                        displayedStates.addAll((ArrayList<State>)results.values);
                        notifyDataSetChanged();
                    }
                };
            }
            return filter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.line_state, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Set state name
            String displayName;
            State state = getItem(position);
            if (state != null) {
                displayName = state.name;
                // capitalizeFully lowercases each word and then capitalizes its first letter, for
                // example "NEW YORK" becomes "New York"; "D.C." is skipped because it would turn
                // into "D.c.".
                if (!displayName.equals("D.C.")) displayName = WordUtils.capitalizeFully(displayName);
            }
            else displayName = "n/s";
            // The row shows the enum text, a dash, then the formatted name.
            holder.title.setText(getItem(position) + " - " + displayName);
            return convertView;
        }
    }

}
