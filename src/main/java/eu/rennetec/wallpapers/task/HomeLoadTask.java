/*
 * Loads the home screen data in one request: featured, latest and popular wallpapers, categories
 * and colours, parsed from a single HD_WALLPAPER object. onPreExecute empties the cached wallpaper
 * groups and colours in DbHelper before calling onStart. loadHome then refills them in the
 * background as each featured, latest, popular and colour entry is parsed, and onPostExecute
 * passes all five lists to the HomeDataCallback. Categories are kept only in memory and never
 * written to the database. The sections are read in a fixed order, so a failure in one leaves
 * earlier sections loaded and cached.
 */
package eu.rennetec.wallpapers.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.HomeDataCallback;
import eu.rennetec.wallpapers.models.Category;
import eu.rennetec.wallpapers.models.ColorItem;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.DbHelper;
import eu.rennetec.wallpapers.utils.HttpHelper;

public class HomeLoadTask extends AsyncTask<String, String, Boolean> {
    private HomeDataCallback listener;
    private RequestBody client;
    /**
     * Created with the given Context and used from both threads: clears in onPreExecute on the
     * main thread, inserts in loadHome on the background thread.
     */
    private DbHelper dbHelper;
    private ArrayList<Wallpaper2> featuredWallpapers;
    private ArrayList<Wallpaper2> latestWallpapers;
    private ArrayList<Wallpaper2> popularWallpapers;
    private ArrayList<Category> categories;
    /**
     * All five lists start empty and go to the listener even when loading fails, holding whatever
     * was parsed before the error.
     */
    private ArrayList<ColorItem> colors;

    public HomeLoadTask(Context context, HomeDataCallback listener, RequestBody client) {
        this.dbHelper = new DbHelper(context);
        this.listener = listener;
        this.client = client;
        featuredWallpapers = new ArrayList<>();
        popularWallpapers = new ArrayList<>();
        latestWallpapers = new ArrayList<>();
        categories = new ArrayList<>();
        colors = new ArrayList<>();
    }

