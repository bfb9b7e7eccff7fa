/* Stand-in for the Google Mobile Ads SDK, which this machine lacks: only the members AndroidLauncher calls. It shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public final int width;

    AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
