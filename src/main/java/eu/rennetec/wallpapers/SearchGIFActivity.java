/*
 * Shows GIF search results for the query held in AppConfig.searchQuery in a three-column grid, and
 * reruns the search when a new query is submitted from the toolbar's search view. onCreate wires
 * up the views and a ConnectionHelper, then calls loadGifs. loadGifs starts a GifTask whose
 * callback fills the gifs list and passes it to setupAdapter. The gifs list is shared by the task
 * callback, the adapter and the item click listener, which copies it into AppConfig.gifs before
 * opening GIFsDetailsActivity. When offline, no request is made and the current list is rebound as
 * it is.
 */
package eu.rennetec.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import eu.rennetec.wallpapers.adapter.WallpaperFilterAdapter;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.PositionClickListener;
import eu.rennetec.wallpapers.callbacks.WallListCallback;
import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.task.GifTask;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.ConnectionHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SearchGIFActivity extends AppCompatActivity
{
    RecyclerView recyclerView;
    Toolbar toolbar;
    /**
     * Results of the current search. The list is cleared when each search starts and filled when
     * the search succeeds, then handed to the adapter and copied out on an item click.
     */
    ArrayList<Wallpaper> gifs;
    GridLayoutManager layoutManager;
    ProgressBar progressBar;
    TextView emptyView;
    /**
     * Most recent search request, kept so that a newer search can cancel it. It stays null until
     * loadGifs first runs while online.
     */
    GifTask loadTask;
    ConnectionHelper displayHelper;
    ItemClickListener wallClickListener;
    RelativeLayout colorsLayout;
    WallpaperFilterAdapter adapter;
    /**
     * Submitting sets the shared query and the toolbar title before calling loadGifs, because the
     * request reads AppConfig.searchQuery rather than the submitted string.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {
        @Override public boolean onQueryTextSubmit(String query)
        {
            AppConfig.searchQuery = query;
            getSupportActionBar().setTitle(query);
            loadGifs();
            // Returning true marks the submit as handled, so SearchView does not run its own
            // default search action.
            return true;
        }

        @Override public boolean onQueryTextChange(String newText)
        {
            // Returning false leaves typing to SearchView; results change only on submit.
            return false;
        }
    };

    /**
     * Expects displayHelper, gifs and the views to be set up, and AppConfig.searchQuery to be
     * non-null, since replace is called on it. For example, the query "red car" is sent as
     * "red%20car".
     */
    private void loadGifs()
    {
        if (displayHelper.isOnline())
        {
            // Only spaces in the query are turned into %20 before it goes into the URL.
            // A search still running is cancelled, so its results are not mixed into these.
            if (loadTask != null) loadTask.cancel(true);
            loadTask = new GifTask(new WallListCallback()
            {
                @Override public void onStart()
                {
                    gifs.clear();
                    recyclerView.setVisibility(RecyclerView.GONE);
                    emptyView.setVisibility(TextView.GONE);
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

                @Override public void onResult(String status, String errorCode, String message, ArrayList<Wallpaper> list)
                {
                    // Results are added only when status is "1" and errorCode is not "-1". An
                    // errorCode of "-1" shows an unauthorized-access error and leaves the list
                    // cleared, while any other status just updates the empty view.
                    if (status.equals("1"))
                    {
                        if (!errorCode.equals("-1"))
                        {
                            gifs.addAll(list);
                            setupAdapter();
                        } else
                        {
                            displayHelper.showError(getString(R.string.error_unauth_access), message);
                        }
                    } else
                    {
                        updateEmptyState();
                    }

                    // The spinner is hidden in every outcome, including after an error.
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }, displayHelper.buildRequest("search_gif", 0, "", "", "",
                    AppConfig.searchQuery.replace(" ", "%20"), "", "", "", "", "", "", "", ""));

            loadTask.execute();
        } else
        {
            // Offline, whatever gifs holds is shown again without a request. On first launch that
            // list is empty, so the empty view appears.
            setupAdapter();
            progressBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    /**
     * Shows exactly one of the empty view and the grid, choosing the empty view when gifs has no
     * entries.
     */
    private void updateEmptyState()
    {
        if (gifs.size() == 0)
        {
            emptyView.setVisibility(TextView.VISIBLE);
            recyclerView.setVisibility(RecyclerView.GONE);
        } else
        {
            recyclerView.setVisibility(RecyclerView.VISIBLE);
            emptyView.setVisibility(TextView.GONE);
        }
    }

    @Override protected void attachBaseContext(Context base)
    {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Builds a new adapter on every call, so each successful search replaces the previous one.
     * Taps go to displayHelper.handleItemClick, and that helper was given wallClickListener in
     * onCreate.
     */
    public void setupAdapter()
    {
        adapter = new WallpaperFilterAdapter(SearchGIFActivity.this, gifs,
                new PositionClickListener()
                {
                    @Override public void onClick(int pos)
                    {
                        displayHelper.handleItemClick(pos, "");
                    }
                });

        // Animated wrapper around the list adapter
        AnimationAdapter wrapperAdapter = new AlphaInAnimationAdapter(adapter);
        // Items fade in only the first time each position is shown. Each fade takes 500 ms with a
        // slight overshoot.
        wrapperAdapter.setFirstOnly(true);
        wrapperAdapter.setDuration(500);
        wrapperAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        recyclerView.setAdapter(wrapperAdapter);

        // Called last so that visibility reflects the list just bound.
        updateEmptyState();
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wall_by_cat);

        // Copies the current results into the shared AppConfig.gifs before starting the details
        // screen. The "pos" extra therefore refers to an entry in a list with the same order as
        // the grid.
        wallClickListener = new ItemClickListener()
        {
            @Override public void onItemClick(int position, String title)
            {
                Intent intent = new Intent(SearchGIFActivity.this, GIFsDetailsActivity.class);
                intent.putExtra("pos", position);
                AppConfig.gifs.clear();
                AppConfig.gifs.addAll(gifs);
                startActivity(intent);
            }
        };

        displayHelper = new ConnectionHelper(this, wallClickListener);
        displayHelper.setupWindow(getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_by_cat);
        toolbar.setTitle(AppConfig.searchQuery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ll_ad_search);
        displayHelper.showBannerAd(adLayout);

        // Created before loadGifs because the task callback and setupAdapter both use it.
        gifs = new ArrayList<>();

        progressBar = (ProgressBar) findViewById(R.id.pb_wallcat);
        emptyView = (TextView) findViewById(R.id.tv_empty_wallcat);
        colorsLayout = (RelativeLayout) findViewById(R.id.layout_colors);
        // The color filter strip from the shared layout is always hidden on GIF search.
        colorsLayout.setVisibility(RelativeLayout.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        // Runs the first search with the query already in AppConfig.searchQuery, which also set
        // the toolbar title above.
        loadGifs();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // COLLAPSE_ACTION_VIEW lets the SearchView collapse into its menu icon until it is tapped.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button and returns to the previous
                // screen.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
