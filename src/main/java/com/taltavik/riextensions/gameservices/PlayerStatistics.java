/*
 * Holds one player's statistics as floats, plus a static "current" instance that loaders publish
 * and readers fetch. The ten-argument constructor fills and logs the values but leaves isLoaded
 * false until the object passes through setCurrent; the no-argument constructor makes an all-zero
 * instance that marks itself loaded and current at once.
 */
package com.taltavik.riextensions.gameservices;

import com.taltavik.riextensions.utilities.Logger;

public class PlayerStatistics {
    /**
     * Process-wide and shared by every caller, so each new publication replaces what all readers
     * see.
     */
    private static PlayerStatistics current = null;
    public float chunkProbability;
    public float daysSinceLastPlayed;
    public float numberOfSessions;
    public float averageSessionLength;
    public float highSpenderProbability;
    public float numberOfPurchases;
    public float sessionPercentile;
    public float spendPercentile;
    public float totalSpendNext28Days;
    public float spendProbability;
    /**
     * True only after setCurrent or the no-argument constructor; a ten-argument instance never
     * published keeps it false.
     */
    public boolean isLoaded;

    public PlayerStatistics(float chunkProbability, float daysSinceLastPlayed, float numberOfSessions, float averageSessionLength, float highSpenderProbability, float numberOfPurchases, float sessionPercentile, float spendPercentile, float spendProbability, float totalSpendNext28Days) {

        this.chunkProbability = chunkProbability;
        this.daysSinceLastPlayed = daysSinceLastPlayed;
        this.numberOfSessions = numberOfSessions;
        this.averageSessionLength = averageSessionLength;
        this.highSpenderProbability = highSpenderProbability;
        this.numberOfPurchases = numberOfPurchases;
        this.sessionPercentile = sessionPercentile;
        this.spendPercentile = spendPercentile;
        this.totalSpendNext28Days = totalSpendNext28Days;
        this.spendProbability = spendProbability;

        Logger.log(" Player Statistics " + this.toString());
    }

    /**
     * Every float stays 0, yet the object counts as loaded and becomes current as soon as it is
     * built.
     */
    public PlayerStatistics() {
        this.isLoaded = true;
        current = this;

    }

    @Override
    public String toString() {

        return " ChrunProbablity = " + chunkProbability + " DaysSinceLastPlayed = " + daysSinceLastPlayed + " NumberOfSessions = " + numberOfSessions + " AverageSessionLength = " + averageSessionLength + " HighSpenderProbability = " + highSpenderProbability + " NumberOfPurchases = " + numberOfPurchases + " SessionPercentile = " + sessionPercentile + " SpendPercentile = " + spendPercentile + " TotalSpendNext28Days = " + totalSpendNext28Days + " SpendProbability = " + spendProbability;
    }

    /**
     * Returns the most recently loaded player statistics
     */
    public static PlayerStatistics getCurrent() {
        return current;
    }

    /**
     * Null clears the current statistics, so getCurrent returns null until a new instance is set.
     */
    public static void setCurrent(PlayerStatistics current) {
        if (current != null) {
            current.isLoaded = true;
        }
        PlayerStatistics.current = current;
    }
}
