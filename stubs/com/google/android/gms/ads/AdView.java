// Stand-in for Google's mobile ads SDK, which no registry here serves: no network, no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view where the banner would be; no ad is ever loaded or shown. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here, while the SDK keeps the size and refuses a second one.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
