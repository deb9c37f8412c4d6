/*
 * Every callback carries the login's requestId; only a failure adds an error text.
 */
package com.taltavik.riextensions.facebook;

/**
 * Outcome of a Facebook login.
 */
public interface FacebookLoginListener {
    void onLoginSuccess(int requestId);

    void onLoginCancelled(int requestId);

    void onLoginFailed(int requestId, String error);
}