    protected Boolean loadHome(String... strings) {
        // The request is made before the try block; only parsing and field reads fall under the
        // catch below.
        String response = HttpHelper.request(AppConfig.serverUrl, client);
        try {
            JSONObject obj = new JSONObject(response);
            // Here HD_WALLPAPER is an object holding named arrays, unlike the array-shaped replies
            // the other tasks parse.
            JSONObject h = obj.getJSONObject("HD_WALLPAPER");
            JSONArray featuredArray = h.getJSONArray("featured_wallpaper");
            for (int a = 0; a < featuredArray.length(); a++) {
                JSONObject wobj = featuredArray.getJSONObject(a);
                String id = wobj.getString("id");
                String cid = wobj.getString("cid");
                String name = wobj.getString("category_name");
                // Spaces are percent-encoded, e.g. "sky blue.jpg" becomes "sky%20blue.jpg".
                String image = wobj.getString("wallpaper_image").replace(" ", "%20");
                String thumb = wobj.getString("wallpaper_image_thumb").replace(" ", "%20");
                String views = wobj.getString("total_views");
                String download = wobj.getString("total_rate");
                String rate = wobj.getString("rate_avg");
                String tag = wobj.getString("wall_tags");
                String type = wobj.getString("wallpaper_type");
                // This local String shadows the colors field inside the loop, so colors here is
                // the raw wall_colors value.
                String colors = wobj.getString("wall_colors");

                // download comes from total_rate and the tenth argument is always empty; the same
                // mapping is repeated for latest and popular.
                Wallpaper2 wallpaper2 = new Wallpaper2(id, cid, name, image, thumb, colors, views, download, rate, "", tag, type);
                featuredWallpapers.add(wallpaper2);
                // Each featured wallpaper is kept in memory and written to the database under the
                // featured key, which onPreExecute cleared.
                dbHelper.insertWallpaper(wallpaper2, "featured");
            }

            // A missing key throws a JSONException and skips all later sections, leaving the
            // featured results already cached.
            JSONArray latestArray = h.getJSONArray("latest_wallpaper");

            for (int a = 0; a < latestArray.length(); a++) {
                JSONObject wobj = latestArray.getJSONObject(a);
                String id = wobj.getString("id");
                String cid = wobj.getString("cid");
                String name = wobj.getString("category_name");
                String image = wobj.getString("wallpaper_image").replace(" ", "%20");
                String thumb = wobj.getString("wallpaper_image_thumb").replace(" ", "%20");
                String views = wobj.getString("total_views");
                String download = wobj.getString("total_rate");
                String rate = wobj.getString("rate_avg");
                String tag = wobj.getString("wall_tags");
                String type = wobj.getString("wallpaper_type");
                String clrs = wobj.getString("wall_colors");

                Wallpaper2 wallpaper2 = new Wallpaper2(id, cid, name, image, thumb, clrs, views, download, rate, "", tag, type);
                dbHelper.insertWallpaper(wallpaper2, "latest");
                latestWallpapers.add(wallpaper2);
            }

            JSONArray popularArray = h.getJSONArray("popular_wallpaper");
            for (int a = 0; a < popularArray.length(); a++) {
                JSONObject wobj = popularArray.getJSONObject(a);
                String id = wobj.getString("id");
                String cid = wobj.getString("cid");
                String name = wobj.getString("category_name");
                String image = wobj.getString("wallpaper_image").replace(" ", "%20");
                String thumb = wobj.getString("wallpaper_image_thumb").replace(" ", "%20");
                String views = wobj.getString("total_views");
                String download = wobj.getString("total_rate");
                String rate = wobj.getString("rate_avg");
                String tag = wobj.getString("wall_tags");
                String type = wobj.getString("wallpaper_type");
                String clrs = wobj.getString("wall_colors");
                Wallpaper2 wallpaper2 = new Wallpaper2(id, cid, name, image, thumb, clrs, views, download, rate, "", tag, type);
                // popular wallpapers are cached under a key of their own
                dbHelper.insertWallpaper(wallpaper2, "popular");
                popularWallpapers.add(wallpaper2);
            }

            // Category entries take their id from cid, and their image URLs get the same space
            // encoding.
            JSONArray categoryArray = h.getJSONArray("wallpaper_category");

            for (int a = 0; a < categoryArray.length(); a++) {
                JSONObject cobj = categoryArray.getJSONObject(a);
                String id = cobj.getString("cid");
                String name = cobj.getString("category_name");
                String image = cobj.getString("category_image").replace(" ", "%20");
                String thumb = cobj.getString("category_image_thumb").replace(" ", "%20");
                String total = cobj.getString("category_total_wall");
                Category category = new Category(id, name, image, thumb, total);
                categories.add(category);
            }

            JSONArray colorArray = h.getJSONArray("wallpaper_colors");

            for (int a = 0; a < colorArray.length(); a++) {
                JSONObject cobj = colorArray.getJSONObject(a);
                String id = cobj.getString("color_id");
                String name = cobj.getString("color_name");
                String code = cobj.getString("color_code");
                ColorItem color = new ColorItem(id, name, code);
                colors.add(color);
                // Colours are cached one at a time as they are parsed; clearColors in onPreExecute
                // removed the previous set.
                dbHelper.insertColor(color);
            }
            // true only when every section parsed; any exception makes the result false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void notifyResult(Boolean result) {
        // The Boolean becomes "true" or "false" here, not the "1"/"0" strings the other tasks
        // report.
        listener.onResult(String.valueOf(result), featuredWallpapers, latestWallpapers, popularWallpapers, categories, colors);
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return loadHome(strings);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Clearing runs on the main thread before the background load, so cached rows are gone
        // even if the request later fails.
        dbHelper.clearCategory("latest");
        dbHelper.clearCategory("popular");
        dbHelper.clearCategory("featured");
        dbHelper.clearColors();
        // onStart runs after the clears, still before loadHome begins.
        listener.onStart();
        super.onPreExecute();
    }
}
