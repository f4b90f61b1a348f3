/*
 * Shows three swipeable GIF lists with a row of three text tabs kept in step with the pager, and
 * adds a search action to the options menu. The nested adapter creates each page as a
 * GifsListFragment for index 0, 1 or 2. Tapping a tab moves the pager, and swiping fires
 * onPageSelected; both paths end in selectTab, so the highlight always follows the current page. A
 * submitted query is stored in the static AppConfig.searchQuery before SearchGIFActivity starts,
 * because the intent itself carries no extras.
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.SearchGIFActivity;
import eu.rennetec.wallpapers.utils.AppConfig;

public class GifsFragment extends Fragment {

    /**
     * Tab labels for page indexes 0, 1 and 2, in that order, matching the pages the adapter
     * creates.
     */
    private TextView latestTab,popularTab,ratedTab;
    private ViewPager pager;
    /**
     * Returning true from submit marks the query as handled here. Returning false from text
     * changes leaves typing to the SearchView's default behaviour.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            AppConfig.searchQuery = s;
            Intent intent = new Intent(getActivity(), SearchGIFActivity.class);
            GifsFragment.this.startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    public GifsFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gif, container, false);

        GifsPagerAdapter sectionsPagerAdapter = new GifsPagerAdapter(getChildFragmentManager());


        latestTab=rootView.findViewById(R.id.tv_gif_latest);
        popularTab=rootView.findViewById(R.id.tv_gif_popular);
        ratedTab=rootView.findViewById(R.id.tv_gif_rated);
        pager=rootView.findViewById(R.id.container_gifs);

        pager.setAdapter(sectionsPagerAdapter);
        // With only three pages, a limit of three keeps every page's view alive once built, so
        // switching tabs does not tear down and reload a list.
        pager.setOffscreenPageLimit(3);

        // The pager starts on page 0, so the first tab is highlighted before any listener runs.
        selectTab(0);

        // Tab clicks restyle at once and then move the pager. When the page actually changes,
        // onPageSelected applies the same style again.
        latestTab.setOnClickListener(v -> {
            selectTab(0);
            pager.setCurrentItem(0);
        });
        popularTab.setOnClickListener(v -> {
            selectTab(1);
            pager.setCurrentItem(1);
        });
        ratedTab.setOnClickListener(v -> {
            selectTab(2);
            pager.setCurrentItem(2);
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Any position other than 0 or 1 highlights the rated tab, so indexes 0, 1 and 2 each give
     * exactly one accented tab. getActivity() must be non-null here, so call this only while
     * attached.
     */
    private void selectTab(int pos){

        if(pos==0){
            latestTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorAccent));
            popularTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        }else if(pos==1){
            popularTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorAccent));
            latestTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        }else {
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorAccent));
            popularTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            latestTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        }

    }


    public class GifsPagerAdapter extends FragmentPagerAdapter {

        GifsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The index becomes the "pos" argument that GifsListFragment uses to choose its server
            // action.
            return GifsListFragment.newInstance(position);
        }

        @Override
        public int getCount() {

            // Must stay equal to the number of tabs, and to the positions GifsListFragment
            // handles.
            return 3;
        }



    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the search item from this
        // menu resource remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        SearchView mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        mSearchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu,inflater);
    }
}
