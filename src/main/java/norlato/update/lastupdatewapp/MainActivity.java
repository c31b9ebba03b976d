/*
 * Shows the installed version of one fixed package next to the latest version published by a
 * server, and colours the screen by whether they match. onCreate wires the views, loads a banner
 * and, when a network is up, calls getInitInfo. Its JSON reply reaches setInitInfo, which stores
 * the ad settings and store package, then either scrapes a version page through getVersionFromWeb
 * or uses a fixed string. Both paths end in compareVersions. getCurrentVersion fills
 * installedVersion from the package list, and the buttons re-run these steps. The fields below are
 * shared between callbacks, so until the server replies they hold the defaults set here.
 */
package norlato.update.lastupdatewapp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import norlato.update.lastupdatewapp.advertise_lastupdate.SelfAdsRandControl_luw;

public class MainActivity extends AppCompatActivity{

    /**
     * Empty until compareVersions runs; the download button compares it with installedVersion.
     */
    public String version="";
    /**
     * Stays null when the fixed package is not installed, so compareVersions reports a new version
     * and the download button skips its first branch.
     */
    public String installedVersion=null;
    /**
     * Store package id from the server; null or empty sends the download button to the spinner
     * branch instead of the store.
     */
    private String packageWastap;
    public PackageManager pm;

    public TextView text1,text3,text5;
    public LinearLayout linearLayout;
    public Button compareVersionButton,downButton;
    private ProgressDialog progressBar;
   /**
    * Tags store launches so onActivityResult reacts only to returns from the store.
    */
   private static final int Request_Code = 434;
    /**
     * The server root can be overridden by the lastupdatewapp.server system property; getInitInfo
     * appends its script name to this.
     */
    private String url_root=System.getProperty("lastupdatewapp.server", "http://203.0.113.10/latestWapp/") + "new/";
    /**
     * Starts at "on", so a back press before the server replies still triggers an ad. setInitInfo
     * overwrites it with the server value, which is empty when the key is missing.
     */
    private String AdBackClickState="on";
    /**
     * Upper bound for the draw in SelfAdsRandControl_luw. It is replaced by the server's
     * MaxRandom, or by 0 if absent, and 0 means no ad is drawn.
     */
    private int maxRandom = 10;
    /**
     * Set by the compare button so later init replies no longer launch the AdLaunch ad.
     */
    private boolean isComparePressed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        text1=findViewById(R.id.Text1);
        text3=findViewById(R.id.Text3);
        text5=findViewById(R.id.Text5);
        linearLayout = findViewById(R.id.back1);
        compareVersionButton=findViewById(R.id.checkButton);
        downButton=findViewById(R.id.downloadButton);
        // One dialog is reused for every spinner the download button shows.
        progressBar=new ProgressDialog(MainActivity.this);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Without a network only the toast appears, and the version fields keep their defaults
        // until the compare button is pressed.
        if (isNetworkAvailable()) {
            getInitInfo();
        } else {
            Toast.makeText(MainActivity.this,
                    getResources().getString(R.string.Internet_Connection),
                    Toast.LENGTH_SHORT).show();
        }

