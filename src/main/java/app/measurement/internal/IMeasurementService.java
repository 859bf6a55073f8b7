/*
 * Remote measurement service interface; its single call takes a zzdz request and may fail with
 * RemoteException.
 */
package app.measurement.internal;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzdz;

/** The remote measurement service. */
public interface IMeasurementService {
    void setMeasurementEnabled(zzdz request) throws RemoteException;
}
