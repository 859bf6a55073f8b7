/*
 * Two-item list dialog for choosing which rate editor to open. Item 0 shows the activity's
 * discount edit fragment and item 1 its tax edit fragment, each under its own tag, and the chooser
 * then dismisses itself. When the fragment detaches, it clears the activity's dialog-open flag.
 */
package app.ui;

import android.support.v7.app.AlertDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garvotia.evercal.MainActivity;
import com.garvotia.evercal.R;

/**
 * A dialog letting the user choose whether to edit the discount
 * rows or the tax rows.
 */
public class RateChoiceDialog extends DialogFragment {
    public MainActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach (activity);
        this.activity = (MainActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] items = new CharSequence[] {
            getString (R.string.dual_frag_discount_row),
            getString (R.string.dual_frag_tax_row)};

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogTheme);
        b.setTitle(R.string.title_editFragDual);
        b.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 matches the discount entry placed first in items; any other index, here
                // only 1, selects the tax editor.
                DialogFragment df = (0 == item) ? activity.getDiscountEdit() : activity.getTaxEdit();
                // The tag names the shown fragment in the fragment manager; for example, item 1
                // shows the tax editor under editrates_fragment.
                String tag = (0 == item) ? "disc_fragment" : "editrates_fragment";
                df.show(getFragmentManager().beginTransaction(), tag);
                // Dismissing removes this chooser, which leads to onDetach and so resets the
                // activity's dialog-open flag.
                dismiss();
            }
        });
        return b.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This runs however the chooser goes away, so the flag is cleared whether or not an item
        // was picked.
        activity.setDialogOpen(false);
    }
}
