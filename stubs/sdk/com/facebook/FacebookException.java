package com.facebook;

/** Stand-in for the Facebook SDK's error (the SDK's dependencies don't resolve here). */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
