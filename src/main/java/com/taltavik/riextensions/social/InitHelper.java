/*
 * Only logs that social set-up has run; init has no other effect, so calling it more than once
 * does no harm.
 */
package com.taltavik.riextensions.social;

import com.taltavik.riextensions.utilities.Logger;

/**
 * Start-up hook of the social module. The social networks in use (Play Games, Facebook) are set
 * up by their own managers, so nothing else runs here.
 */
public class InitHelper {
    public static void init() {
        Logger.log("Social init");
    }
}
