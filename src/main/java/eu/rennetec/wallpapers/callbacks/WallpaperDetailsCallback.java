/*
 * Signals a start, then status, error, message and a page of Wallpaper2 items, which
 * WallByCatFragment consumes page by page.
 */
package eu.rennetec.wallpapers.callbacks;

import eu.rennetec.wallpapers.models.Wallpaper2;

import java.util.ArrayList;

public interface WallpaperDetailsCallback {
    void onStart();

    void onResult(String s, String error, String message, ArrayList<Wallpaper2> wallpapers);
}
