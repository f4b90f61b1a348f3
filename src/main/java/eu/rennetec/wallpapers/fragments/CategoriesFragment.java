/*
 * Shows a three-column grid of wallpaper categories and opens a category's wallpaper list when one
 * is tapped. onCreateView sets up the helpers and views, then fetches categories through
 * CategoryTask when ConnectionHelper reports the device online, or reads them from DbHelper when
 * offline. Both paths lead to setupAdapter, which wraps a CategoriesAdapter in a fade-in animation
 * adapter. Grid taps go to ConnectionHelper.handleItemClick, and ConnectionHelper is built with
 * the ItemClickListener that shows a WallByCatFragment. The search item from onCreateOptionsMenu
 * filters the adapter once data has loaded.
 */
package eu.rennetec.wallpapers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import eu.rennetec.wallpapers.MainActivity;
import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.adapter.CategoriesAdapter;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.WallpaperListCallback;
import eu.rennetec.wallpapers.models.Category;
import eu.rennetec.wallpapers.task.CategoryTask;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;
import eu.rennetec.wallpapers.utils.RecyclerClickListener;
import eu.rennetec.wallpapers.utils.SettingsHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Filled from the task result when online, or replaced by the database list when offline; the
     * click listener reads ids and names from it by index.
     */
    private ArrayList<Category> categories;
    private CircularProgressBar progressBar;
    private TextView emptyView;
    private SearchView searchView;
    private DbHelper dbHelper;
    private SettingsHelper settings;
    private ConnectionHelper connectionHelper;
    private CategoriesAdapter adapter;
    // Search Query Listener
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning true marks the submit as handled, so the SearchView takes no default
            // action; filtering already happens as the text changes.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering runs only when the search view is expanded and an adapter exists. Before any
            // data has loaded the adapter is null, so typed text is ignored.
            if (!searchView.isIconified()) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }
            // Returning false lets the SearchView run its default handling of the change.
            return false;
        }
    };

    /**
     * Reads categories.size(), so categories must be non-null when this runs.
     */
    private void updateEmptyState() {
        if (categories.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the position of the first category whose id equals the given string, or 0 when none
     * matches. For example, ids a, b, c with key c give 2, and key d gives 0, which opens the
     * first category.
     */
    private int findCategoryIndex(String name) {
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (name.equals(categories.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);

        // Click Listener
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, final String option) {

                // While a search filter is active, adapter positions differ from list positions,
                // so the adapter's item string is mapped back to an index in categories.
                int index = findCategoryIndex(adapter.getItem(position));

                WallByCatFragment wallByCatFragment = new WallByCatFragment();
                Bundle extras = new Bundle();
                extras.putString("cid", categories.get(index).getId());
                extras.putString("cname", categories.get(index).getName());
                extras.putString("from", "");
                wallByCatFragment.setArguments(extras);
                // Takes the fragment in the parent manager's list whose index equals the
                // back-stack entry count, e.g. index 0 when the back stack is empty, and hides it
                // rather than replacing it.
                Fragment f = getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount());
                FragmentTransaction t = getParentFragmentManager().beginTransaction();
                t.hide(f);
                // The category name is both the fragment tag and the back-stack name, so pressing
                // back pops this transaction and shows the hidden fragment again.
                t.add(R.id.frame_layout, wallByCatFragment, categories.get(index).getName());
                t.addToBackStack(categories.get(index).getName());
                t.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(categories.get(index).getName());
            }
        };

        settings = new SettingsHelper(getActivity());
        dbHelper = new DbHelper(getActivity());
        connectionHelper = new ConnectionHelper(getActivity(), itemClickListener);
        categories = new ArrayList<>();

        // Progress Bar
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        // Empty View
        emptyView = (TextView) v.findViewById(R.id.tv_empty_cat);
        // Recycler View
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cat);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // Online, the list arrives later in onResult; offline, it is read straight from DbHelper
        // and the spinner is hidden at once.
        if (connectionHelper.isOnline()) {
            // Category Task
            CategoryTask categoryTask = new CategoryTask(getActivity(), new WallpaperListCallback() {

                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String errorCode, String message, String errorMsg, ArrayList<Category> categoryArrayList) {
                    // Results that arrive without an activity are dropped entirely, and the
                    // progress bar is left as it is.
                    if (getActivity() != null) {
                        // Only errorCode "1" with a message other than "-1" adds categories; "-1"
                        // shows the unauthorised-access error instead, and any other code shows
                        // the empty view over the still-empty list.
                        if (errorCode.equals("1")) {
                            if (!message.equals("-1")) {
                                // Appends to the list created in onCreateView, which is still
                                // empty at this point, then builds the adapter over it.
                                categories.addAll(categoryArrayList);
                                setupAdapter();
                            } else {
                                connectionHelper.showError(getString(R.string.error_unauth_access), errorMsg);
                            }
                        } else {
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, connectionHelper.buildRequest("get_category", 0, "", settings.getWallType(), "", "", "", "", "", "", "", "", "", ""));

            categoryTask.execute();

        } else {
            // Replaces the empty list with the stored one; when the database yields null, no
            // adapter is set and the empty view is not updated.
            categories = dbHelper.getCategories();
            if (categories != null) {
                setupAdapter();
            }
            progressBar.setVisibility(View.GONE);
        }

        // Recycler View item Click Listener
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // handleItemClick receives the raw adapter position with an empty option string.
                connectionHelper.handleItemClick(position, "");
            }
        }));

        // Enabling fragment menu
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Creates a new CategoriesAdapter over categories on each call, and the search listener
     * filters whichever adapter is current. Items fade in only the first time they appear, over
     * 500 ms with an overshoot tension of 0.9. The empty state is then set from the list size.
     */
    public void setupAdapter() {
        adapter = new CategoriesAdapter(getActivity(), categories);
        AnimationAdapter mAdapter = new AlphaInAnimationAdapter(adapter);
        mAdapter.setFirstOnly(true);
        mAdapter.setDuration(500);
        mAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        recyclerView.setAdapter(mAdapter);
        updateEmptyState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first means only this fragment's search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // queryListener reads searchView, which is set on this line before the listener is
        // attached.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
