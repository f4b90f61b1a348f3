/*
 * Tests that the two favourites pages, liked wallpapers and liked GIFs, filter by tag from the
 * toolbar search box, and that a tap on a filtered item opens the details screen at that item's
 * place in the full list. The test seeds three favourite wallpapers and three favourite GIFs,
 * opens Favourites, and runs filterAndTap once on each pager page. Each run returns the intent the
 * tap started; its "pos" extra and the global list it indexes are then checked.
 */
package eu.rennetec.wallpapers;

import static eu.rennetec.wallpapers.SearchTest.ids;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.DbHelper;

import org.junit.Test;

import java.util.List;

public class FavouritesFilterTest extends AppTestBase {

    /**
     * Types the query into the screen's search box and taps the filtered result at pos; a like or
     * a tap as the results come in, before they are laid out, is let go.
     */
    private Intent filterAndTap(MainActivity main, RecyclerView rv, String query, int shown, int pos) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SearchView box = (SearchView) item.getActionView();
        box.setQuery(query, false);
        // Steps only until the filtered count is reached, so the two taps below may hit rows
        // before they are laid out.
        stepUntil(() -> rv.getAdapter().getItemCount() == shown);
        rv.getChildAt(0).findViewById(R.id.button_wall_fav).performClick();
        rv.getChildAt(0).findViewById(R.id.my_image_view).performClick();
        DbHelper db = new DbHelper(context);
        // The early like and tap must change nothing stored: the three portrait wallpapers and
        // three GIFs seeded give 6.
        assertEquals(6, db.getWallpapers("fav", "", "Portrait", "").size() + db.getGifs().size());
        // Now waits for the real row at pos and taps it; that tap starts the intent returned.
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.my_image_view).performClick();
        // Clearing the query must restore all three favourites before the box is collapsed.
        box.setQuery("", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        item.collapseActionView();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void favouritePagesFilterByTagAndATapOpensTheFilteredItem() {
        DbHelper db = new DbHelper(context);
        for (String[] w : List.of(new String[]{"1", "sea,beach,summer"}, new String[]{"2", "forest,trees"},
                new String[]{"5", "sunset,sea"})) {
            db.addFavourite(new Wallpaper2(w[0], "1", "Nature", "", "", "1", "10", "0", "0", "0", w[1], "Portrait"));
        }
        for (String[] g : List.of(new String[]{"1", "sea,waves"}, new String[]{"2", "fire,warm"},
                new String[]{"6", "cat,funny"})) {
            db.addFavourite(new Wallpaper(g[0], "", "10", "0", "0", "", g[1]));
        }
        MainActivity main = startHome();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_favourites);
        waitFor(() -> main.findViewById(R.id.container_fav) != null);
        ViewPager pager = main.findViewById(R.id.container_fav);
        waitFor(() -> pager.getChildCount() == 2);

        // "SEA" keeps wallpapers 1 ("sea,beach,summer") and 5 ("sunset,sea"), so case is ignored;
        // filtered position 1 is wallpaper 5, which sits at index 2 of the full list 1,2,5, hence
        // a "pos" of 2.
        Intent wall = filterAndTap(main, pager.getChildAt(0).findViewById(R.id.rv_wall), "SEA", 2, 1);
        assertEquals(WallPaperDetailsActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(2, wall.getIntExtra("pos", -1));
        // AppConfig.wallpaperList holds the unfiltered favourites, so "pos" counts in the full
        // list.
        assertEquals("1,2,5", ids(AppConfig.wallpaperList));

        main.findViewById(R.id.tv_tabs_gif).performClick();
        waitFor(() -> pager.getCurrentItem() == 1);
        // "Warm" keeps only GIF 2 ("fire,warm"), at filtered position 0 and at index 1 of the full
        // GIF list 1,2,6.
        Intent gif = filterAndTap(main, pager.getChildAt(1).findViewById(R.id.rv_wall), "Warm", 1, 0);
        assertEquals(GIFsDetailsActivity.class.getName(), gif.getComponent().getClassName());
        assertEquals(1, gif.getIntExtra("pos", -1));
        assertEquals("1,2,6", ids(AppConfig.gifs));
    }
}
