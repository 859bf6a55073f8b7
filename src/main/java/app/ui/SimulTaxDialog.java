/*
 * Non-cancelable question asking whether simultaneous tax rows are allowed. The positive button
 * passes true to the listener and the negative button passes false. The activity comes from
 * onAttach, and the listener is the activity's Tax object, read in onActivityCreated. The message
 * reuses dialog_tochangeagain with the mn_simul_tax menu label.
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
 * Specialized dialog asking the user whether simultaneous tax
 * rows are allowed.
 */
public class SimulTaxDialog extends DialogFragment {
    public MainActivity activity;
    public SimulTaxListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
        // Tax implements SimulTaxListener here; only the click handlers read the listener, so this
        // assignment must come before any button press.
        listener = activity.getTax ();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach (activity);
        this.activity = (MainActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Because the dialog is not cancelable, only the two buttons can close it, and both send a
        // decision to Tax.
        setCancelable(false);
        AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogTheme);
        b.setMessage(getString(R.string.dialog_tochangeagain, getString(R.string.mn_simul_tax)));
        b.setTitle(R.string.dialog_simul_tax_title);
        b.setPositiveButton(R.string.allow_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onAllowed(true);
            }
        });
        b.setNegativeButton(R.string.dontallow_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // false means simultaneous tax rows are refused; the builder dismisses the dialog
                // after this call.
                listener.onAllowed(false);
            }
        });
        return b.create();
    }
}
