/*
 * Hands out the measurement config and logger to the parts that need them.
 */
package app.measurement.internal;

/** Serves the measurement config and logger. */
public interface ServiceProvider {
    ConfigProvider getConfig();

    LoggerProvider getLogger();
}
