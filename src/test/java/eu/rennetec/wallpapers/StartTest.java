/*
 * Checks what Home shows at start and that tab changes and back presses move between screens. A
 * second test serves changed backend settings and checks that they hide the GIFs tab and show the
 * banner. Each start is a fresh MainActivity, and settings come from whichever backend data was
 * started last.
 */
package eu.rennetec.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsHomeAndTheScreensAreReachedAndLeft() {
        MainActivity activity = startHome();
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        // The counts come from the backend's test data: 3 slider pages, 10 latest wallpapers and 3
        // categories.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.infinitViewPager)).getAdapter().getCount());
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.rv_home_latest)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_home_cat)).getAdapter().getItemCount());

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_categories);
        waitFor(() -> "Categories".equals(activity.getSupportActionBar().getTitle().toString()));
        // Back from Categories returns to Home, and with default settings the GIFs tab stays
        // visible.
        activity.onBackPressed();
        waitFor(() -> "Home".equals(activity.getSupportActionBar().getTitle().toString()));
        assertTrue(navigation.getMenu().findItem(R.id.nav_gifs).isVisible());
    }

    @Test
    public void theSettingsTurnGifsOffAndTheBannerOn() throws Exception {
        // Checked on the default backend first, so the later VISIBLE is the effect of banner_ad.
        assertEquals(View.GONE, startHome().findViewById(R.id.ll_adView1).getVisibility());
        JSONObject data = BackendServer.loadData();
        // Both settings are sent as strings, not JSON booleans.
        data.getJSONObject("settings").put("gif_on_off", "false").put("banner_ad", "true");
        startBackend(data);
        MainActivity activity = startHome();
        assertFalse(((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu()
                .findItem(R.id.nav_gifs).isVisible());
        LinearLayout banner = activity.findViewById(R.id.ll_adView1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's first child is a TextView whose text ends in banner-test.
        assertTrue(((TextView) banner.getChildAt(0)).getText().toString().endsWith("banner-test"));
    }
}
