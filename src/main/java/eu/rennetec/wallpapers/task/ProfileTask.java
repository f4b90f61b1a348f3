/*
 * Fetches a user's profile from the configured server in the background. For each HD_WALLPAPER
 * element it builds a Category2 from user_id, name, email and phone, replacing the shared profile.
 * The InfoCallback gets onStart before the request, then onResult afterwards with the parse
 * outcome, status and message.
 */
package eu.rennetec.wallpapers.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.InfoCallback;
import eu.rennetec.wallpapers.models.Category2;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.HttpHelper;

/**
 * The profile is stored in the static AppConfig.user, not passed to the listener.
 */
public class ProfileTask extends AsyncTask<String, String, String> {
    private InfoCallback listener;
    private RequestBody client;
    /**
     * status comes from the last element read and stays "0" for an empty array.
     */
    private String status = "0", message = "";

    public ProfileTask(InfoCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String fetchProfile(String... strings) {
        try {
            String response = HttpHelper.request(AppConfig.serverUrl, client);
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("HD_WALLPAPER");
            for (int a = 0; a < array.length(); a++) {
                JSONObject h = array.getJSONObject(a);
                status = h.getString("success");
                // getString throws when user_id is absent, so the catch returns "0" and
                // AppConfig.user keeps whatever it held before that element.
                String userId = h.getString("user_id");
                if (userId != null) {
                    String userName = h.getString("name");
                    String email = h.getString("email");
                    String phone = h.getString("phone");
                    // Each element replaces the object, so with several elements the last one's
                    // profile remains.
                    AppConfig.user = new Category2(userId, userName, email, phone);
                } else {
                    status = "0";
                }
            }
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
        return fetchProfile(strings);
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
