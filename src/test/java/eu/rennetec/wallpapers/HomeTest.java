/*
 * Tests the home screen: the featured pager, the latest, popular, recent and category rows, the
 * buttons that open the full lists, the floating button that cycles the wallpaper type, backend
 * settings that disable types or cap the rows, and what is shown offline after an earlier online
 * run. Helpers read a row's ids from its image views and tap the floating button, waiting for the
 * home layout to be visible again.
 */
package eu.rennetec.wallpapers;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import eu.rennetec.wallpapers.fragments.WallListFragment;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.utils.DbHelper;
import eu.rennetec.wallpapers.utils.SettingsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HomeTest extends ListsTestBase {

    private int featured(MainActivity a) {
        return ((ViewPager) a.findViewById(R.id.infinitViewPager)).getAdapter().getCount();
    }

    private String row(MainActivity a, int id) {
        return ids(a.findViewById(id), R.id.iv_home_latest);
    }

    private void clickFab(MainActivity a) {
        a.findViewById(R.id.fab_wallType).performClick();
        waitFor(() -> a.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
    }

    /**
     * Minimal wallpaper of the given id and type, used to seed the recent list.
     */
    private Wallpaper2 wall(String id, String type) {
        return new Wallpaper2(id, "1", "Nature", "", "", "1", "0", "0", "0", "", "", type);
    }

    @Test
    public void homeShowsTheSavedTypeOpensTheListsAndCyclesTheWallType() {
        new SettingsHelper(context).setWallType("Square");
        DbHelper db = new DbHelper(context);
        db.addToRecent(wall("14", "Square"));
        db.addToRecent(wall("1", "Portrait"));
        db.addToRecent(wall("16", "Square"));
        MainActivity a = startHome();
        assertEquals(1, featured(a));
        // With Square saved, the rows show only the square wallpapers 14 to 16; recent lists 16
        // before 14 and drops the portrait wallpaper 1.
        assertEquals("16,15,14", row(a, R.id.rv_home_latest));
        assertEquals("15,14,16", row(a, R.id.rv_home_popular));
        assertEquals("16,14", row(a, R.id.rv_home_recent));
        assertEquals(3, count(a.findViewById(R.id.rv_home_cat)));

        int[] buttons = {R.id.button_latest_all, R.id.button_popular_all, R.id.button_recent_all};
        String[] titles = {"Latest", "Popular", "Recent"};
        // The "pos" argument each list gets: 0 for latest, 1 for popular, 3 for recent.
        int[] positions = {0, 1, 3};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            WallListFragment list = (WallListFragment) shown(a, titles[i]);
            assertEquals(titles[i], title(a));
            assertEquals(positions[i], list.requireArguments().getInt("pos"));
            // Back must return to Home before the next button is tapped.
            a.onBackPressed();
            waitFor(() -> "Home".equals(title(a)));
        }

        // The button cycles Square to Portrait (ten wallpapers, three featured), then to Landscape
        // (13, 12, 11), then back to Square, saving each type.
        clickFab(a);
        assertEquals("Portrait", new SettingsHelper(context).getWallType());
        assertEquals(3, featured(a));
        assertEquals("10,9,8,7,6,5,4,3,2,1", row(a, R.id.rv_home_latest));
        clickFab(a);
        assertEquals("13,12,11", row(a, R.id.rv_home_latest));
        clickFab(a);
        assertEquals("16,15,14", row(a, R.id.rv_home_latest));
        assertEquals("Square", new SettingsHelper(context).getWallType());
    }

    @Test
    public void theWallTypeCycleSkipsDisabledTypesAndASingleTypeHidesTheButton() throws Exception {
        // Each case gives the portrait, landscape and square flags and then the types visited from
        // the first start; disabled types are skipped, and with only one type left the button is
        // hidden.
        String[][] cases = {{"true", "false", "true", "Portrait,Square,Portrait"},
                {"false", "true", "true", "Landscape,Square,Landscape"}, {"false", "true", "false", "Landscape"}};
        for (String[] c : cases) {
            JSONObject data = BackendServer.loadData();
            data.getJSONObject("settings").put("portrait", c[0]).put("landscape", c[1]).put("square", c[2]);
            startBackend(data);
            MainActivity a = startHome();
            String[] types = c[3].split(",");
            assertEquals(types.length == 1 ? View.GONE : View.VISIBLE, a.findViewById(R.id.fab_wallType).getVisibility());
            for (int i = 0; i < types.length; i++) {
                if (i > 0) {
                    clickFab(a);
                }
                assertEquals(types[i], new SettingsHelper(context).getWallType());
            }
        }
        // The backend still has only landscape enabled, so a new start shows the landscape
        // wallpapers 13, 12 and 11.
        assertEquals("13,12,11", ids(startHome().findViewById(R.id.rv_home_latest), R.id.iv_home_latest));
    }

    @Test
    public void offlineHomeShowsTheLatestAndPopularRowsItWasGiven() throws Exception {
        JSONObject data = BackendServer.loadData();
        // home_limit 3 caps the rows at three items, and the later offline start must show those
        // same three.
        data.getJSONObject("settings").put("home_limit", 3);
        startBackend(data);
        startHome();
        goOffline();
        // This second activity starts offline, so its rows come only from what the first online
        // start kept.
        MainActivity b = startHome();
        assertEquals("10,9,8", row(b, R.id.rv_home_latest));
        assertEquals("5,3,8", row(b, R.id.rv_home_popular));
    }

    @Test
    public void offlineTheScreensShowWhatWasCachedOnline() throws Exception {
        MainActivity a = startHome();
        nav(a, R.id.nav_categories);
        RecyclerView cats = list(shown(a, "Categories"), R.id.rv_cat);
        waitFor(() -> count(cats) == 3);
        RecyclerView walls = list(open(a, byCat("1", "Nature"), "Nature"), R.id.rv_wall_by_cat);
        waitFor(() -> count(walls) == 8);
        // an emptied server: whatever shows now comes from the cache
        JSONObject data = BackendServer.loadData().put("wallpapers", new JSONArray()).put("categories", new JSONArray());
        startBackend(data);
        goOffline();

        MainActivity b = startHome();
        assertEquals(3, featured(b));
        assertEquals("10,9,8,7,6,5,4,3,2,1", row(b, R.id.rv_home_latest));
        assertEquals("5,3,8,1,10,2,7,9,4,6", row(b, R.id.rv_home_popular));
        assertEquals(3, count(b.findViewById(R.id.rv_home_cat)));
        nav(b, R.id.nav_categories);
        assertEquals("Nature,City,Abstract Art", texts(list(shown(b, "Categories"), R.id.rv_cat), R.id.tv_cat_title));
        RecyclerView nature = list(open(b, byCat("1", "Nature"), "Nature"), R.id.rv_wall_by_cat);
        // The eight rows counted online are these seven wallpapers plus the end row at position 7.
        assertEquals("7,6,5,4,3,2,1", ids(nature, R.id.my_image_view));
        // all of it is in, so its end shows no spinner
        nature.scrollToPosition(7);
        assertEquals(View.GONE, item(nature, 7).findViewById(R.id.progressBar).getVisibility());
        // The popular list opened offline with "pos" 1 has the same order as the popular row.
        assertEquals("5,3,8,1,10,2,7,9,4,6", ids(list(open(b, wallList(1), "Popular"), R.id.rv_wall), R.id.my_image_view));
    }
}
