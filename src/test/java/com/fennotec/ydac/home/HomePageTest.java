/*
 * Drives the home tab in MainActivity against the server's data: banners in a self-advancing
 * gallery with indicator dots, the recommended activities list, the module grid, and
 * pull-to-refresh, including the offline and server-down cases. Every test starts with home(),
 * which logs in unless the phone is null, starts MainActivity and waits until the list has four
 * rows, the dots show, and a logged-in user has a stored car record. The view finders run fresh on
 * each call, so they see what a refresh replaces. Taps are checked by the intents MainActivity
 * starts, not by opening them. The last test stops StubServer and restarts it in a finally block
 * for the tests after it.
 */
package com.fennotec.ydac.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotec.ydac.AppTestBase;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.activitylist.ActivityListActivity;
import com.fennotec.ydac.activitylist.ActivitySalesCampaign;
import com.fennotec.ydac.car.info.CarBrandActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.personal.LoginActivity;
import com.fennotec.ydac.servicestore.ServiceStoreActivity;
import com.fennotec.ydac.servicestore.ServiceStoreDetails;
import com.fennotec.ydac.utils.ConnectUtil;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


import stubserver.StubServer;

/** The home tab (HomePageFragment fed by MainActivity) against the stand-in server's seed data. */
public class HomePageTest extends AppTestBase {

    /** Seed: home banners 1..5 have type_class_id 1..5; is_index activities 14, 12, 2, 1, newest first. */
    private static final String[] TITLES = {"漆面打蜡", "保养免费检测", "周末精洗特惠", "夏季免费洗车"};

