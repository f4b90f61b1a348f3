/*
 * Tests for the toolbar search on Home and on the GIFs tab. Submitting the query records an intent
 * for the search screen, and the test builds that activity from it. The test then checks the
 * results, the colour filter and the details intent a tap sends. A tap also replaces AppConfig's
 * list with the results shown, and the details screen opens at the tapped position. A refused
 * backend must show an error dialog and hide the result list on both search screens.
 */
package eu.rennetec.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

public class SearchTest extends AppTestBase {

    /**
     * Reads ids from lists of either Wallpaper or Wallpaper2, joined as in "8,3".
     */
    static String ids(List<?> items) {
        return items.stream().map(i -> i instanceof Wallpaper ? ((Wallpaper) i).getId() : ((Wallpaper2) i).getId())
                .collect(Collectors.joining(","));
    }

    static SearchView searchBox(MainActivity main) {
        // The SearchView is the action view of menu_search in the toolbar's menu.
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
    }

    @Test
    public void homeSearchFindsWallpapersOfTheChosenColourAndATapOpensThatOne() {
        MainActivity main = startHome();
        searchBox(main).setQuery("sea", true);
        // Robolectric records the started intent instead of starting the activity, so the test
        // builds the search screen from that intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchWallActivity.class.getName(), started.getComponent().getClassName());

        SearchWallActivity search = Robolectric.buildActivity(SearchWallActivity.class, started).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_wall_by_cat);
        // Two wallpapers match "sea" before any colour is chosen.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2);
        RecyclerView colours = search.findViewById(R.id.rv_wall_colors);
        tap(colours, 2); // Red: only wallpaper 5 of the two
        search.findViewById(R.id.button_colors_go).performClick();
        // Waits for both the single filtered result and the list being visible before tapping it.
        waitFor(() -> results.getAdapter().getItemCount() == 1 && results.getVisibility() == View.VISIBLE);
        waitFor(() -> results.findViewHolderForAdapterPosition(0) != null);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(WallPaperDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The tapped result is position 0 of a list that AppConfig.wallpaperList now holds as just
        // "5".
        assertEquals(0, details.getIntExtra("pos", -1));
        assertEquals("5", ids(AppConfig.wallpaperList));
    }

    @Test
    public void gifSearchFindsGifsByTagAndATapOpensTheGifDetails() {
        MainActivity main = startHome();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_gifs);
        // The query is only sent once the GIFs tab is active, so it goes to the GIF search.
        waitFor(() -> "GIFs".equals(main.getSupportActionBar().getTitle().toString()));
        searchBox(main).setQuery("in", true);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchGIFActivity.class.getName(), started.getComponent().getClassName());
        SearchGIFActivity search = Robolectric.buildActivity(SearchGIFActivity.class, started).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_wall_by_cat);
        // Waiting for row 1 to be bound ensures at least two rows are laid out before the tap.
        waitFor(() -> results.getAdapter() != null && results.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, results.getAdapter().getItemCount());
        results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.my_image_view).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(GIFsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 1 is tapped, so pos is 1 and AppConfig.gifs holds both results, "8,3", in the order
        // shown.
        assertEquals(1, details.getIntExtra("pos", -1));
        assertEquals("8,3", ids(AppConfig.gifs));
    }

    @Test
    public void searchScreensShowTheUnauthorisedAnswerAsAnErrorDialog() throws Exception {
        JSONObject data = BackendServer.loadData();
        data.getJSONObject("settings").put("api_open", false);
        startBackend(data);
        // The screens are built without an intent here, so the query is set in
        // AppConfig.searchQuery.
        AppConfig.searchQuery = "sea";
        List<Class<? extends android.app.Activity>> screens = List.of(SearchWallActivity.class, SearchGIFActivity.class);
        for (int i = 0; i < 2; i++) {
            android.app.Activity activity = Robolectric.buildActivity(screens.get(i)).setup().get();
            // ShadowDialog keeps the earlier screen's dialog in its shown list, so the expected
            // size is i + 1; the copy is also needed for the lambda.
            int shown = i + 1;
            waitFor(() -> ShadowDialog.getShownDialogs().size() == shown);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Unauthorized access", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            // The results list is GONE after the error.
            assertEquals(View.GONE, activity.findViewById(R.id.rv_wall_by_cat).getVisibility());
        }
    }
}
