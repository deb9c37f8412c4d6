/*
 * Holds the game's current language, its translated strings and the font each language uses, all
 * in static state shared by every caller. initialize() must run first: it creates the maps and
 * lists, fills the language names and numeric strings, then calls setLocale. A locale change loads
 * that language's "key;value" CSV (English is never loaded; its labels are returned as-is), caches
 * the parsed table, loads the locale's default font and notifies registered FontListeners. Fonts
 * for UI elements are built by loadFont from a path prefix plus the current locale's font name,
 * and kept in LevelManager.fontCache.
 */
package com.taltavik.gamemanager.localization;

import com.taltavik.debug.Logger;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextFileReader;

public class LocalizationManager {

  private static TextFileReader localeReader;
  private static ObjectMap<String, String> identityStrings;
  private static ObjectList<FontListener> fontListeners;
  /**
   * Parsed string tables keyed by locale; an entry is stored only after readLocaleEntries finishes
   * without throwing, so later switches to that locale skip the file.
   */
  private static ObjectMap<locale, ObjectMap<String, String>> localeStringCache;
  /**
   * Display names in a fixed order that differs from the enum order (Spanish is third here, sixth
   * in the enum), so list indices can't be used as ordinals.
   */
  public static ObjectList<String> languages;
  /**
   * Table that getLocalizedString reads while a non-English locale is active.
   */
  private static ObjectMap<String, String> localeStrings;
  /**
   * Because this starts as english, initialize(english) loads no file, loads no font and calls no
   * listeners.
   */
  private static locale currentLocale = locale.english;

  public enum locale {
    english,
    portuguese,
    russian,
    french,
    german,
    spanish
  }

  /**
   * Only the strings "0" to "999" are put in identityStrings, so only those labels are stored
   * here.
   */
  public static String translate(String label) {
    return identityStrings.get(label);
  }

  /**
   * languages must be filled before setLocale, because readLocaleEntries copies those names into
   * every table it loads.
   */
  public static void initialize(locale startingLocale) {
    localeStrings = new ObjectMap<>();
    localeStringCache = new ObjectMap<>();
    fontListeners = new ObjectList<>();
    languages = new ObjectList<>();
    initLanguageNames();
    identityStrings = new ObjectMap<>();
    fillIdentityStrings();
    setLocale(startingLocale);
  }

  private static void fillIdentityStrings() {
    // Each number maps to itself, e.g. "42" -> "42"; the range is 0 to 999 inclusive.
    for(int i=0; i<1000; i++){
      identityStrings.put(Integer.toString(i), Integer.toString(i));
    }
  }

  /**
   * These strings match the entries in languages, so the current name can be found in that list.
   */
  public static String getLanguageName() {
    String returnLanguage = "";
    switch(currentLocale){
      case french:
        returnLanguage = "FRANÇAIS";
        break;
      case german:
        returnLanguage = "DEUTSCHE";
        break;
      case portuguese:
        returnLanguage = "PORTUGUÊS";
        break;
      case russian:
        returnLanguage = "РУССКИЙ";
        break;
      case spanish:
        returnLanguage = "ESPAÑOL";
        break;
      case english:
        returnLanguage ="ENGLISH";
        break;
      default:
        returnLanguage ="ENGLISH";
    }
    return returnLanguage;
  }

  private static void initLanguageNames() {
    languages.add("ENGLISH");
    languages.add("PORTUGUÊS");
    languages.add("ESPAÑOL");
    languages.add("РУССКИЙ");
    languages.add("FRANÇAIS");
    languages.add("DEUTSCHE");
  }

  public static void addFontListener(FontListener fl) {
    LocalizationManager.fontListeners.add(fl);
  }

  /**
   * Returns a path without extension; openLocaleFile appends ".csv", e.g. russian ->
   * "locale/Russian.csv".
   */
  private static String getLocaleFilePath(locale locale) {
    String filePath = "";
    switch (locale) {
      case english:
        filePath = "locale/en-de";
        break;
      case french:
        filePath = "locale/French";
        break;
      case german:
        filePath = "locale/German";
        break;
      case portuguese:
        filePath = "locale/Portuguese";
        break;
      case russian:
        filePath = "locale/Russian";
        break;
      case spanish:
        filePath = "locale/Spanish";
        break;
      default:
        filePath = "locale/en-de";
        break;
    }
    return filePath;
  }

  private static String getCharset(locale locale) {
    String charset = "";
    switch (locale) {
      case english:
        charset = "UTF-16";
        break;
      case french:
        charset = "ISO8859_1";
        break;
      case german:
        charset = "ISO8859_1";
        break;
      case portuguese:
        charset = "ISO8859_1";
        break;
      case russian:
        charset = "Unicode";
        break;
      case spanish:
        charset = "ISO8859_1";
        break;
      default:
        charset = "UTF-16";
        break;
    }
    return charset;
  }

