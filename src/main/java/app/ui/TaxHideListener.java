package app.ui;

/**
 * Interface implemented by an object able to hide the
 * total tax row.
 */
public interface TaxHideListener {
    /**
     * Hides the total tax row; TaxHideDialog invokes it from a click.
     */
    void hideTax();
}
