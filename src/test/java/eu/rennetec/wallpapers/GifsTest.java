/*
 * Tests the three GIF tabs, their paging to the end and their offline fallback to the GIFs saved
 * in the database. showGifs opens the GIF screen, going offline first when asked; showTab selects
 * a tab, waits for its items, taps the first GIF, scrolls to the end and checks that no spinner is
 * left and no row was added. After each tap the tests read the ids in AppConfig.gifs.
 */
package eu.rennetec.wallpapers;

import static eu.rennetec.wallpapers.SearchTest.ids;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.DbHelper;

import org.junit.Test;

public class GifsTest extends AppTestBase {

    private ViewPager showGifs(boolean offline) {
        MainActivity main = startHome();
        if (offline) {
            goOffline();
        }
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_gifs);
        waitFor(() -> main.findViewById(R.id.container_gifs) != null);
        ViewPager pager = main.findViewById(R.id.container_gifs);
        // Three pages: latest, popular and rated.
        waitFor(() -> pager.getChildCount() == 3);
        return pager;
    }

    /** Shows tab i, taps its first GIF once all items are in, then scrolls to the end: no spinner, no more items. */
    private void showTab(ViewPager pager, int i, int items) {
        ((View) pager.getParent()).findViewById(new int[]{R.id.tv_gif_latest, R.id.tv_gif_popular, R.id.tv_gif_rated}[i])
                .performClick();
        RecyclerView rv = pager.getChildAt(i).findViewById(R.id.rv_wall);
        // Each list holds one row beyond its GIFs; that end row, at position items, carries the
        // progress bar.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == items + 1
                && rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view).performClick();
        rv.scrollToPosition(items);
        waitFor(() -> rv.findViewHolderForAdapterPosition(items) != null && rv.findViewHolderForAdapterPosition(items)
                .itemView.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Still items + 1 after scrolling, so the end asked for no further page.
        assertEquals(items + 1, rv.getAdapter().getItemCount());
    }

    @Test
    public void gifTabsListLatestMostViewedAndMostRatedPageByPageToTheEnd() {
        ViewPager pager = showGifs(false);
        // One id order for each tab: latest by descending id, then the most viewed and most rated
        // orders of the backend data, all eight GIFs each.
        String[] expected = {"8,7,6,5,4,3,2,1", "6,5,2,4,8,1,3,7", "5,6,1,4,2,7,8,3"};
        for (int i = 0; i < 3; i++) {
            showTab(pager, i, 8);
            assertEquals(expected[i], ids(AppConfig.gifs));
        }
    }

    @Test
    public void offlineGifListsShowTheSavedGifs() {
        saveTwoGifs();
        ViewPager pager = showGifs(true);
        // Offline, the latest tab shows the two saved GIFs, 6 before 2.
        showTab(pager, 0, 2);
        assertEquals("6,2", ids(AppConfig.gifs));
    }

    @Test
    public void goingOfflineBeforeTheNextPageShowsTheSavedGifsAndATapOpensTheOneShown() {
        saveTwoGifs();
        MainActivity main = startHome();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_gifs);
        // the first page (6 GIFs) is in, and the next is asked for offline
        stepUntil(() -> latestGifs(main) != null && latestGifs(main).getAdapter() != null);
        goOffline();
        RecyclerView rv = latestGifs(main);
        waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        // 3 is the two saved GIFs plus the end row: going offline while paging swaps the list for
        // the saved GIFs, and the tap on GIF 2 leaves AppConfig.gifs matching what is shown.
        assertEquals(3, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.my_image_view).performClick();
        assertEquals("6,2", ids(AppConfig.gifs));
    }

    private RecyclerView latestGifs(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.container_gifs);
        // Gives null until the pager has pages, so stepUntil can poll it before the GIF screen
        // exists.
        return pager == null || pager.getChildCount() == 0 ? null : pager.getChildAt(0).findViewById(R.id.rv_wall);
    }

    private void saveTwoGifs() {
        DbHelper db = new DbHelper(context);
        // Saved as favourite GIFs; these are what the offline lists show.
        db.addFavourite(new Wallpaper("6", AppConfig.serverUrl + "images/gif6.gif", "4100", "3", "4.7", "", "cat,funny"));
        db.addFavourite(new Wallpaper("2", AppConfig.serverUrl + "images/gif2.gif", "1500", "1", "4.0", "", "fire,warm"));
    }
}
