// Stand-in for the Google Mobile Ads SDK's listener; the stand-in ads never call it.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
