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
import androidx.core.a.a_2;
import androidx.fragment.app.j;
import androidx.fragment.app.n;
import androidx.viewpager.widget.ViewPager;

import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.SearchGIFActivity;
import eu.rennetec.wallpapers.utils.AppConfig;

/**
 * Hosts three GIF list pages (0 latest, 1 most viewed, 2 most rated) in a pager, with one text tab
 * per page. Tab highlight and pager index are kept in step whichever one the user changes.
 */
public class GifsFragment extends androidx.fragment.app.d {

    private TextView latestTab,popularTab,ratedTab;
    private ViewPager pager;
    /**
     * A submitted query goes through the shared AppConfig.searchQuery field, not an intent extra,
     * before SearchGIFActivity is opened. Typing without submitting does nothing.
     */
    private SearchView.c_2 queryListener = new SearchView.c_2() {
        @Override
        public boolean a(String s) {
            AppConfig.searchQuery = s;
            Intent intent = new Intent(p(), SearchGIFActivity.class);
            GifsFragment.this.a(intent);
            return true;
        }

        @Override
        public boolean b(String newText) {
            return false;
        }
    };

    public GifsFragment() {
    }



    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gif, container, false);

        GifsPagerAdapter sectionsPagerAdapter = new GifsPagerAdapter(v());


        latestTab=rootView.findViewById(R.id.tv_gif_latest);
        popularTab=rootView.findViewById(R.id.tv_gif_popular);
        ratedTab=rootView.findViewById(R.id.tv_gif_rated);
        pager=rootView.findViewById(R.id.container_gifs);

        pager.setAdapter(sectionsPagerAdapter);
        // A limit of 3 covers all three pages, so switching tabs never recreates a page's list.
        pager.setOffscreenPageLimit(3);

        // Highlight the first tab up front, since the pager starts at index 0 and no page change
        // has been reported yet.
        selectTab(0);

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

        pager.a(new ViewPager.f() {
            @Override
            public void a(int i, float v, int i1) {

            }

            @Override
            public void a(int i) {
                // Swiping moves the highlight too, not only tab clicks.
                selectTab(i);
            }

            @Override
            public void b(int i) {

            }
        });

        c(true);
        return rootView;
    }

    /**
     * Any position other than 0 or 1 highlights the rated tab. The chosen tab gets accent text and
     * the selected background; the other two get white text and the plain background.
     */
    private void selectTab(int pos){

        if(pos==0){
            latestTab.setTextColor(a_2.c(p(),R.color.colorAccent));
            popularTab.setTextColor(a_2.c(p(),R.color.white));
            ratedTab.setTextColor(a_2.c(p(),R.color.white));
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        }else if(pos==1){
            popularTab.setTextColor(a_2.c(p(),R.color.colorAccent));
            latestTab.setTextColor(a_2.c(p(),R.color.white));
            ratedTab.setTextColor(a_2.c(p(),R.color.white));
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        }else {
            ratedTab.setTextColor(a_2.c(p(),R.color.colorAccent));
            popularTab.setTextColor(a_2.c(p(),R.color.white));
            latestTab.setTextColor(a_2.c(p(),R.color.white));
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        }

    }


    public class GifsPagerAdapter extends n {

        GifsPagerAdapter(j fm) {
            super(fm);
        }

        @Override
        public androidx.fragment.app.d a(int position) {
            return GifsListFragment.newInstance(position);
        }

        @Override
        public int b() {

            // Must stay 3 to match the three tabs and the three positions GifsListFragment builds
            // requests for.
            return 3;
        }



    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        // Cleared first so items added earlier by the host or other fragments do not remain beside
        // the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        SearchView mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        mSearchView.setOnQueryTextListener(queryListener);
        super.a(menu,inflater);
    }
}
