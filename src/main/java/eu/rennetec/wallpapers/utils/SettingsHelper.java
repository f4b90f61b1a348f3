package eu.rennetec.wallpapers.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved user choices: the wall type (Portrait, Landscape or Square) the lists show.
 */
public class SettingsHelper {
    private static final String KEY_WALL_TYPE = "wall_type";
    private SharedPreferences preferences;

    public SettingsHelper(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getWallType() {
        return preferences.getString(KEY_WALL_TYPE, "Portrait");
    }

    public void setWallType(String wallType) {
        preferences.edit().putString(KEY_WALL_TYPE, wallType).apply();
    }
}
