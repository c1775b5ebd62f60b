package com.vk.api.sdk.auth;

/** Stand-in for the VK SDK's access token (the SDK is not served here). */
public class VKAccessToken {
    private final int userId;

    public VKAccessToken(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
