package eu.rennetec.wallpapers.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.callbacks.InfoCallback;
import eu.rennetec.wallpapers.callbacks.ItemClickListener;
import eu.rennetec.wallpapers.callbacks.SubmitCallback;
import eu.rennetec.wallpapers.task.LoginTask;
import eu.rennetec.wallpapers.task.ProfileTask;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import standin.ads.BannerView;

/**
 * What the screens share: the network check, the request to the backend, messages, sizes for the
 * grids, the banner slot, the login for reports, and handing a clicked item to the screen's
 * listener.
 */
public class ConnectionHelper {
    private Context context;
    private ItemClickListener itemClickListener;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    public ConnectionHelper(Context context, ItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The form every backend call posts; callers pass "" for what a call does not use. The 13th
     * value is the colour filter for lists and searches, and the user id for reports and the
     * profile.
     */
    public RequestBody buildRequest(String methodName, int page, String androidId, String wallType, String catId,
                                    String searchText, String postId, String rate, String email, String password,
                                    String name, String phone, String colorOrUserId, String reportType) {
        return new FormBody.Builder()
                .add("method_name", methodName)
                .add("page", String.valueOf(page))
                .add("android_id", androidId)
                .add("wallpaper_type", wallType)
                .add("cat_id", catId)
                .add("search_text", searchText)
                .add("post_id", postId)
                .add("rate", rate)
                .add("email", email)
                .add("password", password)
                .add("name", name)
                .add("phone", phone)
                .add("color_user_id", colorOrUserId)
                .add("report_type", reportType)
                .build();
    }

    public void handleItemClick(int position, String type) {
        itemClickListener.onItemClick(position, type);
    }

    public void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void showError(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The backend serves each image in one size, so where it is shown (the second argument) does
     * not change its address.
     */
    public String getImageUrl(String url, String shownIn) {
        return url;
    }

    /**
     * The width of one of columns equal columns across the screen, with spacing dp around each.
     */
    public int getColumnWidth(int columns, int spacing) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                context.getResources().getDisplayMetrics());
        return (getScreenWidth() - (columns + 1) * padding) / columns;
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Counts as people read them: 950, 1.2K, 3.4M.
     */
    public String formatNumber(double count) {
        if (count < 1000) {
            return String.valueOf((long) count);
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * Lets the screen's theme colour the system bars.
     */
    public void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Puts a banner into the layout while the banner setting is on; otherwise hides the layout.
     */
    public void showBannerAd(LinearLayout layout) {
        if (AppConfig.bannerAd) {
            layout.setVisibility(View.VISIBLE);
            layout.addView(new BannerView(context, AppConfig.bannerAdId));
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    public GradientDrawable buildButtonBackground(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics()));
        return background;
    }

    /**
     * Asks for email and password; a good login loads the user's profile and marks the user
     * logged in, a wrong one shows the server's message.
     */
    public void showLogin() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_login);
        final EditText email = dialog.findViewById(R.id.et_login_email);
        final EditText password = dialog.findViewById(R.id.et_login_password);
        dialog.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoginTask(new SubmitCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(String result, String status, String message, String userId, String userName) {
                        if (result.equals("1") && status.equals("1")) {
                            loadProfile(userId, dialog);
                        } else {
                            Toast.makeText(context, result.equals("1") ? message : context.getString(R.string.server_no_conn),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, buildRequest("user_login", 0, "", "", "", "", "", "", email.getText().toString(),
                        password.getText().toString(), "", "", "", "")).execute();
            }
        });
        dialog.show();
    }

    private void loadProfile(String userId, final Dialog dialog) {
        new ProfileTask(new InfoCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String status, String message) {
                if (result.equals("1") && status.equals("1")) {
                    AppConfig.isLogged = true;
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }
        }, buildRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", userId, "")).execute();
    }
}
