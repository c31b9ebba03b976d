/*
 * Drives MainActivity under Robolectric against a local HTTP server whose answers each test writes
 * into a temporary folder before starting the activity. The Before method starts the server on a
 * free port and reads back the base URL that Start.serve publishes as a system property, so
 * version links can point at the same server. Each test writes the init info and, where needed,
 * the ads info and a version page, installs the checked package at a version, builds the activity
 * and calls Start.settle so background fetches finish and deliver on the main looper. Assertions
 * read the activity's fields, toasts, dialogs, started intents and the Ads log tag.
 */
package norlato.update.lastupdatewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import norlato.update.lastupdatewapp.advertise_lastupdate.SelfAdsActivity_luw;
import norlato.update.lastupdatewapp.advertise_lastupdate.SelfAdsRandControl_luw;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Background colours compared as ARGB ints with the ColorDrawable colour: RED goes with the
     * new-version status and GREEN with the latest-version status.
     */
    private static final int RED = 0xFFFC0F0F, GREEN = 0xFF57F24E;

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private AppServer server;
    private String root;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port; Start.serve also sets the lastupdatewapp.server
        // property, read back on the next line as the base for version links.
        server = Start.serve(data.getRoot().toPath(), 0);
        root = System.getProperty("lastupdatewapp.server");
    }

    @After
    public void stop() {
        // Stopped after every test so the next test gets its own server and its own fresh folder.
        server.stop();
    }

    /** Writes a file of the server's data; single quotes stand for double quotes. */
    private void write(String path, String text) throws IOException {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        // The quote swap lets JSON be written in Java strings without escapes, e.g. {'a':1} is
        // stored as {"a":1}; it also means no written value can contain a single quote.
        Files.write(file.toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the init answer at new/getInitInfo.php; AdBackClickState and MaxRandom are fixed, and
     * only the version link, launch-ad switch and store package vary between tests.
     */
    private void config(String versionLink, String adLaunch, String packageWastap) throws IOException {
        write("new/getInitInfo.php", "{'VersionLink':'" + versionLink + "','AdLaunch':'" + adLaunch
                + "','PackageWastap':'" + packageWastap + "','AdBackClickState':'on','MaxRandom':0}");
    }

    private void versionPage(String version) throws IOException {
        write("version.html", "<html><body><p class='version'>Version " + version + "</p></body></html>");
    }

    /**
     * The package is installed before the activity is built so its version is already visible when
     * setup runs; settle then lets the start-up fetches finish and their results land before the
     * caller asserts.
     */
    private MainActivity start(String installedVersion) throws InterruptedException {
        Start.install("com.whatsapp", installedVersion);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();
        return main;
    }

    private static void assertScreen(MainActivity main, String latest, int colour, String status) {
        assertEquals(latest, main.text5.getText().toString());
        assertEquals(colour, ((ColorDrawable) main.linearLayout.getBackground()).getColor());
        assertEquals(status, main.text1.getText().toString());
    }

    private static boolean adShown() {
        // Matches on the prefix because the logged message ends with the ad unit id.
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.startsWith("interstitial ad shown"));
    }

    @Test
    public void offlineShowsInstalledVersionAndConnectionToastWithoutFetching() throws Exception {
        config("none", "off", "com.whatsapp");
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline; the test expects the installed
        // version still shown, the connection toast, and an empty latest-version field.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = start("2.19.1");

        assertEquals("2.19.1", main.text3.getText().toString());
        assertEquals(app.getString(R.string.Internet_Connection), ShadowToast.getTextOfLatestToast());
        assertEquals("", main.text5.getText().toString());

        // Clearing toasts makes the next assertion prove the download tap raised its own
        // connection toast rather than finding the one from start-up.
        ShadowToast.reset();
        main.downButton.performClick();
        assertEquals(app.getString(R.string.Internet_Connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionFromPageThatDiffersShowsRed() throws Exception {
        // The version link points at version.html on this same server; its version text, 2.20.5,
        // differs from the installed 2.19.1, which the test expects to give red and the
        // new-version message.
        config(root + "version.html", "off", "");
        versionPage("2.20.5");
        assertScreen(start("2.19.1"), "2.20.5", RED, "New version is available!");
    }

    @Test
    public void notJsonKeepsTheScreen() throws Exception {
        // An HTML body where JSON is expected: status and latest fields must stay empty and no
        // background may be set.
        write("new/getInitInfo.php", "<html>Service unavailable</html>");
        MainActivity main = start("2.19.1");
        assertEquals("", main.text1.getText().toString());
        assertEquals("", main.text5.getText().toString());
        assertNull(main.linearLayout.getBackground());
    }

    @Test
    public void checkFetchesAgainAndFollowsTheNewAnswerWithoutLaunchAd() throws Exception {
        config("none", "off", "");
        MainActivity main = start("3.12.11");
        // With version link none and 3.12.11 installed, the test expects 3.12.11 as latest and the
        // green up-to-date state.
        assertScreen(main, "3.12.11", GREEN, "You have the latest version!");

        // Rewriting the served files between checks makes the second answer differ: a version page
        // at 3.13.0, plus a launch ad that the ads info would allow.
        write("MyAds/getAdsInfo.php", "{'AlertDialogShow':true,'MaxAds':1,'AdsID_1':'org.example.one'}");
        config(root + "version.html", "on", "");
        versionPage("3.13.0");
        main.compareVersionButton.performClick();
        // The Checking status is set before the fetch completes, so it is visible here before
        // settle.
        assertEquals("Checking...", main.text1.getText().toString());
        Start.settle();
        assertScreen(main, "3.13.0", RED, "New version is available!");
        // No activity is started, so a re-check is expected not to run the launch ad even with
        // AdLaunch on.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void downloadWhenCurrentSaysLatestVersion() throws Exception {
        config("none", "off", "com.whatsapp");
        MainActivity main = start("3.12.11");
        main.downButton.performClick();
        // With 3.12.11 installed and link none, a download tap gives the latest-version toast
        // instead of opening the store.
        assertEquals(main.getString(R.string.latestVersion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadOpensStoreForResultAndReturnRunsHouseAds() throws Exception {
        config("none", "off", "com.whatsapp");
        write("MyAds/getAdsInfo.php", "{'AlertDialogShow':true,'MaxAds':1,'AdsID_1':'org.example.one'}");
        MainActivity main = start("2.0");
        main.downButton.performClick();

        // The store page is opened for a result with request code 434, through a market URI built
        // from the PackageWastap value.
        IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(434, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertEquals("market://details?id=com.whatsapp", store.intent.getDataString());

        // Coming back from the store, even cancelled, is expected to lead, after settle, to
        // SelfAdsActivity_luw for the ad listed in the ads info written above.
        shadowOf(main).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        Start.settle();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(SelfAdsActivity_luw.class.getName(), ad.getComponent().getClassName());
    }

    @Test
    public void downloadFallsBackToWebStoreWhenNothingHandlesMarket() throws Exception {
        config("none", "off", "com.whatsapp");
        MainActivity main = start("2.0");
        String web = "http://play.google.com/store/apps/details?id=com.whatsapp";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        // Only the web store URL gets a resolver, and checkActivities(true) makes starting an
        // unresolved intent fail, so the market intent fails and the activity must fall back to
        // the web URL with the same request code.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(main.getApplication()).checkActivities(true);
        main.downButton.performClick();

        IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(434, store.requestCode);
        assertEquals(web, store.intent.getDataString());
    }

    @Test
    public void downloadWithoutPackageShowsSpinnerThenTryLater() throws Exception {
        // An empty PackageWastap leaves no store target: the test expects a spinner with the
        // connect-server message, gone and replaced by the try-later toast within four seconds of
        // main-looper time.
        config("none", "off", "");
        MainActivity main = start("2.0");
        main.downButton.performClick();

        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals(main.getString(R.string.connectServer), shadowOf(spinner).getMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(spinner.isShowing());
        assertEquals(main.getString(R.string.try_later), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeExitAndNoStays() throws Exception {
        config("none", "off", "");
        MainActivity main = start("2.0");
        main.onBackPressed();
        // Idling delivers posted main-looper work, such as an ad load callback, before the dialog
        // and the Ads log are checked.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(adShown());
        // The negative button must close the dialog and leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void launchAdSkipsClickedAndInstalledIds() throws Exception {
        config("none", "on", "");
        write("MyAds/getAdsInfo.php", "{'AlertDialogShow':true,'MaxAds':3,"
                + "'AdsID_1':'org.example.one','AdsID_2':'org.example.two','AdsID_3':'org.example.three'}");
        // A stored 1 under an ad id marks it as already tapped, the same record
        // SelfAdsActivity_luw writes on a tap; with the second id installed as well, only the
        // third is left, so it is expected together with index 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .edit().putInt("org.example.one", 1).commit();
        Start.install("org.example.two", "1.0");
        MainActivity main = start("2.0");

        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(SelfAdsActivity_luw.class.getName(), ad.getComponent().getClassName());
        assertEquals("org.example.three", ad.getStringExtra("AdID"));
        assertEquals(3, ad.getIntExtra("AdIndex", 0));
    }

    @Test
    public void launchAdNotShownWhenServerSaysSo() throws Exception {
        config("none", "on", "");
        write("MyAds/getAdsInfo.php", "{'AlertDialogShow':false,'MaxAds':1,'AdsID_1':'org.example.one'}");
        // AlertDialogShow false must suppress the launch ad even though AdLaunch is on and an id
        // is available.
        assertNull(shadowOf(start("2.0")).getNextStartedActivity());
    }

    @Test
    public void bannerRequestedAndAdmobDrawShowsInterstitial() throws Exception {
        config("none", "off", "");
        MainActivity main = start("2.0");
        // Start-up requests a banner, checked through its Ads log message.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.equals("banner ad requested")));

        // Constructing SelfAdsRandControl_luw with the argument 5 is expected, once the looper
        // idles, to end in an interstitial being shown.
        new SelfAdsRandControl_luw(main, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adShown());
    }
}
