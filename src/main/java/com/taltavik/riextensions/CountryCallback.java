/*
 * A callback with no arguments and no result.
 */
package com.taltavik.riextensions;

/**
 * Told once country detection has finished, whatever its outcome.
 */
public interface CountryCallback {
    void onCountryResolved();
}
