// Stand-in for Google Play services games (outside SDK, not available here).
package com.google.android.gms.games.stats;

public interface PlayerStats {
    float getChurnProbability();

    float getDaysSinceLastPlayed();

    float getNumberOfSessions();

    float getAverageSessionLength();

    float getHighSpenderProbability();

    float getNumberOfPurchases();

    float getSessionPercentile();

    float getSpendPercentile();

    float getSpendProbability();

    float getTotalSpendNext28Days();
}
