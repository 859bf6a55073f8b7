/*
 * Robolectric tests of the measurement client. The runtime here hands out test config and logger
 * objects, while its container returns nulls. The first test runs SetMeasurementEnabledTask
 * against a bound service, then checks that AppHolder keeps its first instance. The second runs
 * the task with no service and with a service that throws, and reads the error log captured by
 * ShadowLog.
 */
package app.measurement.internal;

import static org.junit.Assert.*;

import android.os.RemoteException;
import android.util.Log;

import app.init.AppHolder;

import com.google.android.gms.internal.measurement.zzdz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    private final ConfigProvider config = new ConfigProvider() {};
    private final LoggerProvider logger = new LoggerProvider();
    /**
     * Returning nulls lets the assertions tell the runtime's own config and logger apart from the
     * container's.
     */
    private final ServiceProvider container = new ServiceProvider() {
        @Override public ConfigProvider getConfig() { return null; }
        @Override public LoggerProvider getLogger() { return null; }
    };
    private AppMeasurementService client;

    @Before public void build() {
        // Emptied before each test so that errors() counts only the entries this test writes.
        ShadowLog.clear();
        client = new AppMeasurementService(new MeasurementRuntime() {
            @Override public ServiceProvider getContainer() { return container; }
            @Override public ConfigProvider getConfig() { return config; }
            @Override public LoggerProvider getLogger() { return logger; }
        });
    }

    private List<ShadowLog.LogItem> errors() { return ShadowLog.getLogsForTag("Measurement"); }

    @Test public void enabledFlagReachesTheBoundServiceAndFirstHolderIsKept() {
        List<zzdz> sent = new ArrayList<>();
        // A method reference implements the service interface and records each request it
        // receives.
        client.remoteService = sent::add;
        zzdz request = new zzdz(true);
        new SetMeasurementEnabledTask(client, request).run();
        assertEquals(1, sent.size());
        assertSame(request, sent.get(0));
        // Exactly one call is counted for the one successful send.
        assertEquals(1, client.remoteCallsDone);
        assertTrue(errors().isEmpty());
        assertSame(config, client.getConfig());
        assertSame(logger, client.getLog());

        // Clearing the held instance makes the next getInstance create it. A call with a different
        // context of the same application must then return that same object.
        AppHolder.instance.set(null);
        AppHolder first = AppHolder.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(first);
        assertSame(first, AppHolder.getInstance(RuntimeEnvironment.getApplication().getBaseContext()));
    }

    @Test public void withoutServiceOrOnRemoteExceptionTheFailureIsLogged() {
        new SetMeasurementEnabledTask(client, new zzdz(false)).run();
        RemoteException gone = new RemoteException("gone");
        // The lambda throws the same RemoteException instance every time, so the logged throwable
        // can be compared by identity.
        client.remoteService = request -> { throw gone; };
        new SetMeasurementEnabledTask(client, new zzdz(false)).run();
        // Neither failure increases the count.
        assertEquals(0, client.remoteCallsDone);
        List<ShadowLog.LogItem> logs = errors();
        assertEquals(2, logs.size());
        // The case with no service logs without a throwable, and the exception case logs with one.
        // The two messages differ by one word, and both are asserted exactly.
        assertEquals("Failed to send measurementEnabled to service", logs.get(0).msg);
        assertNull(logs.get(0).throwable);
        assertEquals("Failed to send measurementEnabled to the service", logs.get(1).msg);
        assertSame(gone, logs.get(1).throwable);
        for (ShadowLog.LogItem item : logs) assertEquals(Log.ERROR, item.type);
    }
}
