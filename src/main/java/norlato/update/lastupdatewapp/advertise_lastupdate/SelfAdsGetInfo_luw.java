/*
 * Fetches the ad list from the server in the background and hands it to an abstract callback on
 * the main thread. doInBackground reads the body of getAdsInfo.php into a string, onPostExecute
 * passes it to JsonParser, and JsonParser calls handleResult with the show flag, the count and the
 * ids. SelfAdsRandControl_luw supplies handleResult and starts SelfManipInfoAds_luw from it.
 */
package norlato.update.lastupdatewapp.advertise_lastupdate;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class SelfAdsGetInfo_luw extends AsyncTask<Void, Void, String> {
    private String url_root;
    private Context context;
    private boolean alertDialogShow;
    private int totalAds;
    /**
     * Filled in the order AdsID_1, AdsID_2 and so on, so list position i holds the ad numbered
     * i+1.
     */
    private ArrayList<String> adsID=new ArrayList<String >();

    public SelfAdsGetInfo_luw(Context context, String link) {
        this.context = context;
        this.url_root = link;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection c = null;
        try {
            //HttpURLConnection setup !
            URL u = new URL(url_root + "getAdsInfo.php");
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-length", "0");
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.connect();

            String r = null;
            //get Response Code
            int status = c.getResponseCode();
            // Only 200 and 201 read the body; any other status returns null, as does any exception
            // caught below.
            switch (status) {
                case 200:
                case 201:
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
                        while ((line = br.readLine()) != null) {
                            // Each line gets its newline back, so the text keeps its line breaks.
                            sb.append(line + "\n");
                        }
                    }
                    r = sb.toString();
            }
            return r;

        } catch (Exception ex) {
            Log.e("PHP", "Error send Request");
        } finally {
            // Runs after the return above as well, so the connection is closed on every path.
            if (c != null) c.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result makes the JSON constructor fail, so the catch in JsonParser skips
        // handleResult and no ad is shown.
        JsonParser(result);
    }

    private void JsonParser(String result) {
        try {
            JSONObject jsonResponse = new JSONObject(result);

            // Missing keys read as false and 0, which gives a false flag and no ids.
            alertDialogShow = jsonResponse.optBoolean("AlertDialogShow");
            totalAds = jsonResponse.optInt("MaxAds");
            // MaxAds 3 reads AdsID_1 to AdsID_3. If any of them is absent, getString throws and
            // handleResult is not called at all.
            for (int i = 0; i < totalAds; i++) {
                adsID.add(jsonResponse.getString("AdsID_" + (i + 1)));
            }
            handleResult(alertDialogShow, totalAds, adsID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void handleResult(boolean adShow, int adsCount, ArrayList<String> adsID);
}
