// Local stand-in for Firebase Crashlytics (not served to this build): the messages go to the device log, nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Keeps a message for the next crash report; here it is written to the log under "Crashlytics". */
    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
