/*
 * Shows one paged grid of still wallpapers selected by the "pos" argument. Positions 0, 1 and 2
 * are the latest, most viewed and most rated lists from the server, and position 3 reads recent
 * wallpapers from the local database. While online, loadWallpapers fetches a page through
 * CategoryWallpaperTask, stores every received item in the database under "latest" and appends it
 * to wallpapers. Offline, it reads those stored rows back in the matching order and stops paging.
 * The grid has two columns for the landscape setting and three otherwise. An optional color row
 * lets the user pick colors and press Go, which restarts loading with colorFilter sent to both the
 * server and database queries.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class WallListFragment extends Fragment {

    private DbHelper dbHelper;
    private ConnectionHelper connectionHelper;
    private WallpaperAdapter wallAdapter;
    private ColorsAdapter colorsAdapter;
    private ArrayList<Wallpaper2> wallpapers;
    /**
     * position selects the data source (0 to 3). page is the next server page, starting at 1.
     */
    private int position, page = 1;
    private String orientation;
    /**
     * Replaced by the color adapter's selected ids when Go is pressed, and passed unchanged into
     * every server request and database query.
     */
    private String colorFilter = "";
    private GridLayoutManager gridLayoutManager;
    private SettingsHelper settings;
    private FloatingActionButton fab;
    private RecyclerView wallRecycler,colorsRecycler;
    /**
     * Same roles as in the GIF list: allLoaded stops paging, and loadingMore makes setupAdapter
     * notify instead of rebuilding.
     */
    private Boolean allLoaded = false, loadingMore = false;
    private CircularProgressBar progressBar;
    private TextView emptyView;
    private RelativeLayout colorsLayout;
    private Button colorsButton;
    /**
     * Stores the submitted query in the static AppConfig.searchQuery and opens SearchWallActivity
     * without extras. Returning false on text changes leaves typing to the default behaviour.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            AppConfig.searchQuery = s;
            Intent intent = new Intent(getActivity(), SearchWallActivity.class);
            WallListFragment.this.startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    public WallListFragment() {
    }

    /**
     * Position 3 appends database rows to the current list, which the Go button clears first. Like
     * the offline case, it falls through to the shared tail below. The online branch returns early
     * because its result arrives later in the callback.
     */
    private void loadWallpapers() {

        // Position 3 reads saved wallpapers from the local database
        if (position == 3)
            wallpapers.addAll(dbHelper.getRecentWallpapers(settings.getWallType(), colorFilter, "30"));
        else {
            // Fetch wallpapers from server
            if (connectionHelper.isOnline()) {
                RequestBody sendRequest = null;
                switch (position) {
                    case 0:
                        // Orientation and color filter travel with the page, so each server list
                        // is already filtered to match the grid and the chosen colors.
                        sendRequest = connectionHelper.buildRequest("get_latest", page, "", orientation, "", "", "", "", "", "", "", "", colorFilter, "");
                        break;
                    case 1:
                        sendRequest = connectionHelper.buildRequest("get_wallpaper_most_viewed", page, "", orientation, "", "", "", "", "", "", "", "", colorFilter, "");
                        break;
                    case 2:
                        sendRequest = connectionHelper.buildRequest("get_wallpaper_most_rated", page, "", orientation, "", "", "", "", "", "", "", "", colorFilter, "");
                        break;
                }

                new CategoryWallpaperTask(new WallpaperDetailsCallback() {
                    @Override
                    public void onStart() {
                        if (wallpapers.size() == 0) {
                            // Before the first page of the latest list, the stored "latest" rows
                            // are cleared, so the offline copy is rebuilt from this fetch.
                            if (position == 0)
                                dbHelper.clearCategory("latest");
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResult(String result, String resultId, String resultMsg, ArrayList<Wallpaper2> posts) {

                        // Without an activity the result is dropped entirely, including the spinner
                        // update.
                        if (getActivity() != null) {
                            if (result.equals("1")) {
                                if (resultId.equals("-1")) {
                                    connectionHelper.showError(getString(R.string.error_unauth_access), resultMsg);
                                } else {
                                    if (posts.size() != 0) {

                                        // Loop through all items and send them to Local database
                                        for (int i = 0; i < posts.size(); i++) {
                                            // Every position stores its items under "latest".
                                            // Offline, the same rows are re-sorted by views or
                                            // rating for positions 1 and 2.
                                            dbHelper.insertWallpaper(posts.get(i), "latest");
                                        }

                                        // Example: after page 1 returns items, page becomes 2 for
                                        // the next scroll load.
                                        page++;
                                        wallpapers.addAll(posts);
                                        setupAdapter();
                                    } else {
                                        // An empty page ends paging. hideProgress is guarded
                                        // because wallAdapter is still null when the very first
                                        // page is empty.
                                        allLoaded = true;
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
                }, sendRequest).execute();
                // Skips the shared tail. Otherwise setupAdapter and allLoaded would run before the
                // server answered, ending paging at once.
                return;
            } else {
                // A new list needs a new adapter, even when this load was for a further page.
                loadingMore = false;
                // The order key is empty for latest, "views" for most viewed and "rate" for most
                // rated, each narrowed by orientation and color filter. Any other position leaves
                // wallpapers unchanged.
                switch (position) {
                    case 0:
                        wallpapers = dbHelper.getWallpapers("latest", "", orientation, colorFilter);
                        break;
                    case 1:
                        wallpapers = dbHelper.getWallpapers("latest", "views", orientation, colorFilter);
                        break;
                    case 2:
                        wallpapers = dbHelper.getWallpapers("latest", "rate", orientation, colorFilter);
                        break;
                }
            }
        }

        // One-shot loads (database or offline) show the whole list and set allLoaded, so scrolling
        // never asks for more.
        setupAdapter();
        allLoaded = true;
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void updateEmptyState() {
        // Hiding the spinner here covers the empty-page and failed-result paths as well as adapter
        // rebuilds.
        progressBar.setVisibility(View.INVISIBLE);
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            wallRecycler.setVisibility(View.GONE);
        } else {
            wallRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        settings = new SettingsHelper(getActivity());
        orientation = settings.getWallType();
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        // Landscape wallpapers use two columns; any other setting uses three.
        if (orientation.equals(getString(R.string.landscape)))
            gridLayoutManager.setSpanCount(2);
        else
            gridLayoutManager.setSpanCount(3);

        // Without arguments, position stays 0 and the latest list is shown.
        if (getArguments() != null)
            position = getArguments().getInt("pos");

        // Copies the current list into the shared AppConfig.wallpaperList and sends only the
        // index, so the detail screen sees the same order as this grid.
        ItemClickListener itemListener = new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {

                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                intent.putExtra("pos", pos);
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(wallpapers);
                startActivity(intent);

            }
        };

        dbHelper = new DbHelper(getActivity());
        connectionHelper = new ConnectionHelper(getActivity(), itemListener);
        wallpapers = new ArrayList<>();

        fab = rootView.findViewById(R.id.fab);
        progressBar = rootView.findViewById(R.id.pb_wall);
        emptyView = rootView.findViewById(R.id.tv_empty_wall);

        colorsLayout=rootView.findViewById(R.id.layout_colors);

        // The color row is built only when colors are enabled and at least one color exists.
        // Otherwise it is hidden, and colorsButton and colorsAdapter stay null.
        if(AppConfig.colorsEnabled && AppConfig.colorList.size()>0) {

            colorsButton = rootView.findViewById(R.id.button_colors_go);
            colorsRecycler = rootView.findViewById(R.id.rv_wall_colors);
            colorsRecycler.setHasFixedSize(true);
            LinearLayoutManager colorsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            colorsRecycler.setLayoutManager(colorsLayoutManager);
            colorsRecycler.setNestedScrollingEnabled(false);
            colorsAdapter = new ColorsAdapter(getActivity(), AppConfig.colorList);
            colorsRecycler.setAdapter(colorsAdapter);

            // Go clears the list and notifies the old adapter so stale cells vanish, then reloads.
            // Server positions also reset page and both flags, so a new adapter is built and
            // paging resumes from page 1.
            colorsButton.setOnClickListener(v -> {

                colorFilter=colorsAdapter.getSelectedIds();
                wallpapers.clear();

                if(wallAdapter!=null) {
                    wallAdapter.notifyDataSetChanged();
                }
                if (position != 3) {
                    page = 1;
                    loadingMore = false;
                    allLoaded = false;
                }
                loadWallpapers();
            });

            // A tap only toggles a color's selection; the filter takes effect when Go is pressed.
            // The position parameter here shadows the field.
            colorsRecycler.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    colorsAdapter.toggleSelection(position);
                }
            }));
        }else{
            colorsLayout.setVisibility(View.GONE);
        }

        wallRecycler = rootView.findViewById(R.id.rv_wall);
        wallRecycler.setHasFixedSize(true);

        // Footer rows span the whole grid width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (wallAdapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1);
            }
        });


        wallRecycler.setLayoutManager(gridLayoutManager);
        wallRecycler.setNestedScrollingEnabled(false);
        // The page parameter shadows the field; loadWallpapers uses the field.
        wallRecycler.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!allLoaded) {
                    // The zero-delay post runs the load after the scroll callback returns.
                    // loadingMore makes the result append through notifyDataSetChanged.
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

                // The first visible index steps by the column count. With three columns the button
                // appears from index 9 (the fourth row); with two columns, from index 8 (the fifth
                // row).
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


        // Loading starts as soon as the view is built, unlike the GIF pages, which wait for
        // visibility. The list was reset to empty above.
        loadWallpapers();
        setHasOptionsMenu(true);
        return rootView;
    }

    public void setupAdapter() {

        if (!loadingMore) {

            // orientation is passed so the adapter can size cells for the landscape or portrait
            // grid.
            wallAdapter = new WallpaperAdapter(getActivity(), orientation, wallpapers, new PositionClickListener() {
                @Override
                public void onClick(int pos) {
                    connectionHelper.handleItemClick(pos, "");
                }
            });

            AnimationAdapter androidAnimationsAdapter = new AlphaInAnimationAdapter(wallAdapter);
            androidAnimationsAdapter.setFirstOnly(true);
            androidAnimationsAdapter.setDuration(500);
            androidAnimationsAdapter.setInterpolator(new OvershootInterpolator(.9f));
            wallRecycler.setAdapter(androidAnimationsAdapter);

            updateEmptyState();
        } else {
            wallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps only this fragment's search item in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        SearchView mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        mSearchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu,inflater);
    }

}
