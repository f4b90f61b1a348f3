/*
 * Signals a start, then status, error and message strings with a list of Wallpaper items.
 */
package eu.rennetec.wallpapers.callbacks;

import eu.rennetec.wallpapers.models.Wallpaper;

import java.util.ArrayList;

public interface WallListCallback {
    void onStart();

    void onResult(String s, String error, String message, ArrayList<Wallpaper> posts);
}
