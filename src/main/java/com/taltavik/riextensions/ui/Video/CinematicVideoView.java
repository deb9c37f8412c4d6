/*
 * Plays a raw video resource full screen and closes when playback ends. The activity reads the
 * video's resource name and a skip-button flag from the intent extras, and finishes at once if
 * they cannot be read. When shown, the skip button finishes the activity on tap; otherwise it is
 * hidden. Playback starts in onCreate and again in onResume.
 */
package com.taltavik.riextensions.ui.Video;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.taltavik.riextensions.AppResources;
import com.spaghetti.fast.intercept.RedirectTraffic;

/**
 * Holder for the full-screen cinematic activity; the activity is a static nested class.
 */
public class CinematicVideoView {

    public static class CinematicFullVideoView extends Activity
    {
        private VideoView VV;
        String VideoName;
        Typeface tface;
        Boolean showBtn;
        Button skip_btn;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(AppResources.AdLayoutIds.cinematic_videoviewactivity);

            try {
                // If the extras are missing, finish() is called and onCreate returns early.
                VideoName = this.getIntent().getExtras().getString("videoName");
                showBtn = this.getIntent().getExtras().getBoolean("showButton");
            }catch (Exception e){
                e.printStackTrace();
                finish();
                return;
            }

            VV = (VideoView)findViewById(AppResources.AdViewIds.cinematicFullVideoView);
            skip_btn = (Button)findViewById(AppResources.AdViewIds.skip_btn);
            // showBtn is a boxed Boolean; it is always set here, since onCreate returns when the extras could not be read.
            if (showBtn)
            {
                tface = Typeface.createFromAsset(this.getAssets(), "donotdelete/dialog_font.ttf"); //This is the Path of the Typeface
                skip_btn.setTypeface(tface);
                skip_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
            else
            {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when it is hidden.
                skip_btn.setVisibility(View.INVISIBLE);
            }
            VV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Reaching the end of the video closes the activity, the same as tapping skip.
                    finish();
                }
            });
            // The name is looked up as a raw resource in this package; an unknown name yields 0,
            // which still produces a URI below.
            int resID = this.getResources().getIdentifier(VideoName, "raw", this.getPackageName());
            // Builds an android.resource URI from the package name and resource id, then passes
            // the string through RedirectTraffic.checkConnectionUri before parsing it.
            Uri uri = Uri.parse(RedirectTraffic.checkConnectionUri("android.resource://" + this.getPackageName() + "/" + resID));
            // A null controller means no playback controls appear over the video.
            VV.setMediaController(null);
            VV.setVideoURI(uri);
            VV.requestFocus();
            VV.start();
        }


        @Override
        public void onPause()
        {
            super.onPause();
        }


        @Override
        public void onResume()
        {
            super.onResume();
            // onResume also runs right after onCreate, so start is called twice on first launch
            // and once more each time the activity returns.
            VV.start();
        }
    }
}
