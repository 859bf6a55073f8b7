package app.ui;

/**
 * Interface implemented by an object told whether simultaneous
 * tax rows are allowed.
 */
public interface SimulTaxListener {
    /**
     * True if simultaneous tax rows are allowed, false otherwise.
     */
    void onAllowed(boolean ok);
}
