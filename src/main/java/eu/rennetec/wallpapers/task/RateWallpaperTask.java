/*
 * Sends a rating request off the UI thread and hands the server's reply back through
 * DownloadProgressCallback. onStart runs before the request and onProgress after it, both on the
 * UI thread.
 */
package eu.rennetec.wallpapers.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.DownloadProgressCallback;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.HttpHelper;

/**
 * Sends a rating and reports "true" when the server answered, with its "MSG" and the new
 * "rate_avg" as a float.
 */
public class RateWallpaperTask extends AsyncTask<String, Integer, Boolean> {

    private DownloadProgressCallback listener;
    /**
     * These defaults are what the callback receives if the request or the parsing fails: an empty
     * message and a rate that parses to 0.0.
     */
    private String message = "", rate = "0";
    private RequestBody request;

    public RateWallpaperTask(DownloadProgressCallback progressListener, RequestBody request) {
        this.listener = progressListener;
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(String... param) {
        try {
            String string = HttpHelper.request(AppConfig.serverUrl, request);
            JSONArray array = new JSONObject(string).getJSONArray("HD_WALLPAPER");
            // Each element overwrites the values, so only the last entry's message and rate
            // remain.
            for (int i = 0; i < array.length(); i++) {
                JSONObject objJson = array.getJSONObject(i);
                message = objJson.getString("MSG");
                rate = objJson.getString("rate_avg");
            }
            // An empty array still returns true, and the defaults then stand.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // String.valueOf turns the result into "true" or "false".
        listener.onProgress(String.valueOf(result), message, Float.parseFloat(rate));
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
