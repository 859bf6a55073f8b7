// Stand-in for io.fabric.sdk.android.Fabric (fabric): holds the kits the app starts with, in memory.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric singleton;
    public final Context context;
    public final Object[] kits;

    public Fabric(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        // Each call replaces the singleton, unlike Fabric, which keeps the first one.
        singleton = new Fabric(context, kits);
        return singleton;
    }

    /** The kit of that class given to with(), or null before with() or without one. */
    public static <T> T getKit(Class<T> kitClass) {
        if (singleton != null) for (Object kit : singleton.kits) if (kitClass.isInstance(kit)) return kitClass.cast(kit);
        return null;
    }
}
