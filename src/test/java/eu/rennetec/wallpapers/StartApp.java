package eu.rennetec.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's part of starting the app: launches MainActivity under Robolectric against the backend
 * at the app's server_url (start the stand-in first, see README), waits until Home is filled and
 * saves what Home shows, its whole scrolling content, as a PNG (-Dscreenshot=path, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Android creates the app's content providers at start; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        View home = null;
        while ((home == null || home.getVisibility() != View.VISIBLE) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            home = activity.findViewById(R.id.ll_main_home);
            Thread.sleep(50);
        }
        // let the images arrive
        for (end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Home scrolls: the picture holds its whole content, not only the first screen of it
        View screen = home;
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
