/*
 * Builds the home screen of a wallpaper browser: a featured carousel plus horizontal rows of
 * recent, latest and popular wallpapers and of categories, all filtered by the wall type
 * (Portrait, Landscape or Square) stored in SettingsHelper. onCreateView opens the database,
 * settles the wall type from the AppConfig enabled flags, wires the views and click handlers, then
 * calls adjustLayoutSizes and loadHomeData. loadHomeData fills the five fragment lists from a
 * HomeLoadTask when online or from DbHelper when offline, and both paths end in setupRecyclers,
 * which builds adapters and updates section visibility. Row and pager taps call
 * ConnectionHelper.handleItemClick with a source tag ("recent", "latest", "popular", "featured",
 * "cat"), the same tags that the ItemClickListener given to ConnectionHelper switches on. The FAB
 * changes the wall type and re-runs the icon, sizing and loading steps in that order.
 */
package eu.rennetec.wallpapers.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import eu.rennetec.wallpapers.MainActivity;
import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.SearchWallActivity;
import eu.rennetec.wallpapers.WallPaperDetailsActivity;
import eu.rennetec.wallpapers.adapter.CategoryAdapter;
import eu.rennetec.wallpapers.adapter.HomeWallpapersAdapter;
import eu.rennetec.wallpapers.callbacks.HomeDataCallback;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.PositionClickListener;
import eu.rennetec.wallpapers.models.Category;
import eu.rennetec.wallpapers.models.ColorItem;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.task.HomeLoadTask;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;
import eu.rennetec.wallpapers.utils.RecyclerClickListener;
import eu.rennetec.wallpapers.utils.SettingsHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment {

    /**
     * The query goes through the shared AppConfig.searchQuery rather than as an intent extra,
     * so SearchWallActivity has to read it from there.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Returning true marks the submit as handled by this listener.
        @Override
        public boolean onQueryTextSubmit(String query) {
            AppConfig.searchQuery = query;
            Intent i = new Intent(getActivity(), SearchWallActivity.class);
            HomeFragment.this.startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the SearchView's default handling, so a
            // search starts only on submit.
            return false;
        }
    };

    /**
     * Null until the first setupRecyclers call creates it; later loads reuse it and only notify
     * it.
     */
    private HomePagerAdapter pagerAdapter;
    /**
     * Online loads clear and refill these same list objects, while offline loads replace them with
     * new lists from DbHelper; setupRecyclers builds fresh row adapters on every call, so the rows
     * get whichever lists are current.
     */
    private ArrayList<Wallpaper2> featuredList, latestList, recentList, popularList;
    private ArrayList<Category> catList;
    private SettingsHelper prefs;
    private ConnectionHelper helper;
    /**
     * Opened in onCreateView and closed in onDestroyView, so it is usable only while the view
     * exists.
     */
    private DbHelper db;
    private LinearLayout llRecent, llLatest, llPopular, llCat, llMain;
    private Button buttonRecentAll, buttonLatestAll, buttonPopularAll, buttonCatAll;
    private RecyclerView rvRecent, rvLatest, rvPopular, rvCat;
    private CircularProgressBar progressBar;
    /**
     * Side views beside each row whose height adjustLayoutSizes sets from the wall type.
     */
    private View viewRecent, viewLatest, viewPopular;
    private EnchantedViewPager viewPager;
    private HomeWallpapersAdapter recentAdapter, latestAdapter, popularAdapter;
    private CategoryAdapter catAdapter;

    private FloatingActionButton fabWallType;
    /**
     * True when at most one wall type is enabled; the FAB is then hidden and setupRecyclers skips
     * the toggle hint.
     */
    private Boolean singleWallType = false;
    /**
     * Latest hint built by setupRecyclers; dismissShowcase hides it on any item or FAB tap.
     */
    private ShowcaseView showcase;
    /**
     * Kept so that a new load can cancel the one still running.
     */
    private AsyncTask homeTask;

    public HomeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The database is opened before anything else because the item listener, the offline load
        // and the pager pages all query it.
        db = new DbHelper(getActivity());
        db.openDatabase();
        prefs = new SettingsHelper(getActivity());

        // Every branch first hides any showing hint, so it does not cover the screen that opens
        // next.
        helper = new ConnectionHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String from) {
                dismissShowcase();
                Intent i;
                // For the four wallpaper tags, the matching list is copied into the shared
                // AppConfig.wallpaperList and the tapped index goes along as "pos", so "pos"
                // indexes into that copy. A tag not listed here does nothing.
                switch (from) {
                    case "recent":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        // Clearing before addAll makes the shared list hold only this section's
                        // wallpapers, not those left from an earlier tap.
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(recentList);
                        i.putExtra("pos", position);
                        startActivity(i);
                        break;
                    case "latest":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(latestList);
                        i.putExtra("pos", position);
                        startActivity(i);
                        break;
                    case "popular":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(popularList);
                        i.putExtra("pos", position);
                        startActivity(i);
                        break;
                    case "featured":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(featuredList);
                        i.putExtra("pos", position);
                        startActivity(i);
                        break;
                    // A category tap opens the wallpapers of that category, passing its id and
                    // name and an empty "from" value.
                    case "cat":
                        WallByCatFragment catFragment = new WallByCatFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", catList.get(position).getId());
                        bundle.putString("cname", catList.get(position).getName());
                        bundle.putString("from", "");
                        catFragment.setArguments(bundle);
                        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                        // The fragment at the index equal to the back-stack count is hidden; with
                        // one fragment added per back-stack entry that is the one on top, for
                        // example index 0 (this fragment) when the back stack is empty.
                        ft.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                        // The category name serves as fragment tag, back-stack name and action bar
                        // title alike.
                        ft.add(R.id.frame_layout, catFragment, catList.get(position).getName());
                        ft.addToBackStack(catList.get(position).getName());
                        ft.commit();
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(catList.get(position).getName());
                        break;
                }

            }
        });

        featuredList = new ArrayList<>();
        recentList = new ArrayList<>();
        latestList = new ArrayList<>();
        popularList = new ArrayList<>();
        catList = new ArrayList<>();

        fabWallType = (FloatingActionButton) rootView.findViewById(R.id.fab_wallType);
        String wall_type;

        // The first condition reduces to "portrait plus at least one other type", and then the
        // saved type is kept. With only landscape and square enabled, a saved Portrait becomes
        // Landscape; for example saved "Portrait" with landscape and square on gives "Landscape".
        // Otherwise at most one type is on, the single enabled one is chosen, and with none
        // enabled the type is an empty string.
        if ((AppConfig.portraitEnabled && AppConfig.landscapeEnabled && AppConfig.squareEnabled) || (AppConfig.portraitEnabled && AppConfig.landscapeEnabled) || (AppConfig.portraitEnabled && AppConfig.squareEnabled)) {
            wall_type = prefs.getWallType();
            singleWallType = false;
        } else if (AppConfig.squareEnabled && AppConfig.landscapeEnabled) {
            if (prefs.getWallType().equals("Portrait")) {
                wall_type = "Landscape";
            } else {
                wall_type = prefs.getWallType();
            }
            singleWallType = false;
        } else {
            singleWallType = true;
            wall_type = "";
            if (AppConfig.portraitEnabled) {
                wall_type = "Portrait";
            } else if (AppConfig.landscapeEnabled) {
                wall_type = "Landscape";
            } else if (AppConfig.squareEnabled) {
                wall_type = "Square";
            }
            fabWallType.setVisibility(View.GONE);
        }
        // Stored back so that every later prefs.getWallType() read (icon, sizes, load request,
        // adapters, hints) sees the resolved value.
        prefs.setWallType(wall_type);

        updateWallTypeIcon();

        // Each tap moves Portrait to Landscape to Square and back to Portrait, skipping disabled
        // types; for example Portrait with landscape off and square on goes to Square. With
        // neither other type enabled the type stays unchanged. The new type is saved before the
        // icon, sizes and data are redone, since all three read it from prefs.
        fabWallType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShowcase();
                switch (prefs.getWallType()) {
                    case "Portrait":
                        if (AppConfig.landscapeEnabled) {
                            prefs.setWallType("Landscape");
                        } else if (AppConfig.squareEnabled) {
                            prefs.setWallType("Square");
                        }
                        break;
                    case "Landscape":
                        if (AppConfig.squareEnabled) {
                            prefs.setWallType("Square");
                        } else if (AppConfig.portraitEnabled) {
                            prefs.setWallType("Portrait");
                        }
                        break;
                    case "Square":
                        if (AppConfig.portraitEnabled) {
                            prefs.setWallType("Portrait");
                        } else if (AppConfig.landscapeEnabled) {
                            prefs.setWallType("Landscape");
                        }
                        break;
                }
                updateWallTypeIcon();
                adjustLayoutSizes();
                loadHomeData();
            }
        });

        llRecent = (LinearLayout) rootView.findViewById(R.id.ll_recent);
        llLatest = (LinearLayout) rootView.findViewById(R.id.ll_latest);
        llPopular = (LinearLayout) rootView.findViewById(R.id.ll_popular);
        llCat = (LinearLayout) rootView.findViewById(R.id.ll_cat);

        buttonCatAll = (Button) rootView.findViewById(R.id.button_cat_all);
        buttonRecentAll = (Button) rootView.findViewById(R.id.button_recent_all);
        buttonLatestAll = (Button) rootView.findViewById(R.id.button_latest_all);
        buttonPopularAll = (Button) rootView.findViewById(R.id.button_popular_all);

        viewRecent = rootView.findViewById(R.id.view_recent);
        viewLatest = rootView.findViewById(R.id.view_latest);
        viewPopular = rootView.findViewById(R.id.view_popular);

        LinearLayout ll_adView = (LinearLayout) rootView.findViewById(R.id.ll_adView1);

        // The banner ad is placed into the ll_adView1 container by ConnectionHelper.
        helper.showBannerAd(ll_adView);

        rvRecent = (RecyclerView) rootView.findViewById(R.id.rv_home_recent);
        rvRecent.setHasFixedSize(true);
        // Each row scrolls horizontally with its own layout manager, since a layout manager can
        // serve only one RecyclerView.
        LinearLayoutManager llmRecent = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvRecent.setLayoutManager(llmRecent);

        rvLatest = (RecyclerView) rootView.findViewById(R.id.rv_home_latest);
        rvLatest.setHasFixedSize(true);
        LinearLayoutManager llmLatest = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvLatest.setLayoutManager(llmLatest);

        rvPopular = (RecyclerView) rootView.findViewById(R.id.rv_home_popular);
        rvPopular.setHasFixedSize(true);
        LinearLayoutManager llmPopular = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvPopular.setLayoutManager(llmPopular);

        rvCat = (RecyclerView) rootView.findViewById(R.id.rv_home_cat);
        rvCat.setHasFixedSize(true);
        LinearLayoutManager llmCat = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvCat.setLayoutManager(llmCat);

        llMain = (LinearLayout) rootView.findViewById(R.id.ll_main_home);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_home);

        // Clears the shared isSubScreen flag when the home view is created.
        AppConfig.isSubScreen = false;

        // Each see-all button hides the top fragment and pushes a new screen under one string used
        // as tag, back-stack name and action bar title. The WallListFragment "pos" argument
        // differs per button: 3 here, 0 for latest, 1 for popular.
        buttonRecentAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallListFragment cf = new WallListFragment();
                Bundle b = new Bundle();
                b.putInt("pos", 3);
                cf.setArguments(b);

                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.frame_layout, cf, getString(R.string.recent_wallpaper));
                ft.addToBackStack(getString(R.string.recent_wallpaper));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.recent_wallpaper));
            }
        });

        buttonLatestAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallListFragment cf = new WallListFragment();
                Bundle b = new Bundle();
                b.putInt("pos", 0);
                cf.setArguments(b);

                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.frame_layout, cf, getString(R.string.latest));
                ft.addToBackStack(getString(R.string.latest));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });
        buttonPopularAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallListFragment cf = new WallListFragment();
                Bundle b = new Bundle();
                b.putInt("pos", 1);
                cf.setArguments(b);

                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.frame_layout, cf, getString(R.string.popular));
                ft.addToBackStack(getString(R.string.popular));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
            }
        });
        // Same push as the other see-all buttons, but the categories screen takes no arguments.
        buttonCatAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoriesFragment catFragment = new CategoriesFragment();
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.frame_layout, catFragment, getString(R.string.categories));
                ft.addToBackStack(getString(R.string.categories));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
            }
        });
        // Category taps are caught by this touch listener rather than by the adapter, which gets
        // no click callback in setupRecyclers.
        rvCat.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.handleItemClick(position, "cat");
            }
        }));

        viewPager = (EnchantedViewPager) rootView.findViewById(R.id.infinitViewPager);
        // Pages beside the current one are shown scaled and faded.
        viewPager.scaleSidePages();
        viewPager.fadeSidePages();

        // Sizes come first, while the progress bar covers the content; both calls need the views
        // looked up above.
        adjustLayoutSizes();
        loadHomeData();

        // Without this, onCreateOptionsMenu would not be called and the search item would not
        // appear.
        setHasOptionsMenu(true);

        return rootView;
    }


    /**
     * Sets the carousel height and the side-view heights from the wall type. Portrait takes 55% of
     * the screen height (1056 px on a 1920 px screen), Landscape 30% (576 px) and Square the
     * screen width minus 200 px (880 px on a 1080 px screen). A type matching none of the three
     * strings gets the Portrait sizes.
     */
    private void adjustLayoutSizes() {
        Resources r = this.getResources();


        int subHeight1;
        LinearLayout.LayoutParams head;
        if (prefs.getWallType().equals(getString(R.string.portrait))) {
            subHeight1 = 230;
            head = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (helper.getScreenHeight() * 0.55));
        } else if (prefs.getWallType().equals(getString(R.string.landscape))) {
            subHeight1 = 120;
            head = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (helper.getScreenHeight() * 0.30));
        } else if (prefs.getWallType().equals(getString(R.string.square))) {
            subHeight1 = 160;
            head = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, helper.getScreenWidth() - 200);
        } else {
            subHeight1 = 230;
            head = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (helper.getScreenHeight() * 0.55));
        }

        //Set pager height by wallpaper type

        head.setMargins(0, 50, 0, 50);
        // The margins set just above are raw pixels, 50 top and bottom, not dp.
        viewPager.setLayoutParams(head);


        // The side-view height is in dp and converted here; 230 dp at a density of 2.0 gives 460
        // px, while the width of 90 stays in raw pixels.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, subHeight1, r.getDisplayMetrics());
        // One params object, aligned to the right or end of the parent, is given to all three side
        // views.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(90, px);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        viewPopular.setLayoutParams(params);
        viewLatest.setLayoutParams(params);
        viewRecent.setLayoutParams(params);
    }


    /**
     * Online, a fresh HomeLoadTask fetches the featured, latest, popular, category and colour
     * data; offline, each list is read from the local database instead.
     */
    private void loadHomeData() {
        if (helper.isOnline()) {
            // A load still running is cancelled, so its results are not added to these.
            if (homeTask != null) homeTask.cancel(true);
            // The request asks for "get_home" with the current wall type, so the results match the
            // type just chosen.
            homeTask = new HomeLoadTask(getActivity(), new HomeDataCallback() {
                @Override
                public void onStart() {
                    // The lists are emptied before results arrive so a reload does not append to
                    // old data, and the pager is told at once so it drops pages for the cleared
                    // list. The content is hidden behind the progress bar until
                    // updateSectionVisibility shows it again.
                    AppConfig.colorList.clear();
                    featuredList.clear();
                    recentList.clear();
                    latestList.clear();
                    popularList.clear();
                    catList.clear();

                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    llMain.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String success, ArrayList<Wallpaper2> featuredList, ArrayList<Wallpaper2> latestList, ArrayList<Wallpaper2> popularList, ArrayList<Category> catList, ArrayList<ColorItem> colorList) {
                    // Results are dropped without an activity, and the fragment state is then
                    // left untouched.
                    if (getActivity() != null) {
                        HomeFragment.this.featuredList.addAll(featuredList);
                        HomeFragment.this.latestList.addAll(latestList);
                        HomeFragment.this.popularList.addAll(popularList);
                        HomeFragment.this.catList.addAll(catList);
                        try {
                            // Recent wallpapers come from the local database even online. A
                            // failure here is only logged and leaves the recent list empty, so
                            // that row is hidden.
                            HomeFragment.this.recentList.addAll(db.getRecentWallpapers(prefs.getWallType(), "", "10"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The shared colour list is refilled in place, just as the fragment's own
                        // lists are.
                        AppConfig.colorList.addAll(colorList);
                        setupRecyclers();
                    }
                }
            }, helper.buildRequest("get_home", 0, "", prefs.getWallType(), "", "", "", "", "", "", "", "", "", "")).execute();
        } else {
            // Offline, new lists from DbHelper replace the fields rather than being copied into
            // the old ones; only the popular query passes "views" as its second argument.
            recentList = db.getRecentWallpapers(prefs.getWallType(), "", "10");
            featuredList = db.getWallpapers("featured", "", prefs.getWallType(), "");
            latestList = db.getWallpapers("latest", "", prefs.getWallType(), "");
            popularList = db.getWallpapers("popular", "views", prefs.getWallType(), "");
            catList = db.getCategories();
            setupRecyclers();
        }
    }

    /**
     * Builds new row adapters on every load so they use the current lists and wall type. Each is
     * wrapped in a scale-in animation set to first-only, so items animate only on their first
     * appearance, over 500 ms with a slight overshoot.
     */
    private void setupRecyclers() {
        recentAdapter = new HomeWallpapersAdapter(getActivity(), prefs.getWallType(), recentList, new PositionClickListener() {
            @Override
            public void onClick(int pos) {
                helper.handleItemClick(pos, "recent");
            }
        });
        AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(recentAdapter);
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        rvRecent.setAdapter(animationAdapter);

        latestAdapter = new HomeWallpapersAdapter(getActivity(), prefs.getWallType(), latestList, new PositionClickListener() {
            @Override
            public void onClick(int pos) {
                helper.handleItemClick(pos, "latest");
            }
        });
        AnimationAdapter animationAdapter2 = new ScaleInAnimationAdapter(latestAdapter);
        animationAdapter2.setFirstOnly(true);
        animationAdapter2.setDuration(500);
        animationAdapter2.setInterpolator(new OvershootInterpolator(0.9f));
        rvLatest.setAdapter(animationAdapter2);


        popularAdapter = new HomeWallpapersAdapter(getActivity(), prefs.getWallType(), popularList, new PositionClickListener() {
            @Override
            public void onClick(int pos) {
                helper.handleItemClick(pos, "popular");
            }
        });
        AnimationAdapter animationAdapter3 = new ScaleInAnimationAdapter(popularAdapter);
        animationAdapter3.setFirstOnly(true);
        animationAdapter3.setDuration(500);
        animationAdapter3.setInterpolator(new OvershootInterpolator(0.9f));
        rvPopular.setAdapter(animationAdapter3);

        // The category adapter gets no click callback; its taps come through the touch listener
        // set in onCreateView.
        catAdapter = new CategoryAdapter(getActivity(), catList);
        AnimationAdapter animationAdapter4 = new ScaleInAnimationAdapter(catAdapter);
        animationAdapter4.setFirstOnly(true);
        animationAdapter4.setDuration(500);
        animationAdapter4.setInterpolator(new OvershootInterpolator(0.9f));
        rvCat.setAdapter(animationAdapter4);

        // The pager adapter is made once; later loads notify it and jump back to the first page,
        // since the old position may not exist in the new list.
        if (pagerAdapter == null) {
            pagerAdapter = new HomePagerAdapter();
            pagerAdapter.enableCarousel();
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
        }

        updateSectionVisibility();

        // The hint is only useful when the FAB is visible, so it is skipped when only one type is
        // enabled. The 2000 ms delay means the fragment may be gone by then, hence the activity
        // check.
        if (!singleWallType) {
            // A Handler built with no arguments posts to the looper of the current thread, the
            // main thread here. The hint text names the type the next FAB tap switches to, in the
            // same order as the FAB cycle.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    String msg = "";

                    switch (prefs.getWallType()) {
                        case "Portrait":
                            if (AppConfig.landscapeEnabled) {
                                msg = getString(R.string.click_chage_landscape);
                            } else if (AppConfig.squareEnabled) {
                                msg = getString(R.string.click_chage_square);
                            }
                            showcase = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(fabWallType))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(msg)
                                    .hideOnTouchOutside()
                                    .singleShot(111L)
                                    .build();
                            // No button is shown, the hint closes on a touch outside it, and its
                            // text is forced above the target.
                            showcase.hideButton();
                            showcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                            break;
                        case "Landscape":
                            if (AppConfig.squareEnabled) {
                                msg = getString(R.string.click_chage_square);
                            } else if (AppConfig.portraitEnabled) {
                                msg = getString(R.string.click_chage_portrait);
                            }
                            showcase = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(fabWallType))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(msg)
                                    .hideOnTouchOutside()
                                    .singleShot(222L)
                                    .build();
                            showcase.hideButton();
                            showcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                            break;
                        case "Square":
                            if (AppConfig.portraitEnabled) {
                                msg = getString(R.string.click_chage_portrait);
                            } else if (AppConfig.landscapeEnabled) {
                                msg = getString(R.string.click_chage_landscape);
                            }
                            showcase = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(fabWallType))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(msg)
                                    .hideOnTouchOutside()
                                    .singleShot(333L)
                                    .build();
                            showcase.hideButton();
                            showcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                            break;
                    }
                }
            }, 2000);
        }
    }

    /**
     * A type matching none of the three cases, such as the empty string, leaves the FAB icon
     * unchanged.
     */
    private void updateWallTypeIcon() {
        switch (prefs.getWallType()) {
            case "Portrait":
                fabWallType.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
                break;
            case "Landscape":
                fabWallType.setImageDrawable(getResources().getDrawable(R.drawable.landscape));
                break;
            case "Square":
                fabWallType.setImageDrawable(getResources().getDrawable(R.drawable.square));
                break;
        }
    }

    /**
     * Ends the loading state and hides empty sections. The recent row needs at least two items,
     * the others at least one; for example, a recent list of one item hides its row, while a
     * latest list of one item is shown.
     */
    private void updateSectionVisibility() {
        llMain.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (recentList.size() < 2) {
            llRecent.setVisibility(View.GONE);
        } else {
            llRecent.setVisibility(View.VISIBLE);
        }
        if (latestList.size() == 0) {
            llLatest.setVisibility(View.GONE);
        } else {
            llLatest.setVisibility(View.VISIBLE);
        }
        if (popularList.size() == 0) {
            llPopular.setVisibility(View.GONE);
        } else {
            llPopular.setVisibility(View.VISIBLE);
        }
        if (catList.size() == 0) {
            llCat.setVisibility(View.GONE);
        } else {
            llCat.setVisibility(View.VISIBLE);
        }
        if (featuredList.size() == 0) {
            viewPager.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Carousel adapter reading the fragment's featuredList field directly, so its count follows
     * that field.
     */
    private class HomePagerAdapter extends EnchantedViewPagerAdapter {

        private LayoutInflater inflater;

        private HomePagerAdapter() {
            super(featuredList);
            inflater = HomeFragment.this.getLayoutInflater();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, needed
            // because the list is cleared and refilled in place.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View pv = inflater.inflate(R.layout.layout_viewpager_home, container, false);


            RoundedImageView iv = (RoundedImageView) pv.findViewById(R.id.iv_vp_home);

            TextView catName = (TextView) pv.findViewById(R.id.tv_pager_cat);
            final RelativeLayout rl = (RelativeLayout) pv.findViewById(R.id.rl);
            LikeButton buttonFav = (LikeButton) pv.findViewById(R.id.button_pager_fav);
            // The favourite state is read from the database whenever a page is built; the like
            // callbacks use the position captured here.
            buttonFav.setLiked(db.isFavourite(featuredList.get(position).getId()));
            buttonFav.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    db.addFavourite(featuredList.get(position));
                    helper.showMessage(rl, HomeFragment.this.getActivity().getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    db.removeFavourite(featuredList.get(position).getId());
                    helper.showMessage(rl, HomeFragment.this.getActivity().getString(R.string.removed_from_fav));
                }
            });

            catName.setText(featuredList.get(position).getCategoryName());

            // The image URL is built from the wallpaper image and a variant string made of the
            // home string followed by the wall type.
            Picasso.get().load(helper.getImageUrl(featuredList.get(position).getImage(), HomeFragment.this.getString(R.string.home).concat(prefs.getWallType())))
                    .placeholder(R.drawable.placeholder_wall).into(iv);

            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current item, not this page's own position, is reported, so a tap on any
                    // visible page opens the centred wallpaper.
                    helper.handleItemClick(viewPager.getCurrentItem(), "featured");
                }
            });

            pv.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            // The page view is added to the container and returned as its own key, which
            // isViewFromObject compares by identity.
            container.addView(pv);

            return pv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added and returned as its key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return featuredList.size();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared so that only the search item from menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The search field collapses into its icon and is shown in the action bar when there is
        // room.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        final SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Submitting a query in this SearchView runs the shared queryListener.
        sv.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the hint only if one exists and is showing; any exception from the hint is printed and
     * ignored.
     */
    private void dismissShowcase(){
        try {
            if (showcase != null) {
                if (showcase.isShowing()) {
                    showcase.hide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The database opened with the view is closed with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }
}
