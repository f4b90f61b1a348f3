/*
 * Hosts every screen in one frame layout. On a fresh start it fetches the app details with
 * AppInfoTask, and only when that call returns does it set the GIFs tab's visibility and add Home
 * as the base fragment. Bottom-bar taps go through showScreen, which empties the back stack and
 * adds the chosen fragment over a hidden Home. updateTitle runs on every back-stack change and
 * reads the name of the top entry. Home is found by the tag equal to the home string, so adding
 * Home and looking it up must use that same string.
 */
package eu.rennetec.wallpapers;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import eu.rennetec.wallpapers.callbacks.ErrorCallback;
import eu.rennetec.wallpapers.fragments.CategoriesFragment;
import eu.rennetec.wallpapers.fragments.FavouritesFragment;
import eu.rennetec.wallpapers.fragments.GifsFragment;
import eu.rennetec.wallpapers.fragments.HomeFragment;
import eu.rennetec.wallpapers.task.AppInfoTask;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.ConnectionHelper;

/**
 * The start: loads the app settings, then shows Home. The bottom bar reaches Home, Categories,
 * GIFs (while the settings allow them) and Favourites; every other screen is added over the
 * current one on the back stack, named by its title, so Back returns and the title follows.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Kept as a field because the AppInfoTask callback and updateTitle reach the menu long after
     * onCreate has returned.
     */
    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigation = findViewById(R.id.bottom_navigation);
        // Returning true marks the tapped item as selected. For Home, showScreen only pops the
        // back stack, and that brings the hidden Home back into view.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showScreen(item.getItemId());
                return true;
            }
        });
        // This fires after both pushes and pops, so the title also changes when the user presses
        // Back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateTitle();
            }
        });

        // After recreation the FragmentManager restores Home by itself, so the request and the add
        // run only on a first start; otherwise Home would be added twice.
        if (savedInstanceState == null) {
            new AppInfoTask(new ErrorCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String s, String error, String message) {
                    // The callback's arguments are ignored. Home is added whatever the result,
                    // even after an error, and the GIFs tab follows AppConfig.gifsEnabled as it
                    // stands at this moment.
                    navigation.getMenu().findItem(R.id.nav_gifs).setVisible(AppConfig.gifsEnabled);
                    // Home is added without addToBackStack, so it sits under the stack and a count
                    // of 0 means Home is showing. Allowing state loss avoids an exception if the
                    // result arrives after the activity has saved its state.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_layout, new HomeFragment(), getString(R.string.home))
                            .commitAllowingStateLoss();
                    // Adding Home without a back-stack entry does not fire the back-stack
                    // listener, so the title is set here directly.
                    updateTitle();
                }
            }, new ConnectionHelper(this).buildRequest("app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "")).execute();
        }
    }

    /**
     * Goes back to Home, then opens the chosen screen over it.
     */
    private void showScreen(int itemId) {
        FragmentManager manager = getSupportFragmentManager();
        // A null name with INCLUSIVE pops every entry, and it does so right away. For example,
        // with Categories open and Favourites tapped, Categories is removed and Home shown again,
        // and then Favourites is added over Home.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment screen;
        String title;
        if (itemId == R.id.nav_categories) {
            screen = new CategoriesFragment();
            title = getString(R.string.categories);
        } else if (itemId == R.id.nav_gifs) {
            screen = new GifsFragment();
            title = getString(R.string.gifs);
        } else if (itemId == R.id.nav_favourites) {
            screen = new FavouritesFragment();
            title = getString(R.string.favourites);
        } else {
            // Home and any unknown id stop here, after the pop.
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Home can be missing if AppInfoTask has not returned yet. The new screen is then added
        // without hiding anything.
        Fragment home = manager.findFragmentByTag(getString(R.string.home));
        if (home != null) {
            transaction.hide(home);
        }
        // The title serves as both the fragment tag and the back-stack name, and updateTitle shows
        // that name.
        transaction.add(R.id.frame_layout, screen, title).addToBackStack(title).commit();
    }

    private void updateTitle() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        // When the count is 0 only Home is left, and checking the Home item keeps the bar in step
        // after Back. Other counts leave the checked item as it is.
        if (count == 0) {
            getSupportActionBar().setTitle(getString(R.string.home));
            navigation.getMenu().findItem(R.id.nav_home).setChecked(true);
        } else {
            getSupportActionBar().setTitle(manager.getBackStackEntryAt(count - 1).getName());
        }
    }
}
