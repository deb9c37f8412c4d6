/*
 * Shows a modal text-input dialog on the UI thread and passes the user's answers to one static
 * ResultListener. showInputDialog resets the shared inputText and inputConfirmed fields, then
 * posts the dialog build to the activity. The OK handler fills those fields and calls onInput with
 * the caller's requestId. onOptions, on the DialogListener side, forwards option picks to the same
 * listener, so setListener must run before either path can report anything.
 */
package com.taltavik.riextensions.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.ui.dialog.DialogListener;
import com.taltavik.riextensions.utilities.Logger;

public class PlatformDialogs implements DialogListener
{
    /**
     * Shared by every dialog, so a second showInputDialog call resets these before the first
     * dialog's OK handler writes them.
     */
    static String inputText = "";
    static boolean inputConfirmed = false;
    private static ResultListener listener;

    public static void showInputDialog(final int requestId,final String message)
    {
        // AppState.context must be an Activity, since it is cast for runOnUiThread; the reset
        // below runs on the calling thread, before the dialog exists.
        final Context context = (Context) AppState.context;
        inputConfirmed = false;
        inputText = null;
        ((Activity)context).runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle("");
                alert.setMessage(message);

                final EditText input = new EditText(context);
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                alert.setView(input);
                // With cancel disabled and only a positive button, closing the dialog always goes
                // through the OK handler below.
                alert.setCancelable(false);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        inputText = input.getText().toString();
                        inputConfirmed = true;
                        if(listener != null) {
                            // Blank input is reported as null
                            if(inputText != null && inputText.trim().equals(""))
                                listener.onInput(requestId, null);
                            else
                                listener.onInput(requestId, inputText);
                        }
                        else
                            Logger.log("platformUtilitiesListener in null");
                    }
                });

                alert.show();
            }
        });
    }

    public static void setListener(ResultListener l)
    {
        listener = l;
        Logger.log("Setting Platform util listener");
    }

    /**
     * Option picks are dropped silently when no listener is set.
     */
    @Override
    public void onOptions(int requestId, int id, Runnable[] callbacks)
    {
        if(listener != null)
            listener.onOptions(requestId, id, callbacks);
    }




    public interface ResultListener
    {
        public void onInput(int requestId, String input);
        public void onOptions(int requestId, int id, Runnable[] callbacks);
    }
}
