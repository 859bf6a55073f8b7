package com.garvotia.evercal;

import a.b.g.a.c_2;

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
        c_2.a_2 builder = new c_2.a_2(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.b(inflater.inflate(R.layout.fragment_slider, null)); // pass null as the parent view because its going in the dialog layout

        // OK has no listener, so it only dismisses the dialog.
        builder.b(android.R.string.ok, null);

        return builder.a();
    }

    /**
     * Inflates fragment_slider again, separately from the copy given to the dialog builder;
     * sliderView refers to this copy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savePerfs) {
        sliderView = inflater.inflate(R.layout.fragment_slider, container, false);

        return sliderView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sliderView = null;
    }
}
