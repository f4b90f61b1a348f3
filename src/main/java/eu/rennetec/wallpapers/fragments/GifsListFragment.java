/*
 * Shows one paged grid of GIF wallpapers whose server list is chosen by the "pos" argument: 0
 * latest, 1 most viewed, 2 most rated. While online, loadGifs sends a GifTask request for the
 * current page and appends each non-empty result to gifs. While offline, it replaces gifs with the
 * database copy and stops paging. setupAdapter builds a new adapter for a fresh list, or only
 * notifies the existing one when loadingMore is set by the scroll listener. The first load waits
 * until the page is both visible and has a view, and dataLoaded keeps it to a single run.
 */
package eu.rennetec.wallpapers.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.rennetec.wallpapers.GIFsDetailsActivity;
import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.adapter.WallpaperGridAdapter;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.PositionClickListener;
import eu.rennetec.wallpapers.callbacks.WallListCallback;
import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.task.GifTask;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;
import eu.rennetec.wallpapers.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class GifsListFragment extends Fragment {

    private DbHelper dbHelper;
    private ConnectionHelper connectionHelper;
    private WallpaperGridAdapter adapter;
    private ArrayList<Wallpaper> gifs;
    /**
     * allLoaded stops further page requests. loadingMore picks between notifying the adapter and
     * replacing it. dataLoaded guards the one-time first load.
     */
    private Boolean allLoaded = false, loadingMore = false, dataLoaded = false;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar progressBar;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private int position;
    private TextView emptyView;
    private RelativeLayout colorsLayout;
    /**
     * Next server page to request. It starts at 1 and rises only after a non-empty result.
     */
    private int page = 1;
    /**
     * Last value given to setUserVisibleHint, read by onCreateView when the visibility hint
     * arrived before the view existed.
     */
    private Boolean userVisible = false;

    public GifsListFragment() {

    }

    private void loadGifs() {
        if (connectionHelper.isOnline()) {
            RequestBody sendRequest = null;
            switch (position) {
                case 0:
                    // Only the action name and page differ between the three requests; every other
                    // field is an empty string.
                    sendRequest = connectionHelper.buildRequest("get_latest_gif", page, "", "", "", "", "", "", "", "", "", "", "", "");
                    break;
                case 1:
                    sendRequest = connectionHelper.buildRequest("get_gif_wallpaper_most_viewed", page, "", "", "", "", "", "", "", "", "", "", "", "");
                    break;
                case 2:
                    sendRequest = connectionHelper.buildRequest("get_gif_wallpaper_most_rated", page, "", "", "", "", "", "", "", "", "", "", "", "");

                    break;
            }
            new GifTask(new WallListCallback() {
                @Override
                public void onStart() {
                    // The full-screen spinner appears only while the list is still empty. Later
                    // pages leave it hidden.
                    if (gifs.size() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String result, String resultId, String resultMsg, ArrayList<Wallpaper> posts) {

                    // Without an activity the result is dropped entirely, including the spinner
                    // update.
                    if (getActivity() != null) {
                        // Items are used only when result is "1" and resultId is not "-1". The
                        // "-1" case shows the unauthorized-access error with the server's message,
                        // and any other result just refreshes the empty view.
                        if (result.equals("1")) {
                            if (resultId.equals("-1")) {
                                connectionHelper.showError(getString(R.string.error_unauth_access), resultMsg);
                            } else {
                                if (posts.size() != 0) {
                                    // Example: the first request uses page 1; a non-empty reply
                                    // moves page to 2 for the next scroll load.
                                    page++;
                                    gifs.addAll(posts);
                                    setupAdapter();
                                } else {
                                    // An empty page ends paging. If the very first page is empty,
                                    // setupAdapter has never run and adapter is still null, so the
                                    // catch absorbs the hideProgress call.
                                    allLoaded = true;
                                    try {
                                        adapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            }
                        } else {
                            updateEmptyState();
                        }
                        // Reached on every attached result, so the spinner is hidden whichever
                        // branch ran above.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, sendRequest).execute();
        } else {
            // The cached list replaces any pages already shown. Setting allLoaded then stops
            // further scroll loads while this list is in use.
            gifs = dbHelper.getGifs();
            // A new list needs a new adapter, even when this load was for a further page.
            loadingMore = false;
            setupAdapter();
            allLoaded = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void updateEmptyState() {
        if (gifs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }



    /**
     * Stores the page index under "pos", the key onCreateView reads back.
     */
    static GifsListFragment newInstance(int position) {
        GifsListFragment gifsListFragment = new GifsListFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        gifsListFragment.setArguments(args);
        return gifsListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        // Assumes creation through newInstance, which always sets this argument.
        position = getArguments().getInt("pos");

        // The whole current list is copied into the shared AppConfig.gifs, and only the index
        // travels in the intent. The detail screen's positions therefore match this list at the
        // moment of the tap.
        ItemClickListener itemListener = new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {

                Intent intent = new Intent(getActivity(), GIFsDetailsActivity.class);
                intent.putExtra("pos", pos);
                AppConfig.gifs.clear();
                AppConfig.gifs.addAll(gifs);
                startActivity(intent);
            }
        };

        dbHelper = new DbHelper(getActivity());
        connectionHelper = new ConnectionHelper(getActivity(), itemListener);
        gifs = new ArrayList<>();

        colorsLayout = rootView.findViewById(R.id.layout_colors);
        // The color filter row is not used for GIFs.
        colorsLayout.setVisibility(View.GONE);
        progressBar = rootView.findViewById(R.id.pb_wall);
        emptyView = rootView.findViewById(R.id.tv_empty_wall);
        fab = rootView.findViewById(R.id.fab);
        recyclerView = rootView.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        // Footer rows span the whole grid width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1);
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        // The page parameter shadows the field; loadGifs uses the field, which counts only
        // successful server pages.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!allLoaded) {
                    // A zero delay still posts the work, so the load starts after the current
                    // scroll callback returns instead of inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before loading so that setupAdapter appends by notifying the
                            // current adapter and keeps the scroll position.
                            loadingMore = true;
                            loadGifs();
                        }
                    }, 0);
                } else {
                    adapter.hideProgress();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With three columns, the first visible index moves in steps of three. In practice
                // the button appears once index 9, the fourth row, is at the top.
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
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // Load only once, when the page is shown to the user
        if (userVisible && !dataLoaded) {
            loadGifs();
            dataLoaded = true;
        }

        return rootView;
    }

    /**
     * A fresh list gets a new adapter wrapped in a fade-in animation. During a scroll load, only a
     * change notification is sent.
     */
    public void setupAdapter() {

        if (!loadingMore) {
            adapter = new WallpaperGridAdapter(getActivity(), gifs, new PositionClickListener() {
                @Override
                public void onClick(int pos) {
                    connectionHelper.handleItemClick(pos, "");
                }
            });

            AnimationAdapter androidAnimationsAdapter = new AlphaInAnimationAdapter(adapter);
            // Only the first appearance of each item fades in, over 500 ms with a mild overshoot
            // of 0.9.
            androidAnimationsAdapter.setFirstOnly(true);
            androidAnimationsAdapter.setDuration(500);
            androidAnimationsAdapter.setInterpolator(new OvershootInterpolator(.9f));
            recyclerView.setAdapter(androidAnimationsAdapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The pager may report visibility before the view exists. isResumed() then defers the load,
     * and onCreateView picks it up through userVisible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        if (isVisibleToUser && isResumed() && !dataLoaded) {
            loadGifs();
            dataLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
