package app.ui;

import com.garvotia.evercal.State;

/**
 * A UI listening for the selection of a state from the corresponding
 * dialog.
 */
public interface StateSelectListener {
    /**
     * Called with the state the user picked in the dialog.
     */
    void onStateSelected(State state);
}
