package eu.rennetec.wallpapers.utils;

import android.net.Uri;

import eu.rennetec.wallpapers.models.AppInfo;
import eu.rennetec.wallpapers.models.Category2;
import eu.rennetec.wallpapers.models.ColorItem;
import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.models.Wallpaper2;

import java.io.File;
import java.util.ArrayList;

/**
 * State the screens share: the app settings AppInfoTask loads, the lists a details screen pages
 * over, the search query and the logged-in user.
 */
public class AppConfig {

    // The backend address; WallpapersApp sets it from the server_url string resource.
    public static String serverUrl = "";

    // App settings, filled by AppInfoTask
    public static AppInfo appInfo;
    public static String bannerAdId = "", interstitialAdId = "", publisherId = "", packageName = "";
    public static boolean bannerAd = false, interstitialAd = false;
    public static int interstitialAdClick = 0;
    public static boolean gifsEnabled = true;
    public static boolean portraitEnabled = true, landscapeEnabled = true, squareEnabled = true;
    public static boolean colorsEnabled = true;
    public static boolean isReportEnabled = true;

    // Lists handed to the details screens, which read the item at their "pos" extra
    public static ArrayList<Wallpaper2> wallpaperList = new ArrayList<>();
    public static ArrayList<Wallpaper> gifs = new ArrayList<>();
    public static ArrayList<ColorItem> colorList = new ArrayList<>();

    public static String searchQuery = "";
    public static boolean isSubScreen = false;

    // The file SetWallpaperActivity sets as the device wallpaper
    public static File wallpaperFile;
    public static Uri wallpaperUri;

    public static boolean isLogged = false;
    public static Category2 user;
}
