/*
 * Shows a swipeable pager of wallpapers read from the shared AppConfig.wallpaperList, starting at
 * the index passed as "pos", with a panel for the current wallpaper's stats, tags, rating and
 * favourite state, plus action buttons. Each page change re-reads the shared list for the new
 * index, refreshes the panel and starts a WallPaperStatsTask, whose reply is written back into
 * that list and the local database. Download, share and set-as first pass a storage permission
 * check. A WallPaperDownloadTask then saves the full image under the app's folder and ends with a
 * save message, a share chooser or the set-wallpaper screen. Rating and report requests are built
 * by ConnectionHelper and run by task classes that answer through callbacks. Other screens refill
 * the shared list, so a copy taken in onCreate is put back in onResume.
 */
package eu.rennetec.wallpapers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;

import eu.rennetec.wallpapers.adapter.TagsAdapter;
import eu.rennetec.wallpapers.callbacks.DownloadProgressCallback;
import eu.rennetec.wallpapers.callbacks.InfoCallback;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.ProgressCallback;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.task.ActionTask;
import eu.rennetec.wallpapers.task.RateTask;
import eu.rennetec.wallpapers.task.RateWallpaperTask;
import eu.rennetec.wallpapers.utils.AppConfig;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;
import eu.rennetec.wallpapers.utils.HttpHelper;
import eu.rennetec.wallpapers.utils.RecyclerClickListener;
import eu.rennetec.wallpapers.utils.SettingsHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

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

public class WallPaperDetailsActivity extends AppCompatActivity {

    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult; it is
     * a final int with a constant value, which is what lets it serve as a case label there.
     */
    final int storagePermissionRequest = 102;
    ViewPager pager;
    Toolbar toolbar;
    LikeButton favButton, reportButton;
    SettingsHelper prefs;
    ProgressDialog progressDialog;
    RelativeLayout rootLayout;
    LinearLayout downloadButton, shareButton, rateButton, setAsButton, adContainer;
    TextView viewsText, downloadsText, categoryText, resolutionText, sizeText;
    DbHelper favoritesManager;
    /**
     * Kept as a field because submitRating's callback dismisses it when the server answers, after
     * showRatingDialog has returned.
     */
    Dialog ratingDialog;
    RatingBar wallRatingBar;
    /**
     * The device's ANDROID_ID, read once in onCreate and sent with each rating submission.
     */
    String androidId;
    /**
     * Start index from the "pos" extra (0 if absent), used only in onCreate; later code reads
     * pager.getCurrentItem() instead.
     */
    int position;
    ConnectionHelper uiHelper;
    BottomSheetDialog reportSheet;
    RecyclerView tagsList;
    LinearLayoutManager tagsLayoutManager;
    /**
     * Backing list for tagAdapter and for tag clicks; onPageSelected refills this same instance
     * rather than replacing it.
     */
    ArrayList<String> tags;
    TagsAdapter tagAdapter;
    // This screen's own list: a screen opened from here refills the shared one.
    ArrayList<Wallpaper2> shownWallpapers;

