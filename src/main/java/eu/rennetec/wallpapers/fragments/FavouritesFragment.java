/*
 * Holds a pager with a favourite-wallpapers page and a GIFs page, plus two text tabs that stay in
 * step with the pager. When AppConfig turns GIFs off, the tab row is hidden and the pager gets a
 * single page. Swipes reach selectTab through the page-change listener; tab taps call selectTab
 * and then move the pager, so the highlight follows either input.
 */
package eu.rennetec.wallpapers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.utils.AppConfig;

public class FavouritesFragment extends Fragment {

    private TextView wallpapersTab;
    private  TextView gifsTab;

    /**
     * Read by the pager adapter's getCount, and set before the adapter is attached, so the pager
     * has one page when GIFs are off.
     */
    private int tabCount = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favourite, container, false);

        LinearLayout row = (LinearLayout) v.findViewById(R.id.ll_fav);
        if (!AppConfig.gifsEnabled) {

            tabCount = 1;
            row.setVisibility(View.GONE);
        }

        FavouritesPagerAdapter adapter = new FavouritesPagerAdapter(getChildFragmentManager());

        final ViewPager viewPager = (ViewPager) v.findViewById(R.id.container_fav);
        viewPager.setAdapter(adapter);
        // A limit of 3 is more than the number of pages, so both pages stay created while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(3);

        wallpapersTab = (TextView) v.findViewById(R.id.tv_tab_wall);
        gifsTab = (TextView) v.findViewById(R.id.tv_tabs_gif);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        wallpapersTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectTab(0);
                // setCurrentItem can also trigger onPageSelected, so selectTab may run twice with
                // the same position, which only applies the same colors again.
                viewPager.setCurrentItem(0);
            }
        });

        gifsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        return v;
    }

    private void selectTab(int position) {

        // Position 0 highlights the wallpapers tab; any other position highlights the GIFs tab.
        if (position == 0) {

            wallpapersTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            gifsTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            wallpapersTab.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            gifsTab.setBackgroundResource(R.drawable.bg_tab_fav_unselected);

        } else {

            gifsTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            wallpapersTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            gifsTab.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            wallpapersTab.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        }
    }

    /**
     * An inner class, so getCount can read the enclosing fragment's tabCount.
     */
    public class FavouritesPagerAdapter extends FragmentPagerAdapter {

        FavouritesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            switch (i) {

                // Position 0, and any position not matched below, gives the favourite wallpapers
                // page; position 1 gives WallpapersFragment, which lists the stored GIFs.
                case 0:
                default:
                    return FavouriteWallpapersFragment.newInstance(i);

                case 1:
                    return WallpapersFragment.newInstance(i);

            }
        }

        @Override
        public int getCount() {

            return tabCount;
        }
    }
}
