/*
 * Sends a prepared request body to the configured server on a background thread and hands the
 * server's success flag and message to an InfoCallback. onStart fires first on the main thread,
 * fetchAction runs in the background, and notifyResult delivers the outcome back on the main
 * thread.
 */
package eu.rennetec.wallpapers.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.InfoCallback;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.HttpHelper;

public class ActionTask extends AsyncTask<String, String, String> {
    private InfoCallback listener;
    private RequestBody client;
    /**
     * These defaults reach the listener unchanged if the array is empty or parsing fails before
     * the first element is read.
     */
    private String status = "0", message = "";

    public ActionTask(InfoCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String fetchAction(String... strings) {
        try {
            String response = HttpHelper.request(AppConfig.serverUrl, client);
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("HD_WALLPAPER");
            // Later elements overwrite earlier ones, so the last element's values are the ones
            // reported.
            for (int a = 0; a < array.length(); a++) {
                JSONObject h = array.getJSONObject(a);
                status = h.getString("success");
                message = h.getString("MSG");
            }
            // "1" only means the response parsed; whether the server accepted the action is
            // carried in status.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void notifyResult(String result) {
        listener.onResult(result, status, message);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchAction(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
