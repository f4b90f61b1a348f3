package eu.rennetec.wallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import backend.BackendServer;

import com.squareup.picasso.PicassoProvider;

import eu.rennetec.wallpapers.utils.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh backend stand-in on a free port of this machine, with the app's
 * shared state as a fresh start leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected BackendServer server;
    protected Context context;

    @Before
    public void startBackend() {
        context = RuntimeEnvironment.getApplication();
        startBackend(BackendServer.loadData());
        Robolectric.setupContentProvider(PicassoProvider.class);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AppConfig.wallpaperList.clear();
        AppConfig.gifs.clear();
        AppConfig.colorList.clear();
        AppConfig.searchQuery = "";
        AppConfig.gifsEnabled = AppConfig.portraitEnabled = AppConfig.landscapeEnabled = AppConfig.squareEnabled = true;
        AppConfig.colorsEnabled = AppConfig.isReportEnabled = true;
        AppConfig.bannerAd = AppConfig.isLogged = false;
        AppConfig.user = null;
    }

    protected void startBackend(JSONObject data) {
        if (server != null) {
            server.stop();
        }
        server = new BackendServer(0, data);
        server.start();
        AppConfig.serverUrl = "http://localhost:" + server.getPort() + "/";
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Lets the main looper run, and the app's tasks finish on their threads, until the condition
     * holds.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    protected void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
