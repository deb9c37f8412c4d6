// Stand-in for the com.buongiorno.wrapper vendor library (outside SDK, not available here).
package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class StartActivity {
    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
