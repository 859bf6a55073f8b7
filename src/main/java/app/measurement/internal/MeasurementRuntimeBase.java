/*
 * Base for helpers tied to one measurement runtime: it passes the runtime's container to the
 * superclass and forwards config and logger lookups to that runtime.
 */
package app.measurement.internal;

import app.common.internal.Checks;

public class MeasurementRuntimeBase extends BaseHelper implements ServiceProvider {
    public final MeasurementRuntime runtime;

    public MeasurementRuntimeBase(MeasurementRuntime measurementRuntime) {
        // Java requires super() first, so a null runtime fails here in getContainer() before the
        // null check runs.
        super(measurementRuntime.getContainer());
        Checks.checkNotNull(measurementRuntime);
        this.runtime = measurementRuntime;
    }

    public ConfigProvider getConfig() {
        return this.runtime.getConfig();
    }

    public LoggerProvider getLogger() {
        return this.runtime.getLogger();
    }
}
