/*
 * Measurement logging: error() hands out a new Channel on each call, and every Channel message
 * goes to the Android log as an error under the tag Measurement.
 */
package app.measurement.internal;

import android.util.Log;

/** The measurement log; error() is its error channel, written to the Android log. */
public class LoggerProvider {
    public Channel error() { return new Channel(); }

    public static class Channel {
        public void log(String message) { Log.e("Measurement", message); }

        public void log(String message, Throwable t) { Log.e("Measurement", message, t); }
    }
}
