/*
 * Requests one interstitial ad for the unit id in the string resources and shows it from the load
 * callback, so a caller only constructs the object and keeps no reference to it.
 */
package norlato.update.lastupdatewapp.advertise_lastupdate;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import norlato.update.lastupdatewapp.R;

/**
 * Requests an interstitial AdMob ad and shows it as soon as it has loaded.
 */
public class SelfAdmobAds_luw {
    private InterstitialAd interstitialAd;

    public SelfAdmobAds_luw(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        // The listener is attached before loadAd so that a load finishing straight away still
        // reaches it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
