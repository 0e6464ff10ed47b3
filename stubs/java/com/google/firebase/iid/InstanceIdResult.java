// Stand-in for Firebase instance id (firebase-iid), whose token comes from Google Play services: the result holding the token.
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
