/*
 * A service provider that also exposes the container it belongs to.
 */
package app.measurement.internal;

/** The measurement runtime: its container, config and logger. */
public interface MeasurementRuntime extends ServiceProvider {
    ServiceProvider getContainer();
}
