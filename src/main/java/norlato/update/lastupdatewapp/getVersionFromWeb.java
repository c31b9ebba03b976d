/*
 * Downloads an HTML page with Jsoup off the main thread and extracts a version string for an
 * abstract callback. The text of all elements with class version is split on spaces and its second
 * word is kept, so the text Version 1.2.3 yields 1.2.3. doInBackground stores this in a field, and
 * onPostExecute passes that field, not the task's result, to handleResult.
 */
package norlato.update.lastupdatewapp;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public abstract class getVersionFromWeb extends AsyncTask<Void, Void, String> {
    private Document document;
    public String total="";
    public String version="";
    public Elements element;
    public Elements buttons;
    public String[] words;
    private String urlLink;
    private Context context;

    public getVersionFromWeb(Context context,String link){
        this.context=context;
        this.urlLink=link;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            document = Jsoup.connect(urlLink).get(); //link
            element = document.getElementsByClass("version");
            total = element.text();
            words = total.split(" ");
            // With fewer than two words, or after an IOException, version stays empty and the
            // callback receives an empty string.
            if (words.length > 1)
                version = words[1];
            buttons = document.getElementsByClass("button");
        }catch (IOException ex){
            ex.printStackTrace();
        }
        // The result travels in the version field instead of in the return value.
        return null;
    }

    @Override
    protected void onPostExecute(String aVoid) {
        super.onPostExecute(aVoid);
        handleResult(version);
    }

    public abstract void handleResult(String version);
}
