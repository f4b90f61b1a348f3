/*
 * Shows wallpaper search results for AppConfig.searchQuery in a grid whose column count depends on
 * the saved wallpaper orientation. An optional strip of color chips narrows the search. onCreate
 * reads the orientation from SettingsHelper, builds the grid, the ConnectionHelper and the color
 * strip, then calls loadWalls. loadWalls sends the query, the orientation and the selected color
 * ids through a CategoryWallpaperTask whose callback fills walls and calls setupAdapter.
 * setupAdapter creates the adapter once and afterwards only notifies it. Submitting a new query or
 * pressing the color Go button reruns loadWalls with the same walls list.
 */
package eu.rennetec.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import eu.rennetec.wallpapers.adapter.ColorsAdapter;
import eu.rennetec.wallpapers.adapter.SearchWallpaperAdapter;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.PositionClickListener;
import eu.rennetec.wallpapers.callbacks.WallpaperDetailsCallback;
import eu.rennetec.wallpapers.models.ColorItem;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.task.CategoryWallpaperTask;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.RecyclerClickListener;
import eu.rennetec.wallpapers.utils.SettingsHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SearchWallActivity extends AppCompatActivity
{

    RecyclerView recyclerView;
    Toolbar toolbar;
    ArrayList<Wallpaper2> walls;
    GridLayoutManager layoutManager;
    ProgressBar progressBar;
    TextView emptyView;
    ConnectionHelper displayHelper;
    ItemClickListener wallClickListener;
    SearchWallpaperAdapter wallAdapter;
    /**
     * Wallpaper type read from preferences in onCreate. It decides the column count, is passed to
     * the adapter and is sent with each request.
     */
    String screenOrientation;
    RelativeLayout colorsLayout;
    SettingsHelper prefs;

    RecyclerView colorsRecyclerView;
    Button goButton;
    ArrayList<ColorItem> colorItems;
    ColorsAdapter colorAdapter;
    /**
     * Color ids captured by the Go button. It stays empty until Go is first pressed, and after
     * that is sent with every search.
     */
    String selectedColor = "";
    /**
     * Latest request, held only so the next search can cancel it. The only call made on it is
     * cancel, so the plain AsyncTask type is enough.
     */
    AsyncTask searchTask;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {
        @Override public boolean onQueryTextSubmit(String query)
        {
            // The request reads AppConfig.searchQuery rather than the submitted string, so it must
            // be set before loadWalls runs.
            AppConfig.searchQuery = query;
            getSupportActionBar().setTitle(query);
            loadWalls();
            // Returning true tells SearchView the submit was handled, so it skips its own default
            // action.
            return true;
        }

        @Override public boolean onQueryTextChange(String newText)
        {
            return false;
        }
    };

    /**
     * Expects displayHelper, walls, screenOrientation and the views to exist, and
     * AppConfig.searchQuery to be non-null, since replace is called on it. The task is created and
     * executed in one expression, and the reference is kept for cancellation.
     */
    private void loadWalls()
    {
        if (displayHelper.isOnline())
        {
            // A search still running is cancelled, so its results are not mixed into these.
            if (searchTask != null) searchTask.cancel(true);
            searchTask = new CategoryWallpaperTask(new WallpaperDetailsCallback()
            {
                @Override public void onStart()
                {
                    walls.clear();
                    recyclerView.setVisibility(RecyclerView.GONE);
                    emptyView.setVisibility(TextView.GONE);
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

                @Override
                public void onResult(String status, String errorCode, String message, ArrayList<Wallpaper2> list)
                {
                    // walls is filled only when status is "1" and errorCode is not "-1". An
                    // errorCode of "-1" shows an unauthorized-access error with the list left
                    // cleared, and other statuses fall through to the empty view.
                    if (status.equals("1"))
                    {
                        if (!errorCode.equals("-1"))
                        {
                            walls.addAll(list);
                            setupAdapter();
                        } else
                        {
                            displayHelper.showError(getString(R.string.error_unauth_access), message);
                        }
                    } else
                    {
                        updateEmptyState();
                    }

                    // The spinner is hidden whatever the outcome.
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }, displayHelper.buildRequest("search_wallpaper", 0, "", screenOrientation, "",
                    AppConfig.searchQuery.replace(" ", "%20"), "", "", "", "", "", "", selectedColor, "")).execute();
        } else
        {
            // Offline, the current walls are rebound without a request. On first launch that list
            // is empty, so the empty view shows.
            setupAdapter();
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Shows exactly one of the empty view and the grid, based on whether walls has entries.
     */
    private void updateEmptyState()
    {
        if (walls.size() == 0)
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
     * The adapter and its animated wrapper are built only once. The adapter holds the walls list
     * itself, so on later calls notifyDataSetChanged is enough to show the refilled list.
     */
    public void setupAdapter()
    {

        if (wallAdapter == null)
        {
            wallAdapter = new SearchWallpaperAdapter(SearchWallActivity.this, screenOrientation, walls,
                    new PositionClickListener()
                    {
                        @Override public void onClick(int pos)
                        {
                            displayHelper.handleItemClick(pos, "");
                        }
                    });

            // Animated wrapper around the list adapter
            AnimationAdapter wrapperAdapter = new AlphaInAnimationAdapter(wallAdapter);
            // Items fade in only the first time each position is shown. Each fade takes 500 ms
            // with a slight overshoot.
            wrapperAdapter.setFirstOnly(true);
            wrapperAdapter.setDuration(500);
            wrapperAdapter.setInterpolator(new OvershootInterpolator(0.9f));
            recyclerView.setAdapter(wrapperAdapter);
        } else
        {
            wallAdapter.notifyDataSetChanged();
        }

        // Runs on both paths so that visibility follows the current count.
        updateEmptyState();
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wall_by_cat);

        prefs = new SettingsHelper(this);

        // Must be read before the grid and the adapter are set up, because both depend on it.
        screenOrientation = prefs.getWallType();

        // The grid starts at three columns and drops to two when the saved type equals the
        // landscape string resource. For example, a landscape preference gives a 2-column grid.
        int spanCount = 3;
        layoutManager = new GridLayoutManager(this, 3);

        // Landscape wallpapers are wider, so fewer columns fit
        if (screenOrientation.equals(getString(R.string.landscape)))
        {
            spanCount = 2;
        }
        layoutManager.setSpanCount(spanCount);

        // Copies the current results into the shared AppConfig.wallpaperList before opening the
        // details screen. The "pos" extra therefore indexes into a list with the same order as the
        // grid.
        wallClickListener = new ItemClickListener()
        {
            @Override public void onItemClick(int position, String title)
            {
                Intent intent = new Intent(SearchWallActivity.this, WallPaperDetailsActivity.class);
                intent.putExtra("pos", position);
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(walls);
                startActivity(intent);
            }
        };

        // The helper is given wallClickListener here, and adapter taps are routed to it through
        // handleItemClick.
        displayHelper = new ConnectionHelper(this, wallClickListener);
        displayHelper.setupWindow(getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_by_cat);
        toolbar.setTitle(AppConfig.searchQuery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ll_ad_search);
        displayHelper.showBannerAd(adLayout);

        // Must exist before any click handler or loadWalls touches it.
        walls = new ArrayList<>();

        colorsLayout = (RelativeLayout) findViewById(R.id.layout_colors);
        // The color strip is set up only when colors are enabled and AppConfig.colorList is
        // non-empty. Otherwise it is hidden and selectedColor stays empty.
        if (AppConfig.colorsEnabled && AppConfig.colorList.size() > 0)
        {
            colorItems = new ArrayList<>();
            colorsRecyclerView = (RecyclerView) findViewById(R.id.rv_wall_colors);
            colorsRecyclerView.setHasFixedSize(true);

            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            colorsRecyclerView.setLayoutManager(llm);
            colorsRecyclerView.setNestedScrollingEnabled(false);

            colorAdapter = new ColorsAdapter(this, AppConfig.colorList);
            colorsRecyclerView.setAdapter(colorAdapter);

            goButton = (Button) findViewById(R.id.button_colors_go);
            goButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    // Takes the selected ids at the moment Go is pressed; chip taps after that
                    // change nothing until Go is pressed again. The grid is emptied and refreshed
                    // at once, before the new request starts.
                    selectedColor = colorAdapter.getSelectedIds();
                    walls.clear();
                    // wallAdapter stays null until setupAdapter first runs.
                    if (wallAdapter != null)
                    {
                        wallAdapter.notifyDataSetChanged();
                    }
                    loadWalls();
                }
            });

            colorsRecyclerView.addOnItemTouchListener(
                    new RecyclerClickListener(this, new RecyclerClickListener.OnItemClickListener()
                    {
                        @Override public void onItemClick(View view, int position)
                        {
                            // A tap only toggles that chip's selection; no search runs until Go is
                            // pressed.
                            colorAdapter.toggleSelection(position);
                        }
                    }));
        } else
        {
            colorsLayout.setVisibility(RelativeLayout.GONE);
        }

        progressBar = (ProgressBar) findViewById(R.id.pb_wallcat);
        emptyView = (TextView) findViewById(R.id.tv_empty_wallcat);

        recyclerView = (RecyclerView) findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        // Uses the layout manager whose span count was set earlier from the orientation.
        recyclerView.setLayoutManager(layoutManager);

        // First search, using the query already in AppConfig.searchQuery and no color filter yet.
        loadWalls();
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
