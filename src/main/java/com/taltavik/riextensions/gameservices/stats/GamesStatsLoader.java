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

    public static PlayerStats playerStats;

    @Override
    public void loadStats(final GamesClient.StatsCallback callback) {
        // The false argument asks for stats that may come from cache rather than forcing a fresh
        // load.
        PendingResult<Stats.LoadPlayerStatsResult> loadPlayerStatsResultPendingResult = Games.r.a(GamesClient.getClient(), false);
        loadPlayerStatsResultPendingResult.a(new ResultCallback<Stats.LoadPlayerStatsResult>() {
            @Override
            public void onResult(@NonNull Stats.LoadPlayerStatsResult loadPlayerStatsResult) {
                // On success with null stats nothing changes, neither current stats nor the
                // callback; only an unsuccessful status clears current.
                if (loadPlayerStatsResult.a().d()) {
                    PlayerStats playerStats = loadPlayerStatsResult.c();
                    if (playerStats != null) {
                        GamesStatsLoader.playerStats = playerStats;


                        // Argument order has to match the PlayerStatistics constructor, which
                        // takes spendProbability before totalSpendNext28Days.
                        PlayerStatistics playerStatistics = new PlayerStatistics(playerStats.c(), playerStats.d(), playerStats.f(), playerStats.b(), playerStats.j(), playerStats.e(), playerStats.g(), playerStats.h(), playerStats.i(), playerStats.k());

                        PlayerStatistics.setCurrent(playerStatistics);

                        // The callback is optional; stats are stored as current whether or not one
                        // is given.
                        if (null != callback) {
                            callback.onStatsLoaded(PlayerStatistics.getCurrent());
                        }
                    }

                } else {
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
