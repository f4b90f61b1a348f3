/*
 * Tests that likes are stored apart for wallpapers and GIFs and that each kind shows up in its own
 * Favourites tab. The first test likes wallpaper 8 from the home row and GIF 7 from the GIF tab,
 * liking and unliking GIF 8 on the way, then checks that each tab lists just its one item. The
 * second toggles the like on a wallpaper's details screen.
 */
package eu.rennetec.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import eu.rennetec.wallpapers.fragments.FavouriteWallpapersFragment;
import eu.rennetec.wallpapers.fragments.WallpapersFragment;
import eu.rennetec.wallpapers.utils.DbHelper;

import org.junit.Test;

public class FavouritesTest extends AppTestBase {

    /**
     * Both favourites tabs hold their list under the same view id.
     */
    private RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rv_wall);
    }

    @Test
    public void likedWallpapersAndGifsAreListedApartInFavourites() {
        MainActivity main = startHome();
        waitFor(() -> {
            RecyclerView row = main.findViewById(R.id.rv_home_latest);
            return row != null && row.findViewHolderForAdapterPosition(2) != null;
        });
        // Home's latest row: wallpapers 10, 9, 8, ...
        RecyclerView latest = main.findViewById(R.id.rv_home_latest);
        // Position 2 of the latest row is wallpaper 8.
        latest.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.button_home_fav).performClick();

        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_gifs);
        waitFor(() -> {
            ViewPager tabs = main.findViewById(R.id.container_gifs);
            RecyclerView gifs = tabs == null ? null : currentPage(tabs).findViewById(R.id.rv_wall);
            return gifs != null && gifs.findViewHolderForAdapterPosition(0) != null;
        });
        // The latest GIFs: 8, 7, ...; GIF 8 shares its id with wallpaper 8
        RecyclerView gifs = currentPage(main.findViewById(R.id.container_gifs)).findViewById(R.id.rv_wall);
        // Likes GIF 8, then GIF 7, then taps GIF 8 again to unlike it.
        gifs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_wall_fav).performClick();
        gifs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_wall_fav).performClick();
        gifs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_wall_fav).performClick();
        DbHelper db = new DbHelper(context);
        // Wallpaper 8 and GIF 8 share an id, yet unliking the GIF leaves the wallpaper liked:
        // isFavourite answers for wallpapers and checkFavourite for GIFs.
        assertTrue(db.isFavourite("8"));
        assertFalse(db.checkFavourite("8"));
        assertTrue(db.checkFavourite("7"));

        navigation.setSelectedItemId(R.id.nav_favourites);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.favourites)) != null);
        Fragment favourites = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.favourites));
        waitFor(() -> favourites.getChildFragmentManager().getFragments().size() == 2);
        for (Fragment page : favourites.getChildFragmentManager().getFragments()) {
            if (page instanceof FavouriteWallpapersFragment) {
                // a view made again lists the favourite as well
                page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
                page.getParentFragmentManager().beginTransaction().attach(page).commitNow();
                // The adapter is wrapped in an animation adapter, so it is unwrapped to read the
                // single item's title, which must be wallpaper 8.
                assertEquals(1, list(page).getAdapter().getItemCount());
                assertEquals("8", ((eu.rennetec.wallpapers.adapter.SearchWallpaperAdapter)
                        ((jp.wasabeef.recyclerview.adapters.AnimationAdapter) list(page).getAdapter()).getWrappedAdapter()).getTitle(0));
            } else {
                // The other tab holds the liked GIFs, here only GIF 7.
                assertTrue(page instanceof WallpapersFragment);
                assertEquals(1, list(page).getAdapter().getItemCount());
                assertEquals("7", ((eu.rennetec.wallpapers.adapter.WallpaperFilterAdapter)
                        ((jp.wasabeef.recyclerview.adapters.AnimationAdapter) list(page).getAdapter()).getWrappedAdapter()).getItem(0));
            }
        }
    }

    @Test
    public void theWallpaperDetailsLikeButtonKeepsTheWallpaperAsAFavourite() {
        // The screen opened here shows wallpaper 10; two taps on its like button must add and then
        // remove it.
        WallPaperDetailsActivity wallpaper = openLatest();
        wallpaper.findViewById(R.id.button_wall_fav).performClick();
        DbHelper db = new DbHelper(context);
        assertTrue(db.isFavourite("10"));
        wallpaper.findViewById(R.id.button_wall_fav).performClick();
        assertFalse(db.isFavourite("10"));
    }
}
