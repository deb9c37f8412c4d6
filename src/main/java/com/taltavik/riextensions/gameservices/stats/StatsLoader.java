/*
 * The stats come back through the GamesClient.StatsCallback passed in, not as a return value.
 */
package com.taltavik.riextensions.gameservices.stats;

import com.taltavik.riextensions.gameservices.GamesClient;

/**
 * Loads the signed-in player's statistics and hands them to the callback.
 */
public interface StatsLoader {
    void loadStats(GamesClient.StatsCallback callback);
}
