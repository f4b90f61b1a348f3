/*
 * Downloads the category list in the background, returns it through the callback and stores each
 * category in the local database as it is parsed. onPreExecute empties the stored categories on
 * the main thread before the worker thread starts, so the database holds only what this response
 * supplied. loadCategories fills the list and the database entry by entry. deliverCategories then
 * passes the result code, the last success code and message, and the list to listener.onResult.
 */
package eu.rennetec.wallpapers.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.rennetec.wallpapers.callbacks.WallpaperListCallback;
import eu.rennetec.wallpapers.models.Category;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.DbHelper;
import eu.rennetec.wallpapers.utils.HttpHelper;

public class CategoryTask extends AsyncTask<String, Integer, String> {

    private WallpaperListCallback listener;
    private ArrayList<Category> categories;
    private DbHelper database;

    private String successCode = "0";
    private String message = "";
    private RequestBody request;

    public CategoryTask(Context context, WallpaperListCallback progressListener, RequestBody request) {
        this.listener = progressListener;
        this.request = request;
        categories = new ArrayList<>();
        database = new DbHelper(context);
    }

    @Override
    protected String doInBackground(String... param) {
        return loadCategories(param);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverCategories(result);
    }

    @Override
    protected void onPreExecute() {
        // The stored categories are cleared before the request, so a failed request leaves them
        // empty or holding only the entries parsed before the failure.
        database.cleanCategories();
        listener.onStart();
        super.onPreExecute();
    }

    protected String loadCategories(String... param) {
         String string = "0";

        try {
        String strJson = HttpHelper.request(AppConfig.serverUrl, request);

        JSONObject jsonObject = new JSONObject(strJson);

            // There is no has check here: a response without HD_WALLPAPER throws and gives "0".
            JSONArray arrayTags = jsonObject.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < arrayTags.length(); i++) {
                JSONObject jsonObject1 = arrayTags.getJSONObject(i);

                // check for success code
                if (!jsonObject1.has("success")) {
                    String cid = jsonObject1.getString("cid");
                    String category_name = jsonObject1.getString("category_name");
                    // Spaces in the image paths become %20, so "sea view.jpg" is stored as
                    // "sea%20view.jpg".
                    String category_image = jsonObject1.getString("category_image").replace(" ", "%20");
                    String category_image_thumb = jsonObject1.getString("category_image_thumb").replace(" ", "%20");
                    String category_total_wall = jsonObject1.getString("category_total_wall");

                    Category category = new Category(cid, category_name, category_image, category_image_thumb, category_total_wall);

                    // The list and the database are updated together. If a later entry throws, the
                    // earlier categories remain in both and are still delivered, with result "0".
                    categories.add(category);

                    // save category in database
                    database.addCategory(category);

                } else {
                    successCode = jsonObject1.getString("success");
                    message = jsonObject1.getString("MSG");
                }
            }

            string = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }

    protected void deliverCategories(String result) {
        listener.onResult(result, successCode, message, categories);
        super.onPostExecute(result);

    }
}
