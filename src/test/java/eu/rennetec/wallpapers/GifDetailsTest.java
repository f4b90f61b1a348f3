/*
 * Tests the GIF details screen: the stats it shows once opened, tag taps that start a GIF search,
 * download and share, recovery from a cut-off download, a server answer that lacks the GIF, and
 * the like button with the full-screen view. Most tests fill AppConfig.gifs with two GIFs and open
 * the screen at "pos" 1, so the screen works on that global list rather than on data in the
 * intent. The started helper waits for the next activity the screen launched and takes it.
 */
package eu.rennetec.wallpapers;

import static eu.rennetec.wallpapers.SearchTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class GifDetailsTest extends AppTestBase {
    /**
     * Both seeded GIFs have an empty resolution, so a non-empty resolution text means the details
     * have come in.
     */
    private GIFsDetailsActivity open() {
        AppConfig.gifs.add(new Wallpaper("1", AppConfig.serverUrl + "images/gif1.gif", "640", "2", "4.5", "", "sea,waves"));
        AppConfig.gifs.add(new Wallpaper("2", AppConfig.serverUrl + "images/gif2.gif", "1500", "1", "4.0", "", "fire,warm"));
        GIFsDetailsActivity details = Robolectric.buildActivity(GIFsDetailsActivity.class,
                new Intent(context, GIFsDetailsActivity.class).putExtra("pos", 1)).setup().get();
        waitFor(() -> text(details, R.id.tv_details_resolution).length() > 0);
        return details;
    }

    private Intent started(android.app.Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void detailsShowTheGifStatsAndATagTapSearchesGifs() {
        GIFsDetailsActivity details = open();
        assertEquals(1, ((ViewPager) details.findViewById(R.id.vp_wall_details)).getCurrentItem());
        // The item goes from the seeded 1500 views to 1501, shown shortened as "1.5K"; downloads,
        // resolution and size differ from the seed and are written back into the list item too.
        assertEquals("1.5K", text(details, R.id.tv_wall_details_views));
        assertEquals("210", text(details, R.id.tv_wall_details_downloads));
        assertEquals("320X240", text(details, R.id.tv_details_resolution));
        assertEquals("495 B", text(details, R.id.tv_details_size));
        assertEquals("1501", AppConfig.gifs.get(1).getViews());
        assertEquals("210", AppConfig.gifs.get(1).getDownloads());
        RecyclerView tags = details.findViewById(R.id.rv_tags);
        waitFor(() -> tags.findViewHolderForAdapterPosition(1) != null);
        // Tag 1 of "fire,warm" is "warm"; the tap stores it in AppConfig.searchQuery and starts
        // the GIF search.
        tap(tags, 1);
        assertEquals("warm", AppConfig.searchQuery);
        assertEquals(SearchGIFActivity.class.getName(), started(details).getComponent().getClassName());
    }

    @Test
    public void downloadSavesTheGifAndIsCountedThenShareSendsTheSavedFile() {
        // The permission is granted so the download can write to external storage.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GIFsDetailsActivity details = open();
        details.findViewById(R.id.ll_download).performClick();
        // One saved download raises the count from 210 to 211; the file lands under
        // Wallpapers/GIFs with the name from the GIF's URL.
        waitFor(() -> text(details, R.id.tv_wall_details_downloads).equals("211"));
        File file = new File(Environment.getExternalStorageDirectory(), "Wallpapers/GIFs/gif2.gif");
        assertTrue(file.length() > 0);

        details.findViewById(R.id.ll_share).performClick();
        Intent chooser = started(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share starts a chooser whose wrapped intent streams the file URI of the saved GIF.
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aDownloadCutOffHalfwayLeavesNoFileSoTheNextTapSavesTheWholeGif() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The served GIF is 40000 bytes; cut decides whether the serve helper's answer is cut off,
        // per the test name.
        byte[] gif = new byte[40000];
        Arrays.fill(gif, (byte) 7);
        AtomicBoolean cut = new AtomicBoolean(true);
        // This GIF is the only list entry, so "pos" is 0.
        AppConfig.gifs.add(new Wallpaper("2", serve(gif, cut) + "images/cut.gif", "1500", "1", "4.0", "", "fire,warm"));
        GIFsDetailsActivity details = Robolectric.buildActivity(GIFsDetailsActivity.class,
                new Intent(context, GIFsDetailsActivity.class).putExtra("pos", 0)).setup().get();
        File file = new File(Environment.getExternalStorageDirectory(), "Wallpapers/GIFs/cut.gif");

        details.findViewById(R.id.ll_download).performClick();
        // A failed download shows the try-again snackbar and must leave no partial file, so the
        // next tap, with cut off, writes all 40000 bytes.
        waitFor(() -> snackbar(details).equals(context.getString(R.string.please_try_again)));
        assertFalse(file.exists());
        cut.set(false);
        details.findViewById(R.id.ll_download).performClick();
        waitFor(() -> file.length() == gif.length);
    }

    @Test
    public void aDetailsAnswerWithoutTheGifKeepsItsCountsAndSizes() throws Exception {
        Wallpaper gif = new Wallpaper("2", AppConfig.serverUrl + "images/gif2.gif", "1500", "1", "4.0", "320X240", "fire,warm");
        gif.setDownloads("209");
        gif.setSize("495 B");
        AppConfig.gifs.add(gif);
        // The server answers every request with an empty JSON object, and no "pos" extra is given,
        // so the screen shows the only entry.
        AppConfig.serverUrl = serve("{}".getBytes(), new AtomicBoolean());
        Robolectric.buildActivity(GIFsDetailsActivity.class, new Intent(context, GIFsDetailsActivity.class)).setup();
        waitForTasks();
        // Views, downloads, resolution and size must all keep their seeded values once the tasks
        // finish.
        assertEquals("1500 209 320X240 495 B", gif.getViews() + " " + gif.getDownloads() + " " + gif.getResolution()
                + " " + gif.getSize());
    }

    @Test
    public void favouriteKeepsTheGifAndTheImageTapShowsItFullScreen() {
        GIFsDetailsActivity details = open();
        View fav = details.findViewById(R.id.button_gif_fav);
        fav.performClick();
        DbHelper db = new DbHelper(context);
        // Liking stores GIF 2 as the only favourite GIF; the second tap removes it.
        assertEquals("2", ids(db.getGifs()));
        fav.performClick();
        assertFalse(db.checkFavourite("2"));

        currentPage(details.findViewById(R.id.vp_wall_details)).findViewById(R.id.imagegif).performClick();
        Intent full = started(details);
        // The full-screen activity gets the GIF's index as "position" and loads its URL, which
        // getTitle holds; the trailing comma makes the match cover the whole URI.
        assertEquals(1, full.getIntExtra("position", -1));
        GIFsViewActivity view = Robolectric.buildActivity(GIFsViewActivity.class, full).setup().get();
        String shown = ((SimpleDraweeView) view.findViewById(R.id.iv_full_view)).getController().toString();
        assertTrue(shown.contains("uri=" + AppConfig.gifs.get(1).getTitle() + ","));
    }
}
