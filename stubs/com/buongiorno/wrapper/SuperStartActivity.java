// Stand-in for the com.buongiorno.wrapper vendor library (outside SDK, not available here).
package com.buongiorno.wrapper;

import android.app.Activity;

public class SuperStartActivity extends Activity {
}
