// Stand-in for the Flurry SDK (outside SDK, not available here).
package com.flurry.android.ads;

import android.view.View;
import android.widget.TextView;

public class FlurryAdNativeAsset {
    private final String name;
    private final String value;
    private final String type;

    public FlurryAdNativeAsset(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    /**
     * This only fills a TextView, while the Flurry SDK also loads image assets into image views.
     */
    public void loadAssetIntoView(View view) {
        if (view instanceof TextView) ((TextView) view).setText(value);
    }
}
