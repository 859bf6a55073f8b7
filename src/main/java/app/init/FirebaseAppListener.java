/*
 * Declares a final class that implements FirebaseApp.b_2 and adds no members.
 */
package app.init;

import com.google.firebase.FirebaseApp;

public final class FirebaseAppListener implements FirebaseApp.b_2 {
}
