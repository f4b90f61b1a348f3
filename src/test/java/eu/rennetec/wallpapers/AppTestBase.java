/*
 * Builds the shared fixture for the app's Robolectric tests and gives them helpers for driving
 * screens. Before each test it records every activity created and starts a BackendServer on a free
 * port, pointing AppConfig.serverUrl at it. It also creates Picasso's provider, fixes the device
 * id and resets the static AppConfig fields. After each test it dismisses dialogs, detaches
 * activity windows and shuts down both kinds of server. App tasks run on their own threads while
 * the main looper runs only when idled, so tests wait with waitForTasks, waitFor or stepUntil
 * before checking what a task delivered.
 */
package eu.rennetec.wallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.squareup.picasso.PicassoProvider;

import eu.rennetec.wallpapers.utils.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * Runs each test against a fresh backend stand-in on a free port of this machine, with the app's
 * shared state as a fresh start leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    /**
     * The current backend. startBackend(data) replaces it, so after a swap a test must read this
     * field again rather than keep the old reference.
     */
    protected BackendServer server;
    protected Context context;
    /**
     * Filled by the lifecycle callback and read in stopBackend. JUnit makes a new instance per
     * test method, so each test starts with an empty list.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Sockets opened by serve. Closing them in stopBackend makes their accept fail, which ends
     * their threads.
     */
    private final List<ServerSocket> plainServers = new ArrayList<>();

    @Before
    public void startBackend() {
        context = RuntimeEnvironment.getApplication();
        // Registered before any activity is built, so every activity the test creates through
        // Robolectric, details screens included, is recorded. Only creation matters here.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                activities.add(activity);
            }
            public void onActivityStarted(Activity activity) {
            }
            public void onActivityResumed(Activity activity) {
            }
            public void onActivityPaused(Activity activity) {
            }
            public void onActivityStopped(Activity activity) {
            }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
            public void onActivityDestroyed(Activity activity) {
            }
        });
        startBackend(BackendServer.loadData());
        // Gives Picasso the context it builds its default instance from, before any screen loads
        // an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A fixed ANDROID_ID, so any screen reading it gets the same value in every test.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // AppConfig fields are static and can outlive a test. These lines bring the lists, the
        // query, the feature switches, the banner, the login and the user back to AppConfig's
        // declared starting values.
        AppConfig.wallpaperList.clear();
        AppConfig.gifs.clear();
        AppConfig.colorList.clear();
        AppConfig.searchQuery = "";
        AppConfig.gifsEnabled = AppConfig.portraitEnabled = AppConfig.landscapeEnabled = AppConfig.squareEnabled = true;
        AppConfig.colorsEnabled = AppConfig.isReportEnabled = true;
        AppConfig.bannerAd = AppConfig.isLogged = false;
        AppConfig.user = null;
    }

    protected void startBackend(JSONObject data) {
        // Stopping the old server first lets a test restart with other data partway through
        // without leaving a listener open.
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the system choose a free port; getPort reports the one chosen, and serverUrl
        // follows the new server.
        server = new BackendServer(0, data);
        server.start();
        AppConfig.serverUrl = "http://localhost:" + server.getPort() + "/";
    }

    /**
     * Takes the test's windows away, so that nothing of them is laid out again in a later test.
     */
    @After
    public void stopBackend() {
        // Dismisses every dialog the test opened, the login dialog among them.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        for (Activity activity : activities) {
            // Only decor views still attached are removed. removeViewImmediate detaches them at
            // once, not on a later looper pass.
            View decor = activity.getWindow().getDecorView();
            if (decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
        server.stop();
        for (ServerSocket socket : plainServers) {
            try {
                socket.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A plain server on this machine that answers every request with body in one chunk; while cut
     * is set, each answer stops halfway, as a dropped connection does. Its address.
     */
    protected String serve(byte[] body, AtomicBoolean cut) throws IOException {
        // Port 0 picks a free port. The socket is recorded before the thread starts, so
        // stopBackend closes it even if no request ever arrives.
        ServerSocket socket = new ServerSocket(0);
        plainServers.add(socket);
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket client = socket.accept()) {
                    // ISO-8859-1 maps each byte to one char, so Content-Length, a byte count, is
                    // also the number of chars to skip.
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), ISO_8859_1));
                    int length = 0;
                    // Reads headers up to the blank line that ends them. Without a Content-Length,
                    // length stays 0 and nothing is skipped.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            // 15 is the length of "content-length:". The match is made on the
                            // lowercased line, so any header case is accepted.
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    in.skip(length);
                    OutputStream out = client.getOutputStream();
                    // A single chunk whose size line is the full body length in hex: a 300-byte
                    // body announces 12c.
                    out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
                            + Integer.toHexString(body.length) + "\r\n").getBytes(ISO_8859_1));
                    // cut is read once per request, so a test can switch it between requests. When
                    // it is set, half the body goes out with no closing zero chunk. The socket
                    // then closes, leaving the client a chunk shorter than announced, so its read
                    // fails and HttpHelper.request returns "".
                    boolean half = cut.get();
                    out.write(body, 0, half ? body.length / 2 : body.length);
                    if (!half) {
                        out.write("\r\n0\r\n\r\n".getBytes(ISO_8859_1));
                    }
                    out.flush();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread blocked in accept does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        return "http://localhost:" + socket.getLocalPort() + "/";
    }

    /**
     * Waits until the tasks started so far have finished and their results are delivered.
     */
    protected void waitForTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // AsyncTask.execute queues on SERIAL_EXECUTOR, which runs tasks one after another. This
        // marker therefore runs only once every task queued before it has finished. Tasks sent to
        // other executors are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        // Finished tasks post their results to the main looper; idling it delivers them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper's tasks one at a time until the condition holds, and none after it.
     */
    protected void stepUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // When the looper is idle, yield so task threads can post. Otherwise run exactly one
            // message, so the test sees the state right after the message that made the condition
            // true.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.yield();
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /**
     * Lets the main looper run, and the app's tasks finish on their threads, until the condition
     * holds.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check delivers whatever the threads have posted so far. The 20 ms
            // sleeps give the threads time: a task taking 100 ms is seen after about five rounds,
            // and after 15 seconds the test fails.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    protected void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionHelper.isOnline returns false, because it needs a
        // non-null, connected NetworkInfo.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Starts the app and waits until Home shows what the backend gave.
     */
    protected MainActivity startHome() {
        // setup() creates, starts and resumes the activity and makes it visible. Home's content
        // arrives later from the backend, hence the wait on ll_main_home.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.ll_main_home) != null
                && main.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * Opens the details of the first wallpaper in Home's latest row, as a tap there does: Portrait
     * wallpaper 10 ("Abstract Art", tags "shapes,neon", rated 4 and 4).
     */
    protected ActivityController<WallPaperDetailsActivity> detailsController;

    protected WallPaperDetailsActivity openLatest() {
        MainActivity main = startHome();
        // The latest row fills only after Home's request is answered, so wait until its first
        // holder is bound before clicking it.
        waitFor(() -> {
            RecyclerView row = main.findViewById(R.id.rv_home_latest);
            return row != null && row.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView row = main.findViewById(R.id.rv_home_latest);
        row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_home_latest).performClick();
        // Robolectric records the started intent instead of launching it. The intent is used here
        // to build the details screen, whose controller stays in detailsController for later
        // lifecycle steps.
        Intent intent = shadowOf(main).getNextStartedActivity();
        detailsController = Robolectric.buildActivity(WallPaperDetailsActivity.class, intent).setup();
        WallPaperDetailsActivity details = detailsController.get();
        // A non-empty resolution text marks that the details request has been answered.
        waitFor(() -> !text(details, R.id.tv_details_resolution).isEmpty());
        return details;
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static View currentPage(ViewPager pager) {
        // The page on screen is the child whose left edge equals the pager's horizontal scroll. If
        // no child matches, as partway through a scroll, this throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    protected static void tap(RecyclerView list, int position) {
        // The holder at position must be bound, or findViewHolderForAdapterPosition returns null.
        // A down and an up 50 ms apart at the item's centre, in the list's own coordinates, pass
        // through dispatchTouchEvent. They therefore reach item touch listeners such as
        // RecyclerClickListener, which performClick would not.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens the first GIF of the GIFs screen's latest tab as a tap there does: GIF 8, unrated.
     */
    protected GIFsDetailsActivity openLatestGif() {
        MainActivity main = startHome();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.nav_gifs);
        // Waits until the shown tab's list has bound its second holder, then clicks the first.
        waitFor(() -> {
            ViewPager tabs = main.findViewById(R.id.container_gifs);
            RecyclerView list = tabs == null ? null : currentPage(tabs).findViewById(R.id.rv_wall);
            return list != null && list.findViewHolderForAdapterPosition(1) != null;
        });
        RecyclerView list = currentPage(main.findViewById(R.id.container_gifs)).findViewById(R.id.rv_wall);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view).performClick();
        // As in openLatest, the recorded intent builds the details screen, and the resolution text
        // marks its answer.
        Intent intent = shadowOf(main).getNextStartedActivity();
        GIFsDetailsActivity details = Robolectric.buildActivity(GIFsDetailsActivity.class, intent).setup().get();
        waitFor(() -> !text(details, R.id.tv_details_resolution).isEmpty());
        return details;
    }

    protected static String snackbar(android.app.Activity activity) {
        // Looks up Material's snackbar text view in the window, giving "" when no snackbar is
        // showing.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }
}
