/*
 * Base class for the app's Robolectric tests. It starts StubServer in the same JVM once per test
 * class and resets it before every test. The app's network requests run on AsyncTask's serial
 * executor on real threads, while their replies run on the paused main looper. Any step that sends
 * a request must therefore be followed by settle or waitUntil before the results can be checked.
 * The helpers log in, call the server directly to book orders and change their status, start
 * activities and follow the intents they start, find views by tag, simulate pull-to-refresh drags,
 * and render frames, screen texts and PNG snapshots.
 */
package com.fennotec.ydac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennotec.ydac.utils.FileService;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in server (stubs/server), started in this JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Accounts known to the server after a reset; NO_CAR_USER has no car, which the tests use for
     * the path that sends a car-less user to choose a car brand.
     */
    public static final String USER = "13800138000", PSW = "abc123";          // seeded, has a car
    public static final String NO_CAR_USER = "13900139000", NO_CAR_PSW = "123456";

    @BeforeClass
    public static void startServer() throws Exception {
        // The port comes from the same system property that server() reads, so the app's test
        // settings and the direct calls agree; 18086 is used when it is unset.
        StubServer.start(Integer.getInteger("ydac.server.port", 18086));
    }

    @Before
    public void resetServer() throws Exception {
        // Runs before every test, so orders and joins made in one test do not carry over into the
        // next.
        StubServer.reset();
    }

    /** Stores the credentials as a past login would have, and logs in (SysApplication keeps the user). */
    protected static void login(String phone, String psw) {
        // Credentials are written through FileService before SysApplication is told who is logged
        // in.
        new FileService(RuntimeEnvironment.getApplication()).PBESavePsw(phone, psw, new FileService(RuntimeEnvironment.getApplication()));
        SysApplication.getInstance().setLoginUser(phone);
    }

    /** Lets the requests sent so far answer, then runs the main looper (and its delayed posts) until the condition holds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Requests already sent are finished first; after that, each pass runs the due main-looper
        // tasks, checks the condition and sleeps 20 ms so background threads can move on, failing
        // after 15 seconds.
        settle();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets every request sent so far (ConnectServerAsyn's serial AsyncTasks) answer, and runs the replies. */
    protected static void settle() throws Exception {
        // A reply handled on the main looper may send another request, which the next round picks
        // up; three rounds finish chains of up to three requests.
        for (int round = 0; round < 3; round++) {
            // The serial executor runs tasks in order, so once this marker task runs, every
            // request queued before it has finished.
            final CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            // Fails instead of hanging when a request does not finish within 15 seconds.
            assertTrue("requests still running", queued.await(15, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Asks the stand-in server directly: an /api/ endpoint with a form POST as the app sends it, or GET /admin/.... */
    protected static String server(String path, String form) throws Exception {
        URL url = new URL("http://127.0.0.1:" + Integer.getInteger("ydac.server.port", 18086) + "/" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // With a form the call becomes a POST; a null form leaves it a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    /** Books item 1 at the store for USER, daysAhead days from today at 10:00, with ServiceStoreActivity's params. */
    protected static int book(int store, int daysAhead) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        // Milliseconds are left as they are, but they are dropped by the division below, which
        // turns the time into whole seconds since the epoch.
        c.set(Calendar.SECOND, 0);
        JSONObject o = new JSONObject(server("api/CreateOrderURL", "phone_num=" + USER + "&service_store_id=" + store
                + "&service_item_id=1&vague_prebook_time=" + c.getTimeInMillis() / 1000 + "&lng=115.86&lat=28.68"));
        // A result of 1 means the booking was made; the whole reply goes into the failure message.
        assertEquals(o.toString(), 1, o.getInt("result"));
        return o.getInt("order_id");
    }

    /** The store's side: accepts (2), finishes (3) or lets the order run overdue (7). */
    protected static void store(int orderId, int status) throws Exception {
        assertEquals(1, new JSONObject(server("admin/order?order_id=" + orderId + "&status=" + status, null)).getInt("result"));
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the window frame by frame for ms, so animations driven by drawing (pager scrolls, drawers) run. */
    protected static void frames(Activity a, int ms) {
        View decor = a.getWindow().getDecorView();
        // Each 16 ms step draws the decor view once and then moves the clock forward; for example,
        // 640 ms gives 40 frames and 32 ms gives 2.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            decor.draw(canvas);
            idleFor(16);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // setup takes the activity through create, start, resume and visible, as a launch would.
        return c.setup().get();
    }

    /** Starts the activity the given one has just started, with its intent, as Android would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) throws Exception {
        Intent next = nextStarted(from);
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        // The activity class is read from the intent's component, so the test follows whichever
        // activity the app opened.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The intent the activity has just started, passed through a Parcel as it is between Android's processes. */
    protected static Intent nextStarted(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null) return null;
        Parcel p = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back fails on extras that cannot be
        // parcelled, as a real launch would.
        started.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Lets Parcelable extras of the app's own classes be read back from the copy.
        copy.setExtrasClassLoader(AppTestBase.class.getClassLoader());
        return copy;
    }

    /** The view below v with this id whose tag is tag (adapters tag their cells with the position). */
    protected static View tagged(View v, int id, Object tag) {
        // Depth-first search in child order that returns the first view matching both the id and
        // the tag; tag must not be null.
        if (v.getId() == id && tag.equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tagged(((ViewGroup) v).getChildAt(i), id, tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("no view " + id, v);
        // performClick returns true only when a click listener ran; idle then runs whatever the
        // click posted.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list up from its bottom with the finger, as a user asks for more. */
    protected static void pullUp(Activity a) {
        drag((PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview), false);
    }

    /** A finger drag on a pull-to-refresh view: down from its top, or up at its bottom; nothing run after it. */
    protected static void drag(PullToRefreshScrollView v, boolean down) {
        ScrollView sv = v.getRefreshableView();
        // Pulling down starts from the top; pulling up scrolls to the bottom, which ScrollView
        // clamps to its real maximum.
        sv.scrollTo(0, down ? 0 : sv.getChildAt(0).getHeight());
        // A 300-pixel drag starting at the vertical middle; for example, on an 800-pixel view a
        // pull up goes from y 400 to y 100.
        float x = v.getWidth() / 2f, from = v.getHeight() / 2f, to = from + (down ? 300 : -300);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 10 ms apart, each covering a fifth of the distance.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** The app's connectivity service; its shadow takes the network away and gives it back. */
    protected static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Shows the tab in an activity of its own, as its pager shows it. */
    protected static FragmentActivity show(Fragment tab) {
        // An empty FragmentActivity hosts the tab, and commitNow adds it before this method
        // returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Marks the tab visible, as the pager does for its current page.
        tab.setUserVisibleHint(true);
        return host;
    }

    /** The texts the screen shows (visible TextViews, buttons included), one per line. */
    protected static String shownTexts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Skips views that are hidden or lie wholly outside the window, together with all their
        // children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Text is trimmed, and blank texts are left out.
            if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Draws the window into target/screens/NAME.png. */
    protected static File snapshot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        // At least 1x1 pixels, because Bitmap.createBitmap rejects zero sizes when the window has
        // not been laid out.
        Bitmap bm = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bm));
        File dir = new File("target/screens");
        // Relative to the working directory of the test run.
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }
}