  /**
   * The result is used as the "fonts/" file name in loadFontForLocale and as the locale part of
   * names in loadFont; the four Latin-script locales share one font.
   */
  public static String getFontName(locale locale) {
    String fontName = "";

    switch (locale) {
      case english:
        fontName = "A";
        break;
      case russian:
        fontName = "russian";
        break;
      case portuguese:
      case spanish:
      case german:
      case french:
        fontName = "portuguese";
        break;
      default:
        fontName = "A";
    }

    return fontName;
  }

  /**
   * English returns early because its strings are the labels themselves, and localeStrings is left
   * unchanged.
   */
  private static void loadLocale(locale LocaleToLoad) {
    if (LocaleToLoad == locale.english)
      return;

    // A cache hit reuses the table already parsed and skips the file completely.
    localeStrings = localeStringCache.get(LocaleToLoad);

    if (localeStrings == null) {
      localeStrings = new ObjectMap<>();

      // Errors from opening are logged inside openLocaleFile, not thrown here.
      openLocaleFile(LocaleToLoad);

      try {
        readLocaleEntries();
        // Reached only if reading finished, so a failed read is not cached and the next switch to
        // this locale reads the file again.
        localeStringCache.put(LocaleToLoad, localeStrings);
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      closeLocaleFile();
    }
  }

  // Reads "key;value" lines; language names always map to themselves
  private static void readLocaleEntries() {
    String name;
    String[] key_value_pair;
    while((name = localeReader.readLine()) != null) {
      // Lines without exactly two parts are skipped: "a;b;c" gives three, and "a;" gives one
      // because split drops trailing empty strings.
      key_value_pair = name.split(";");
      if(key_value_pair.length==2)
      {
        localeStrings.put(key_value_pair[0].trim(), key_value_pair[1].trim());
      }
    }
    // Added after the file lines, so a file entry with a language name as its key is overwritten
    // by the name itself.
    for(int i=0; i<languages.size(); i++){
      String s = languages.get(i);
      localeStrings.put(s,s);
    }
  }

  private static void openLocaleFile(locale locale) {
    try {
      // Example: french opens "locale/French.csv" decoded as ISO8859_1.
      localeReader = new TextFileReader(getLocaleFilePath(locale) + ".csv", getCharset(locale));
    }
    catch (Exception e) {
      Logger.log("Locale file not found");
      e.printStackTrace();
    }
  }

  private static void closeLocaleFile() {
    try {
      localeReader.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void setLocale(locale locale) {
    changeLocale(locale);
    currentLocale = locale;
  }

  private static void changeLocale(locale newLocale) {
    // Same locale as now: no reload, no font load and no listener call.
    if (currentLocale != newLocale) {
      loadLocale(newLocale);
      // Set before refreshFonts, which reads currentLocale to tell listeners the new locale and
      // font.
      currentLocale = newLocale;
      loadFontForLocale(currentLocale, "A");
      refreshFonts();
    }
  }

  private static void loadFontForLocale(locale locale, String Default) {
    String fontPath;
    fontPath = "fonts/" + getFontName(locale);

    LevelManager.loadDefaultFont(fontPath, Default);
  }

  // Returns the cached font for the current locale, loading it if needed; falls back to the given font on failure
  private static BitmapFont loadFont(BitmapFont font, String fntPath, String Default, boolean openFntFile) {

    // Example with fntPath "fonts/" and Default "A": russian gives "fonts/russian", english gives
    // "fonts/A", and with openFntFile set russian gives "fonts/russian_A".
    String font_name = fntPath + (currentLocale == locale.english ? Default : getFontName(currentLocale));

    if(openFntFile)
    {
      font_name = fntPath + (currentLocale == locale.english ? Default : getFontName(currentLocale)) + "_" + Default;
    }

    BitmapFont loadedFont;
    try {
      // Cache key is the full font name, so each locale and option combination is built once.
      loadedFont = LevelManager.fontCache.get(font_name);
      if (loadedFont == null) {
        loadedFont = new BitmapFont(font_name, Default);
        LevelManager.fontCache.put(font_name, loadedFont);
      }
    }
    catch (Exception ex) {
      Logger.log("Font file not found !!");
      ex.printStackTrace();
      // On failure the caller's font is returned and nothing is cached, so the next call tries
      // again.
      loadedFont = font;
    }

    return loadedFont;
  }

  /**
   * The font name comes from currentLocale, with openFntFile false.
   */
  public static BitmapFont getFont(locale locale, BitmapFont font, String fntPath,String Default) {
    return loadFont(font, fntPath, Default, false);
  }


  public static BitmapFont getFontWithOptions(locale locale, BitmapFont font, String fntPath,String Default,boolean openFntFile) {
    return loadFont(font, fntPath, Default, openFntFile);
  }

  private static void refreshFonts() {
    // Listeners are called in the order they were added.
    for(int i=0, len=fontListeners.size(); i<len; i++) {
      fontListeners.get(i).onLocaleChanged(currentLocale, getFontName(currentLocale));
    }
  }

  public static String getLocalizedString(String label){
    if(currentLocale==locale.english) {
      return label;
    }
    else {
      // Non-English labels are looked up in the current locale's table.
      return localeStrings.get(label);
    }
  }

  public static locale getLocale(){
    return currentLocale;
  }
}
