// Stand-in for Google Play services games (outside SDK, not available here).
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** No stats are known here: a connected client gets a success with no stats, else sign-in required. */
public class Stats {
    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        boolean connected = client != null && client.isConnected();
        return new PendingResult<LoadPlayerStatsResult>(new LoadPlayerStatsResult(new Status(connected ? 0 : 4), null));
    }

    public static class LoadPlayerStatsResult implements Result {
        private final Status status;
        private final PlayerStats stats;

        public LoadPlayerStatsResult(Status status, PlayerStats stats) {
            this.status = status;
            this.stats = stats;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public PlayerStats getPlayerStats() {
            return stats;
        }
    }
}
