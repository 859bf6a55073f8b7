/*
 * Runnable that forwards the enabled request to the service's remote binder, logging instead of
 * throwing when the binder is absent or the call fails, and counting successful remote calls.
 */
package app.measurement.internal;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzdz;

public final class SetMeasurementEnabledTask implements Runnable {
    public final AppMeasurementService service;
    public final zzdz request;

    public SetMeasurementEnabledTask(AppMeasurementService appMeasurementService, zzdz request) {
        this.service = appMeasurementService;
        this.request = request;
    }

    @Override
    public final void run() {
        // Read once into a local so the null check and the call use the same reference.
        IMeasurementService measurementService = this.service.remoteService;
        if (measurementService == null) {
            this.service.getLog().error().log("Failed to send measurementEnabled to service");
            return;
        }
        try {
            measurementService.setMeasurementEnabled(this.request);
            // Counted only after the call returns without a RemoteException.
            this.service.remoteCallsDone++;
        } catch (RemoteException e) {
            this.service.getLog().error().log("Failed to send measurementEnabled to the service", e);
        }
    }
}
