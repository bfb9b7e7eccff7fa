/* Stand-in for the Google Mobile Ads SDK, which this machine lacks: only the members AndroidLauncher calls. It shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view where the banner would show. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String id) {
    }

    public void setAdSize(AdSize size) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
