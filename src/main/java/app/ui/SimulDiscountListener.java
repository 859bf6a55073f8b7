package app.ui;

/**
 * Interface implemented by an object told whether simultaneous
 * discount rows are allowed.
 */
public interface SimulDiscountListener {
    /**
     * True if simultaneous discount rows are allowed, false otherwise.
     */
    void onAllowed(boolean ok);
}
