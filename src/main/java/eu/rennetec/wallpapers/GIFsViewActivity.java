/*
 * Shows one GIF from the shared AppConfig.gifs list full screen and animated. The caller passes
 * the list index as the "position" extra, and Fresco loads the image and plays it.
 */
package eu.rennetec.wallpapers;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import eu.rennetec.wallpapers.utils.AppConfig;

/**
 * The GIF at the "position" extra of AppConfig.gifs, full screen and animated.
 */
public class GIFsViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before setContentView, so the first layout already has no
        // status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_view);
        SimpleDraweeView image = findViewById(R.id.iv_full_view);
        // A missing "position" extra reads index 0. The item's title string is what gets parsed as
        // the image URI. Auto-play starts the animation as soon as Fresco has decoded it.
        image.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(AppConfig.gifs.get(getIntent().getIntExtra("position", 0)).getTitle()))
                .setAutoPlayAnimations(true)
                .build());
    }
}
