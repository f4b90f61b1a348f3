/*
 * Shows the wallpapers of one category, taken from the "cid" argument, in a grid that requests
 * further pages as the user nears its end. When online, each page comes from
 * CategoryWallpaperTask, is cached in DbHelper under "catlist" and appended to wallpapers; when
 * offline, the cached set for the category, orientation and color filter is read in one go and
 * paging stops. The fields page, loadingMore and allLoaded carry paging state between
 * loadWallpapers, setupAdapter and the scroll listener, and the colors button resets all three
 * before reloading from page 1. Submitted searches open SearchWallActivity.
 */
package eu.rennetec.wallpapers.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.SearchWallActivity;
import eu.rennetec.wallpapers.WallPaperDetailsActivity;
import eu.rennetec.wallpapers.adapter.ColorsAdapter;
import eu.rennetec.wallpapers.adapter.WallpaperAdapter;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.PositionClickListener;
import eu.rennetec.wallpapers.callbacks.WallpaperDetailsCallback;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.task.CategoryWallpaperTask;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;
import eu.rennetec.wallpapers.utils.EndlessRecyclerViewScrollListener;
import eu.rennetec.wallpapers.utils.RecyclerClickListener;
import eu.rennetec.wallpapers.utils.SettingsHelper;

import java.util.ArrayList;

