/*
 * UI tests of the categories screen: each test opens the categories list from the home activity,
 * waits for its three rows and then checks the titles, that a tap opens that category's
 * wallpapers, or the toolbar search filter.
 */
package eu.rennetec.wallpapers;

import static org.junit.Assert.assertEquals;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class CategoriesTest extends ListsTestBase {

    /**
     * Returns the list only once all three categories are in, so later counts and filters start
     * from the full list.
     */
    private RecyclerView categories(MainActivity a) {
        nav(a, R.id.nav_categories);
        RecyclerView rv = list(shown(a, "Categories"), R.id.rv_cat);
        waitFor(() -> count(rv) == 3);
        return rv;
    }

    /**
     * Checks the opened screen by its toolbar title and by the "cid" argument its fragment got, so
     * a tap must pass the category's id and not only its name.
     */
    private void assertOpens(MainActivity a, String name, String cid) {
        Fragment f = shown(a, name);
        assertEquals(name, title(a));
        assertEquals(cid, f.requireArguments().getString("cid"));
    }

    @Test
    public void categoriesAreListedAndATapOpensThatCategorysWallpapers() {
        MainActivity a = startHome();
        RecyclerView rv = categories(a);
        assertEquals("Nature,City,Abstract Art", texts(rv, R.id.tv_cat_title));
        tap(rv, 1);
        assertOpens(a, "City", "2");
        RecyclerView walls = list(shown(a, "City"), R.id.rv_wall_by_cat);
        waitFor(() -> count(walls) == 3);
        assertEquals("9,8", ids(walls, R.id.my_image_view));
    }

    @Test
    public void theSearchBoxFiltersCategoriesByNameAndATapOpensTheOneFound() {
        MainActivity a = startHome();
        RecyclerView rv = categories(a);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // "a" keeps Nature and Abstract Art but drops City, so the match is on the name; "ART"
        // below keeps only Abstract Art, so case is ignored, and its position 0 is category 3.
        search.setQuery("a", false);
        waitFor(() -> count(rv) == 2);
        assertEquals("Nature,Abstract Art", texts(rv, R.id.tv_cat_title));
        // Clearing the query must bring back all three rows before the next filter.
        search.setQuery("", false);
        waitFor(() -> count(rv) == 3);
        search.setQuery("ART", false);
        waitFor(() -> count(rv) == 1);
        tap(rv, 0);
        assertOpens(a, "Abstract Art", "3");
    }
}
