/*
 * Delivers, after onStart, one result with a status string and five lists: featured, recent and
 * latest wallpapers, categories and colors.
 */
package eu.rennetec.wallpapers.callbacks;

import eu.rennetec.wallpapers.models.Category;
import eu.rennetec.wallpapers.models.ColorItem;
import eu.rennetec.wallpapers.models.Wallpaper2;

import java.util.ArrayList;

public interface HomeDataCallback {
    void onStart();

    void onResult(String s, ArrayList<Wallpaper2> featured, ArrayList<Wallpaper2> recent, ArrayList<Wallpaper2> latest, ArrayList<Category> categories, ArrayList<ColorItem> colors);
}
