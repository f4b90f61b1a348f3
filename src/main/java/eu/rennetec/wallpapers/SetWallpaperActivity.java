/*
 * Previews a downloaded wallpaper and, when the button is pressed, streams the file to
 * WallpaperManager. The preview reads AppConfig.wallpaperUri and the set action reads
 * AppConfig.wallpaperFile, two separate shared fields.
 */
package eu.rennetec.wallpapers;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import eu.rennetec.wallpapers.utils.AppConfig;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Shows the downloaded AppConfig.wallpaperFile and sets it as the device wallpaper.
 */
public class SetWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        ImageView preview = findViewById(R.id.iv_set_wallpaper);
        preview.setImageURI(AppConfig.wallpaperUri);
        findViewById(R.id.button_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper();
            }
        });
    }

    private void setWallpaper() {
        // Try-with-resources closes the file stream whether setStream succeeds or throws.
        try (InputStream input = new FileInputStream(AppConfig.wallpaperFile)) {
            WallpaperManager.getInstance(this).setStream(input);
            Toast.makeText(this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
            // The activity finishes only on success.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.wallpaper_not_set), Toast.LENGTH_SHORT).show();
        }
    }
}
