/*
 * Android side of the game's platform bridge: it answers queries about the device, screen, app
 * label, version, memory and sound lengths, and starts outside activities such as a video player,
 * a mail composer and the store page. The Context given to the constructor goes into a static
 * field shared by every instance, and several methods cast it to Activity, so it must be the
 * running Activity. Work that touches views or starts the video is posted to the UI thread, while
 * the query methods run on the caller's thread and return at once.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.View;
import android.widget.Button;

import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.util.Utils;
import com.taltavik.platform.PlatformBridge;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.ui.Video.CinematicVideoView;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;

public class AndroidPlatform implements PlatformBridge {
    /**
     * Static, so the context from the most recently built instance is the one every instance uses.
     */
    public static Context context;
    static int selectedButton = -1;
    Button[] buttons;
    String label = "";
    ButtonDialog dialog;
    private View view;
    int screenWidth, screenHeight;

    /**
     * Reads the display size once; screenWidth is set nowhere else, so a later rotation or resize
     * is not reflected.
     */
    public AndroidPlatform(Context context) {
        AndroidPlatform.context = context;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)  context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public boolean isGamepadConnected() {
        boolean bGamePadConnected = false;
        ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
        int[] deviceIds = InputDevice.getDeviceIds();
        // Stops at the first input device whose sources hold the whole gamepad or joystick bit
        // mask; with no such device the result stays false.
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            int sources = dev.getSources();

            // Verify that the device has gamepad buttons, control sticks, or both.
            if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                    || ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
                // This device is a game controller.
                bGamePadConnected = true;
                break;
            }
        }
        return bGamePadConnected;
    }

    @Override
    public void invalidateView() {
        // Posted to the UI thread because a View may only be invalidated from the thread that owns
        // it.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // view is set only through setView; calling invalidateView before that leaves it null
                // inside the UI-thread task.
                view.invalidate();
            }
        });
    }

    @Override
    public void setView(Object view) {
        this.view = (View) view;
    }

    @Override
    public String getAppLabel() {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    @Override
    public String getVersion() {
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Utils.filterPackageInfo(info);
            versionName = info.versionName;
        } catch (Exception e) {

        }
        return "" + versionName;
    }

    @Override
    public void showMessage(final String title, final String message, final String[] arrButtons) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the previous choice before a new dialog appears; the dialog's own buttons
                // report the chosen index separately.
                selectedButton = -1;
                buttons = new Button[arrButtons.length];
                // Each call builds a new dialog and replaces the stored reference; an older dialog
                // still on screen is not dismissed here.
                dialog = new ButtonDialog(context, title, message, arrButtons);
                //Create this dialog only for showing message.Do not allow cancelling it.
                dialog.setCancelable(false);
                // failures while showing the dialog are only logged
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void playVideo(final String assetPath, final boolean skipButton) {
        // The intent is built on the calling thread and only its start is posted to the UI thread;
        // a failure to start is printed and otherwise ignored.
        final Intent intent = new Intent((Activity) AppState.activity, CinematicVideoView.CinematicFullVideoView.class);
        intent.putExtra("videoName", assetPath);
        intent.putExtra("showButton", skipButton);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    StartActivity.startActivity(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sendFeedbackMail() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        final String[] TO = {"support@studio.example"};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
        // The subject joins the app label, " v", the version string and " Android Feedback", so an
        // empty version from a failed lookup still yields a readable subject.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getAppLabel() + " v" + this.getVersion() + " Android Feedback");
        StartActivity.startActivity(context, emailIntent);
    }

    @Override
    public void openStorePage() {
        // Opens the store page of this app, where the player rates it.
        StartActivity.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public void setDebugFlag(String flag, boolean enable) {
    }

    @Override
    public void initStore() {
    }


    @Override
    public int getSoundDurationMs(String path) {
        // -1 is returned when the asset cannot be opened or has no duration.
        int time = -1;
        AssetFileDescriptor afd = null;
        try {
            // remove leading slash
            if (path.startsWith("/")) path = path.substring(1);
            if (!path.endsWith("ogg"))
                path = path + ".ogg";

            afd = context.getAssets().openFd(path);
            long start = afd.getStartOffset();
            // The asset may lie inside a larger packed file, so the retriever reads only the byte
            // range from the start offset over the asset's length.
            long end = afd.getLength();
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            metaRetriver.setDataSource(afd.getFileDescriptor(), start, end);
            // The duration is in milliseconds; a file without one keeps -1, so its sound still
            // loads.
            String duration = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            metaRetriver.release();
            // A missing duration reaches parseInt as null and throws NumberFormatException, which
            // the catch below absorbs.
            time = Integer.parseInt(duration);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // The descriptor is closed on every path, including after a parse failure.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return time;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getTotalMemoryMb() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);

                // totalMem is in bytes; dividing by 1024 * 1024 gives whole mebibytes, so
                // 3221225472 bytes becomes 3072.
                int total = (int) (mi.totalMem / (1024 * 1024));
                return total;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on platform levels below Jelly Bean or when the lookup throws, giving a fixed
        // 100.
        return 100;
    }
}
