package eu.rennetec.wallpapers;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import eu.rennetec.wallpapers.utils.AppConfig;

/**
 * Starts the image pipeline the wallpaper and GIF views need, and reads the backend address.
 */
public class WallpapersApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        AppConfig.serverUrl = getString(R.string.server_url);
    }
}
