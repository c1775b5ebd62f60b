package com.vk.api.sdk;

/** Stand-in for the VK SDK's request callback (the SDK is not served here). */
public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
