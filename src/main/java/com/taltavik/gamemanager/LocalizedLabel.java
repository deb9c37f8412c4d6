/*
 * Shows a text label placed from map properties, looking its text up by key in the localization
 * tables and drawing it tinted and faded inside an inset box. The constructor reads the text key,
 * tint, starting alpha and swipe flag, then registers with the localization manager so
 * onLocaleChanged can refresh both the text and the font. accepts runs fade actions: each call
 * steps a progress value kept in the action's own parameters, sets fadeAlpha from it, and reports
 * completion. Drawing anchors the text using xScale and yScale, which come from where the position
 * sits inside the box.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.actions.Action;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.localization.FontListener;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.platform.ObjectMap;

public class LocalizedLabel extends OffsetBox implements FontListener
{
    public BitmapFont font;
    public String textKey;
    public String text;
    public float xScale;
    public float yScale;
    private float[] tintColor;
    private float preMultiplyAlpha;
    private float fadeAlpha = 1;
    private boolean swipe = false;

    public LocalizedLabel(String name, float[] scale, float[] pos, float[] insets, ObjectMap<String, String> properties, PhysicsManager physicsManager)
    {
        super(insets);
        layer = 25;
        this.name = name;
        setScale(scale[0], scale[1]);

        font = LevelManager.defaultFont;

        // A missing "text" property falls back to a literal key, and a failed lookup shows
        // "NOT_FOUND" instead of null text.
        textKey = properties.getOrDefault("text", "No Text From Map");
        text =  LocalizationManager.getLocalizedString(textKey);
        text = text == null ? "NOT_FOUND" : text;

        position = new Vector3(pos[0],pos[1]);
        // The insets are offsets from pos, read in the order left, bottom, right, top.
        left = pos[0] + insets[0];
        bottom = pos[1] + insets[1];
        right = pos[0] + insets[2];
        top = pos[1] + insets[3];

        // The tint is parsed from a parenthesised list and each component is multiplied by 255 so
        // it can be cast to a 0–255 channel when drawing; the default is opaque white.
        tintColor = GameUtils.scaleAll( GameUtils.parseFloats(properties.getOrDefault("tintColor", "(1, 1, 1, 1)")) ,255);
        // Both fields start from the same value; fadeAlpha is later overwritten by fades, so
        // preMultiplyAlpha keeps the map's starting value.
        this.preMultiplyAlpha = this.fadeAlpha = Float.parseFloat(properties.getOrDefault("preMultiplyAlpha", "1"));


        // This must run after position and the box edges are set, because it reads both.
        computeScaleFactors();
        LocalizationManager.addFontListener(this);
        // Only the presence of the key matters; its value is ignored.
        if (properties.containsKey("swipe")){
            swipe = true;
        } else {
            swipe = false;
        }
    }

    /**
     * Each factor is the fraction of the box between its left or bottom edge and the position;
     * with left 0, right 200 and position.x 100, xScale is 0.5, so the text is shifted left by
     * half its width and is centred on the position. A horizontal distance under 0.1 snaps to 0,
     * which anchors the text exactly at the left edge; the vertical factor has no such snap.
     */
    private void computeScaleFactors()
    {
        float width = Math.abs(left-right);
        float delta =  Math.abs(left-position.x);
        xScale = (delta < 0.1 ? 0 : delta)/width;

        float height =  Math.abs(bottom-top);
        delta =  Math.abs(bottom-position.y);
        yScale = delta/height;
    }

    @Override
    public void update() {
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch g, Vector3 offset) {

        if (fadeAlpha == 0 || font == null || visible) return;

        if (swipe) {
            // Drawn only when the setting's value is 1
            if (GameScreenManager.instance.getControlScheme() == 1){
                // x moves left by xScale times the scaled text width and y moves down by yScale
                // times the scaled line height; the drawn alpha is fadeAlpha times the tint alpha,
                // truncated to an int.
                font.drawTextScaled(text, g, position.x - (font.measureWidth(text) * getScaleX()) * xScale - offset.x,
                        position.y - yScale * font.getLineHeight() * getScaleY() - offset.y, (int) tintColor[0], (int) tintColor[1], (int) tintColor[2], (int) (fadeAlpha * tintColor[3]), getScaleX(), getScaleY());
            }
        } else {
            //Show Everywhere
            font.drawTextScaled(text, g, position.x - (font.measureWidth(text) * getScaleX()) * xScale - offset.x,
                    position.y - yScale * font.getLineHeight() * getScaleY() - offset.y, (int) tintColor[0], (int) tintColor[1], (int) tintColor[2], (int) (fadeAlpha * tintColor[3]), getScaleX(), getScaleY());
        }


    }

    @Override
    public void onAnimationFinished(int eventID) {
    }

    @Override
    public void onAnimationEvent(int code, float value, String message) {
    }

    @Override
    public boolean accepts(Action action) {


        // Actions that have no parameters go straight to the superclass.
        if (action.parameters == null) return super.accepts(action);

        try {

            if (action.parameters.has("visible") ) {

                boolean on  =  action.parameters.optBoolean("visible");
                // Defaults are written into the action itself, so step and progress carry over
                // between repeated calls on the same action.
                if (!action.parameters.has("step")) action.parameters.put("step", 0.05f);
                if (!action.parameters.has("lerp")) action.parameters.put("lerp", 0f);


                float step = (float) action.parameters.optDouble("step");
                // With the default step of 0.05, progress reaches the clamp of 1 after about 20
                // calls.
                float  lerpValue = (float) action.parameters.optDouble("lerp") +step;

                if (lerpValue > 1) lerpValue = 1;
                action.parameters.put("lerp", lerpValue);
                // Showing fades in from 0 to 1, and hiding fades out from 1 to 0.
                fadeAlpha =  on ?lerpValue: 1- lerpValue;

                // Progress is reset so the same action can run again from the start; only the
                // completing call returns true.
                if (lerpValue == 1) action.parameters.put("lerp", 0);
                return lerpValue == 1;

            }

        } catch (Exception e){
            // After a parameter error the trace is printed and the action falls through to the
            // superclass.
            e.printStackTrace();
        }

        return super.accepts(action);

    }

    @Override
    public void onLocaleChanged(LocalizationManager.locale newLocale ,String newLocaleName)
    {
        // The text uses the same key and fallback as the constructor, and the font is re-read so a
        // locale change can swap it.
        text =  LocalizationManager.getLocalizedString(textKey);
        text = text == null ? "NOT_FOUND" : text;
        font = LevelManager.defaultFont;
    }

    @Override
    public void restoreState() {

    }
}
