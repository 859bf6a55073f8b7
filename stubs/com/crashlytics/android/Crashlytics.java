// Stand-in for com.crashlytics.android.Crashlytics (crashlytics): keeps keys, user and logged exceptions in memory for a report; crash() throws.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
    public static final Map<String, String> keys = new LinkedHashMap<>();
    public static final List<Throwable> loggedExceptions = new ArrayList<>();
    public static String userEmail, userName;

    /** The kit given to Fabric.with(). */
    public static Crashlytics getInstance() { return Fabric.getKit(Crashlytics.class); }

    /** A null value clears the key. */
    public static void setString(String key, String value) {
        if (value == null) keys.remove(key);
        else keys.put(key, value);
    }

    /**
     * Only kept in this list, unlike Crashlytics, which sends it as a non-fatal report.
     */
    public static void logException(Throwable throwable) { loggedExceptions.add(throwable); }

    public static void setUserEmail(String email) { userEmail = email; }

    public static void setUserName(String name) { userName = name; }

    public void crash() { throw new RuntimeException("This is a crash"); }
}
