// Stand-in for Firebase Authentication (firebase-auth, not served here): there is no sign-in, so
// nobody is ever signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Returns the signed-in user, which is always null here. */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
