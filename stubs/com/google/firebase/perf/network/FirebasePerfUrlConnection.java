// Stand-in for Firebase Performance Monitoring (firebase-perf, not served here): measures nothing
// and hands the connection on unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
