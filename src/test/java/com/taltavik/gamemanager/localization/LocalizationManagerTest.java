/*
 * Checks that switching locale tells each registered font listener just once, passing the new
 * locale and font name, and that setting the locale already in use does nothing. It also checks
 * that numbers translate to themselves. The locale is static, so each test resets it to English
 * afterwards.
 */
package com.taltavik.gamemanager.localization;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalizationManagerTest {

    /**
     * Each listener call is stored as "locale/font", so both its count and its arguments can be
     * checked.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * The locale is static state; putting English back keeps later tests from starting in French.
     */
    @After
    public void backToEnglish() {
        LocalizationManager.initialize(LocalizationManager.locale.english);
        LocalizationManager.setLocale(LocalizationManager.locale.english);
    }

    @Test
    public void changingTheLocaleTellsEveryFontListenerOnce() {
        LocalizationManager.initialize(LocalizationManager.locale.english);
        LocalizationManager.addFontListener((newLocale, fontName) -> calls.add(newLocale + "/" + fontName));

        LocalizationManager.setLocale(LocalizationManager.locale.french);
        // Setting the same locale a second time must not notify again, which is why exactly one
        // call is expected.
        LocalizationManager.setLocale(LocalizationManager.locale.french);

        assertEquals(1, calls.size());
        // In French the listener is given the font named "portuguese".
        assertEquals("french/portuguese", calls.get(0));
        assertEquals("FRANÇAIS", LocalizationManager.getLanguageName());
    }

    @Test
    public void numbersTranslateToThemselves() {
        LocalizationManager.initialize(LocalizationManager.locale.english);
        // A numeric string comes back unchanged, and the key "GO" comes back as "GO" in English.
        assertEquals("42", LocalizationManager.translate("42"));
        assertEquals("GO", LocalizationManager.getLocalizedString("GO"));
    }
}
