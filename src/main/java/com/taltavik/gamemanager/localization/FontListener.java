/*
 * A callback with one method that receives the new locale and the name of the font to use with it.
 */
package com.taltavik.gamemanager.localization;

/**
 * Told by {@link LocalizationManager} when the locale, and with it the font, changes.
 */
public interface FontListener {

  void onLocaleChanged(LocalizationManager.locale newLocale, String fontName);
}
