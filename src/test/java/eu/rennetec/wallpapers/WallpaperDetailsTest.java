/*
 * Tests for the wallpaper details screen, usually opened on the first latest wallpaper (id 10).
 * They check the stats shown, the recents entry, tag search and the full view. They also cover
 * saving, sharing and setting as the device wallpaper, including a save cut off partway. Saving,
 * sharing and set-as work on one file in external storage, which AppConfig.wallpaperFile also
 * points to. The last test checks that the details screen gets its own list back after a tag
 * search replaced AppConfig.wallpaperList.
 */
package eu.rennetec.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A wallpaper opened from Home's latest row.
 */
public class WallpaperDetailsTest extends AppTestBase {

    @Test
    public void detailsShowStatsRecordRecentAndOpenTagSearchAndFullView() {
        WallPaperDetailsActivity details = openLatest();
        assertEquals("10", AppConfig.wallpaperList.get(0).getId());
        assertEquals("Abstract Art", text(details, R.id.tv_details_cat));
        assertEquals("360X640", text(details, R.id.tv_details_resolution));
        assertEquals("130", text(details, R.id.tv_wall_details_downloads));
        assertEquals("981", AppConfig.wallpaperList.get(0).getTotalViews());
        assertEquals(4.0f, ((RatingBar) details.findViewById(R.id.rating_wall_details)).getRating(), 0.01);
        // Opening the screen records wallpaper 10 in the recents table, where it is found under
        // Portrait.
        assertEquals("10", new DbHelper(context).getRecentWallpapers("Portrait", "", "10").get(0).getId());

        RecyclerView tags = details.findViewById(R.id.rv_tags);
        waitFor(() -> tags.findViewHolderForAdapterPosition(1) != null);
        // Tag 1 is "neon": the tap stores it as the search query and starts the wallpaper search.
        tap(tags, 1);
        Intent search = shadowOf(details).getNextStartedActivity();
        assertEquals(SearchWallActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("neon", AppConfig.searchQuery);

        ViewPager pager = details.findViewById(R.id.vp_wall_details);
        // The image on the current pager page opens the full view at the same position; building
        // that activity checks that it starts from this intent.
        currentPage(pager).findViewById(R.id.my_image_view).performClick();
        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(WallPaperViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(0, full.getIntExtra("position", -1));
        Robolectric.buildActivity(WallPaperViewActivity.class, full).setup();
    }

    @Test
    public void aWallpaperIsSavedAndCountedSharedAndSetAsTheDeviceWallpaper() {
        WallPaperDetailsActivity details = openLatest();
        // set-as first asks for the storage it writes to
        details.findViewById(R.id.ll_setas).performClick();
        // Set-as first asks for WRITE_EXTERNAL_STORAGE; the permission is granted only afterwards,
        // so the later taps proceed.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file name is built from the wallpaper's id, 10.
        File saved = new File(Environment.getExternalStorageDirectory(), "Wallpapers/Wallpapers/wall10.png");

        details.findViewById(R.id.ll_download).performClick();
        // The save writes the file and raises the shown downloads from 130 to 131.
        waitFor(() -> saved.exists() && text(details, R.id.tv_wall_details_downloads).equals("131"));

        details.findViewById(R.id.ll_share).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // Share goes through a chooser, whose inner intent streams the file already saved instead
        // of a new copy.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

        details.findViewById(R.id.ll_setas).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent set = shadowOf(details).getNextStartedActivity();
        // Set-as hands the saved file on through AppConfig.wallpaperFile before
        // SetWallpaperActivity reads it.
        assertEquals(saved, AppConfig.wallpaperFile);
        SetWallpaperActivity setter = Robolectric.buildActivity(SetWallpaperActivity.class, set).setup().get();
        setter.findViewById(R.id.button_set_wallpaper).performClick();
        assertEquals(context.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        assertTrue(setter.isFinishing());
        // The device wallpaper is 360 wide, matching the 360X640 resolution shown.
        assertEquals(360, shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    public void aSaveCutOffHalfwayLeavesNoFileSoTheNextTapSavesTheWholeImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] image = new byte[40000];
        Arrays.fill(image, (byte) 7);
        // While cut is true the served image is broken off partway; the first save must fail with
        // please_try_again and leave no partial file.
        AtomicBoolean cut = new AtomicBoolean(true);
        String url = serve(image, cut) + "images/cut.png";
        // The entry points at the served URL, so the saved file takes its name, cut.png, from the
        // URL's last segment.
        AppConfig.wallpaperList.add(new Wallpaper2("10", "3", "Abstract Art", url, url, "1", "980", "3", "4", "129",
                "shapes,neon", "Portrait"));
        WallPaperDetailsActivity details = Robolectric.buildActivity(WallPaperDetailsActivity.class,
                new Intent(context, WallPaperDetailsActivity.class).putExtra("pos", 0)).setup().get();
        File file = new File(Environment.getExternalStorageDirectory(), "Wallpapers/Wallpapers/cut.png");

        details.findViewById(R.id.ll_download).performClick();
        waitFor(() -> snackbar(details).equals(context.getString(R.string.please_try_again)));
        assertFalse(file.exists());
        cut.set(false);
        details.findViewById(R.id.ll_download).performClick();
        // With cut cleared the next tap saves all 40000 bytes.
        waitFor(() -> file.length() == image.length);
    }

    @Test
    public void backFromATagSearchAndItsResultShowsThisScreensWallpapersAgain() {
        WallPaperDetailsActivity details = openLatest();
        // The controller is kept so the test can stop and restart this screen as if another screen
        // covered it.
        ActivityController<WallPaperDetailsActivity> first = detailsController;
        RecyclerView tags = details.findViewById(R.id.rv_tags);
        waitFor(() -> tags.findViewHolderForAdapterPosition(0) != null);
        tap(tags, 0);
        first.pause().stop();
        SearchWallActivity search = Robolectric.buildActivity(SearchWallActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_wall_by_cat);
        waitFor(() -> results.findViewHolderForAdapterPosition(0) != null);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view).performClick();
        // Tapping a search result left AppConfig.wallpaperList holding only that one wallpaper.
        assertEquals(1, AppConfig.wallpaperList.size());

        // After restart the pager must again hold this screen's 10 wallpapers and the list must
        // start with 10; the forced layout lets the pager rebuild before the count is read.
        first.restart().start().resume();
        details.getWindow().getDecorView().requestLayout();
        waitFor(() -> !details.getWindow().getDecorView().isLayoutRequested());
        assertEquals(10, ((ViewPager) details.findViewById(R.id.vp_wall_details)).getAdapter().getCount());
        assertEquals("10", AppConfig.wallpaperList.get(0).getId());
    }
}
