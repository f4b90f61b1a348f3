/*
 * Tests for the category list and the four wallpaper lists. Lists are read through the base
 * class's helpers, and the counts include one progress footer after the wallpapers. filter taps
 * colour swatches and presses go, then waits for the filtered list. Its ids come back by tapping
 * the first item, which hands the list on through AppConfig.wallpaperList. Other tests check
 * paging to an empty page, the recents order, the list kept after going offline and the error
 * dialog on each list screen.
 */
package eu.rennetec.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import eu.rennetec.wallpapers.adapter.ColorsAdapter;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.DbHelper;

import org.junit.Test;

public class WallpaperListsTest extends ListsTestBase {

    /**
     * Count includes the footer, so 8 here means 7 wallpapers.
     */
    private RecyclerView loaded(Fragment f, int id, int count) {
        RecyclerView rv = list(f, id);
        waitFor(() -> count(rv) == count);
        return rv;
    }

    /**
     * Swatches are tapped in the order given, and choices stay selected between calls on the same
     * fragment.
     */
    private String filter(Fragment f, RecyclerView rv, int... colours) throws Exception {
        for (int c : colours) {
            tap(list(f, R.id.rv_wall_colors), c);
        }
        f.requireView().findViewById(R.id.button_colors_go).performClick();
        // a frame is drawn before the server answers, as on a device
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        // More than 1 means at least one wallpaper besides the footer.
        waitFor(() -> count(rv) > 1);
        settle();
        return ids(rv, R.id.my_image_view);
    }

    @Test
    public void aCategoryPagesItsWallpapersOfTheSavedTypeUntilAnEmptyPage() throws Exception {
        MainActivity a = startHome();
        tap(a.findViewById(R.id.rv_home_cat), 0);
        Fragment f = shown(a, "Nature");
        assertEquals("Nature", title(a));
        // 6, then 1 more, then an empty page; the last item is the progress footer
        RecyclerView rv = loaded(f, R.id.rv_wall_by_cat, 8);
        assertEquals("7,6,5,4,3,2,1", ids(rv, R.id.my_image_view));
        // Scrolling to the footer lets the page after the end load; its progress bar hides once
        // the empty page arrives.
        rv.scrollToPosition(7);
        waitFor(() -> item(rv, 7).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // any request after the end would now be refused with an error dialog
        startBackend(closedApi());
        // No dialog and still 8 rows show that no request went out after the empty page.
        rv.scrollBy(0, 2000);
        settle();
        assertNull(dialogTitle());
        assertEquals(8, count(rv));
    }

    @Test
    public void theListsShowLatestMostViewedMostRatedAndRecent() {
        MainActivity a = startHome();
        String[] expected = {"10,9,8,7,6,5,4,3,2,1", "5,3,8,1,10,2,7,9,4,6", "3,8,1,7,10,2,5,6,9,4"};
        for (int pos = 0; pos < 3; pos++) {
            // 11 is 10 wallpapers plus the footer; each ids call leaves that list in
            // AppConfig.wallpaperList.
            assertEquals(expected[pos], ids(loaded(open(a, wallList(pos), "list" + pos), R.id.rv_wall, 11), R.id.my_image_view));
        }
        DbHelper db = new DbHelper(context);
        // Indexes refer to the most-rated order "3,8,1,7,…": index 3 is wallpaper 7, index 0 is 3.
        // Adding 7 twice still lists it once and first, giving "7,3" and a count of 3.
        db.addToRecent(AppConfig.wallpaperList.get(3));
        db.addToRecent(AppConfig.wallpaperList.get(0));
        db.addToRecent(AppConfig.wallpaperList.get(3));
        assertEquals("7,3", ids(loaded(open(a, wallList(3), "list3"), R.id.rv_wall, 3), R.id.my_image_view));
    }

    @Test
    public void goingOfflineBeforeTheNextPageShowsTheCachedListAndATapOpensTheOneShown() {
        MainActivity a = startHome();
        RecyclerView rv = list(open(a, wallList(1), "Popular"), R.id.rv_wall);
        // the first page (6 wallpapers) is in, and the next is asked for offline
        stepUntil(() -> count(rv) > 0);
        goOffline();
        assertEquals("5,3,8,1,10,2,7,9,4,6", ids(rv, R.id.my_image_view));
        // Going offline leaves all ten wallpapers from the earlier load and the footer in place.
        assertEquals(11, count(rv));
    }

    @Test
    public void chosenColoursFilterByAnyOfTheirIds() throws Exception {
        MainActivity a = startHome();
        Fragment cat = open(a, byCat("1", "Nature"), "Nature");
        RecyclerView rv = loaded(cat, R.id.rv_wall_by_cat, 8);
        assertEquals("7,6,5,4,3,1", filter(cat, rv, 2, 0));
        // After tapping positions 2 and 0, the adapter reports ids 3 and 1 as selected.
        assertEquals("3,1", ((ColorsAdapter) list(cat, R.id.rv_wall_colors).getAdapter()).getSelectedIds());
        assertEquals("6,3,1", filter(cat, rv, 2));

        Fragment rated = open(a, wallList(2), "Most rated");
        // The filter also works on the most-rated list, with swatch 1 giving "2,6,4".
        assertEquals("2,6,4", filter(rated, loaded(rated, R.id.rv_wall, 11), 1));
    }

    @Test
    public void anUnauthorisedAnswerShowsTheErrorOnEveryListScreen() throws Exception {
        startBackend(closedApi());
        MainActivity a = startHome();
        String error = context.getString(R.string.error_unauth_access);
        // The categories tab, a category list and the latest list each make their own request, so
        // each must show the error.
        Runnable[] screens = {() -> nav(a, R.id.nav_categories), () -> open(a, byCat("1", "Nature"), "Nature"),
                () -> open(a, wallList(0), "Latest")};
        for (Runnable screen : screens) {
            screen.run();
            waitFor(() -> dialogTitle() != null);
            assertEquals(error, dialogTitle());
            // Dismissed so dialogTitle stays null until the next screen's dialog shows.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
