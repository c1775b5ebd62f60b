package com.vk.api.sdk.auth;

/** Stand-in for the VK SDK's permission scopes (the SDK is not served here). */
public enum VKScope {
    /**
     * Only PHOTOS; VK's enum lists every permission scope.
     */
    PHOTOS
}
