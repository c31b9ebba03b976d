// The host's part of a start, with Robolectric standing in for the device: starts the stand-in
// server on its data folder, points the app at it, installs com.whatsapp at the version given,
// launches MainActivity, lets the server's answers arrive and prints what the screen shows.
// Run it with: mvn -q test -Dtest=Start -Dwhatsapp.version=2.19.1
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import norlato.update.lastupdatewapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppServer server = serve(Paths.get(System.getProperty("data", "stubs/data")),
                Integer.getInteger("port", 8470));
        install("com.whatsapp", System.getProperty("whatsapp.version", "2.19.1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ColorDrawable back = (ColorDrawable) main.linearLayout.getBackground();
        System.out.println("Text1: " + main.text1.getText());
        System.out.println("Text3: " + main.text3.getText());
        System.out.println("Text5: " + main.text5.getText());
        System.out.println("back1: " + (back == null ? "none" : String.format("#%08X", back.getColor())));
        server.stop();
    }

    /** Starts the stand-in server on the data folder and points the app's server setting at it. */
    public static AppServer serve(Path data, int port) throws IOException {
        AppServer server = new AppServer(data, port);
        System.setProperty("lastupdatewapp.server", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /** The device's part: a package installed at the given version. */
    public static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Waits until the AsyncTasks queued so far, and those their results queue, have run, and
     * delivers their results on the main looper.
     */
    public static void settle() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
