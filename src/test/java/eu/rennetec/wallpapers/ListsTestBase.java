/*
 * Helpers for list-screen tests that run against a MainActivity. They switch bottom-navigation
 * tabs, add category or list fragments into the frame layout with their argument bundles, and find
 * RecyclerViews and their bound rows. Lists are read back as comma-joined ids or texts, so one
 * assertEquals can check a whole order. closedApi prepares backend data that refuses requests, and
 * dialogTitle reports which error dialog is showing.
 */
package eu.rennetec.wallpapers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import eu.rennetec.wallpapers.fragments.WallByCatFragment;
import eu.rennetec.wallpapers.fragments.WallListFragment;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.utils.AppConfig;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Drives the list screens as the app joins them; shared by the list tests. */
abstract class ListsTestBase extends AppTestBase {

    void nav(MainActivity a, int item) {
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
    }

    String title(MainActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    /**
     * Waits until the fragment manager holds a fragment under the tag, then looks it up again, so
     * it can follow a navigation whose transaction is committed later.
     */
    Fragment shown(MainActivity a, String tag) {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    Fragment open(MainActivity a, Fragment f, String tag) {
        // commitNow runs the transaction at once, so requireView works on the returned fragment;
        // add (not replace) leaves earlier fragments in the frame.
        a.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, f, tag).commitNow();
        return f;
    }

    /**
     * The category id and name go under the keys cid and cname, with from set to the empty string.
     */
    Fragment byCat(String cid, String name) {
        Bundle b = new Bundle();
        b.putString("cid", cid);
        b.putString("cname", name);
        b.putString("from", "");
        Fragment f = new WallByCatFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * The tests pass 0 to 3 as pos, one value per list kind.
     */
    Fragment wallList(int pos) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        Fragment f = new WallListFragment();
        f.setArguments(b);
        return f;
    }

    RecyclerView list(Fragment f, int id) {
        return f.requireView().findViewById(id);
    }

    int count(RecyclerView rv) {
        // -1 while no adapter is set, so a wait for a count such as 0 or 8 cannot pass before the
        // list is wired up.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    View item(RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, so a far position
        // needs a scroll before this can succeed.
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the first wallpaper, which hands the whole list shown to the details screen; its ids. */
    String ids(RecyclerView rv, int image) {
        // The click must come first: the ids are read from AppConfig.wallpaperList, not from the
        // adapter, so they show what the tap handed on.
        item(rv, 0).findViewById(image).performClick();
        List<String> ids = new ArrayList<>();
        for (Wallpaper2 w : AppConfig.wallpaperList) {
            ids.add(w.getId());
        }
        return String.join(",", ids);
    }

    String texts(RecyclerView rv, int text) {
        List<String> texts = new ArrayList<>();
        // Each row is fetched through item, so every position up to count(rv) must get bound.
        for (int i = 0; i < count(rv); i++) {
            texts.add(((TextView) item(rv, i).findViewById(text)).getText().toString());
        }
        return String.join(",", texts);
    }

    void settle() throws InterruptedException {
        // Gives background work about half a second (20 rounds of 25 ms, each with a waitFor
        // pass), for checks that something did not happen.
        for (int i = 0; i < 20; i++) {
            waitFor(() -> true);
            Thread.sleep(25);
        }
    }

    JSONObject closedApi() throws Exception {
        JSONObject data = BackendServer.loadData();
        // With api_open turned off, the tests pass this to startBackend and then expect the
        // unauthorised-access error.
        data.getJSONObject("settings").put("api_open", false);
        return data;
    }

    /** The title of the dialog showing now, or null. */
    String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null also when the latest dialog was dismissed, so a test can assert that no error is
        // showing now.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.alertTitle)).getText().toString();
    }
}
