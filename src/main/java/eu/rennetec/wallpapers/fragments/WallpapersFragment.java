/*
 * Shows the GIFs stored in DbHelper in a three-column grid, with search, a back-to-top button and
 * no color filter. onCreateView loads the whole list once, builds a WallpaperFilterAdapter over it
 * inside a fade-in animation adapter, and sets the empty view from the list size. Item taps go to
 * ConnectionHelper.handleItemClick, and ConnectionHelper is built with the ItemClickListener that
 * copies the list into AppConfig.gifs and opens GIFsDetailsActivity at the matching position.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.rennetec.wallpapers.GIFsDetailsActivity;
import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.adapter.WallpaperFilterAdapter;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.PositionClickListener;
import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;

import java.util.ArrayList;

public class WallpapersFragment extends Fragment {
    private RecyclerView recyclerView;
    private ArrayList<Wallpaper> wallpapers;
    private TextView emptyView;
    private SearchView searchView;
    private DbHelper dbHelper;
    private ConnectionHelper connectionHelper;
    private FloatingActionButton fab;
    private GridLayoutManager layoutManager;
    private WallpaperFilterAdapter adapter;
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
            // Returning true marks the text change as handled here.
            return true;
        }
    };


    /**
     * Reads wallpapers.size(), and is called only after the list has been loaded in onCreateView.
     */
    private void updateEmptyState() {
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the position of the first item whose id equals the given string, or 0 when none
     * matches; e.g. ids g1, g2, g3 with g3 give 2, and an unknown id gives 0.
     */
    private int findWallpaperIndex(String name) {
        int index = 0;

        for (int i = 0; i < wallpapers.size(); i++) {
            if (name.equals(wallpapers.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Stores the pager position under "pos"; FavouritesPagerAdapter uses this for its second page.
     */
    static WallpapersFragment newInstance(int pos) {
        WallpapersFragment chatsF = new WallpapersFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        chatsF.setArguments(args);
        return chatsF;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        // Click Listener
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, final String option) {
                // The adapter's item string maps the tapped position back to the full list, which
                // matters when a search filter has hidden earlier items.
                int index = findWallpaperIndex(adapter.getItem(position));
                Intent intent = new Intent(getActivity(), GIFsDetailsActivity.class);
                intent.putExtra("pos", index);
                // AppConfig.gifs is a shared list; it is refilled from the current data just
                // before the activity starts, so the pos extra indexes into it.
                AppConfig.gifs.clear();
                AppConfig.gifs.addAll(wallpapers);
                startActivity(intent);
            }
        };

        dbHelper = new DbHelper(getActivity());
        connectionHelper = new ConnectionHelper(getActivity(), itemClickListener);
        wallpapers = new ArrayList<>();
        // The GIFs are read once from the database here, and nothing reloads them while this view
        // exists.
        wallpapers.addAll(dbHelper.getGifs());

        RelativeLayout layoutColors = (RelativeLayout) v.findViewById(R.id.layout_colors);
        // This fragment reuses the wallpaper layout, so the color filter row and the spinner are
        // hidden.
        layoutColors.setVisibility(View.GONE);
        // Progress Bar
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pb_wall);
        progressBar.setVisibility(View.GONE);
        // Empty View
        emptyView = (TextView) v.findViewById(R.id.tv_empty_wall);
        // Floating Button
        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        // Recycler View
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Recycler View Adapter
        adapter = new WallpaperFilterAdapter(getActivity(), wallpapers, new PositionClickListener() {
            @Override
            public void onClick(int position) {
                connectionHelper.handleItemClick(position, "");
            }

        });
        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
        // Items fade in only the first time they appear, over 500 ms with an overshoot tension of
        // 0.9.
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        // set Animation Adapter
        recyclerView.setAdapter(animationAdapter);
        updateEmptyState();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Shows the button once the first visible position is past 6: position 7 shows it,
                // and position 6 hides it again.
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
        // Clearing the menu first leaves only this fragment's search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The listener reads searchView, which is set here before the listener is attached.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
