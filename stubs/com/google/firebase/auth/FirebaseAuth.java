// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth; not served by the
// registry): the app only signs out through it, and nothing signs in to Firebase here, so signing out
// has no account to clear.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
    }
}
