/*
 * Listeners are only stored and never notified of connections or input, unlike the real Android
 * backend.
 */
package com.badlogic.gdx.controllers.android;

import com.badlogic.gdx.controllers.AbstractControllerManager;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for gdx-controllers' Android backend (gdx-controllers-android 2.2.4, not on Maven
 * Central), which Controllers loads by this name on Android. It keeps the listeners it is given and
 * reports no connected controllers.
 */
public class AndroidControllers extends AbstractControllerManager {
    private final Array<ControllerListener> listeners = new Array<>();

    @Override
    public void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ControllerListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public Array<ControllerListener> getListeners() {
        return listeners;
    }
}
