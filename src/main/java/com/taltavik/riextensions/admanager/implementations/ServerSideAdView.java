/*
 * Draws a full-screen ad in game coordinates, scaled to the screen: a black background, a centred
 * image, an optional title, and no and yes buttons in the bottom corners. The first draw reports
 * onAdShown to AdManager's listener. Touches are mapped back from screen to game coordinates. A
 * tap in the no button's area closes the ad; any other tap opens clickUrl and then closes. close
 * drops every bitmap, including the shared ServerSideAd.cachedBitmap, notifies AdManager and
 * finishes the hosting Activity.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.io.InputStream;

class ServerSideAdView extends View implements View.OnTouchListener {

    String title;
    String clickUrl;
    /**
     * Must be the hosting Activity: close casts it to finish, and loadBitmap reads assets through
     * it.
     */
    Context context;

    Bitmap adBitmap;

    Bitmap yesButton;
    Bitmap noButton;
    Matrix scaleMatrix = new Matrix();
    /**
     * onDraw runs many times; this flag makes onAdShown fire once per view.
     */
    boolean hasNotifiedShown = false;

    public ServerSideAdView(Context context, String text, String clickUrl, String[] beacons, Bitmap adBitmap) {
        super(context);
        this.context = context;
        this.title = text;
        this.clickUrl = clickUrl;
        this.adBitmap = adBitmap;
        setOnTouchListener(this);
        // loadBitmap strips the leading slash, so this reads assets path "donotdelete/yes.png"; a
        // missing file leaves the field null.
        yesButton = loadBitmap("/donotdelete/yes.png");
        noButton = loadBitmap("/donotdelete/no.png");
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            if (!hasNotifiedShown) {
                hasNotifiedShown = true;
                if (AdManager.listener != null)
                    AdManager.listener.onAdShown();
            }

            // Draw in game coordinates, scaled up to the screen
            scaleMatrix.reset();
            // Example: a 1920x1080 screen and a 960x540 game give a scale of 2 on each axis. The
            // float cast avoids integer division, which would turn 1000/960 into 1.
            scaleMatrix.preScale((float) Utility.getScreenWidth() / Utility.getGameWidth(), (float) Utility.getScreenHeight() / Utility.getGameHeight());
            canvas.setMatrix(scaleMatrix);

            canvas.drawRGB(0, 0, 0);

            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
            // Centres the image: with game width 960 and image width 400, x = 480 - 200 = 280.
            if (adBitmap != null) canvas.drawBitmap(adBitmap, (Utility.getGameWidth() / 2 - adBitmap.getWidth() / 2), (Utility.getGameHeight() / 2 - adBitmap.getHeight() / 2), p);

            if (title != null) {
                Paint textPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                textPaint.setColor(Color.rgb(255, 255, 255));
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                // Text size comes from game units and is drawn through the scale matrix like the
                // rest of the ad.
                textPaint.setTextSize(Math.max(Utility.getGameWidth(), Utility.getGameHeight()) / 32);

                // Without an image the title sits near the vertical centre. With an image its
                // baseline lies one text size below the image's bottom edge.
                if (adBitmap == null)
                    canvas.drawText(title, (Utility.getGameWidth() / 2 - textPaint.measureText(title) / 2), (Utility.getGameHeight() / 2 - textPaint.getTextSize() / 2), textPaint);
                else
                    canvas.drawText(title, (Utility.getGameWidth() / 2 - textPaint.measureText(title) / 2), (Utility.getGameHeight() / 2 + adBitmap.getHeight() / 2 + textPaint.getTextSize()), textPaint);
            }

            // The yes button is drawn, but handleTap tests only the no button's area, so a tap on
            // yes opens the URL like any other tap.
            if (yesButton != null) canvas.drawBitmap(yesButton, (Utility.getGameWidth() - yesButton.getWidth()), (Utility.getGameHeight() - yesButton.getHeight()), p);
            if (noButton != null) canvas.drawBitmap(noButton, 0, (Utility.getGameHeight() - noButton.getHeight()), p);

        } catch (Throwable t) {
            // Any drawing failure closes the ad rather than leaving a broken screen up.
            t.printStackTrace();
            close();
        }
    }

    /**
     * Example: no button 100x80, game height 540. A tap at (50,500) has 50 < 100 and 500 > 460, so
     * it closes; (50,400) opens the URL. If noButton is null the test throws, and the catch closes
     * without opening anything.
     */
    public void handleTap(int x, int y, int pId) {
        try {
            // The no button in the bottom-left corner closes; any other tap opens the click URL
            if (x < noButton.getWidth() && y > Utility.getGameHeight() - noButton.getHeight())
                close();
            else {
                Utility.openUrlIntent(clickUrl);
                close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }


    public void onTouchUp(int x, int y, int pId) {

    }

    public void onTouchMove(int x, int y, int pId) {

    }

    public void close() {
        // Runs before finish so the shared static image is released even if the activity lingers.
        clearBitmaps();

        if(AdManager.listener != null) {
            AdManager.notifyInterstitialClosed();
        }

        ((Activity)context).finish();
    }
    private void clearBitmaps() {
        ServerSideAd.cachedBitmap = null;

        adBitmap = null;

        noButton = null;
        yesButton = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id;
        int x;
        int y;

        // Each handler divides screen coordinates by the draw scale to get game coordinates: with
        // a scale of 2, screen x 1200 becomes 600.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    id = 0;
                    x = (int) event.getX(i);
                    y = (int) event.getY(i);
                    handleTap((int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth())), (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight())), id);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The pointer index is taken from the action bits and passed as the id; handleTap
                // does not use the id.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                id = pointerIndex;
                x = (int) event.getX(pointerIndex);
                y = (int) event.getY(pointerIndex);
                handleTap((int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth())), (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight())), id);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex2 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                id = pointerIndex2;
                x = (int) event.getX(pointerIndex2);
                y = (int) event.getY(pointerIndex2);
                onTouchUp((int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth())), (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight())), id);
                break;

            case MotionEvent.ACTION_UP:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    id = 0;
                    x = (int) event.getX(i);
                    y = (int) event.getY(i);
                    onTouchUp((int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth())), (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight())), id);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {

                    x = (int) event.getX(i);
                    y = (int) event.getY(i);
                    id = event.getPointerId(i);

                    onTouchMove((int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth())), (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight())), id);
                }
                break;
        }
        // Consumes every event, so the rest of each gesture keeps arriving here.
        return true;
    }

    /**
     * Normalises the path for AssetManager: it appends ".png" if absent and drops a leading "/".
     * Any failure returns null, which onDraw handles by skipping that bitmap.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;

        Logger.log("Loding..." + path);

        if (!path.endsWith(".png")) {
            path = path + ".png";
        }
        if (path.startsWith("/")) {
            path = path.substring(1, path.length());
        }
        try {
            InputStream is = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
