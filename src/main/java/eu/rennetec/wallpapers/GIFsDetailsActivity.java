/*
 * Shows a swipeable pager of GIFs drawn from the shared AppConfig.gifs list, with a panel of
 * views, downloads, rating, resolution, size and tags for the current page. Each page change
 * refills the panel from the list and starts a FetchDetailsTask. That task asks the server for
 * downloads, resolution and size, writes them back into the list and the favourites database, and
 * updates the labels only if the user is still on that page. Download and share go through
 * ConnectionHelper.handleItemClick, whose callback starts a DownloadTask that saves the file to
 * external storage and then either records the download on the server or sends a share intent.
 * Rating and reporting open dialogs whose requests are built by ConnectionHelper.buildRequest, and
 * the screen copies the shared list on creation and writes that copy back on each resume.
 */
package eu.rennetec.wallpapers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import eu.rennetec.wallpapers.adapter.TagsAdapter;
import eu.rennetec.wallpapers.callbacks.DownloadProgressCallback;
import eu.rennetec.wallpapers.callbacks.InfoCallback;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.ProgressCallback;
import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.task.ActionTask;
import eu.rennetec.wallpapers.task.RateTask;
import eu.rennetec.wallpapers.task.RateWallpaperTask;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;
import eu.rennetec.wallpapers.utils.HttpHelper;
import eu.rennetec.wallpapers.utils.RecyclerClickListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every per-page action reads AppConfig.gifs by the pager's current index, so the list must match
 * what the pager shows; onResume restores it for that reason.
 */
