/*
 * Holds a block of localized text that is wrapped to a fixed width and limited to the lines that
 * fit its height. The constructor and setText turn a key into display text, then wrapLines splits
 * it into lines with the current font and scale. draw places each line inside a box centred on the
 * given point, using the alignment codes. The box registers itself as a font listener, so a locale
 * change swaps the font and looks up the stored key again.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.localization.FontListener;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.platform.ObjectList;

public class LocalizedTextBox implements FontListener {

    public int width, height;
    public float scale;
    public Vector3 position;
    public String text;
    public BitmapFont font;
    public ObjectList<String> lines;
    public float lineSpacing;

    /**
     * The number of lines drawn: as many as fit in height, but no more than there are wrapped
     * lines.
     */
    int lineCount;


    /**
     * The original, untranslated string, kept so it can be looked up again in the new locale.
     */
    private String key;
    private int alignX, alignY;
    private Vector3 origin;
    /**
     * Added to the font's line height before scaling, both when drawing and when counting how many
     * lines fit.
     */
    private int padding = 15;

    /**
     * The copy shares position, lines, origin and font by reference with this box, so changing one
     * changes the other.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Used only by copy. It skips the lookup and font-listener registration, so copies are not
     * refreshed on locale change.
     */
    private LocalizedTextBox() {
    }

    public LocalizedTextBox(BitmapFont f, int w, int h, String t, float s) {

        key = t; //just in case the locale changes

        // Keys are uppercased and have dots removed before lookup, so "menu.start" is looked up as
        // "MENUSTART".
        text = LocalizationManager.getLocalizedString(t.toUpperCase().replace(".", ""));
        if (this.key.contains("version")) {
            // version string shouldn't be localized
            text = t;
        }
        // Falls back to translate, then to the literal "NOT FOUND", so text is not null when
        // wrapLines runs.
        if (text == null) {
            text = LocalizationManager.translate(t.toUpperCase().replace(".", ""));
            if (text == null) {
                text = "NOT FOUND";
            }
        }
        this.font = f;
        this.width = w;
        this.height = h;
        this.scale = s;
        lineSpacing = 1.0f;
        origin = new Vector3();
        setAlignX(0);
        setAlignY(0);

        // Must run after font, width, height and scale are set, because wrapping measures with
        // them.
        wrapLines();

        LocalizationManager.addFontListener(this);
    }

    public LocalizedTextBox setAlignX(int o) {
        alignX = o;
        return this;
    }

    public LocalizedTextBox setAlignY(int o) {
        alignY = o;
        return this;
    }


    /**
     * s is treated as a key. The language-list and "version" checks use the stored key, not s, and
     * show s without translation.
     */
    public void setText(String s) {
        text = LocalizationManager.getLocalizedString(s.toUpperCase().replace(".", ""));

        if (LocalizationManager.languages.contains(key)) {
            text = s;
        }
        // version string shouldn't be localized
        if (key.contains("version")) {
            text = s;

        }
        if (text == null) {
            {
                text = LocalizationManager.translate(s.toUpperCase().replace(".", ""));
                // if not found in dictionary use the default string
                if (text == null) {
                    text = "NOT FOUND";
                }
            }

        }
        wrapLines();
    }

    public LocalizedTextBox setPosition(Vector3 p) {
        position = p;
        return this;
    }

    public LocalizedTextBox setPosition(float x, float y) {
        return setPosition(new Vector3(x, y));
    }

    public void draw(PolygonSpriteBatch p) {
        draw(p, position.x, position.y);
    }

    public void draw(PolygonSpriteBatch p, float x, float y) {
        draw(p, x, y, 255, 255, 255, 255);
    }

    public void draw(PolygonSpriteBatch p, float x, float y, int r, int g, int b, int alpha) {
        // (x, y) is the box centre; xx and yy are offset from it by half the box size.
        float xx = x - (width * 0.5f);
        float yy = y - (height * 0.5f);
        // The step between lines. With lineHeight 20, padding 15 and scale 0.5, lines are 17.5
        // apart.
        float lh = (font.lineHeight + padding) * scale;

        for (int i = 0; i < lineCount; i++) {
            String line = lines.get(i);
            float px, py;
            //alignment code ...
            switch (alignX) {
                case 0:
                    px = xx;
                    break;
                case 1:
                    px = xx + (width / 2) - ((font.measureWidth(line) * lineSpacing * scale) * 0.5f);
                    break;
                case 2:
                    px = xx + width - ((font.measureWidth(line) * lineSpacing * scale));
                    break;
                default:
                    px = xx;
                    break;
            }
            //-------------------
            switch (alignY) {
                case 0:
                    py = yy + lh * i;
                    break;
                case 1:
                    py = yy + lh * i - lh * lineCount * 0.5f + (height / 2);
                    break;
                case 2:
                    py = yy + lh * i + height - (font.getLineHeight() * lineSpacing * scale);
                    break;
                default:
                    py = yy;
                    break;
            }

            font.drawScaled(line, p, px, py, r, g, b, alpha, lineSpacing * scale);
        }

    }

    public LocalizedTextBox copy() {
        LocalizedTextBox c = new LocalizedTextBox();

        c.text = this.text;
        c.position = this.position;
        c.font = this.font; //shared font ...
        c.lines = this.lines;
        c.lineSpacing = this.lineSpacing;
        c.scale = this.scale;
        c.width = this.width;
        c.height = this.height;
        c.lineCount = this.lineCount;
        c.alignX = this.alignX;
        c.alignY = this.alignY;
        c.origin = this.origin;
        c.key = this.key;

        return c;
    }

    /**
     * Splits on newlines into paragraphs and wraps each one. With height 100, lineHeight 20,
     * padding 15, scale 1 and spacing 1, 100/35 rounds up to 3, so at most 3 lines are drawn.
     */
    public void wrapLines() {
        String[] paragraphs = text.split("\n");
        lines = new ObjectList<String>();
        for (String paragraph : paragraphs) {
            ObjectList<String> tempLines = wrapLine(paragraph);
            for (int i = 0; i < tempLines.size(); i++)
                lines.add(tempLines.get(i));
        }
        lineCount = (int) Math.ceil(height / ((font.lineHeight + padding) * scale * lineSpacing));
        lineCount = lineCount > lines.size() ? lines.size() : lineCount;
    }

    /**
     * Greedy wrap: a word is appended while the line plus a space still fits width; otherwise the
     * current line is flushed and the word starts a new one. A word wider than width still gets
     * its own line. If the first word is already too wide, an empty line is emitted before it.
     */
    private ObjectList<String> wrapLine(String text) {
        String[] split = text.split(" ");
        ObjectList<String> result = new ObjectList<String>();
        String newString = "";
        for (String active : split) {
            if (font.measureWidth(newString + " " + active) * scale <= width)
                active = newString + " " + active;
            else
                result.add(newString.trim());
            newString = active;
        }
        result.add(newString.trim());
        return result;
    }

    @Override
    public void onLocaleChanged(LocalizationManager.locale newLocale, String tag) {
        boolean usePlus = false;
        if (font.sheetPath.contains("smallON") || font.sheetPath.contains("smallOFF")) {
            if (newLocale != LocalizationManager.locale.english) {
                usePlus = true;
            }
        }
        if (!LocalizationManager.languages.contains(text)) {
            font = LocalizationManager.getFontWithOptions(newLocale, font, font.folder, font.sheetPath, usePlus);
            setText(key);
        }
    }

}
