/*
 * Decides which kind of ad to show, doing all its work when constructed. The one-argument form
 * always requests the server's own ad list. The two-argument form draws a number from 1 to
 * maxRandom and picks SelfAdmobAds_luw for 1 to 5, the own-ad list for 6 to 10, and nothing above
 * 10.
 */
package norlato.update.lastupdatewapp.advertise_lastupdate;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class SelfAdsRandControl_luw {
    private Context context;
    private int maxRandom, randomValue;
    private SelfAdmobAds_luw admobAds;
    private String url_root = System.getProperty("lastupdatewapp.server", "http://203.0.113.10/latestWapp/") + "MyAds/";
    private ArrayList<String> adsID;

    public SelfAdsRandControl_luw(Context context) {
        this.context = context;
        getMyAdsInfo();
    }

    public SelfAdsRandControl_luw(Context context, int maxRandom) {
        this.context = context;
        this.maxRandom = maxRandom;
        // A bound of 0 or less skips the draw, leaving randomValue at 0 so neither branch runs.
        // With maxRandom 10 each branch gets five of the ten outcomes; with 8, the values 6 to 8
        // give the own ads three of eight.
        if (maxRandom > 0) {
            Random random = new Random();
            randomValue = random.nextInt(maxRandom) + 1;
        }
        if (randomValue >= 1 && randomValue <= 5) {
            admobAds = new SelfAdmobAds_luw(context);
        }
        if (randomValue >= 6 && randomValue <= 10 ) {
            getMyAdsInfo();
        }
    }

    private void getMyAdsInfo() {
        new SelfAdsGetInfo_luw(context, url_root) {
            @Override
            public void handleResult(boolean adShow, int adCount, ArrayList<String> adID) {
                // Only a true show flag passes the ids on; SelfManipInfoAds_luw then picks one of
                // them to display.
                if (adShow)
                    new SelfManipInfoAds_luw(context, adCount, adID);
            }
        }.execute();
    }
}