public class GIFsDetailsActivity
        extends AppCompatActivity {
    private RatingBar ratingBar;
    private RelativeLayout rootLayout;
    private BottomSheetDialog reportSheet;
    private LinearLayout downloadLayout, shareLayout, setAsLayout, rateLayout, favLayout;
    private Dialog ratingDialog;
    private ProgressDialog progressDialog;
    private String deviceId;
    private DbHelper favorites;
    private ConnectionHelper helper;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TextView viewsText, resolutionText, sizeText, downloadsText;
    /**
     * Start index from the "pos" intent extra; it is used only during onCreate, after which the
     * pager's current item is the source of truth.
     */
    private int position;
    private LikeButton favButton, reportButton;
    private RecyclerView tagRecycler;
    private TagsAdapter tagAdapter;
    private ArrayList<String> tags;
    // This screen's own list: a screen opened from here refills the shared one.
    private ArrayList<Wallpaper> shownGifs;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; it has to be a
     * compile-time constant to serve as a switch case label.
     */
    private final int permissionRequestCode = 102;

    /**
     * Sends the rating val for the gif on the current page. The page index is captured before the
     * task starts, so the callback writes the result to the gif that was rated.
     */
    private void rateGif(final String val) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        final int page = viewPager.getCurrentItem();
        RateWallpaperTask downloadTask = new RateWallpaperTask(new DownloadProgressCallback() {
            @Override
            public void onStart() {
                progress.show();
            }

            @Override
            public void onProgress(final String method_name, final String result, final float rating) {
                // "true" means the server answered; any other value shows the no-connection
                // message and leaves the local rating unchanged.
                if (method_name.equals("true")) {
                    helper.showMessage(rootLayout, result);
                    // A result containing "already" is shown but leaves the local values
                    // untouched. Otherwise both the user rating and the displayed rating take the
                    // submitted value.
                    if (!result.contains("already")) {
                        // The rating is kept on the page it was sent for, even if the user has
                        // paged away since.
                        AppConfig.gifs.get(page).setUserRating(String.valueOf(rating));
                        AppConfig.gifs.get(page).setRating(String.valueOf(rating));
                        if (page == viewPager.getCurrentItem()) ratingBar.setRating(rating);
                    }
                } else {
                    helper.showMessage(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // ratingDialog is the field set by showRatingDialog, which is the only caller's
                // source, so it exists here; it closes whether or not the rating succeeded.
                ratingDialog.dismiss();
                if (progress.isShowing()) progress.dismiss();
            }
        }, helper.buildRequest("gif_rate", 0, deviceId, "", "", "", AppConfig.gifs.get(viewPager.getCurrentItem()).getId(), val, "", "", "", "", "", ""));
        downloadTask.execute(new String[0]);
    }

    /**
     * Starts a detail fetch for index only when online; offline, the panel keeps the list's
     * values. The empty action makes applyDetails also add one to the local view count. Any
     * exception, such as an index outside the list, is printed and swallowed.
     */
    private void loadGifDetails(final int index) {
        try {
            if (helper.isOnline()) {
                FetchDetailsTask loadWallTask = new FetchDetailsTask("", index, helper.buildRequest("get_single_gif", 0, "", "", "", "", AppConfig.gifs.get(index).getId(), "", "", "", "", "", "", ""));
                loadWallTask.execute(new String[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the count as a double and formats it through ConnectionHelper, so "1500" reaches
     * formatNumber as 1500.0. Text that is not numeric leaves the label unchanged.
     */
    private void showViews(final String views) {
        try {
            viewsText.setText(helper.formatNumber(Double.parseDouble(views)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as showViews, but for the downloads label; the parameter receives the download
     * count from FetchDetailsTask.
     */
    private void showDownloads(final String views) {
        try {
            downloadsText.setText(helper.formatNumber(Double.parseDouble(views)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new rating dialog each time and stores it in ratingDialog so rateGif can close it.
     * The bar starts at 1 and is then overwritten by any known rating.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);
        ImageView closeButton = ratingDialog.findViewById(R.id.iv_rate_close);
        final RatingBar ratingBar = ratingDialog.findViewById(R.id.rating_add);
        ratingBar.setRating(1);
        Button submitRatingButton = ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView ratingText = ratingDialog.findViewById(R.id.tv_rate_dialog);

        // Reads the same ANDROID_ID value that onCreate keeps in deviceId.
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A user rating of "0" means no rating is known locally, so the server is asked for this
        // device's rating. Any other value is parsed as a float and shown together with the
        // thank-you text.
        if (AppConfig.gifs.get(viewPager.getCurrentItem()).getUserRating().equals("0")) {
            RateTask rateTask = new RateTask(new ProgressCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(final String method_name, final String result, final float rating) {
                    // A nonzero rating together with "true" means this device has rated before.
                    // Anything else, including a failed request, shows the prompt to rate.
                    if (rating != 0 && method_name.equals("true")) {
                        ratingBar.setRating(rating);
                        ratingText.setText(getString(R.string.thanks_for_rating));
                    } else {
                        // NOTE: to show "rate this gif"
                        ratingText.setText(getString(R.string.rate_this_gif));
                    }
                }
            }, helper.buildRequest("get_gif_rate", 0, android_id, "", "", "", AppConfig.gifs.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", ""));
            rateTask.execute(new String[0]);
        } else {
            // NOTE: to show "thanks for rating"
            ratingText.setText(getString(R.string.thanks_for_rating));
            ratingBar.setRating(Float.parseFloat(AppConfig.gifs.get(viewPager.getCurrentItem()).getUserRating()));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });
        submitRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating is rejected with a toast. When offline, a message is shown and the
                // dialog stays open so the user can retry.
                if (ratingBar.getRating() != 0) {
                    if (helper.isOnline()) {
                        rateGif(String.valueOf(ratingBar.getRating()));
                    } else {
                        helper.showMessage(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                } else Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
            }
        });
        // A transparent window background lets the layout's own background and shape show; the
        // animation style applies to opening and closing.
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        // Stretches the dialog to full screen width with its height fitting the content.
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Inflates the report layout into a new bottom sheet stored in reportSheet, so submitReport's
     * callback can close it after a successful report.
     */
    private void showReportSheet() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        @SuppressLint("InflateParams") View mView = inflater.inflate(R.layout.layout_report, null);
        reportSheet = new BottomSheetDialog(this);
        reportSheet.setContentView(mView);
        // Clears the sheet container's default background so only the inflated layout's background
        // is visible.
        reportSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        reportSheet.show();
        Button submitReportButton = reportSheet.findViewById(R.id.button_report_submit);
        final EditText editText = reportSheet.findViewById(R.id.et_report);
        TextView reportTxt = reportSheet.findViewById(R.id.tv_report);
        reportTxt.setText(getString(R.string.report_gif_));
        submitReportButton.setBackground(helper.buildButtonBackground(getResources().getColor(R.color.colorPrimary)));

        submitReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty. A user who is not logged in is sent to the
                // login flow, and the text is submitted untrimmed.
                if (editText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else if (AppConfig.isLogged) {
                    submitReport(editText.getText().toString());
                } else helper.showLogin();
            }
        });
    }
    /**
     * Shows or removes the report button according to AppConfig.isReportEnabled; GONE also frees
     * its space in the layout.
     */
    private void updateFavVisibility() {
        reportButton.setVisibility(!AppConfig.isReportEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Requires AppConfig.user to be set, which the caller ensures by checking AppConfig.isLogged
     * first. The request carries the report text, the current gif id, the user id and the "gif"
     * type, and it reuses the shared progressDialog.
     */
    public void submitReport(String val) {
        if (helper.isOnline()) {
            ActionTask uploadTask = new ActionTask(new InfoCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(final String success, final String status, final String message) {
                    progressDialog.dismiss();
                    // success "1" means the server was reached, and status "1" means the
                    // report was accepted. Any other status leaves the sheet open without a
                    // message.
                    if (success.equals("1")) {
                        if (status.equals("1")) {
                            reportSheet.dismiss();
                            Toast.makeText(GIFsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else Toast.makeText(GIFsDetailsActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }, helper.buildRequest("user_report", 0, "", "", "", val, AppConfig.gifs.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", AppConfig.user.getId(), "gif"));
            uploadTask.execute(new String[0]);
        } else {
            Toast.makeText(GIFsDetailsActivity.this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sets the heart from the favourites database for the gif on the current page; it needs
     * viewPager to be assigned.
     */
    public void updateLikeState() {
        favButton.setLiked(favorites.checkFavourite(AppConfig.gifs.get(viewPager.getCurrentItem()).getId()));
    }

    /**
     * Returns true when write access is already granted. On API 23 and above without the grant, it
     * starts the runtime request and returns false, so the tap does nothing and the user must tap
     * again after granting. Below API 23 the permission is granted at install and it returns true.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied first, before anything can change the shared list, so this screen keeps the set
        // of GIFs it was opened with.
        shownGifs = new ArrayList<>(AppConfig.gifs);
        setContentView(R.layout.activity_gif_details);
        deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        favorites = new DbHelper(this);
        // The item-click callback maps the "download" and "share" sources to a DownloadTask with
        // the "save" or "share" action. It passes the current gif's getTitle() value, which the
        // pager also loads as the image URL.
        helper = new ConnectionHelper(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String source) {
                switch (source) {
                    case "download":
                        new DownloadTask("save").execute(new String[]{AppConfig.gifs.get(viewPager.getCurrentItem()).getTitle()});
                        break;
                    case "share":
                        new DownloadTask("share").execute(new String[]{AppConfig.gifs.get(viewPager.getCurrentItem()).getTitle()});
                        break;
                }
            }
        });
        helper.setupWindow(getWindow());
        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_details);
        // On Lollipop and above the layout is drawn under a transparent status bar. The toolbar is
        // pushed down by 55 pixels, as layout margins are in pixels, to keep it clear of the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 55;
            toolbar.setLayoutParams(layoutParams);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        position = getIntent().getIntExtra("pos", 0);
        LinearLayout adLayout = findViewById(R.id.ll_adView);
        reportButton = findViewById(R.id.fav_report);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        favButton = findViewById(R.id.button_gif_fav);
        downloadLayout = findViewById(R.id.ll_download);
        shareLayout = findViewById(R.id.ll_share);
        rateLayout = findViewById(R.id.ll_rate);
        favLayout = findViewById(R.id.ll_fav);
        setAsLayout = findViewById(R.id.ll_setas);
        viewsText = findViewById(R.id.tv_wall_details_views);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        ratingBar = findViewById(R.id.rating_wall_details);

        // Called before viewPager is assigned further down. This works because the task reads
        // viewPager only in onPostExecute, which runs on the main thread after onCreate returns.
        loadGifDetails(position);
        helper.showBannerAd(adLayout);
        favLayout.setVisibility(View.VISIBLE);
        setAsLayout.setVisibility(View.GONE);

        tagRecycler = findViewById(R.id.rv_tags);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagRecycler.setLayoutManager(linearLayoutManager);
        tagRecycler.setItemAnimator(new DefaultItemAnimator());
        // Tags are split on commas, so "cat,funny" gives two tags and an empty string gives a
        // single empty tag. The same list instance is handed to the adapter and later refilled in
        // place.
        tags = new ArrayList<>(Arrays.asList(AppConfig.gifs.get(position).getTags().split(",")));
        tagAdapter = new TagsAdapter(tags);
        tagRecycler.setAdapter(tagAdapter);

        showViews(AppConfig.gifs.get(position).getViews());
        // The stored rating must be numeric text, otherwise parseFloat throws during onCreate. The
        // resolution and size labels are not filled here; the fetch started above fills them when
        // it returns.
        ratingBar.setRating(Float.parseFloat(AppConfig.gifs.get(position).getRating()));
        GifPagerAdapter adapter = new GifPagerAdapter();
        viewPager = (ViewPager) findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(adapter);
        // The page listener is registered later, so this initial jump does not go through
        // onPageSelected.
        viewPager.setCurrentItem(position);

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both actions write to external storage, so each one waits until
                // checkStoragePermission reports the grant.
                if (checkStoragePermission()) {
                    helper.handleItemClick(0, "download");
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    helper.handleItemClick(0, "share");
                }
            }
        });

        // Liking adds the current page's gif to the favourites database and unliking removes it,
        // keyed by the current pager index.
        favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(final LikeButton button) {
                favorites.addFavourite(AppConfig.gifs.get(viewPager.getCurrentItem()));
            }

            @Override
            public void unLiked(final LikeButton button) {
                favorites.removeFavourite(AppConfig.gifs.get(viewPager.getCurrentItem()));
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });

        // Sets the heart for the first page; this must run after viewPager is assigned.
        updateLikeState();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Reads the pager's current item rather than the callback argument. It refills the
                // panel from the list, then starts a fresh detail fetch for the page.
                final int pos = viewPager.getCurrentItem();
                updateLikeState();
                ratingBar.setRating(Float.parseFloat(AppConfig.gifs.get(pos).getRating()));
                showViews(AppConfig.gifs.get(pos).getViews());
                resolutionText.setText(AppConfig.gifs.get(pos).getResolution());
                sizeText.setText(AppConfig.gifs.get(pos).getSize());
                loadGifDetails(pos);
                // The tag list is cleared and refilled in place because the adapter holds this
                // same list, and notifyDataSetChanged redraws it.
                tags.clear();
                tags.addAll(Arrays.asList(AppConfig.gifs.get(pos).getTags().split(",")));
                tagAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(final int xx, final float yy, final int zz) {
            }

            @Override
            public void onPageScrollStateChanged(final int xxx) {
            }
        });
        tagRecycler.addOnItemTouchListener(new RecyclerClickListener(this, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen tag reaches the search screen through the global
                // AppConfig.searchQuery rather than through an intent extra.
                AppConfig.searchQuery = tags.get(position);
                Intent intent = new Intent(GIFsDetailsActivity.this, SearchGIFActivity.class);
                startActivity(intent);
            }
        }));
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportSheet();
            }
        });
        updateFavVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the wallpaper menu but hides its set-wallpaper item, since this screen has no
        // set-as action.
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        menu.findItem(R.id.menu_setwall).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                if (grantResults.length > 0) {
                    int PermissionStorage = grantResults[0];
                }
            default:
                break;
        }
    }

    /**
     * Downloads the gif at the URL given to execute, then saves or shares it according to action.
     * downloadFile returns "0" on failure, "1" for a fresh download and "2" when the file already
     * exists.
     */
    public class DownloadTask
            extends AsyncTask {
        private ProgressDialog progress;
        URL url;
        File file;
        Bitmap bitmap = null;
        String action = "";

        DownloadTask(String action) {
            this.action = action;
        }

        /**
         * The file name is the last segment of the URL path, so a URL ending in "/uploads/a.gif"
         * is stored as "a.gif" in the app-named GIFs folder on external storage. An existing file
         * with that name is not downloaded again and the call returns "2".
         */
        protected String downloadFile(String... urls) {
            try {
                String m_url = urls[0];
                // the server address is HTTPS, so image links are switched to HTTPS as well
                if (AppConfig.serverUrl.contains("https://")) m_url = m_url.replace("http://", "https://");
                url = new URL(m_url);
                int buff_len = 4096;
                String file_path = url.getPath();
                String file_base = file_path.substring(file_path.lastIndexOf('/') + 1);
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + "GIFs");
                // mkdirs returns false when the folder already exists, so its result is ignored; a
                // folder that cannot be made shows up as a failure when the file is opened.
                dir.mkdirs();
                file = new File(dir, file_base);
                if (!file.exists()) {
                    InputStream is = null;
                    HttpURLConnection urlConnection = null;
                    FileOutputStream fos = null;
                    boolean saved = false;
                    try {
                        if (AppConfig.serverUrl.contains("https://")) {
                            // For an HTTPS server the connection is cast to HttpsURLConnection;
                            // both branches otherwise connect and read the same way.
                            urlConnection = (HttpsURLConnection) url.openConnection();
                            urlConnection.setDoInput(true);
                            urlConnection.connect();
                            is = urlConnection.getInputStream();
                        } else {
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setDoInput(true);
                            urlConnection.connect();
                            is = urlConnection.getInputStream();
                        }
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[buff_len];
                        int read;
                        // Copies the body in 4096-byte chunks and checks for cancellation before
                        // each write, returning null when the task is cancelled.
                        while ((read = is.read(buffer)) != -1) {
                            if (isCancelled()) {
                                is.close();
                                return null;
                            }
                            fos.write(buffer, 0, read);
                        }
                        fos.flush();
                        fos.close();
                        saved = true;
                        // Only saved files go through the media scanner so they appear in
                        // galleries; shared copies stay on disk without a scan.
                        if (action.equals("save"))
                            MediaScannerConnection.scanFile(GIFsDetailsActivity.this, new String[]{file.getAbsolutePath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "0";
                    } finally {
                        // A download that failed or was cancelled leaves no partial file behind.
                        try {
                            if (fos != null) fos.close();
                            if (is != null) is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (urlConnection != null) urlConnection.disconnect();
                        if (!saved) file.delete();
                    }
                    return "1";
                } else {
                    // A bitmap is decoded only for the "set" action; the two calls in this screen
                    // pass only "save" and "share".
                    if (action.equals("set"))
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    return "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        /**
         * Both "1" and "2" count as success. A fresh save reports the download to the server
         * through a FetchDetailsTask with the "download" action, which updates the download count
         * without adding a view. A gif that was already saved is not counted again.
         */
        protected void afterDownload(final String result) {
            if (result.equals("1") || result.equals("2")) {
                switch (action) {
                    case "save":
                        if (result.equals("2")) {
                            helper.showMessage(rootLayout, getResources().getString(R.string.gif_already_saved));
                        } else {
                            if (helper.isOnline()) {
                                FetchDetailsTask loadWallTask = new FetchDetailsTask("download", viewPager.getCurrentItem(), helper.buildRequest("download_gif", 0, "", "", "", "", AppConfig.gifs.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", ""));
                                loadWallTask.execute(new String[0]);
                            }
                            helper.showMessage(rootLayout, getResources().getString(R.string.gif_saved));
                        }
                        break;
                    // Sharing uses the file on disk whether it was just downloaded or already
                    // present, attaching it as image/gif together with a text line naming the app.
                    default:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/gif");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_gif) + "\n" + getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_wallpaper)));
                        progress.dismiss();
                        break;
                }
            } else
                helper.showMessage(rootLayout, getResources().getString(R.string.please_try_again));
            progress.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute is always given a String[], so the varargs array is that same array and the
            // cast holds.
            return downloadFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            afterDownload((String) o);
        }

        /**
         * Runs on the main thread before the download starts. Its dialog text depends on whether
         * the action is "save".
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(GIFsDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            progress.setMessage(action.equals("save") ? getResources().getString(R.string.downloading_gif) : getResources().getString(R.string.please_wait));
            progress.setIndeterminate(false);
            progress.show();
        }

    }

    /**
     * Fetches server details for the gif at position. The index is captured at creation, so
     * results land on that gif even if the user has paged away.
     */
    private class FetchDetailsTask
            extends AsyncTask {

        String totalDownloads = "";
        String action = "";
        String resolution = "", size = "";
        // Set once the details are read, so a failed fetch leaves the gif as it was.
        boolean fetched;
        /**
         * Index into AppConfig.gifs, handed back through the result string so applyDetails can
         * find the gif.
         */
        int position;
        RequestBody request;

        FetchDetailsTask(String act, int pos, RequestBody req) {
            action = act;
            position = pos;
            request = req;
        }

        /**
         * Reads the "HD_WALLPAPER" array. If it holds several entries, the last one wins. If the
         * request or parsing fails, fetched stays false and applyDetails changes nothing.
         */
        protected String fetchDetails(String... strings) {
            String result = HttpHelper.request(AppConfig.serverUrl, request);
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("HD_WALLPAPER");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJson = jsonArray.getJSONObject(i);
                    totalDownloads = objJson.getString("total_download");
                    resolution = objJson.getString("resolution");
                    size = objJson.getString("size");
                    fetched = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the index as text whether or not the fetch worked; applyDetails parses it
            // back into an int.
            return String.valueOf(position);
        }

        /**
         * Does nothing unless the fetch succeeded. It always writes the new values into the list
         * and the favourites database, but updates the visible labels only when the fetched gif is
         * still on screen.
         */
        protected void applyDetails(String posi) {
            super.onPostExecute(posi);
            final int index = Integer.parseInt(posi);
            if (!fetched) return;
            AppConfig.gifs.get(index).setDownloads(totalDownloads);
            if (position == viewPager.getCurrentItem()) showDownloads(totalDownloads);
            // Any action except "download" counts as a page view and adds one locally, so "41"
            // becomes "42". The stored count must be integer text for parseInt.
            if (!action.equals("download")) {
                int views = Integer.parseInt(AppConfig.gifs.get(index).getViews());
                AppConfig.gifs.get(index).setViews("" + (views + 1));
            }
            if (position == viewPager.getCurrentItem() ) {
                resolutionText.setText(resolution);
                sizeText.setText(size);
            }
            AppConfig.gifs.get(index).setResolution(resolution);
            AppConfig.gifs.get(index).setSize(size);

            // Passes the refreshed views, downloads, resolution and size to
            // DbHelper.updateDetails, keyed by the gif id.
            favorites.updateDetails(AppConfig.gifs.get(index).getId(), AppConfig.gifs.get(index).getViews(), AppConfig.gifs.get(index).getDownloads(), AppConfig.gifs.get(index).getResolution(), AppConfig.gifs.get(index).getSize());
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchDetails((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyDetails((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * The page count is the live size of AppConfig.gifs, and each page reads its gif from that
     * list by index.
     */
    private class GifPagerAdapter
            extends PagerAdapter {

        private LayoutInflater inflater;

        GifPagerAdapter() {
            inflater = getLayoutInflater();
        }

        /**
         * Picasso first draws a static image. A background task then works out the aspect ratio
         * and swaps in a Fresco controller that plays the animation.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View itemView = inflater.inflate(R.layout.layout_vp_gif, container, false);
            assert itemView != null;
            final SimpleDraweeView imageView = itemView.findViewById(R.id.imagegif);
            final String image_url = AppConfig.gifs.get(position).getTitle();
            Picasso.get()
                    .load(image_url)
                    .into(imageView);
            new AsyncTask() {
                float imgRatio = 0;

                // With no stored resolution, it downloads the image synchronously on the
                // background thread and takes width divided by height. Otherwise it parses text
                // such as "480X270" split on an uppercase X, giving 480/270, about 1.78. If the
                // download fails, the ratio stays 0.
                protected String loadRatio(String... strings) {
                    if (AppConfig.gifs.get(Integer.parseInt(strings[0])).getResolution().equals("")) {
                        try {
                            Bitmap bitmap = Picasso.get()
                                    .load(AppConfig.gifs.get(Integer.parseInt(strings[0])).getTitle().replace(" ", "%20")).get();
                            imgRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String[] resoarray = AppConfig.gifs.get(Integer.parseInt(strings[0])).getResolution().split("X");
                        imgRatio = (float) Float.parseFloat(resoarray[0]) / (float) Float.parseFloat(resoarray[1]);
                    }
                    return strings[0];
                }

                // A ratio above 1, meaning landscape, fills the width; anything else, including 0
                // from a failed load, fills the height. The image is centred in both cases.
                protected void applyRatio(String pos) {
                    RelativeLayout.LayoutParams layoutParams;
                    if (imgRatio > 1) {
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    }
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setAspectRatio(imgRatio);
                    // Spaces in the URL are encoded as %20 before Fresco parses it, matching the
                    // ratio download above.
                    Uri uri = Uri.parse(AppConfig.gifs.get(Integer.parseInt(pos)).getTitle().replace(" ", "%20"));
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true) // enable animation
                            .build();
                    imageView.setController(controller);
                    super.onPostExecute(pos);
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    return loadRatio((String[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    applyRatio((String) o);
                }
            }.execute(new String[]{String.valueOf(position)});
            // A tap opens the full viewer with this page's index in the "position" extra.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent openWall = new Intent(GIFsDetailsActivity.this, GIFsViewActivity.class);
                    openWall.putExtra("position", position);
                    startActivity(openWall);
                }
            });
            container.addView(itemView, 0);

            return itemView;
        }

        /**
         * Removes exactly the view that instantiateItem returned for this page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Each page's key object is its own view, so identity comes down to equality with that
         * view.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return AppConfig.gifs.size();
        }
    }

    @Override
    protected void onResume() {
        // Re-reads the global isReportEnabled each time the screen returns. The null check skips
        // this before the views are bound.
        if (reportButton != null) updateFavVisibility();
        // Puts this screen's copy back into the shared list, so the pager and every index-based
        // action line up with it again after another screen has replaced the contents.
        AppConfig.gifs.clear();
        AppConfig.gifs.addAll(shownGifs);
        super.onResume();
    }

}
