// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics): records the logged events in memory, sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    public static FirebaseAnalytics instance;
    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Only appended to events, unlike Firebase Analytics, which queues it for upload.
     */
    public void logEvent(String name, Bundle params) { events.add(new Pair<>(name, params)); }
}
