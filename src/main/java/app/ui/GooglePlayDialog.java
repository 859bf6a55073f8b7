/*
 * Non-cancelable alert showing the Google Play status message and title, with an OK button whose
 * null listener just dismisses it. onAttach stores the MainActivity, which the builder uses as its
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
 * Specialized dialog showing the Google Play status message.
 */
public class GooglePlayDialog extends DialogFragment {
    public MainActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach (activity);
        // The cast throws ClassCastException when the host is not a MainActivity.
        this.activity = (MainActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogTheme);
        // getString resolves the text from the fragment's resources when the dialog is built.
        b.setMessage(getString(R.string.dialog_gplayok_msg));
        b.setTitle(R.string.dialog_gplayok_title);
        b.setPositiveButton(android.R.string.ok, null);
        return b.create();
    }
}
