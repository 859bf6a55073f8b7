/*
 * Ties a measurement part to the container it was made with; the final field never changes after
 * construction.
 */
package app.measurement.internal;

/** A measurement part, kept with the container it belongs to. */
public class BaseHelper {
    public final ServiceProvider container;

    public BaseHelper(ServiceProvider container) {
        this.container = container;
    }
}
