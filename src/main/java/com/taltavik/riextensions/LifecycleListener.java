/*
 * Callbacks that AppState relays, in list order, for host lifecycle events, the back key and
 * activity results.
 */
package com.taltavik.riextensions;

public interface LifecycleListener{
    public void onStart();
    public void onActivityResult(int requestCode, int resultCode, Object data);
    public void onPause(Object obj);
    public void onStop();
    public void onResume(Object obj);
    public void onBackKey(Object obj);
    public void onExit(Object obj);
}
