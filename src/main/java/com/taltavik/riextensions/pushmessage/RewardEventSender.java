/*
 * A single callback that takes the action's url as a plain string.
 */
package com.taltavik.riextensions.pushmessage;

/**
 * Sends the url of a REWARD push action on to the game.
 */
public interface RewardEventSender {
    void send(String url);
}
