/*
 * Downloads GIF entries in the background and hands them to the callback as Wallpaper objects.
 * onPreExecute calls listener.onStart, and loadGifs runs on a worker thread and fills the gifs
 * list. deliverGifs then passes the result code, the last success code and message, and the list
 * to listener.onResult.
 */
package eu.rennetec.wallpapers.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.WallListCallback;
import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.HttpHelper;

public class GifTask extends AsyncTask<String, Integer, String> {

    private ArrayList<Wallpaper> gifs;
    private WallListCallback listener;

    private String successCode = "0";
    private String message = "";
    private RequestBody request;

    public GifTask(WallListCallback progressListener, RequestBody request) {
        this.listener = progressListener;
        this.request = request;
        gifs = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... param) {
        return loadGifs(param);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverGifs(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    protected String loadGifs(String... param) {
        String str = HttpHelper.request(AppConfig.serverUrl, request);

        // Only the parsing below is inside the try, and a failure there produces the "0" result.
        try {
            JSONObject obj = new JSONObject(str);
            JSONArray arrayTags = obj.getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < arrayTags.length(); i++) {
                JSONObject jsonObject1 = arrayTags.getJSONObject(i);

                if (!jsonObject1.has("success")) {
                    // The GIF id comes from the "id" key and its tags from "gif_tags".
                    String gid = jsonObject1.getString("id");
                    String gif_image = jsonObject1.getString("gif_image").replace(" ", "%20");
                    String gif_total_views = jsonObject1.getString("total_views");
                    String gif_total_rate = jsonObject1.getString("total_rate");
                    String gif_rate_avg = jsonObject1.getString("rate_avg");
                    String tags = jsonObject1.getString("gif_tags");
                    // GIF entries carry no category, so each Wallpaper gets an empty category
                    // name.
                    String categoryName = "";

                    Wallpaper gifItem = new Wallpaper(gid, gif_image,
                            gif_total_views, gif_total_rate, gif_rate_avg,
                            categoryName, tags);
                    gifs.add(gifItem);
                } else {
                    successCode = jsonObject1.getString("success");
                    message = jsonObject1.getString("MSG");
                }
            }

            // Returns "1" once every entry has parsed. If an entry throws, the GIFs parsed before
            // it are still delivered, with "0".
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    protected void deliverGifs(String result) {
        listener.onResult(result, successCode, message, gifs);
        super.onPostExecute(result);

    }
}
