/*
 * Holds one shared AppHolder in an atomic reference, set on the first getInstance call;
 * onAppDeleted has an empty body.
 */
package app.init;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.concurrent.atomic.AtomicReference;

public final class AppHolder {

  public static final AtomicReference<AppHolder> instance = new AtomicReference<>();

  public AppHolder(Context applicationContext) {}

  public static AppHolder getInstance(Context context) {
    // Only the first successful swap is kept; a holder built by any later call is dropped.
    instance.compareAndSet(null, new AppHolder(context));
    return instance.get();
  }

  public static void onAppDeleted(FirebaseApp firebaseApp) {
  }
}
