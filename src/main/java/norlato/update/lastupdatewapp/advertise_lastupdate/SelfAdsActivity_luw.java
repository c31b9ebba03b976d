/*
 * Full-screen self-promotion screen, started by SelfManipInfoAds_luw with an ad package id and a
 * 1-based index. The index picks the server folder Ads_<index>, from which both the picture and
 * the close icon are loaded. Tapping the picture records the id in the MyPref preferences, which
 * SelfManipInfoAds_luw reads to skip that ad later, and then opens the store page for it. Tapping
 * the icon closes the screen.
 */
package norlato.update.lastupdatewapp.advertise_lastupdate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import norlato.update.lastupdatewapp.R;

public class SelfAdsActivity_luw extends AppCompatActivity {

    private ImageView ignoreIcon, background;
    private String adID;
    private int adIndex;
    private SharedPreferences sharedPreferences;
    /**
     * Ends in Ads_ so that appending the index gives the folder for one ad; index 2 gives
     * MyAds/Ads_2/.
     */
    private String url_root=System.getProperty("lastupdatewapp.server", "http://203.0.113.10/latestWapp/") + "MyAds/Ads_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_ads_luw);

        ignoreIcon = findViewById(R.id.ads_cancel);
        background = findViewById(R.id.ads_background);

        Intent intent=getIntent();
        adID=intent.getStringExtra("AdID");
        // Defaults to 0 when the extra is missing; SelfManipInfoAds_luw always sends at least 1.
        adIndex=intent.getIntExtra("AdIndex",0);

        sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefEditor = sharedPreferences.edit();

        Picasso.with(this).load(url_root+adIndex +"/ads_image.png").into(background);
        Picasso.with(this).load(url_root+adIndex+"/cancel_icon.png").into(ignoreIcon);

        Log.d("link",adID);

        ignoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value 1 under the package id marks the ad as clicked. commit writes
                // synchronously, so the mark is saved before the store opens.
                prefEditor.putInt(adID, 1);
                prefEditor.commit();
                // Falls back to the web store URL when no app handles the market scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + Uri.encode(adID))));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + Uri.encode(adID))));
                }
            }
        });
    }
}
