// Stand-in for Firebase Instance ID (a Google service that cannot run here): not the real client.
// The token is made on the device as a random string, kept until deleteInstanceId drops it; the
// next request makes a new one. Nothing is sent anywhere.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (mToken == null) mToken = UUID.randomUUID().toString().replace("-", "");
        return mToken;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        // The task is complete at once here; the real client's task finishes later.
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    public synchronized void deleteInstanceId() throws IOException {
        mToken = null;
    }
}
