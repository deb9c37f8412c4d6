/*
 * Message dialog with a title, a message and one button per label, all in a font loaded from the
 * app's assets. The constructor sets up the window and text, then addButtons fills the button
 * panel; a press reports that button's index to the game application and then closes the dialog.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.barrenlab_prm.R;
import com.taltavik.platform.GameApplication;

public class ButtonDialog extends Dialog implements View.OnClickListener {

    Context context;
    TextView titleView, messageView;
    Button[] buttons;
    String[] labels;
    Animation buttonAnimation;
    Typeface typeface;

    public ButtonDialog(Context context, String title, String message, String[] labels) {
        super(context);
        this.context = context;
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_box);
        // A transparent window background lets the inflated layout supply the visible box.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();

        // Copying the current attributes keeps every other window setting, so only width and
        // height change below.
        layoutParams.copyFrom(window.getAttributes());

        // on smaller devices stretch the dialog to the full width
        if (!context.getResources().getBoolean(R.bool.isDeviceLarge)) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        typeface = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);

        titleView.setTypeface(typeface, Typeface.BOLD);
        messageView.setTypeface(typeface);

        titleView.setText(title);
        messageView.setText(message);


        buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_button);

        buttons = new Button[labels.length];

        this.labels = labels;
        addButtons();
    }

    private void addButtons() {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.buttonPanel);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(10, 10, 10, 10);
        // All buttons share one params object with equal weight, so they split the panel evenly;
        // two labels get half each.
        buttonLayoutParams.weight = 0.5f;
        buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = (Button) Button.inflate(context, R.layout.layout_button, null);
            // The id is the label's index, which onClick maps back to the result passed to the
            // game.
            buttons[i].setId(i);

            buttons[i].setTypeface(typeface);
            buttons[i].setText(labels[i]);

            // button layout params
            buttons[i].setLayoutParams(buttonLayoutParams);

            // listener to button
            buttons[i].setOnClickListener(this);
            layout.addView(buttons[i]);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Matches the clicked view's id to a button and reports that index; a view with no match
        // does nothing.
        for (int i = 0; i < buttons.length; i++) {
            if (viewId == buttons[i].getId()) {
                view.startAnimation(buttonAnimation);
                GameApplication.instance.onDialogResult(i);

                // Dismissal waits about 100 ms on a separate thread, so the click handler returns
                // at once and the press animation has begun before the dialog closes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        dismiss();
                    }
                }).start();
                break;
            }
        }
    }
}
