package com.zendatro.android.skill.rest;

/**
 * Two-outcome result contract: a typed body on success, or a message and code on failure.
 */
public interface IRemoteCallback<T> {
    void onRemoteSuccess(T response);
    void onRemoteFailure(String errorMessage, int errorCode);
}
