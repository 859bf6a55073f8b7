// Stand-in for com.google.firebase.FirebaseApp (firebase-common): the app handle and its listener interface, named b_2 as the files call it.
package com.google.firebase;

public class FirebaseApp {
    public interface b_2 {
    }
}
