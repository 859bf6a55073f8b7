/*
 * Non-cancelable alert telling the user the device locale has changed, with one OK button that
 * only closes it. onAttach keeps the MainActivity, which onCreateDialog then uses as the builder's
 * context.
 */
package app.ui;

import android.support.v7.app.AlertDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.garvotia.evercal.MainActivity;
import com.garvotia.evercal.R;

/**
 * Specialized dialog informing the user that the device locale
 * has been changed.
 */
public class DevLocChangedDialog extends DialogFragment {
    public MainActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach (activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        this.activity = (MainActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogTheme);
        b.setMessage(getText(R.string.dialog_devlocchanged));
        b.setPositiveButton(android.R.string.ok, null);
        return b.create();
    }
}
