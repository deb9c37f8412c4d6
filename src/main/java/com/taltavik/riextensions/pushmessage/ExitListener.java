/*
 * A single callback with no arguments; how the game exits is left to the implementer.
 */
package com.taltavik.riextensions.pushmessage;

/**
 * Told when a push action asks the game to exit.
 */
public interface ExitListener {
    void onExit();
}
