/*
 * Fetches the wallpapers of one category from the configured server in the background and delivers
 * them, with any status message, to a WallpaperDetailsCallback. fetchCategoryWallpapers walks the
 * HD_WALLPAPER array. It turns wallpaper entries into Wallpaper2 objects in the wallpapers list
 * and takes status and message from entries that carry success. onPreExecute signals onStart, and
 * onPostExecute hands the parse outcome, status, message and list to onResult on the main thread.
 */
package eu.rennetec.wallpapers.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.WallpaperDetailsCallback;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.HttpHelper;

public class CategoryWallpaperTask extends AsyncTask<String, String, String> {
    private WallpaperDetailsCallback listener;
    private RequestBody client;
    private String status = "0", message = "";
    /**
     * Filled in doInBackground and handed to the listener as is; entries added before a parse
     * error remain in it.
     */
    private ArrayList<Wallpaper2> wallpapers;

    public CategoryWallpaperTask(WallpaperDetailsCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
        wallpapers = new ArrayList<>();
    }

    protected String fetchCategoryWallpapers(String... strings) {
        // The request sits outside the try block; the catch below covers JSON parsing and the
        // field reads.
        String response = HttpHelper.request(AppConfig.serverUrl, client);
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("HD_WALLPAPER");
            for (int a = 0; a < array.length(); a++) {
                JSONObject h = array.getJSONObject(a);
                // entries without a "success" field are wallpapers, the others carry a status message
                if (!h.has("success")) {
                    String id = h.getString("id");
                    String cid = h.getString("cid");
                    String name = h.getString("category_name");
                    // Only spaces are encoded, e.g. "a b.jpg" becomes "a%20b.jpg"; other
                    // characters pass through unchanged.
                    String image = h.getString("wallpaper_image").replace(" ", "%20");
                    String thumb = h.getString("wallpaper_image_thumb").replace(" ", "%20");
                    String view = h.getString("total_views");
                    String download = h.getString("total_rate");
                    String rate = h.getString("rate_avg");
                    String tags = h.getString("wall_tags");
                    String wallType = h.getString("wallpaper_type");
                    String colors = h.getString("wall_colors");

                    // The download argument is taken from total_rate, and the tenth argument is
                    // always an empty string.
                    Wallpaper2 w = new Wallpaper2(id, cid, name, image, thumb, colors, view, download, rate, "", tags, wallType);
                    wallpapers.add(w);
                } else {
                    status = h.getString("success");
                    message = h.getString("MSG");
                }
            }
            // Also "1" when the array held only a status entry and no wallpapers, in which case
            // the list is empty.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void notifyResult(String result) {
        listener.onResult(result, status, message, wallpapers);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchCategoryWallpapers(strings);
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
