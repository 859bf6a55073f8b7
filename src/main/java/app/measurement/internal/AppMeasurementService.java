/*
 * Client side of the remote measurement service: it keeps the bound service, null while none is
 * bound, and a count of remote calls done, and passes on the logger it reads through its base
 * class.
 */
package app.measurement.internal;

/** The measurement client of the remote service: its bound service (null while none) and the remote calls done. */
public class AppMeasurementService extends MeasurementRuntimeBase {
    public IMeasurementService remoteService;
    public int remoteCallsDone;

    public AppMeasurementService(MeasurementRuntime measurementRuntime) {
        super(measurementRuntime);
    }

    public LoggerProvider getLog() {
        return getLogger();
    }
}
