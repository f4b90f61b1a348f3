/*
 * Tests for rating and reporting from the wallpaper and GIF details screens. rate opens the rating
 * dialog, sets the stars and submits in one step. shownRating reads the average back from the
 * details screen. The rating tests check that the average updates, that a second rating is refused
 * with an "already" snackbar and that zero stars is rejected. The report tests need a logged-in
 * user: the first goes through the login dialog, and the second sets AppConfig's user directly
 * before checking what the server received.
 */
package eu.rennetec.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import eu.rennetec.wallpapers.models.Category2;
import eu.rennetec.wallpapers.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

public class RateAndReportTest extends AppTestBase {

    /**
     * Returns the dialog so the caller can wait for it to close or read its message; the dialog
     * must be the latest one right after the click.
     */
    private Dialog rate(android.app.Activity details, float stars) {
        details.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(stars);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        return dialog;
    }

    private float shownRating(android.app.Activity details) {
        return ((RatingBar) details.findViewById(R.id.rating_wall_details)).getRating();
    }

    @Test
    public void ratingAWallpaperUpdatesItsAverageAndASecondRatingIsRefused() throws Exception {
        WallPaperDetailsActivity details = openLatest();
        // a server that gives no number for this device's rating: the dialog asks for one
        String backend = AppConfig.serverUrl;
        // Points the app at a stub answering with an empty total_rate for a short while; the flag
        // passed is false, the same flag the save test uses to cut an answer.
        AppConfig.serverUrl = serve("{\"HD_WALLPAPER\":[{\"total_rate\":\"\"}]}".getBytes(), new AtomicBoolean());
        details.findViewById(R.id.ll_rate).performClick();
        waitForTasks();
        assertEquals(details.getString(R.string.rate_this_wall), text(ShadowDialog.getLatestDialog(), R.id.tv_rate_dialog));
        ShadowDialog.getLatestDialog().dismiss();
        // Restored before the real rating so every later request reaches the usual backend.
        AppConfig.serverUrl = backend;

        details.findViewById(R.id.ll_rate).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // Against the real backend the dialog also asks for a rating, because this device has not
        // rated yet; the wait lets that check answer.
        waitFor(() -> text(first, R.id.tv_rate_dialog).equals(details.getString(R.string.rate_this_wall)));
        first.dismiss();

        Dialog dialog = rate(details, 1);
        waitFor(() -> !dialog.isShowing());
        // After a 1-star rating the screen's average and the list entry's total rate must both
        // read 3, so the screen and AppConfig.wallpaperList agree.
        assertEquals(3.0f, shownRating(details), 0.01);
        assertEquals("3", AppConfig.wallpaperList.get(0).getTotalRate());

        Dialog again = rate(details, 5);
        // The dialog now thanks instead of asking, and the submit is refused with a snackbar while
        // the average stays at 3.
        assertEquals(details.getString(R.string.thanks_for_rating), text(again, R.id.tv_rate_dialog));
        waitFor(() -> snackbar(details).contains("already"));
        assertEquals(3.0f, shownRating(details), 0.01);
    }

    @Test
    public void ratingAGifUpdatesItsAverageAndAZeroRatingIsNotSent() {
        GIFsDetailsActivity details = openLatestGif();
        // Zero stars gives the enter_rating toast and leaves the dialog open, so nothing was
        // submitted.
        Dialog zero = rate(details, 0);
        assertEquals(details.getString(R.string.enter_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(zero.isShowing());
        zero.dismiss();

        Dialog dialog = rate(details, 2);
        waitFor(() -> !dialog.isShowing());
        assertEquals(2.0f, shownRating(details), 0.01);
        // No wait on this dialog: the refusal shows as a snackbar and the average stays 2.
        rate(details, 4);
        waitFor(() -> snackbar(details).contains("already"));
        assertEquals(2.0f, shownRating(details), 0.01);
    }

    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aReportAsksForLoginFirstThenReachesTheServerWithTheUser() throws Exception {
        WallPaperDetailsActivity details = openLatest();
        details.findViewById(R.id.fav_report).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Submitting an empty report gives the enter_report toast.
        sheet.findViewById(R.id.button_report_submit).performClick();
        assertEquals(details.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.findViewById(R.id.et_report)).setText("Broken image");
        sheet.findViewById(R.id.button_report_submit).performClick();
        // With report text but no login, the submit opens a login dialog on top of the sheet.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("wrong");
        login.findViewById(R.id.button_login).performClick();
        // A wrong password keeps the login dialog open with the server's message and leaves
        // isLogged false.
        waitFor(() -> "Email or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig.isLogged);

        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret");
        login.findViewById(R.id.button_login).performClick();
        // A correct password closes the dialog and fills AppConfig.user from the server's answer.
        waitFor(() -> !login.isShowing());
        assertTrue(AppConfig.isLogged);
        assertEquals("Test User", AppConfig.user.getName());

        // The same sheet is submitted again; the server's first recorded report carries user 1,
        // the opened wallpaper 10 and the type wallpaper.
        sheet.findViewById(R.id.button_report_submit).performClick();
        waitFor(() -> !sheet.isShowing());
        JSONObject report = server.reports().getJSONObject(0);
        assertEquals("1", report.getString("user_id"));
        assertEquals("10", report.getString("post_id"));
        assertEquals("wallpaper", report.getString("report_type"));
        assertEquals("Broken image", report.getString("text"));
    }

    @Test
    public void aGifReportNamesTheGifOnShow() throws Exception {
        // Logged in beforehand, so the submit goes straight to the server with no login dialog.
        AppConfig.isLogged = true;
        AppConfig.user = new Category2("1", "Test User", "user@example.com", "+1 555 0101");
        GIFsDetailsActivity details = openLatestGif();
        ((ViewPager) details.findViewById(R.id.vp_wall_details)).setCurrentItem(1);
        details.findViewById(R.id.fav_report).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_report)).setText("Not a GIF");
        sheet.findViewById(R.id.button_report_submit).performClick();
        waitFor(() -> server.reports().length() == 1);
        assertEquals(AppConfig.gifs.get(1).getId(), server.reports().getJSONObject(0).getString("post_id"));
        assertEquals("gif", server.reports().getJSONObject(0).getString("report_type"));
    }
}