    private static MainActivity home(String phone, String psw) throws Exception {
        // A null phone skips both the login and the car-record wait below.
        if (phone != null) login(phone, psw);
        final MainActivity main = start(MainActivity.class, new Intent());
        waitUntil("the home data", () -> list(main).getCount() == 4 && main.findViewById(R.id.title_dot_layout).isShown()
                && (phone == null || LitePalUserCarInfoDBHelp.getInfoByUserId(phone) != null));
        // Lets the screen settle once the data is in.
        settle();
        return main;
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.activity_list_view);
    }

    private static Gallery gallery(MainActivity main) {
        // the home page's banner box (MainActivity's tab pager has the same id)
        ViewGroup switcher = (ViewGroup) ((ViewGroup) ptr(main).findViewById(R.id.viewpager)).getChildAt(0);
        // The gallery is the switcher's first child; the indicator dots are the second child of
        // its parent.
        return (Gallery) switcher.getChildAt(0);
    }

    private static PullToRefreshScrollView ptr(MainActivity main) {
        return (PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger's tap at the middle of the view. */
    private static void tap(View v) {
        // A down and an up 50 ms apart at the centre, then the main looper runs so the click
        // handlers fire.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The n-th module cell of the home grid (0 保养, 1 免费洗车, 2 汽车养护 ...). */
    private static void clickCell(MainActivity main, int n) {
        GridView grid = (GridView) main.findViewById(R.id.main_module_gridview);
        // The grid must be laid out, since cell n is read as a child.
        assertTrue(grid.getChildAt(n).findViewById(R.id.main_module_item_layout).performClick());
    }

    @Test
    public void homeShowsServerBannersAndActivitiesOpensWhatTheyNameAndPullRefreshes() throws Exception {
        final MainActivity main = home(USER, PSW);

        // banners: the five home banners, an indicator dot each, switching by themselves every 4 s
        final Gallery gallery = gallery(main);
        ViewGroup dots = (ViewGroup) ((ViewGroup) gallery.getParent()).getChildAt(1);
        assertEquals(5, dots.getChildCount());
        frames(main, 100);// the tab pager lays out and attaches its pages (attaching restarts the switching)
        int first = gallery.getSelectedItemPosition();
        // A position divisible by 5 means the first banner shows.
        assertEquals(0, first % 5);
        // Three 4-second intervals advance the gallery three times, to the fourth banner.
        idleFor(3 * 4000);
        assertEquals(first + 3, gallery.getSelectedItemPosition());
        // The selected dot is opaque white; the others are half-transparent white.
        assertEquals(0xFFFFFFFF, ((GradientDrawable) dots.getChildAt(3).getBackground()).getColor().getDefaultColor());
        assertEquals(0x80FFFFFF, ((GradientDrawable) dots.getChildAt(0).getBackground()).getColor().getDefaultColor());
        // the fourth banner (type_class_id 4, activity 1 of store 1) is shown; a tap opens its activity
        tap(gallery);
        Intent banner = nextStarted(main);
        assertEquals(ActivityDetails.class.getName(), banner.getComponent().getClassName());
        assertEquals(1, banner.getIntExtra("activity_id", 0));
        assertEquals("1", banner.getStringExtra("business_id"));

        // the recommended activities, newest first, each with its days-left tag
        ListView list = list(main);
        for (int k = 0; k < TITLES.length; k++) {
            assertEquals(TITLES[k], text(list.getChildAt(k), R.id.title));
        }
        // The first row, activity 14, shows its days left, its store, and, in the fourth row, the
        // joined count of 12.
        assertEquals("剩余27天", text(list.getChildAt(0), R.id.activity_remainder_days));
        assertEquals("洁车坊八一广场店", text(list.getChildAt(0), R.id.business));
        assertEquals("12", text(list.getChildAt(3), R.id.text_ok));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent row = nextStarted(main);
        assertEquals(ActivityDetails.class.getName(), row.getComponent().getClassName());
        // The row's intent carries the activity id as an int and the store id as a string.
        assertEquals(14, row.getIntExtra("activity_id", 0));
        assertEquals("2", row.getStringExtra("business_id"));

        // someone joins activity 1 on the server; a pull shows "loading" with the last-updated time, then the new count
        assertTrue(server("api/JoinActivityURL?phone_num=13700137000&activity_id=1", null).contains("\"result\":1"));
        final PullToRefreshScrollView ptr = ptr(main);
        // Kept to show that the refresh installs a new banner adapter.
        Adapter oldBanners = gallery.getAdapter();
        drag(ptr, true);
        assertTrue(ptr.isRefreshing());
        // The header is the pull-to-refresh view's first child and is shown only while loading.
        TextView header = (TextView) ptr.getChildAt(0);
        assertTrue(header.isShown());
        assertTrue(header.getText().toString(), header.getText().toString().startsWith("加载中...\n最近更新:"));
        waitUntil("the refresh", () -> !ptr.isRefreshing() && "13".equals(text(list(main).getChildAt(3), R.id.text_ok)));
        assertFalse(header.isShown());
        assertNotSame(oldBanners, gallery.getAdapter());
        assertEquals(5, dots.getChildCount());
        assertEquals(4, list.getCount());

        // the user joins too; tapping the shown home tab refreshes it the same way
        assertTrue(server("api/JoinActivityURL?phone_num=" + USER + "&activity_id=1", null).contains("\"result\":1"));
        // Tapping the home tab while it is shown refreshes it the same way, and the count reaches
        // 14.
        click(main.getWindow().getDecorView(), R.id.tab_rb_1);
        waitUntil("the tab's refresh", () -> !ptr.isRefreshing() && "14".equals(text(list(main).getChildAt(3), R.id.text_ok)));
    }

    @Test
    public void bannerTapActsOnItsTypeClass() throws Exception {
        MainActivity main = home(USER, PSW);
        Gallery gallery = gallery(main);
        frames(main, 100);// the tab pager lays out and attaches its pages (attaching restarts the switching)
        int first = gallery.getSelectedItemPosition();
        // 1: the link in the browser
        gallery.performItemClick(gallery.getSelectedView(), first, first);
        Intent link = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(ConnectUtil.SERVER + "article/1"), link.getData());
        // 2: nothing
        gallery.performItemClick(gallery.getSelectedView(), first + 1, first + 1);
        // A null means the tap started nothing.
        assertNull(nextStarted(main));
        // 3: the store's details
        gallery.performItemClick(gallery.getSelectedView(), first + 2, first + 2);
        Intent store = nextStarted(main);
        assertEquals(ServiceStoreDetails.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("service_store_id"));
        // 5 (4 is tapped in the test above): the free-wash store list
        gallery.performItemClick(gallery.getSelectedView(), first + 4, first + 4);
        Intent wash = nextStarted(main);
        assertEquals(ServiceStoreActivity.class.getName(), wash.getComponent().getClassName());
        assertEquals("service_store", wash.getStringExtra("service_flag"));
    }

    @Test
    public void moduleCellsOpenTheirScreensFreeWashByLoginAndCar() throws Exception {
        MainActivity main = home(USER, PSW);
        clickCell(main, 0);
        assertEquals(ActivityListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        clickCell(main, 2);
        assertEquals(ActivitySalesCampaign.class.getName(), nextStarted(main).getComponent().getClassName());
        clickCell(main, 1);
        assertEquals(ServiceStoreActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // not logged in: the login screen
        SysApplication.getInstance().setLoginUser("");
        clickCell(main, 1);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // logged in without a car: the server's empty car is stored, free wash asks for the brand
        main = home(NO_CAR_USER, NO_CAR_PSW);
        clickCell(main, 1);
        assertEquals(CarBrandActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void pullWithoutNetworkOrServerShowsItsMessageStopsAndKeepsTheLists() throws Exception {
        final MainActivity main = home(USER, PSW);
        final PullToRefreshScrollView ptr = ptr(main);
        ConnectivityManager cm = network();
        NetworkInfo connected = cm.getActiveNetworkInfo();

        // no network: nothing is sent, the spinner stops at once and the message shows
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ShadowToast.reset();
        drag(ptr, true);
        // The refresh stops at once, without waiting for any reply.
        assertFalse(ptr.isRefreshing());
        // Runs the looper so the no-network toast is posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.ydac_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(4, list(main).getCount());
        assertEquals(TITLES[0], text(list(main).getChildAt(0), R.id.title));

        // network back, server unreachable: the empty reply shows its message and ends the refresh
        shadowOf(cm).setActiveNetworkInfo(connected);
        StubServer.stop();
        try {
            ShadowToast.reset();
            drag(ptr, true);
            assertTrue(ptr.isRefreshing());
            // Waits for exactly two toasts while the server is down, the last one showing the
            // no-data message.
            waitUntil("the failed replies", () -> !ptr.isRefreshing() && ShadowToast.shownToastCount() == 2);
            assertEquals(main.getString(R.string.ydac_no_data_resume), ShadowToast.getTextOfLatestToast());
            assertEquals(4, list(main).getCount());
            // The five banner dots remain after the failed refresh.
            assertEquals(5, ((ViewGroup) ((ViewGroup) gallery(main).getParent()).getChildAt(1)).getChildCount());
        } finally {
            // Restarted on the port given by the ydac.server.port property, 18086 by default, so
            // later tests find the server.
            StubServer.start(Integer.getInteger("ydac.server.port", 18086));
        }
    }
}
