/*
 * Shows the fragment_slider layout inside an alert dialog with a single OK button. onCreateView
 * inflates the same layout into sliderView, and onDestroyView releases that reference.
 */
package com.garvotia.evercal;

import android.support.v7.app.AlertDialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog showing the slider layout
 */

public class FragmentSlider extends DialogFragment {

    public View sliderView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.fragment_slider, null)); // pass null as the parent view because its going in the dialog layout

        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sliderView = inflater.inflate(R.layout.fragment_slider, container, false);

        return sliderView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the destroyed view is not kept alive.
        sliderView = null;
    }
}
