// Stand-in for Firebase's InstanceIdResult: the push token that getInstanceId delivers.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
