/*
 * Wires Facebook SDK login callbacks into the app's lifecycle dispatch and reports the results to
 * a static FacebookLoginListener. login initializes the SDK, adds the singleton to
 * AppState.listeners, creates a fresh CallbackManager and attaches a login callback to it. The
 * activity result the SDK needs is then passed through onActivityResult into that CallbackManager,
 * which fires onSuccess, onCancel or onError. All other lifecycle hooks do nothing.
 */
package com.taltavik.riextensions.facebook;

import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.utilities.Logger;

public class FacebookManager implements LifecycleListener
{

    private static FacebookManager instance = null;

    public static String publicProfilePermission = "public_profile";
    public static String userLikesPermission = "user_likes";
    public static String userPostsPermission = "user_posts";
    public static String publishActionsPermission = "publish_actions";

    /**
     * Built once at class load from the permission fields, so reassigning those non-final strings
     * later leaves these arrays unchanged.
     */
    public static final String[] readPermissions = new String[]{publicProfilePermission, userLikesPermission, userPostsPermission};
    public static final String[] publishPermissions = new String[]{publishActionsPermission};

    private static FacebookLoginListener loginListener;
    /**
     * Replaced on every login call, so forwarded results go to the manager created by the most
     * recent call.
     */
    static CallbackManager callbackManager;

    public static FacebookManager getInstance()
    {
        if (instance == null)
        {
            instance = new FacebookManager();
        }
        return instance;
    }

    /**
     * Public, so instances other than the getInstance singleton can be created, but login always
     * registers the singleton.
     */
    public FacebookManager()
    {

    }


    public static void login()
    {
        FacebookSdk.sdkInitialize((Context) AppState.context);
        AppState.listeners.add(FacebookManager.getInstance());

        callbackManager = CallbackManager.Factory.create();



        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                log("login success " + loginResult.toString());
                // The request id passed to the listener is always 0 for success, cancel and
                // failure; failures also carry the exception text.
                if (loginListener != null)
                    loginListener.onLoginSuccess(0);
            }

            @Override
            public void onCancel()
            {
                log("login cancel ");
                if (loginListener != null)
                    loginListener.onLoginCancelled(0);
            }

            @Override
            public void onError(FacebookException exception)
            {
                log("login error " + exception);
                if (loginListener != null)
                    loginListener.onLoginFailed(0, exception.toString());
            }
        });

    }


    public static void log(String str)
    {
        Logger.log("FacebookManager > " + str);
    }


    @Override
    public void onBackKey(Object bundle)
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onResume(Object bundle)
    {

    }

    @Override
    public void onPause(Object activity)
    {
    }

    @Override
    public void onExit(Object activity)
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object dataIntent)
    {
        if(callbackManager == null)
            log("Callbackmanager is null!!!");

        // Hands the raw result to the CallbackManager created in login, which dispatches it to the
        // login callback registered there.
        callbackManager.onActivityResult(requestCode, resultCode, (Intent) dataIntent);
    }

    @Override
    public void onStart()
    {
    }


}
