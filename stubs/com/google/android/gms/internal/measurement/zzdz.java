// Stand-in for com.google.android.gms.internal.measurement.zzdz (GMS measurement): the request handed to the measurement service, carrying the enabled flag.
package com.google.android.gms.internal.measurement;

public final class zzdz {
    public final boolean measurementEnabled;

    public zzdz(boolean measurementEnabled) { this.measurementEnabled = measurementEnabled; }
}
