package com.vk.api.sdk.exceptions;

/** Stand-in for the VK SDK's login failure (the SDK is not served here). */
public class VKAuthException extends Exception {
    public VKAuthException(String message) {
        super(message);
    }
}