    /**
     * Submit wallpaper rating to server
     */
    private void submitRating(final String rating) {
        RateWallpaperTask actionTask;
        // A dialog local to this call, separate from the progressDialog field, shows while the
        // rating request runs.
        final ProgressDialog progressDialog = new ProgressDialog(WallPaperDetailsActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The rating is kept on the page it was sent for, even if the user has paged away since.
        final int page = pager.getCurrentItem();
        // The callback gets s as the result flag, s1 as the server's message and v as the new
        // average. On "true" the message is shown, and unless it says "already", the captured
        // page's stored values change: with a total of "4" and v of 3.5, totalRate becomes "5" and
        // averageRate "3.5". The bar on screen changes only if that page is still the one showing.
        DownloadProgressCallback ratingCallback = new DownloadProgressCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onProgress(String s, String s1, float v) {
                if (s.equals("true")) {
                    uiHelper.showMessage(rootLayout, s1);
                    if (!s1.contains("already")) {
                        AppConfig.wallpaperList.get(page)
                                .setAverageRate(String.valueOf(v));
                        AppConfig.wallpaperList.get(page)
                                .setTotalRate(String.valueOf(Integer.parseInt(AppConfig.wallpaperList.get(page).getTotalRate()) + 1));
                        AppConfig.wallpaperList.get(page)
                                .setUserRating(String.valueOf(rating));
                        if (page == pager.getCurrentItem()) wallRatingBar.setRating(v);
                    }
                } else {
                    uiHelper.showMessage(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // The rating dialog closes on any answer, whether or not the rating was accepted.
                ratingDialog.dismiss();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        };
        // Request "wallpaper_rate" carries the device id, the current wallpaper's id and the
        // chosen rating in their fixed argument slots; every other slot is an empty string.
        actionTask = new RateWallpaperTask(ratingCallback, uiHelper.buildRequest("wallpaper_rate", 0, androidId, "",
                "",
                "",
                AppConfig.wallpaperList.get(pager.getCurrentItem())
                        .getId(),
                rating,
                "",
                "",
                "",
                "",
                "",
                ""));
        actionTask.execute();
    }

    /**
     * Get more details about wallpaper
     */
    private void loadStats(int position) {
        try {
            // Recorded in recents on every call, online or not; offline the stats request is
            // skipped, so the panel keeps the values already in the list.
            favoritesManager.addToRecent(AppConfig.wallpaperList.get(position));
            if (uiHelper.isOnline()) {
                RequestBody statsRequest = uiHelper.buildRequest("get_single_wallpaper", 0, "", "", "", "",
                        AppConfig.wallpaperList.get(position)
                                .getId(), "", "", "", "", "", "", "");
                // An empty action marks a view, so the task adds one to the view count when the
                // reply arrives.
                new WallPaperStatsTask("", position, statsRequest).execute();
            }
        } catch (Exception e) {
            // Any failure here, including an index outside the list, is printed and otherwise
            // ignored.
            e.printStackTrace();
        }
    }

    /**
     * Parses the count as a double and shows it as formatted by ConnectionHelper; a value that
     * does not parse leaves the text as it was.
     */
    private void showViews(String count) {
        try {
            String totalCount = uiHelper.formatNumber(Double.valueOf(Double.parseDouble(count)));
            viewsText.setText(totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show number of downloads of current wallpaper
     */
    private void showDownloads(String count) {
        // Same parsing as showViews; the stats task calls it only while the page it fetched is
        // still showing.
        try {
            String totalCount = uiHelper.formatNumber(Double.valueOf(Double.parseDouble(count)));
            downloadsText.setText(totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show dialog to submit rating of current wallpaper
     */
    private void showRatingDialog() {
        // A new dialog is built on each open and replaces the previous reference in ratingDialog.
        ratingDialog = new Dialog(WallPaperDetailsActivity.this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);

        ImageView ivClose = ratingDialog.findViewById(R.id.iv_rate_close);
        final RatingBar ratingBar = ratingDialog.findViewById(R.id.rating_add);
        // The bar starts at one star and is overwritten below when a rating for this wallpaper is
        // known.
        ratingBar.setRating(1);
        Button submitRatingButton = ratingDialog.findViewById(R.id.button_submit_rating);

        final TextView rateDialogText = ratingDialog.findViewById(R.id.tv_rate_dialog);

        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // A stored user rating of "0" means none is known locally, so the server is asked for this
        // device's rating of the wallpaper. Otherwise the stored value is parsed and shown with
        // the thanks text, e.g. "4.0" gives four stars.
        if (AppConfig.wallpaperList.get(pager.getCurrentItem())
                .getUserRating()
                .equals("0")) {

            RateTask actionTask = new RateTask(new ProgressCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String result, String message, float rate) {
                    // Only a nonzero rate together with result "true" counts as an earlier rating;
                    // any other reply keeps the one-star default and invites the user to rate.
                    if (rate != 0 && result.equals("true")) {
                        ratingBar.setRating(rate);
                        rateDialogText.setText(getString(R.string.thanks_for_rating));
                    } else {
                        rateDialogText.setText(getString(R.string.rate_this_wall));
                    }
                }
            }, uiHelper.buildRequest("get_wallpaper_rate", 0, android_id, "", "",
                    "",
                    AppConfig.wallpaperList.get(pager.getCurrentItem())
                            .getId(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""));
            actionTask.execute();
        } else {
            rateDialogText.setText(getString(R.string.thanks_for_rating));
            ratingBar.setRating(Float.parseFloat(AppConfig.wallpaperList.get(pager.getCurrentItem())
                    .getUserRating()));
        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingDialog.dismiss();
            }
        });

        submitRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A zero rating is refused with a toast, and offline only a message is shown; in
                // both cases the dialog stays open.
                if (ratingBar.getRating() != 0) {
                    if (uiHelper.isOnline()) {
                        submitRating(String.valueOf(ratingBar.getRating()));
                    } else {
                        uiHelper.showMessage(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                } else {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The transparent window background leaves only the inflated layout visible; the size is
        // applied after show(), making the dialog full width with its height fitted to the
        // content.
        ratingDialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        ratingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Downloads the image at the given URL into the app's Wallpapers folder, then saves, shares or
     * opens it for setting according to action ("save", "share" or "set"). doInBackground returns
     * "1" for a new download, "2" when a file of that name already exists and "0" on any
     * exception; onPostExecute treats "1" and "2" alike except for the save message.
     */
    public class WallPaperDownloadTask extends AsyncTask<String, String, String> {
        URL fileUrl;
        String action;
        File targetFile;
        private ProgressDialog progressDialog;
        // What this download opened, closed when it ends; saved once the whole file is written.
        InputStream input;
        FileOutputStream output;
        boolean saved;

        WallPaperDownloadTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the transfer starts; the last line of onPostExecute
            // dismisses it whatever the result.
            progressDialog = new ProgressDialog(WallPaperDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            if (action.equals("save")) {
                progressDialog.setMessage(getResources().getString(R.string.downloading_wallpaper));
            } else progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result;
            try {
                String imageUrl = strings[0];
                if (AppConfig.serverUrl.contains("https://")) {
                    imageUrl = imageUrl.replace("http://", "https://");
                }
                fileUrl = new URL(imageUrl);
                String path = fileUrl.getPath();
                // The file name is the last path segment: for a path of "/uploads/abc.jpg" it is
                // "abc.jpg"; getPath excludes any query string, so that never enters the name.
                String fileNameWithExt = path.substring(path.lastIndexOf('/') + 1);
                File root = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/Wallpapers");
                // The result of mkdirs is not checked; if the folder is missing, opening the
                // output stream throws and the result becomes "0".
                root.mkdirs();
                targetFile = new File(root, fileNameWithExt);
                // An existing file of the same name counts as already downloaded: nothing is
                // fetched, the result is "2", and share or set reuse that file.
                if (!targetFile.exists()) {
                    if (AppConfig.serverUrl.contains("https://")) {
                        HttpsURLConnection mHTTPCon = (HttpsURLConnection) fileUrl.openConnection();
                        mHTTPCon.setDoInput(true);
                        mHTTPCon.connect();
                        input = mHTTPCon.getInputStream();
                    } else {
                        HttpURLConnection mHTTPCon = (HttpURLConnection) fileUrl.openConnection();
                        mHTTPCon.setDoInput(true);
                        mHTTPCon.connect();
                        input = mHTTPCon.getInputStream();
                    }
                    output = new FileOutputStream(targetFile);
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = input.read(buffer)) != -1) {
                        // Stop when the task was cancelled
                        if (isCancelled()) {
                            // Returning here still runs the finally block, which closes both
                            // streams and deletes the partial file because saved is still false.
                            input.close();
                            return null;
                        }
                        output.write(buffer, 0, bytesRead);
                    }
                    output.flush();
                    output.close();
                    // Set only after the last write, flush and close succeed; the finally block
                    // relies on it to keep the file.
                    saved = true;
                    result = "1";
                    // Only saved wallpapers go to the media scanner so the media store indexes
                    // them; files fetched for share or set are not scanned.
                    if (action.equals("save"))
                        MediaScannerConnection.scanFile(WallPaperDetailsActivity.this, new String[]{targetFile.getAbsolutePath()
                        }, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                } else {
                    result = "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, whether URL, connection, read or write, yields "0", which
                // onPostExecute turns into a try-again message.
                result = "0";
            } finally {
                // A download that failed or was cancelled leaves no partial file behind.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // output is non-null only once writing has started, so a file that existed before
                // (result "2") is never deleted here.
                if (output != null && !saved) targetFile.delete();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("1") || s.equals("2")) {
                switch (action) {
                    case "save":
                        if (s.equals("2")) {
                            uiHelper.showMessage(rootLayout, getResources().getString(R.string.wallpaper_already_saved));
                        } else {
                            // A fresh save is reported to the server as a download only when
                            // online; the stats task gets action "download", so it refreshes the
                            // counts without adding a view.
                            if (uiHelper.isOnline()) {
                                new WallPaperStatsTask("download", pager.getCurrentItem(), uiHelper.buildRequest("download_wallpaper", 0, "", "", "", "", AppConfig.wallpaperList.get(pager.getCurrentItem())
                                        .getId(), "", "", "", "", "", "", ""))
                                        .execute();
                            }
                            uiHelper.showMessage(rootLayout, getResources().getString(R.string.wallpaper_saved));
                        }
                        break;
                    case "share":
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + targetFile.getAbsolutePath()));
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.get_more_wall)
                                        + "\n"
                                        + getString(R.string.app_name)
                                        + " - https://play.google.com/store/apps/details?id="
                                        + getPackageName());
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;
                    case "set":
                        // The file and its Uri go into shared AppConfig fields just before
                        // SetWallpaperActivity starts; no extras are put on the intent.
                        AppConfig.wallpaperFile = targetFile;
                        AppConfig.wallpaperUri = Uri.fromFile(AppConfig.wallpaperFile);
                        Intent intent = new Intent(WallPaperDetailsActivity.this, SetWallpaperActivity.class);
                        startActivity(intent);
                        break;
                }
            } else {
                uiHelper.showMessage(rootLayout, getResources().getString(R.string.please_try_again));
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Pages come straight from AppConfig.wallpaperList, so the page count and each page's image
     * follow the shared list as it is when read. instantiateItem returns the page view itself as
     * its key, which isViewFromObject compares by equality.
     */
    private class WallPaperPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return AppConfig.wallpaperList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.layout_vp_wall, container, false);
            assert itemView != null;
            final SimpleDraweeView imageView = itemView.findViewById(R.id.my_image_view);
            final CircularProgressBar progressBar = itemView.findViewById(R.id.pb_wall_details);

            // Each page loads the URL ConnectionHelper builds from the thumbnail name and the
            // details string; on this screen the full image is fetched only by
            // WallPaperDownloadTask.
            Uri imageUri = Uri.parse(uiHelper.getImageUrl(AppConfig.wallpaperList.get(position)
                    .getImageThumb(), getString(R.string.details)));
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(imageUri)
                    .setCallerContext("ZoomableApp-MyPagerAdapter")
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        // The spinner is hidden on both the final image and a failure, so it does
                        // not stay up after a failed load.
                        @Override
                        public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable anim) {
                            progressBar.setVisibility(View.GONE);
                            super.onFinalImageSet(s, imageInfo, anim);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            progressBar.setVisibility(View.GONE);
                            super.onFailure(id, throwable);
                        }
                    })
                    .build();
            imageView.setController(controller);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full view for the tapped page, passing its index as "position";
                    // that index refers to the shared list.
                    Intent intent = new Intent(WallPaperDetailsActivity.this, WallPaperViewActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
            // The page view is added to the container and returned as the key that destroyItem
            // later removes.
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sets the heart from the local database for whichever page is current; called once in
     * onCreate and again on each page change.
     */
    public void updateLikeState() {
        favButton.setLiked(favoritesManager.isFavourite(AppConfig.wallpaperList.get(pager.getCurrentItem())
                .getId()));
    }

    private void showReportSheet() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        @SuppressLint("InflateParams") View sheetView = layoutInflater.inflate(R.layout.layout_report, null);

        // A new sheet is built on each tap; clearing the background of the design_bottom_sheet
        // view leaves only the inflated layout's own background visible.
        reportSheet = new BottomSheetDialog(this);
        reportSheet.setContentView(sheetView);
        reportSheet.getWindow()
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        reportSheet.show();

        Button submitReportButton = reportSheet.findViewById(R.id.button_report_submit);
        final EditText reportText = reportSheet.findViewById(R.id.et_report);
        submitReportButton.setBackground(uiHelper.buildButtonBackground(getResources().getColor(R.color.colorPrimary)));

        submitReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text is refused with a toast. Non-blank text is sent
                // only when a user is logged in; otherwise the login prompt opens and the sheet
                // stays up with its text.
                if (reportText.getText()
                        .toString()
                        .trim()
                        .isEmpty()) {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else {
                    if (AppConfig.isLogged) sendReport(reportText.getText()
                            .toString());
                    else uiHelper.showLogin();
                }
            }
        });
    }

    /**
     * Sends the text for the current page's wallpaper with the logged-in user's id and the type
     * "wallpaper", so AppConfig.user must be set; showReportSheet checks isLogged before calling.
     */
    public void sendReport(String reportText) {
        if (uiHelper.isOnline()) {
            ActionTask actionTask;

            final InfoCallback infoCallback = new InfoCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String success, String status, String message) {
                    // Only success and status both "1" close the sheet and show the server's
                    // message; success "1" with any other status shows nothing, and any other
                    // success value shows the no-connection toast.
                    progressDialog.dismiss();
                    if (success.equals("1")) {

                        if (status.equals("1")) {
                            try {
                                reportSheet.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Toast.makeText(WallPaperDetailsActivity.this, message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            };

            actionTask = new ActionTask(infoCallback, uiHelper.buildRequest("user_report", 0, "", "", "",
                    reportText,
                    AppConfig.wallpaperList.get(pager.getCurrentItem())
                            .getId(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    AppConfig.user.getId(),
                    "wallpaper"));
            actionTask.execute();
        } else {
            Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns true when writing is allowed. If it is not granted on API 23 and up, it asks for the
     * permission and returns false, so the tapped button starts nothing on that tap and a later
     * tap goes ahead once granted.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(WallPaperDetailsActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
                return false;
            }
            // Below API 23 the permission is granted at install time
            return true;
        } else return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case storagePermissionRequest: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied first so that onResume, which also runs right after onCreate, can put this list
        // back.
        shownWallpapers = new ArrayList<>(AppConfig.wallpaperList);
        setContentView(R.layout.activity_wallpaper_details);
        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        androidId = android_id;

        toolbar = findViewById(R.id.toolbar_wall_details);
        // Content is laid out under a transparent status bar, so the toolbar is pushed down by a
        // fixed top margin, given in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 55;
            toolbar.setLayoutParams(layoutParams);
        }

        // Shared dialog, shown and dismissed by sendReport's callback.
        progressDialog = new ProgressDialog(WallPaperDetailsActivity.this);
        progressDialog.setMessage(getString(R.string.loading));

        favoritesManager = new DbHelper(WallPaperDetailsActivity.this);
        prefs = new SettingsHelper(this);
        // Maps each action string to a WallPaperDownloadTask for the current page's full image,
        // with "download" running as "save". The listener is handed to ConnectionHelper, and the
        // buttons below pass the same strings to uiHelper.handleItemClick after the permission
        // check.
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                switch (action) {
                    case "download":
                        new WallPaperDownloadTask("save").execute(AppConfig.wallpaperList.get(pager.getCurrentItem())
                                .getImage());
                        break;
                    case "share":
                        new WallPaperDownloadTask("share").execute(AppConfig.wallpaperList.get(pager.getCurrentItem())
                                .getImage());
                        break;
                    case "set":
                        new WallPaperDownloadTask("set").execute(AppConfig.wallpaperList.get(pager.getCurrentItem())
                                .getImage());
                }
            }
        };
        uiHelper = new ConnectionHelper(this, itemClickListener);
        uiHelper.setupWindow(getWindow());

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be a valid index into AppConfig.wallpaperList; the reads below that sit outside
        // loadStats throw on any other value.
        position = getIntent().getIntExtra("pos", 0);
        adContainer = findViewById(R.id.ll_adView);
        reportButton = findViewById(R.id.fav_report);
        rootLayout = findViewById(R.id.rl);
        favButton = findViewById(R.id.button_wall_fav);
        downloadButton = findViewById(R.id.ll_download);
        shareButton = findViewById(R.id.ll_share);
        rateButton = findViewById(R.id.ll_rate);
        setAsButton = findViewById(R.id.ll_setas);
        viewsText = findViewById(R.id.tv_wall_details_views);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        categoryText = findViewById(R.id.tv_details_cat);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);
        wallRatingBar = findViewById(R.id.rating_wall_details);

        // Runs before pager is assigned; the task's onPostExecute reads pager later on the main
        // thread, after onCreate has returned.
        loadStats(position);

       uiHelper.showBannerAd(adContainer);
        tagsList = findViewById(R.id.rv_tags);
        tagsLayoutManager = new LinearLayoutManager(WallPaperDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false);
        tagsList.setLayoutManager(tagsLayoutManager);
        tagsList.setItemAnimator(new DefaultItemAnimator());

        // Tags arrive as one comma-separated string: "sea,sky" gives two tags, "sea, sky" keeps
        // the leading space on " sky", and an empty string gives a single empty tag.
        tags = new ArrayList<>(Arrays.asList(AppConfig.wallpaperList.get(position)
                .getTags()
                .split(",")));
        tagAdapter = new TagsAdapter(tags);
        tagsList.setAdapter(tagAdapter);

        showViews(AppConfig.wallpaperList.get(position)
                .getTotalViews());
        categoryText.setText(AppConfig.wallpaperList.get(position)
                .getCategoryName());
        // The average is parsed as a float, e.g. "3.5" shows three and a half stars; resolution
        // and size are filled in when the stats reply arrives.
        wallRatingBar.setRating(Float.parseFloat(AppConfig.wallpaperList.get(position)
                .getAverageRate()));

        WallPaperPagerAdapter wallPaperPagerAdapter = new WallPaperPagerAdapter();
        pager = findViewById(R.id.vp_wall_details);
        pager.setAdapter(wallPaperPagerAdapter);
        // This does not reach onPageSelected, because the listener is only added further down; the
        // panel for the start page is filled by the lines above.
        pager.setCurrentItem(position);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) uiHelper.handleItemClick(0, "download");
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) uiHelper.handleItemClick(0, "share");
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialog();
            }
        });

        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) uiHelper.handleItemClick(0, "set");
            }
        });

        // Liking stores the whole wallpaper object among the favourites; unliking removes it by id
        // alone.
        favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                favoritesManager.addFavourite(AppConfig.wallpaperList.get(pager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favoritesManager.removeFavourite(AppConfig.wallpaperList.get(pager.getCurrentItem())
                        .getId());
            }
        });
        updateLikeState();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Reloads every panel field for the new page from the shared list, then starts a stats
            // request that adds a view and refreshes downloads, resolution and size when it
            // returns.
            @Override
            public void onPageSelected(int i) {
                int currentItemPosition = pager.getCurrentItem();
                updateLikeState();
                wallRatingBar.setRating(Float.parseFloat(AppConfig.wallpaperList.get(currentItemPosition)
                        .getAverageRate()));
                showViews(AppConfig.wallpaperList.get(currentItemPosition)
                        .getTotalViews());
                categoryText.setText(AppConfig.wallpaperList.get(currentItemPosition)
                        .getCategoryName());
                resolutionText.setText(AppConfig.wallpaperList.get(currentItemPosition)
                        .getResolution());
                sizeText.setText(AppConfig.wallpaperList.get(currentItemPosition)
                        .getSize());
                loadStats(currentItemPosition);
                // The tag list is refilled in place and the adapter is notified, so the list
                // object the adapter was built with stays in use.
                tags.clear();
                tags.addAll(Arrays.asList(AppConfig.wallpaperList.get(currentItemPosition)
                        .getTags()
                        .split(",")));
                tagAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        tagsList.addOnItemTouchListener(new RecyclerClickListener(this, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped tag reaches the search screen through the shared
                // AppConfig.searchQuery field; the intent carries no extras.
                AppConfig.searchQuery = tags.get(position);
                Intent intent = new Intent(WallPaperDetailsActivity.this, SearchWallActivity.class);
                startActivity(intent);
            }
        }));

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportSheet();
            }
        });
        updateReportButton();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the report button so it follows the current AppConfig.isReportEnabled value
        // each time the screen comes back.
        if (reportButton != null) updateReportButton();
        // Pager positions, ratings and stats all index the shared list, so it is reset to this
        // screen's copy before the screen resumes.
        AppConfig.wallpaperList.clear();
        AppConfig.wallpaperList.addAll(shownWallpapers);
        super.onResume();
    }

    /**
     * Shows the report button only while AppConfig.isReportEnabled is set; checked in onCreate and
     * on every resume.
     */
    private void updateReportButton() {
        if (AppConfig.isReportEnabled) {
            reportButton.setVisibility(View.VISIBLE);
        } else {
            reportButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches one wallpaper's download count, resolution and size, then stores them in the shared
     * list and the local database for the position it was started with. Action "" means the page
     * was viewed and adds one view; "download" follows a save and adds none.
     */
    private class WallPaperStatsTask extends AsyncTask<String, String, String> {
        String action = "";
        String totalDownloads = "";
        String resolution = "";
        String fileSize = "";
        // Set once the stats are read, so a failed request overwrites nothing.
        boolean fetched;
        int position;
        RequestBody request;

        WallPaperStatsTask(String action, int position, RequestBody request) {
            this.action = action;
            this.position = position;
            this.request = request;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The reply is parsed as JSON holding an HD_WALLPAPER array whose entries carry
            // total_download, resolution and size strings.
            String response = HttpHelper.request(AppConfig.serverUrl, request);
            try {
                JSONObject jsonObject2 = new JSONObject(response);
                JSONArray jsonArray = jsonObject2.getJSONArray("HD_WALLPAPER");
                // If the array has several entries, the last entry's values win. If the request or
                // parsing fails, fetched stays false and onPostExecute changes nothing.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    totalDownloads = jsonObject.getString("total_download");
                    resolution = jsonObject.getString("resolution");
                    fileSize = jsonObject.getString("size");
                    fetched = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The position goes back as a string and is parsed again in onPostExecute; it always
            // equals the position field.
            return String.valueOf(position);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            int pos = Integer.parseInt(s);
            if (!fetched) return;
            AppConfig.wallpaperList.get(pos).setTotalDownloads(totalDownloads);
            // Screen text changes only while the user is still on that page; the stored values are
            // updated either way.
            if (position == pager.getCurrentItem()) showDownloads(totalDownloads);
            if (!action.equals("download")) {
                // Views are stored as strings: a count of "41" is saved back as "42".
                int count = Integer.parseInt(AppConfig.wallpaperList.get(pos).getTotalViews());
                AppConfig.wallpaperList.get(pos).setTotalViews((count + 1) + "");
            }

            if (position == pager.getCurrentItem()) {
                resolutionText.setText(resolution);
                sizeText.setText(fileSize);
            }

            AppConfig.wallpaperList.get(pos).setResolution(resolution);
            AppConfig.wallpaperList.get(pos).setSize(fileSize);
            // The same values are written to the local database under the wallpaper's id: views,
            // downloads, resolution and size.
            favoritesManager.updateWallpaper(AppConfig.wallpaperList.get(pos).getId(),
                    AppConfig.wallpaperList.get(pos).getTotalViews(),
                    AppConfig.wallpaperList.get(pos).getTotalDownloads(),
                    AppConfig.wallpaperList.get(pos).getResolution(), AppConfig.wallpaperList.get(pos).getSize());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
