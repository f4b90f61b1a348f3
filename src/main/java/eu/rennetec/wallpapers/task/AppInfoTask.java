/*
 * Fetches app settings from the server in the background and copies them into static AppConfig
 * fields and an AppInfo. onPreExecute calls listener.onStart on the main thread, doInBackground
 * runs loadInfo on a worker thread, and onPostExecute hands the result plus the last success code
 * and message to listener.onResult. The result is "1" when the whole response parsed and "0" after
 * any exception, which is printed.
 */
package eu.rennetec.wallpapers.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.ErrorCallback;
import eu.rennetec.wallpapers.models.AppInfo;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.HttpHelper;

public class AppInfoTask extends AsyncTask<String, Integer, String> {

    private ErrorCallback listener;

    /**
     * These stay "0" and empty unless an entry carries a success key; if several entries do, the
     * last one wins.
     */
    private String successCode = "0";
    private String message = "";
    private RequestBody request;

    public AppInfoTask(ErrorCallback progressListener, RequestBody request) {
        this.listener = progressListener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... param) {
        return loadInfo(param);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverInfo(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    /**
     * Sends the request to AppConfig.serverUrl and reads the HD_WALLPAPER array. Entries with a
     * success key supply the status, and every other entry must hold all the settings keys below,
     * or getString throws and the result is "0". A response without HD_WALLPAPER still returns "1"
     * with nothing changed. AppConfig fields assigned before an exception keep their new values.
     */
    protected String loadInfo(String... param) {
        String string = "0";

        try {
            String strJson = HttpHelper.request(AppConfig.serverUrl, request);

            JSONObject jsonObject = new JSONObject(strJson);

            if (jsonObject.has("HD_WALLPAPER")) {
                JSONArray arrayTags = jsonObject.getJSONArray("HD_WALLPAPER");

                for (int i = 0; i < arrayTags.length(); i++) {
                    JSONObject jsonObject1 = arrayTags.getJSONObject(i);

                    // check for success code
                    if (jsonObject1.has("success")) {
                        successCode = jsonObject1.getString("success");
                        message = jsonObject1.getString("MSG");
                    } else {
                        String app_name = jsonObject1.getString("app_name");
                        String app_logo = jsonObject1.getString("app_logo");
                        String app_description = jsonObject1.getString("app_description");
                        String app_version = jsonObject1.getString("app_version");
                        String app_author = jsonObject1.getString("app_author");
                        String app_contact = jsonObject1.getString("app_contact");
                        String app_email = jsonObject1.getString("app_email");
                        String app_website = jsonObject1.getString("app_website");
                        String app_privacy_policy = jsonObject1.getString("app_privacy_policy");
                        String app_developed_by = jsonObject1.getString("app_developed_by");

                        // Keys are matched exactly as they are written here.
                        AppConfig.bannerAdId = jsonObject1.getString("banner_ad_id");
                        AppConfig.interstitialAdId = jsonObject1.getString("interstital_ad_id");
                        // Boolean.parseBoolean yields true only for "true" in any letter case; any
                        // other text, such as "1", yields false. A non-numeric
                        // interstital_ad_click makes parseInt throw, and the result becomes "0".
                        AppConfig.bannerAd = Boolean.parseBoolean(jsonObject1.getString("banner_ad"));
                        AppConfig.interstitialAd = Boolean.parseBoolean(jsonObject1.getString("interstital_ad"));
                        AppConfig.publisherId = jsonObject1.getString("publisher_id");
                        AppConfig.interstitialAdClick = Integer.parseInt(jsonObject1.getString("interstital_ad_click"));
                        AppConfig.gifsEnabled = Boolean.parseBoolean(jsonObject1.getString("gif_on_off"));
                        AppConfig.portraitEnabled = Boolean.parseBoolean(jsonObject1.getString("portrait"));
                        AppConfig.landscapeEnabled = Boolean.parseBoolean(jsonObject1.getString("landscape"));
                        AppConfig.squareEnabled = Boolean.parseBoolean(jsonObject1.getString("square"));
                        AppConfig.packageName = jsonObject1.getString("package_name");
                        AppConfig.appInfo = new AppInfo(app_name, app_logo, app_description,
                                app_version, app_author, app_contact, app_email, app_website, app_privacy_policy,
                                app_developed_by);
                    }
                }
            }
            string = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }

    /**
     * Runs on the main thread, after doInBackground has set the fields it reads.
     */
    protected void deliverInfo(String result) {
        listener.onResult(result, successCode, message);
        super.onPostExecute(result);

    }

}
