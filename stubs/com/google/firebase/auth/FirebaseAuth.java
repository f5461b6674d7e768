// Stand-in for Firebase Authentication (firebase-auth, not served here): there is no server, so
// nobody is signed in until signInWithEmail takes a Google account found on the device as it is.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Returns the signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /** Signs the account with this email in; its uid is derived from the email, so it stays the same. */
    public FirebaseUser signInWithEmail(String email) {
        mCurrentUser = new FirebaseUser(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString(), email);
        return mCurrentUser;
    }

    public void signOut() {
        mCurrentUser = null;
    }
}
