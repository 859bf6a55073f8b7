package app.ui;

import android.support.v7.widget.AppCompatEditText;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watcher used inside EditText views to receive message when
 * their content changes.
 */
public class TextChangeWatcher implements TextWatcher {
    /**
     * Interface implemented by an object able to receive message when
     * the content of an edit view changes.
     */
    public interface TextChangeListener {
        /**
         * Receives the watched target with its full new text.
         */
        void onTextUpdated(AppCompatEditText edit, String newContent);
    }

    public final AppCompatEditText target;
    public final TextChangeListener listener;

    public TextChangeWatcher(AppCompatEditText target, TextChangeListener listener) {
        this.target = target;
        this.listener = listener;
    }

    /**
     * Left empty; only onTextChanged reports.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passes the whole new text, not just the changed range, with the watched target so one
        // listener can tell several fields apart.
        listener.onTextUpdated(target, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
