/*
 * Requests getInitInfo.php from the given root in the background and passes the parsed settings to
 * an abstract callback on the main thread. doInBackground returns the body text or null, and
 * onPostExecute hands it to JsonParser. JsonParser reads five keys into fields and calls
 * handleResult once. MainActivity subclasses it inline and forwards the values to setInitInfo.
 */
package norlato.update.lastupdatewapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class getInitInfo extends AsyncTask<Void, Void, String> {
    private ProgressDialog dialog;
    private Context context;
    private  String url_root;
    private String versionLink;
    private String AdLaunch;
    private String packageWastap;
    private String AdBackClickState;
    private int maxRandom;

    public getInitInfo(Context context,String root){
        this.context=context;
        this.url_root=root;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection c = null;
        try {
            //HttpURLConnection setup !
            URL u = new URL(url_root + "getInitInfo.php");
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-length", "0");
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.connect();

            String r = null;
            //get Response Code
            int status = c.getResponseCode();
            // Only 200 and 201 read the body; other statuses return null, as does any exception
            // caught below.
            switch (status) {
                case 200:
                case 201:
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
                        while ((line = br.readLine()) != null) {
                            // Each line gets its newline back; the JSON parser ignores the line
                            // breaks.
                            sb.append(line + "\n");
                        }
                    }
                    r = sb.toString();
            }
            return r;

        }catch (Exception ex){
            Log.e("PHP","Error send Request");
        }finally {
            // Runs after the return above as well, so the connection is closed on every path.
            if (c != null) c.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the main thread, so handleResult may update views.
        JsonParser(result);
    }

    private void JsonParser(String result){
        try {
            // If result is null the constructor fails, the catch prints the error and handleResult
            // is never called, which leaves the caller's defaults in place.
            JSONObject jsonResponse = new JSONObject(result);

            // The opt methods do not throw on missing keys: strings become empty and MaxRandom
            // becomes 0, which turns off the random ad draw in SelfAdsRandControl_luw.
            versionLink = jsonResponse.optString("VersionLink");
            AdBackClickState = jsonResponse.optString("AdBackClickState");
            AdLaunch = jsonResponse.optString("AdLaunch");
            maxRandom=jsonResponse.optInt("MaxRandom");
            packageWastap=jsonResponse.optString("PackageWastap");

            handleResult(versionLink, AdLaunch, packageWastap, AdBackClickState, maxRandom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void handleResult(String versionLink, String adLaunch,
                                      String packageWastap, String adBackClickState, int maxRandom);
}
