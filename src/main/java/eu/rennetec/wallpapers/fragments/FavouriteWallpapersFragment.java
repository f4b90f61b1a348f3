/*
 * Lists the wallpapers stored as favourites in a grid, with text search and an optional color
 * filter. onCreateView reads the wallpaper orientation from SettingsHelper, using two columns for
 * landscape and three otherwise. It sets up the color picker when AppConfig enables it, then calls
 * loadFavourites, which appends rows from DbHelper and creates the adapter on first use. The
 * colors button stores the selected color ids, empties the list and loads it again. A tapped item
 * opens WallPaperDetailsActivity after the list is copied into the shared AppConfig.wallpaperList,
 * and a floating button scrolls back to the top.
 */
package eu.rennetec.wallpapers.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import eu.rennetec.wallpapers.WallPaperDetailsActivity;
import eu.rennetec.wallpapers.adapter.ColorsAdapter;
import eu.rennetec.wallpapers.adapter.SearchWallpaperAdapter;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.PositionClickListener;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;
import eu.rennetec.wallpapers.utils.RecyclerClickListener;
import eu.rennetec.wallpapers.utils.SettingsHelper;

import java.util.ArrayList;

public class FavouriteWallpapersFragment extends Fragment {
    private RecyclerView recyclerView;

    private ArrayList<Wallpaper2> favourites;
    private TextView emptyView;
    private SearchView searchView;
    private GridLayoutManager layoutManager;
    private DbHelper dbHelper;
    private ConnectionHelper connectionHelper;
    /**
     * Wallpaper type from SettingsHelper; it sets the column count and is passed to both the
     * database query and the adapter.
     */
    private String orientation;
    private SearchWallpaperAdapter adapter;
    private RelativeLayout colorsLayout;
    private Button colorsButton;
    private ColorsAdapter colorsAdapter;
    private RecyclerView colorsRecyclerView;
    private FloatingActionButton fab;
    /**
     * Color ids taken from the colors adapter; it stays empty until the colors button is first
     * pressed, and every favourites query uses it.
     */
    private String selectedColor = "";
    // Search Query Listener
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets the SearchView perform its default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering needs an expanded search view and a non-null adapter.
            if (!searchView.isIconified()) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }
            // Returning true marks the text change as handled by this listener.
            return true;
        }
    };

    private void updateEmptyState() {
        if (favourites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends rather than replaces, so callers must clear favourites before a reload, as the
     * colors button does. The adapter is built once per view and keeps the favourites list, so
     * later loads only need notifyDataSetChanged.
     */
    private void loadFavourites() {
        favourites.addAll(dbHelper.getWallpapers("fav", "", orientation, selectedColor));

        if (adapter == null) {
            // Taps on adapter items go to ConnectionHelper.handleItemClick with an empty option
            // string.
            adapter = new SearchWallpaperAdapter(getActivity(), orientation, favourites,
                    new PositionClickListener() {
                        @Override
                        public void onClick(int position) {
                            connectionHelper.handleItemClick(position, "");
                        }

                    });

            AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
            // Items fade in only the first time they appear, over 500 ms with an overshoot tension
            // of 0.9.
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(0.9f));

            // Set Animation Adapter
            recyclerView.setAdapter(animationAdapter);

        } else {
            adapter.notifyDataSetChanged();
        }

        updateEmptyState();

    }

    /**
     * Returns the position of the first favourite whose id equals the given string, or 0 when none
     * matches; e.g. ids x, y with search y give 1.
     */
    private int findWallpaperIndex(String search) {
        int index = 0;

        for (int i = 0; i < favourites.size(); i++) {
            if (search.equals(favourites.get(i).getId())) {

                index = i;

                break;
            }
        }

        return index;
    }

    /**
     * Stores the pager position under "pos" in the arguments; FavouritesPagerAdapter uses this for
     * its first page.
     */
    static FavouriteWallpapersFragment newInstance(int pos) {
        FavouriteWallpapersFragment chatsF = new FavouriteWallpapersFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        chatsF.setArguments(args);
        return chatsF;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        orientation = new SettingsHelper(getActivity()).getWallType();
        layoutManager = new GridLayoutManager(getActivity(), 3);

        // Two columns for landscape wallpapers and three for any other type; the constructor's 3
        // is overwritten either way.
        if (orientation.equals(getString(R.string.landscape)))
            layoutManager.setSpanCount(2);
        else
            layoutManager.setSpanCount(3);

        favourites = new ArrayList<>();

        // Colors Layout
        colorsLayout = (RelativeLayout) v.findViewById(R.id.layout_colors);
        // The picker is shown only when colors are enabled and the list has at least one entry;
        // otherwise the color views, the button and colorsAdapter are never set up.
        if (!AppConfig.colorsEnabled || AppConfig.colorList.size() <= 0) {
            colorsLayout.setVisibility(View.GONE);
        } else {
            // Loading Colors
            colorsRecyclerView = (RecyclerView) v.findViewById(R.id.rv_wall_colors);
            colorsRecyclerView.setHasFixedSize(true);
            // Setting LayoutManager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            colorsRecyclerView.setLayoutManager(linearLayoutManager);
            colorsRecyclerView.setNestedScrollingEnabled(false);

            colorsButton = (Button) v.findViewById(R.id.button_colors_go);
            colorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is cleared before loading because loadFavourites appends; without
                    // this, each press would add another copy of the rows.
                    selectedColor = colorsAdapter.getSelectedIds();
                    favourites.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    loadFavourites();
                }
            });

            colorsRecyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tapping a color only toggles its selection; the list is reloaded only when
                    // the button is pressed.
                    colorsAdapter.toggleSelection(position);
                }
            }));

            // Adding Adapter
            colorsAdapter = new ColorsAdapter(getActivity(), AppConfig.colorList);
            colorsRecyclerView.setAdapter(colorsAdapter);
        }

        // Click Listener
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, final String option) {
                // The string from adapter.getTitle is matched against favourite ids to find the
                // position in the full list, which differs from the adapter position while a
                // search filter is active.
                int index = findWallpaperIndex(adapter.getTitle(position));
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                intent.putExtra("pos", index);
                // The shared AppConfig.wallpaperList is refilled with the current favourites
                // before the activity starts, so the pos extra refers to a position in that list.
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(favourites);
                startActivity(intent);
            }
        };

        dbHelper = new DbHelper(getActivity());
        connectionHelper = new ConnectionHelper(getActivity(), itemClickListener);
        favourites = new ArrayList<>();
        // A view created again gets an adapter of its own over this list.
        adapter = null;

        // Progress Bar
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pb_wall);
        // Favourites are read directly from DbHelper, so the spinner is never shown.
        progressBar.setVisibility(View.GONE);
        // Empty View
        emptyView = (TextView) v.findViewById(R.id.tv_empty_wall);
        // Floating Button
        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        // Recycler View
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Recycler View Adapter
        loadFavourites();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Shows the button once the first visible position is 7 or more: position 7 shows
                // it, and position 6 hides it.
                if (layoutManager.findFirstVisibleItemPosition() > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });

        // Floating Button Click
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // Enabling fragment menu
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