        // Reads the installed version right away, whether or not a network is up.
        getCurrentVersion();

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    // Equal versions mean there is nothing to update; a null installedVersion
                    // never matches.
                    if (installedVersion != null && installedVersion.equals(version)) {
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.latestVersion),
                                Toast.LENGTH_SHORT).show();
                    } else if (packageWastap != null && !packageWastap.equals("")) {
                            // The market scheme is tried first; if no app handles it, the catch
                            // opens the web store page for the same encoded package id.
                            Uri uri = Uri.parse("market://details?id=" + Uri.encode(packageWastap));
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                startActivityForResult(goToMarket, Request_Code);
                            } catch (ActivityNotFoundException e) {
                                startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + Uri.encode(packageWastap))),
                                        Request_Code);
                            }
                    } else {
                        // With no store package known, a spinner runs for four seconds, then is
                        // cancelled, a random ad is attempted and a try-later toast is shown.
                        progressBar.setCancelable(true);
                        progressBar.setMessage(getString(R.string.connectServer));
                        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                        progressBar.show();

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                progressBar.cancel();
                                new SelfAdsRandControl_luw(MainActivity.this, maxRandom);
                                Toast.makeText(MainActivity.this,
                                        R.string.try_later,
                                        Toast.LENGTH_LONG).show();
                            }
                        }, 4000);
                    }
                } else {
                    Toast.makeText(MainActivity.this,
                            getResources().getString(R.string.Internet_Connection),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        compareVersionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Re-reads the installed version first, so an update made in the store is picked
                // up before the comparison.
                getCurrentVersion();

                if (isNetworkAvailable()) {
                    new SelfAdsRandControl_luw(MainActivity.this, maxRandom);
                    text1.setText("Checking...");
                    // Must be set before getInitInfo so that the reply does not also fire the
                    // launch ad on top of the random ad started just above.
                    isComparePressed = true;
                    // The reply arrives asynchronously; text1 keeps the checking text until
                    // compareVersions replaces it.
                    getInitInfo();
                } else {
                    Toast.makeText(MainActivity.this,
                            getResources().getString(R.string.Internet_Connection),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs the request off the main thread; handleResult runs back on the main thread after the
     * JSON is parsed, so it can touch views.
     */
    private void getInitInfo() {
        new getInitInfo(MainActivity.this, url_root) {
            @Override
            public void handleResult(String versionLink, String adLaunch, String packageWastap,
                                     String AdBackClickState, int maxRandom) {
                setInitInfo(versionLink, adLaunch, packageWastap, AdBackClickState, maxRandom);
            }
        }.execute();
    }

    private void setInitInfo(String versionLink, String adLaunch, String packageWastap,
                             String AdBackClickState, int maxRandom) {

        // The server values replace the defaults used by the buttons and the back press.
        MainActivity.this.AdBackClickState = AdBackClickState;
        MainActivity.this.maxRandom = maxRandom;
        MainActivity.this.packageWastap = packageWastap;

        // adLaunch is never null here, because the parser fills missing keys with an empty string.
        if (adLaunch.equals("on") && !isComparePressed)
            new SelfAdsRandControl_luw(MainActivity.this);

        // A link starting with http is scraped for the version; any other value, including an
        // empty one, falls back to the fixed version string.
        if (versionLink.startsWith("http")) {
            new getVersionFromWeb(MainActivity.this, versionLink) {
                @Override
                public void handleResult(String v) {
                    compareVersions(v);
                }
            }.execute();
        } else {
            text5.setText("3.12.11");
            compareVersions("3.12.11");
        }
    }

    /**
     * Scans every installed package rather than looking up one. If the fixed package is absent,
     * installedVersion and text3 keep their earlier values.
     */
    private void getCurrentVersion() {
        pm = this.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.whatsapp")) {
                installedVersion = packageInfo.versionName;
                text3.setText(installedVersion);
            }
        }
    }

    /**
     * Any mismatch counts as new, not only a higher number: installed 2.1 against published 2.0
     * still turns the layout red. An empty string from a failed scrape also differs from the
     * installed version.
     */
    public void compareVersions(String v) {
        version=v;
        text5.setText(version);
        // A null version leaves the colour and message unchanged.
        if(version!=null) {
            if (!version.equals(installedVersion)) {
                //changing linearLayout color: red and show message
                linearLayout.setBackgroundColor(Color.parseColor("#FFFC0F0F"));
                text1.setText("New version is available!");
            } else {
                //changing linearLayout color: green and show message
                linearLayout.setBackgroundColor(Color.parseColor("#FF57F24E"));
                text1.setText("You have the latest version!");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a return from the store opened with Request_Code, the one-argument
        // SelfAdsRandControl_luw always requests the server's own ads.
        if (Request_Code == requestCode)
            new SelfAdsRandControl_luw(this);

    }

    /**
     * Only checks that some network is connected, not that the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // A bound of 5 means the draw is always 1 to 5, the range that SelfAdsRandControl_luw
        // routes to SelfAdmobAds_luw.
        if (AdBackClickState.equals("on"))
            new SelfAdsRandControl_luw(this,5);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(true)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Ends the whole process rather than only finishing the activity.
                                System.exit(1);
                            }
                        })
                .setNegativeButton("No", null).show();
    }
}
