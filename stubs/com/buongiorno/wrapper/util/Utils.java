// Stand-in for the com.buongiorno.wrapper vendor library (outside SDK, not available here).
package com.buongiorno.wrapper.util;

import android.content.pm.PackageInfo;

public class Utils {
    public static PackageInfo filterPackageInfo(PackageInfo info) {
        return info;
    }
}
