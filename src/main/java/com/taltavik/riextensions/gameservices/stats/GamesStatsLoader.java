/*
 * Loads the signed-in player's statistics from Play Games, converts them to PlayerStatistics,
 * publishes them as current and passes them to an optional callback. GamesClient calls loadStats
 * from onConnected, so the shared client is connected when the request is made.
 */
package com.taltavik.riextensions.gameservices.stats;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.taltavik.riextensions.gameservices.GamesClient;
import com.taltavik.riextensions.gameservices.PlayerStatistics;
import com.taltavik.riextensions.utilities.Logger;

public class GamesStatsLoader implements StatsLoader {

    /**
     * Last raw result that loaded successfully; a later failure leaves it unchanged.
     */
    public static PlayerStats playerStats;

    @Override
    public void loadStats(final GamesClient.StatsCallback callback) {
        // False means no forced reload, so the service may answer from cached data; the result
        // arrives asynchronously through the callback below.
        PendingResult<Stats.LoadPlayerStatsResult> loadPlayerStatsResultPendingResult = Games.Stats.loadPlayerStats(GamesClient.getClient(), false);
        loadPlayerStatsResultPendingResult.setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
            @Override
            public void onResult(@NonNull Stats.LoadPlayerStatsResult loadPlayerStatsResult) {
                if (loadPlayerStatsResult.getStatus().isSuccess()) {
                    PlayerStats playerStats = loadPlayerStatsResult.getPlayerStats();
                    // A successful status with null stats changes nothing: the old current stays
                    // and the callback is not called.
                    if (playerStats != null) {
                        GamesStatsLoader.playerStats = playerStats;


                        // The churn probability fills chunkProbability, and spendProbability comes
                        // before totalSpendNext28Days to match the constructor's order.
                        PlayerStatistics playerStatistics = new PlayerStatistics(playerStats.getChurnProbability(), playerStats.getDaysSinceLastPlayed(), playerStats.getNumberOfSessions(), playerStats.getAverageSessionLength(), playerStats.getHighSpenderProbability(), playerStats.getNumberOfPurchases(), playerStats.getSessionPercentile(), playerStats.getSpendPercentile(), playerStats.getSpendProbability(), playerStats.getTotalSpendNext28Days());

                        PlayerStatistics.setCurrent(playerStatistics);

                        if (null != callback) {
                            // Gets the instance just published, which setCurrent has marked as
                            // loaded.
                            callback.onStatsLoaded(PlayerStatistics.getCurrent());
                        }
                    }

                } else {
                    // After a failure getCurrent returns null and no callback is made, so callers
                    // that rely only on the callback hear nothing.
                    PlayerStatistics.setCurrent(null); //reseting to null
                    logMessage("Failed To load Stats");
                }
            }
        });
    }


    private static void logMessage(String value) {
        Logger.log("<<PlayerStatistics>> " + value);
    }
}
