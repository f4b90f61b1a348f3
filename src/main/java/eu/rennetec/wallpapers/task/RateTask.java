/*
 * onPreExecute calls listener.onStart, and loadRate runs on a worker thread and keeps the rate as
 * text. deliverRate then reports the outcome and the rate to listener.onProgress on the main
 * thread.
 */
package eu.rennetec.wallpapers.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.ProgressCallback;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.HttpHelper;

/**
 * Posts the RequestBody to AppConfig.serverUrl and reports "total_rate" as a float.
 */
public class RateTask extends AsyncTask<String, Integer, Boolean> {

    private ProgressCallback listener;
    /**
     * Stays "0" when the array is empty or parsing fails, so deliverRate then reports 0.0.
     */
    private String rate = "0";
    private RequestBody request;

    public RateTask(ProgressCallback progressListener, RequestBody request) {
        this.listener = progressListener;
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(String... param) {
        return loadRate(param);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverRate(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    protected Boolean loadRate(String... param) {
        String string = HttpHelper.request(AppConfig.serverUrl, request);

        try {
            JSONObject obj = new JSONObject(string);
            JSONArray array = obj.getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < array.length(); i++) {
                JSONObject objJson = array.getJSONObject(i);
                // Each entry overwrites rate, so the last one wins. Parsing and reformatting turns
                // "4" into "4.0".
                rate = String.valueOf(Float.parseFloat(objJson.getString("total_rate")));
            }

            // True once the whole response has parsed, even when the array is empty.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    protected void deliverRate(Boolean result) {
        // rate is a number: a total_rate that is not one made loadRate fail. The result is
        // passed as "true" or "false".
        listener.onProgress(String.valueOf(result), "", Float.parseFloat(rate));
        super.onPostExecute(result);

    }
}
