// Stand-in for Firebase Instance ID (a Google service that cannot run here): not the real client.
package com.google.firebase.iid;

/**
 * Only getToken here; the Firebase interface also has getId.
 */
public interface InstanceIdResult {
    String getToken();
}
