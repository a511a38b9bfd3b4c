// Stand-in for Google's mobile ads SDK, which no registry here serves: no network, no ads.
package com.google.android.gms.ads;

/** The banner size, under the name that MakaoActivity uses. */
public final class AdSize {
    public static final AdSize i = new AdSize();

    private AdSize() {
    }
}
