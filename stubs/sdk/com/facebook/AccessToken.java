package com.facebook;

/** Stand-in for the Facebook SDK's access token (the SDK's dependencies don't resolve here). */
public class AccessToken {
    public final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }
}
