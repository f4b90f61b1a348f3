/*
 * Sends a prepared request body to the configured server and, from the HD_WALLPAPER reply,
 * extracts either a user id and name (when success is "1") or an error message. The listener's
 * onStart runs first, loadLogin parses in the background, and notifyResult passes the parse
 * outcome, status, message, id and name to onResult.
 */
package eu.rennetec.wallpapers.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.SubmitCallback;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.HttpHelper;

public class LoginTask extends AsyncTask<String, String, String> {
    private SubmitCallback listener;
    private RequestBody client;
    /**
     * All start empty or "0"; only the branch matching each element's status fills its fields.
     */
    private String userId = "", userName = "", status = "0", message = "";

    public LoginTask(SubmitCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String loadLogin(String... strings) {
        try {
            String response = HttpHelper.request(AppConfig.serverUrl, client);
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("HD_WALLPAPER");
            for (int a = 0; a < array.length(); a++) {
                JSONObject h = array.getJSONObject(a);
                status = h.getString("success");
                // Compared as a string: "1" selects the user branch and anything else reads MSG.
                // With [{"success":"0","MSG":"m"},{"success":"1",...}] the listener gets status
                // "1" with message still "m".
                if (status.equals("1")) {
                    userId = h.getString("user_id");
                    userName = h.getString("name");
                } else {
                    message = h.getString("MSG");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void notifyResult(String result) {
        listener.onResult(result, status, message, userId, userName);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... strings) {
        return loadLogin(strings);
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
