// Stand-in for Firebase's FirebaseInstanceId: no push server here, so the token is made on the device
// (random, kept for the process) and getInstanceId's task succeeds, telling its listeners on the main
// thread.
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.math.BigInteger;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * Random per process here; the real token comes from the Firebase server and survives
     * restarts.
     */
    private final String token = new BigInteger(320, new SecureRandom()).toString(36);

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        InstanceIdResult result = () -> token;
        return new Task<InstanceIdResult>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public InstanceIdResult getResult() {
                return result;
            }

            @Override
            public Exception getException() {
                return null;
            }

            @Override
            public Task<InstanceIdResult> addOnCompleteListener(OnCompleteListener<InstanceIdResult> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
                return this;
            }
        };
    }
}
