/*
 * onPreExecute calls listener.onStart, and loadStatus reads the response on a worker thread.
 * deliverStatus then hands the result code, success code and message to listener.onResult on the
 * main thread.
 */
package eu.rennetec.wallpapers.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.InfoCallback;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.HttpHelper;

/**
 * Posts the RequestBody and reports the last success/MSG pair in HD_WALLPAPER.
 */
public class StatusTask extends AsyncTask<String, Integer, String> {

    private InfoCallback listener;

    /**
     * These stay "0" and empty when the array has no entries.
     */
    private String successCode = "0";
    private String message = "";
    private RequestBody request;

    public StatusTask(InfoCallback progressListener, RequestBody request) {
        this.listener = progressListener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... param) {
        return loadStatus(param);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverStatus(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    protected String loadStatus(String... param) {
        String string = "0";

        try {
            String strJson = HttpHelper.request(AppConfig.serverUrl, request);

            JSONObject jsonObject = new JSONObject(strJson);

            JSONArray arrayTags = jsonObject.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < arrayTags.length(); i++) {
                JSONObject jsonObject1 = arrayTags.getJSONObject(i);
                // Every entry must hold both success and MSG. An entry without them throws, the
                // result becomes "0", and the values from earlier entries are delivered.
                successCode = jsonObject1.getString("success");
                message = jsonObject1.getString("MSG");
             }

            // Reached only after every entry has parsed.
            string = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }

    protected void deliverStatus(String result) {
        listener.onResult(result, successCode, message);
        super.onPostExecute(result);
    }
}
