// Stand-in for the ad SDK's AdListener: told when the stand-in's ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
