/*
 * Chooses which own ad to display and starts SelfAdsActivity_luw for it, all inside the
 * constructor. It walks the ids in server order and takes the first one whose MyPref entry is
 * still 0 and whose package is not installed. SelfAdsActivity_luw sets that entry to 1 when the ad
 * is tapped. If every id is excluded, nothing is started.
 */
package norlato.update.lastupdatewapp.advertise_lastupdate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SelfManipInfoAds_luw {
    private int maxAds;
    private Context context;
    private SharedPreferences sharedPreferences;
    private Intent intent;
    public PackageManager pm;
    private boolean adShow = false;
    private ArrayList<String> adsID;

    public SelfManipInfoAds_luw(Context context, int adCount, ArrayList<String> id) {
        this.context = context;
        // adCount comes from the same reply that built the id list, so every index below it is in
        // range.
        maxAds = adCount;
        adsID = id;

        sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Log.d("PackageID", context.getPackageName());

        // show the first ad that was neither clicked before nor is already installed
        for (int index = 0; index < maxAds; index++) {
            int adRepeat = sharedPreferences.getInt(adsID.get(index), 0);

            boolean installed = isThisAppInstalled(adsID.get(index));

            if (adRepeat == 0 && !installed) {
                Log.d("Index", String.valueOf(index));
                intent = new Intent(context, SelfAdsActivity_luw.class);
                intent.putExtra("AdID", adsID.get(index));
                // Passed as a 1-based number to match the Ads_1, Ads_2 folders the ad screen loads
                // from.
                intent.putExtra("AdIndex", index + 1);
                adShow = true;
                break;
            }
        }

        // Starting only after the loop, and only once, means a call shows at most one ad.
        if (adShow)
            context.startActivity(intent);
    }

    /**
     * Lists all installed packages again for each id checked, so the work grows with the number of
     * ads times the number of packages.
     */
    private boolean isThisAppInstalled(String packageName) {
        pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }
}
