/*
 * Signals a start, then status, error and message strings with a list of Category items.
 */
package eu.rennetec.wallpapers.callbacks;

import eu.rennetec.wallpapers.models.Category;

import java.util.ArrayList;

public interface WallpaperListCallback {
    void onStart();

    void onResult(String s, String error, String message, ArrayList<Category> categories);
}
