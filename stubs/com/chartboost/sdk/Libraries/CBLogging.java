// Stand-in for the Chartboost SDK (outside SDK, not available here).
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        NONE, INTEGRATION, ALL
    }
}
