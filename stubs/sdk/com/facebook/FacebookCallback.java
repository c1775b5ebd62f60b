package com.facebook;

/** Stand-in for the Facebook SDK's result callback (the SDK's dependencies don't resolve here). */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
