/*
 * Shows a custom dialog with a title, a message and a row of buttons built from labels. It cannot
 * be cancelled. It takes AppState.context as its context and casts it to Activity in show and
 * onClick, so that context must be an activity. A click plays a sound and animates the button. It
 * then calls the DialogListener, or runs the matching Runnable when there is no listener, and
 * dismisses the dialog about 100 ms later from a separate thread.
 */
package com.taltavik.riextensions.ui.dialog.box;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.ui.dialog.AppDialog;
import com.taltavik.riextensions.ui.dialog.DialogListener;
import com.taltavik.riextensions.utilities.Logger;

// Core Dialog Box
public class DialogBox extends Dialog implements View.OnClickListener, AppDialog {
    Context context;
    Typeface typeface;
    int dialogId;
    TextView titleView,messageView;
    Button[] buttons;
    String[] labels;
    Runnable[] actions;
    Animation buttonAnimation;

    DialogListener callback;

    public DialogBox(final int dialogId,final String title, final String text, final String[] labels, final Runnable[] actions, final DialogListener callback){
        // The shared context is read once here, so the dialog belongs to whichever context is
        // current when it is built.
        super((Context) AppState.context);
        this.dialogId = dialogId;
        this.actions = actions;


        // Neither the back key nor taps outside close the dialog, so only a button can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);


        context = (Context) AppState.context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.AdLayoutIds.layout_dialog_box);
        // A transparent window background lets the layout's own shape show instead of the default
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Layout parameters adjusted to change the width of the DialogBox
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.getWindow();

        lp.copyFrom(window.getAttributes());

        // Only where the isDeviceLarge resource is false does the dialog stretch to full width;
        // large devices keep the default width.
        if (!context.getResources().getBoolean(AppResources.BoolIds.isDeviceLarge)) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // Dialog Box typeface and text hook up
        typeface = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf"); //This is the Path of the Typeface
        titleView = (TextView) findViewById(AppResources.AdViewIds.title);	//Required to set the typeface for the dialog texts
        messageView = (TextView) findViewById(AppResources.AdViewIds.message);	//Required to set the typeface for the dialog texts
        titleView.setTypeface(typeface, Typeface.BOLD);
        messageView.setTypeface(typeface);
        titleView.setText(title);
        messageView.setText(text);


        // Adding buttons
        final Animation animation = AnimationUtils.loadAnimation(context, AppResources.AnimIds.anim_button); //This is the Path of the Animation File
        this.buttonAnimation = animation;
        buttons = new Button[labels.length];
        this.labels = labels;
        this.callback = callback;
        // addButtons reads labels, typeface and context, so it must run after all three are set.
        addButtons();
    }

    private void addButtons() {
        LinearLayout buttonPanel = (LinearLayout)findViewById(AppResources.AdViewIds.buttonPanel);

        // One LayoutParams object is shared by every button; the equal weights of 0.5 split the
        // spare width evenly among them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        lp.weight = 0.5f;

        buttons = new Button[labels.length];

        for (int i = 0; i < labels.length; i++) {
            buttons[i] = (Button)Button.inflate(context, AppResources.AdLayoutIds.layout_button, null);
            // The view id is the label's index, which onClick uses to tell which button was
            // tapped.
            buttons[i].setId(i);
            buttons[i].setTypeface(typeface);
            buttons[i].setText(labels[i]);
            buttons[i].setLayoutParams(lp);
            buttons[i].setOnClickListener(this);
            buttonPanel.addView(buttons[i]);
        }
    }

    @Override
    public void show(){
        // Skips showing while the activity is finishing, so no window is added to an activity that
        // is closing.
        if(!((Activity)this.context).isFinishing())
            super.show();
    }

    @Override
    public void dismiss(){
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        try {
            // A new player is created for each click and releases itself on completion. If
            // creating or playing the sound fails, the error is only logged and the click still
            // goes on.
            MediaPlayer player = MediaPlayer.create((Activity)AppState.context, AppResources.RawIds.button_click);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Exception ex) {
            Logger.log("Error while playing DialogBox button click sound");
            ex.printStackTrace();
        }
        for (int i = 0; i < buttons.length; i++) {
            // Ids are the indexes 0 to n-1, so the matching index equals the tapped view's id.
            if (id == buttons[i].getId()) {
                final int currentIndex = i;
                v.startAnimation(buttonAnimation);
                // A listener takes priority. Without one, a Runnable runs only if one exists at
                // that index: with three labels and two actions, the third button just dismisses.
                if(callback != null)
                    callback.onOptions(this.dialogId,currentIndex,actions);
                else if (actions != null)
                    if((actions.length - 1) >= currentIndex)
                        actions[currentIndex].run();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog closes about 100 ms after the tap, which gives the press
                        // animation that long to play; an interrupt only shortens the wait.
                        try { Thread.sleep(100); } catch (InterruptedException e) {	}
                        dismiss();
                    }
                }).start();
                break;
            }
        }
    }


}
