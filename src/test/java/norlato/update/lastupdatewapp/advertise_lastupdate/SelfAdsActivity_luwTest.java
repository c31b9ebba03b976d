/*
 * Opens SelfAdsActivity_luw for one ad id and index against a local HTTP server on the stubs/data
 * folder and waits for both images to load. It then checks that tapping the ad records it in
 * MyPref and opens its store page, using the market URI first and the web page when no app handles
 * market. Finally it checks that cancel finishes the activity.
 */
package norlato.update.lastupdatewapp.advertise_lastupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.nio.file.Paths;
import java.time.Duration;

import norlato.update.lastupdatewapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class SelfAdsActivity_luwTest {

    @Test
    public void showsServedImagesMarksAdOnTapAndCancelCloses() throws Exception {
        AppServer server = Start.serve(Paths.get("stubs/data"), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfAdsActivity_luw.class)
                .putExtra("AdID", "org.example.housead.one").putExtra("AdIndex", 1);
        SelfAdsActivity_luw ad = Robolectric.buildActivity(SelfAdsActivity_luw.class, intent).setup().get();
        ImageView image = ad.findViewById(R.id.ads_background), cancel = ad.findViewById(R.id.ads_cancel);
        // Image loads finish off the main thread, so each round idles the main looper and also
        // sleeps in real time; the 100-round cap bounds the wait at about five seconds of
        // sleeping.
        for (int i = 0; i < 100 && (image.getDrawable() == null || cancel.getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The server stops once both images are in; the taps below need no network.
        server.stop();
        assertNotNull(image.getDrawable());
        assertNotNull(cancel.getDrawable());

        image.performClick();
        // A tap stores 1 under the ad id, the record MainActivityTest relies on to skip ads
        // already tapped.
        assertEquals(1, ad.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("org.example.housead.one", 0));
        assertEquals("market://details?id=org.example.housead.one",
                shadowOf(ad).getNextStartedActivity().getDataString());
        // Without an app for market:, the tap opens the web store page.
        String web = "http://play.google.com/store/apps/details?id=org.example.housead.one";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(ad.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(ad.getApplication()).checkActivities(true);
        image.performClick();
        assertEquals(web, shadowOf(ad).getNextStartedActivity().getDataString());
        cancel.performClick();
        assertTrue(ad.isFinishing());
    }
}
