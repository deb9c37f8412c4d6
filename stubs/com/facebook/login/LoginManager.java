// Stand-in for the Facebook SDK (outside SDK, not available here).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/** No login screen here: a login result with RESULT_OK is unknown and is reported as cancelled. */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // A cancel or a missing intent gives onCancel, and anything else gives onError,
                // never onSuccess as the SDK gives on a good login.
                if (resultCode == Activity.RESULT_CANCELED || data == null) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("No login data"));
                }
                return true;
            }
        });
    }
}
