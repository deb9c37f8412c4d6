package com.taltavik.debug;

/**
 * The game's debug log: the same log as the services', under the name the game imports.
 */
public class Logger extends com.taltavik.riextensions.utilities.Logger {
}
