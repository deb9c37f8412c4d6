// Stand-in for Google Play services games (outside SDK, not available here).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.stats.Stats;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Snapshots Snapshots = new Snapshots();
    public static final Achievements Achievements = new Achievements();
    public static final Stats Stats = new Stats();

    /**
     * Returns a result that is already a success, while Play services finishes the sign-out later
     * through the pending result.
     */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        client.disconnect();
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