public class WallByCatFragment extends Fragment {
    /**
     * Sent with every request and used with "catlist" to clear and query the cache.
     */
    private String categoryId;
    private DbHelper wallDatabase;
    private WallpaperAdapter wallAdapter;
    private ColorsAdapter colorsAdapter;
    /**
     * The list behind the grid: appended per page online, replaced by the cached result offline,
     * and copied into AppConfig.wallpaperList when an item is opened.
     */
    private ArrayList<Wallpaper2> wallpapers;
    private TextView emptyText;
    private Button colorsButton;
    private ProgressBar progressBar;
    /**
     * Set once a page comes back empty or the offline cache is shown; while true, reaching the end
     * hides the footer progress instead of loading.
     */
    private Boolean allLoaded = false;
    /**
     * Wall type from settings; it picks the column count and goes into the request, the cache
     * query and the adapter.
     */
    private String orientation;
    private ConnectionHelper errorNotifier;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView wallRecycler;
    private FloatingActionButton fab;
    /**
     * True once a load comes from scrolling, so setupAdapter refreshes the existing adapter
     * instead of building a new one; only the colors button and the offline path set it back to
     * false.
     */
    private Boolean loadingMore = false;
    /**
     * Page number sent with the next request; it advances only after a page with items, so an
     * empty or failed response leaves it where it was.
     */
    private int page = 1;
    /**
     * Filled from the selected colors when the colors button is pressed and passed to both the
     * request and the offline query.
     */
    private String colorFilter = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wall_by_cat, container, false);

        SettingsHelper settings = new SettingsHelper(getActivity());
        orientation = settings.getWallType();
        // Landscape wallpapers get 2 columns and all others 3, overriding the 3 given here.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        if (orientation.equals(getString(R.string.landscape))) {
            gridLayoutManager.setSpanCount(2);
        } else {
            gridLayoutManager.setSpanCount(3);
        }
        // The details screen opens at the tapped position, so the shared AppConfig.wallpaperList
        // is emptied and refilled with this fragment's list first to make positions line up.
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                i.putExtra("pos", position);
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(wallpapers);
                startActivity(i);
            }
        };
        wallDatabase = new DbHelper(getActivity());
        errorNotifier = new ConnectionHelper(getActivity(), itemClickListener);
        // The database must be open before the first loadWallpapers call, whose start and offline
        // paths both use it.
        wallDatabase.openDatabase();

        // The fragment needs arguments carrying "cid"; without any, getArguments() returns null
        // and this line throws.
        categoryId = getArguments().getString("cid");
        wallpapers = new ArrayList<>();
        RelativeLayout layoutColors = (RelativeLayout) rootView.findViewById(R.id.layout_colors);
        // The color bar appears only when colors are enabled and at least one exists; otherwise
        // colorsAdapter and colorsButton stay null.
        if (AppConfig.colorsEnabled && AppConfig.colorList.size() > 0) {
            RecyclerView colorsRecycler = (RecyclerView) rootView.findViewById(R.id.rv_wall_colors);
            colorsRecycler.setHasFixedSize(true);
            colorsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            colorsRecycler.setNestedScrollingEnabled(false);
            colorsAdapter = new ColorsAdapter(getActivity(), AppConfig.colorList);
            colorsRecycler.setAdapter(colorsAdapter);

            colorsButton = (Button) rootView.findViewById(R.id.button_colors_go);
            colorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new filter starts over: the old items are cleared from view, page goes
                    // back to 1, loadingMore false makes the next result build a fresh adapter,
                    // and allLoaded false lets scrolling page again. wallAdapter stays null until
                    // setupAdapter has run once, hence the check.
                    colorFilter = colorsAdapter.getSelectedIds();
                    wallpapers.clear();
                    if (wallAdapter != null) {
                        wallAdapter.notifyDataSetChanged();
                    }
                    page = 1;
                    loadingMore = false;
                    allLoaded = false;
                    loadWallpapers();
                }
            });

            // Tapping a color only toggles its selection; the filter takes effect when the button
            // is pressed.
            colorsRecycler.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    colorsAdapter.toggleSelection(position);
                }
            }));
        } else {
            layoutColors.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_wallcat);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty_wallcat);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        wallRecycler = (RecyclerView) rootView.findViewById(R.id.rv_wall_by_cat);
        wallRecycler.setHasFixedSize(true);

        // The lookup reads wallAdapter during layout; setupAdapter assigns it before attaching the
        // adapter. In landscape a footer spans both columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer positions take gridLayoutManager.getSpanCount(); every other item takes
                // 1.
                return wallAdapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        wallRecycler.setLayoutManager(gridLayoutManager);

        wallRecycler.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                if (!allLoaded) {
                    // A zero delay still posts the load to the message queue, so it runs after
                    // this scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadWallpapers();
                        }
                    }, 0);
                } else {
                    wallAdapter.hideProgress();
                }
            }
        });

        wallRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Rows start at positions 0, 3, 6, 9 in a 3-column grid, so the button appears
                // once the fourth row is at the top; with 2 columns the first row start above 6 is
                // 8, the fifth row.
                if (gridLayoutManager.findFirstVisibleItemPosition() > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallRecycler.smoothScrollToPosition(0);
            }
        });

        // First load: page 1 with loadingMore false, so its result builds the adapter.
        loadWallpapers();
        // Without this call onCreateOptionsMenu is not invoked for the fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadWallpapers() {
        if (errorNotifier.isOnline()) {
            CategoryWallpaperTask catTask = new CategoryWallpaperTask(new WallpaperDetailsCallback() {
                @Override
                public void onStart() {
                    // An empty list means the first page or a reset, so the category's cached rows
                    // are cleared before new ones are inserted and the full-screen progress bar
                    // shows; later pages leave both alone.
                    if (wallpapers.size() == 0) {
                        wallDatabase.clearCache("catlist", categoryId);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String s, String error, String message, ArrayList<Wallpaper2> posts) {
                    // Results are dropped when getActivity() returns null.
                    if (getActivity() != null) {
                        // Status "1" with error "-1" shows the unauthorized-access error; status
                        // "1" with items caches and appends them; status "1" with none marks the
                        // end; any other status only refreshes the empty state. For example, a
                        // first page of 20 items leaves page at 2 and the list at 20.
                        if (s.equals("1")) {
                            if (error.equals("-1")) {
                                errorNotifier.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                if (posts.size() != 0) {
                                    for (int i = 0; i < posts.size(); i++) {
                                        wallDatabase.insertWallpaper(posts.get(i), "catlist");
                                    }
                                    page = page + 1;
                                    wallpapers.addAll(posts);
                                    setupAdapter();
                                } else {
                                    allLoaded = true;
                                    // wallAdapter can still be null when the very first page is
                                    // empty, and the exception from calling it is caught here.
                                    try {
                                        wallAdapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            }
                        } else {
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, errorNotifier.buildRequest("get_wallpaper", page, "", orientation, categoryId, "", "", "", "", "", "", "", colorFilter, ""));
            catTask.execute();
        } else {
            // Offline, the whole cached set is read at once, so allLoaded is set afterwards to
            // stop further page requests.
            wallpapers = wallDatabase.getWallpapers(categoryId, orientation, colorFilter);
            // A new list needs a new adapter, even when this load was for a further page.
            loadingMore = false;
            setupAdapter();
            allLoaded = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Either builds a new adapter over the current list, when a load did not come from scrolling,
     * or just notifies the existing one after items were appended; only the first path rechecks
     * the empty state.
     */
    public void setupAdapter() {
        if (!loadingMore) {
            wallAdapter = new WallpaperAdapter(getActivity(), orientation, wallpapers, new PositionClickListener() {
                @Override
                public void onClick(int position) {
                    errorNotifier.handleItemClick(position, "");
                }
            });
            // Items fade in over 500 ms with a slight overshoot, and only the first time each
            // position is shown.
            AnimationAdapter extAdapter = new AlphaInAnimationAdapter(wallAdapter);
            extAdapter.setFirstOnly(true);
            extAdapter.setDuration(500);
            extAdapter.setInterpolator(new OvershootInterpolator(0.5f));
            wallRecycler.setAdapter(extAdapter);
            updateEmptyState();
        } else {
            wallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first keeps items already in the menu from appearing beside this fragment's
        // search item.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItem search = menu.findItem(R.id.menu_search);
        // The cast needs the search item's action view to be the androidx SearchView.
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Submitting a query hands it to SearchWallActivity through the static AppConfig.searchQuery;
     * returning true marks the submit as handled.
     */
    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            AppConfig.searchQuery = s;
            Intent i = new Intent(getActivity(), SearchWallActivity.class);
            WallByCatFragment.this.startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling.
            return false;
        }
    };

    /**
     * Also hides the progress bar, then shows either the empty text or the grid depending on
     * whether the list has items.
     */
    private void updateEmptyState() {
        progressBar.setVisibility(View.INVISIBLE);
        if (wallpapers.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            wallRecycler.setVisibility(View.GONE);
        } else {
            wallRecycler.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The database opened with the view is closed with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        wallDatabase.close();
    }
}
