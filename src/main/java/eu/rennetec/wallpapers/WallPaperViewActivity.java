/*
 * Shows one wallpaper from the shared AppConfig.wallpaperList full screen, picked by the index in
 * the "position" extra.
 */
package eu.rennetec.wallpapers;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.rennetec.wallpapers.utils.AppConfig;

/**
 * The wallpaper at the "position" extra of AppConfig.wallpaperList, full screen.
 */
public class WallPaperViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_view);
        SimpleDraweeView image = findViewById(R.id.iv_full_view);
        // A missing extra reads index 0, and the full image URL is taken from getImage.
        image.setImageURI(Uri.parse(AppConfig.wallpaperList.get(getIntent().getIntExtra("position", 0)).getImage()));
    }
}
