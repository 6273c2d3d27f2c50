/*
 * Robolectric tests that drive the service-store screens through their real UI: each test logs a
 * user in, opens a screen (from a home-tab grid cell, from a home banner, or directly with intent
 * extras), feeds it a location fix or touch events, waits on a condition, and then checks shown
 * texts, toasts and started intents. The helpers must be called in order: openStores, then
 * fixAndList, then book. The list fills only after the location fix, and a booking needs one of
 * its rows. The details tests share openStoreFromHomeBanner and the pull helpers, which report
 * whether a pull-up actually started a refresh, so a test can also assert that nothing more was
 * left to load. Expected names, distances and counts are the fixed data the tests' server returns
 * for these accounts.
 */
package com.fennotec.ydac.servicestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotec.ydac.AppTestBase;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.BannerInfos;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.image.banners.ImageSwitcherAdapter;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.order.MyOrderActivity;
import com.fennotec.ydac.view.ui.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The free-wash store list and map, one-press booking, store details, their activities and comments. */
public class ServiceStoreTest extends AppTestBase {

    /** Logs the user in, opens the home tab and, once the user's car is known, taps its free-wash cell. */
    private static ServiceStoreActivity openStores(final String phone, String psw) throws Exception {
        login(phone, psw);
        MainActivity main = start(MainActivity.class, new Intent());
        // Polls the local car table keyed by the phone, so the phone passed in must be the id that
        // login stores the car under, or this wait never ends.
        waitUntil("the user's car", () -> !LitePalUserCarInfoDBHelp.isNoBrandByUserId(phone));
        ViewPager modules = (ViewPager) main.findViewById(R.id.main_module_viewpager);
        // Child 0 of the pager is its first page, and grid cell 1 is that page's second cell.
        GridView cells = (GridView) modules.getChildAt(0).findViewById(R.id.main_module_gridview);
        click(cells.getChildAt(1), R.id.main_module_item_layout);// 免费洗车
        // The cast fails the test at once with a ClassCastException if the tap opened some other
        // activity.
        return (ServiceStoreActivity) follow(main);
    }

    /** Feeds a network fix to the host, near 惠民洗车红谷滩店 in Nanchang, and waits for the store list. */
    private static ListView fixAndList(ServiceStoreActivity stores) throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(28.68);
        fix.setLongitude(115.87);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow LocationManager hands the fix to the listeners registered with it, so the
        // activity must already be started and listening when this runs.
        shadowOf(lm).simulateLocation(fix);
        final ListView list = (ListView) stores.findViewById(R.id.ydac_service_store_list_view);
        // Both counts must reach 4. getCount is the adapter's row count, while getChildCount
        // counts the row views laid out, which book and shownTexts read. The adapter alone can be
        // ahead of layout.
        waitUntil("the store list", () -> list.getCount() == 4 && list.getChildCount() == 4);
        return list;
    }

    /** Taps the store's row (its marker's info window opens on the map) and presses 一键预约 there. */
    private static String book(ServiceStoreActivity stores, ListView list, int row) throws Exception {
        // Clears earlier toasts so the wait in this method ends only on this press's reply.
        // Without it, the previous booking's toast would end the wait at once.
        ShadowToast.reset();
        // The row index serves as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        // Gives the map time to open the marker's info window before its texts are read.
        idleFor(100);
        View map = stores.findViewById(R.id.map);
        // Read before the press so the caller can check the slot counts the window showed.
        String window = shownTexts(map);
        click(map, R.id.ydac_one_press_appointment_btn);
        waitUntil("the booking reply", () -> ShadowToast.getTextOfLatestToast() != null);
        return window;
    }

    @Test
    public void freeWashListsNearbyStoresRefusesTheFullOneAndBooks() throws Exception {
        ServiceStoreActivity stores = openStores(USER, PSW);
        ListView list = fixAndList(stores);
        // nearest first, each with its straight-line distance from the fix
        assertEquals("惠民洗车红谷滩店\n≈0.98千米\n洁车坊八一广场店\n≈3.13千米\n城南汽车服务站\n≈6.74千米\n青山湖汽车美容店\n≈7.88千米\n",
                shownTexts(list));

        // 洁车坊八一广场店 has no free slot left
        String window = book(stores, list, 1);
        // startsWith, because the window holds more texts after these. The 0 free slots shown here
        // is what leads to the refusal toast below.
        assertTrue(window, window.startsWith("可预约\n0\n已服务\n60\n营业时间：\n09:00-21:00\n"));
        assertEquals("预约已经满了", ShadowToast.getTextOfLatestToast());
        // A refused booking must start no activity.
        assertNull(nextStarted(stores));

        window = book(stores, list, 0);
        assertTrue(window, window.startsWith("可预约\n8\n已服务\n120\n营业时间：\n08:00-18:00\n地址：\n南昌市红谷滩新区赣江中大道100号\n"));
        assertEquals("预约成功, 请注意查收消息。", ShadowToast.getTextOfLatestToast());
        // On success the store screen itself starts the orders screen, which follow returns.
        final Activity orders = follow(stores);
        assertEquals(MyOrderActivity.class, orders.getClass());
        // Tab 0 of the orders screen; compare tab 1 (待评价) in the pending-comment test.
        assertEquals(0, orders.getIntent().getIntExtra("order_item", -1));
        waitUntil("the booked order in the orders list", () -> shownTexts(orders.getWindow().getDecorView())
                .contains("惠民洗车红谷滩店"));

        // one booking a day
        book(stores, list, 0);
        assertEquals("今天您已经预约过了，请明天再预约", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(stores));
    }

    @Test
    public void businessListRowOpensTheStoresDetails() throws Exception {
        login(USER, PSW);
        // Started directly with the business_list flag. In this mode a row tap opens the store's
        // details instead of the map window.
        ServiceStoreActivity stores = start(ServiceStoreActivity.class, new Intent().putExtra("service_flag", "business_list"));
        ListView list = fixAndList(stores);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = nextStarted(stores);
        assertEquals(ServiceStoreDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("惠民洗车红谷滩店", ((com.fennotec.ydac.bean.ServiceStoreInfosParcelable)
                details.getParcelableExtra("service_details")).getName());
    }

    @Test
    public void anOrderWaitingForItsCommentBlocksBookingAndLeadsToIt() throws Exception {
        // A second account whose data holds an order still awaiting its comment.
        ServiceStoreActivity stores = openStores("13700137000", "zhang888");
        book(stores, fixAndList(stores), 0);
        assertEquals("您还有未评论的订单，请评论后再预约", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // performClick returns true only when a click listener ran, so this also checks the button
        // is wired.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        idleFor(100);
        assertFalse(dialog.isShowing());
        Intent next = nextStarted(stores);
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("order_item", -1));// 待评价
    }

    /**
     * Depth-first search in child order; returns the first Gallery found, or null if the tree has
     * none.
     */
    private static Gallery gallery(View v) {
        if (v instanceof Gallery) return (Gallery) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Gallery g = gallery(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    /** Opens the home tab and taps its banner of 惠民洗车红谷滩店 (a store banner). */
    private static ServiceStoreDetails openStoreFromHomeBanner() throws Exception {
        login(USER, PSW);
        MainActivity main = start(MainActivity.class, new Intent());
        final Gallery banners = gallery(main.getWindow().getDecorView());
        waitUntil("the home banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() > 1);
        // Scans forward from the shown banner to the first whose type_class_id is 3, then selects
        // and taps that one.
        int p = banners.getSelectedItemPosition();
        while (((BannerInfos) banners.getAdapter().getItem(p)).getType_class_id() != 3) p++;
        banners.setSelection(p);
        // Lets the selection settle so getSelectedView returns the chosen banner's view.
        idleFor(100);
        banners.performItemClick(banners.getSelectedView(), p, p);
        return (ServiceStoreDetails) follow(main);
    }

    @Test
    public void storeDetailsShowItsActivitiesAndComments() throws Exception {
        final ServiceStoreDetails details = openStoreFromHomeBanner();
        final ListView list = (ListView) details.findViewById(R.id.detail_activity_list_view);
        // The title is in the condition as well as the rows, so every assert below reads loaded
        // store data.
        waitUntil("the store and its activities", () -> list.getCount() == 2 && list.getChildCount() == 2
                && text(details, R.id.title).equals("惠民洗车红谷滩店"));
        assertEquals("红谷滩新区大型洗车美容门店，设备齐全。", text(details, R.id.introduce_tv));
        assertEquals("张三", text(details, R.id.owner_tv));
        assertEquals("0791-88880001", text(details, R.id.tel_tv));
        assertEquals("13900000001", text(details, R.id.phone_num_tv));
        // Tapping the mobile number dials exactly the text shown: "tel:" plus 13900000001.
        click(details.getWindow().getDecorView(), R.id.phone_num_tv);
        Intent dial = nextStarted(details);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        assertEquals("南昌市红谷滩新区赣江中大道100号", text(details, R.id.addr_tv));
        assertEquals("08:00-18:00", text(details, R.id.time_tv));
        // its two newest activities (two a page)
        String shown = shownTexts(list);
        assertTrue(shown, shown.contains("保养免费检测\n惠民洗车红谷滩店\n") && shown.contains("泡沫精洗体验\n惠民洗车红谷滩店\n"));
        // its two cover pictures in the banner
        Gallery covers = gallery(details.findViewById(R.id.viewpager_layout));
        // Uses the adapter's getRealCount, its own count of pictures, rather than the Gallery's
        // getCount.
        assertEquals(2, ((ImageSwitcherAdapter<?>) covers.getAdapter()).getRealCount());

        // The comments tab reuses the same ListView, hence the new wait for its 2 rows.
        click(details.findViewById(R.id.scrollview), R.id.tv_comments);
        waitUntil("the store's comments", () -> list.getCount() == 2 && list.getChildCount() == 2);
        assertEquals("评分\n5.0\n小李\n下次还来。\n服务项目：\n免费洗车\n", shownTexts(list.getChildAt(0)));
        assertEquals("评分\n4.5\n老张\n预约后到店不用排队。\n服务项目：\n免费洗车\n", shownTexts(list.getChildAt(1)));
        assertTrue(list.getChildAt(0).findViewById(R.id.avatar) instanceof CircleImageView);
        assertEquals("查看更多评论", text(details, R.id.view_more));
        assertEquals(View.VISIBLE, details.findViewById(R.id.view_more).getVisibility());
    }

    /** One upward swipe of the finger over the view; true when it started a refresh. */
    private static boolean swipeUp(PullToRefreshScrollView v) {
        // All events share down time t. With a height of 800, the finger goes down at y 790 and
        // makes 20 moves of 15 px, 20 ms apart, ending at 490: 300 px up over 400 ms, then up at
        // 420 ms.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 20; i++) {
            y -= 15;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, y, 0));
        // Read right after ACTION_UP, before idling, since the load can finish, and refreshing
        // end, during the idle below.
        boolean pulled = v.isRefreshing();
        idleFor(500);
        return pulled;
    }

    /** A user's pull up: swipes until the scroller is at its end and one more swipe pulls; false if none did. */
    private static boolean pullUp(PullToRefreshScrollView v) {
        // Up to 6 swipes: early ones only scroll the content down to its end; a swipe from there
        // starts the pull. A false result means that even 6 swipes started no refresh, which the
        // tests read as no more data.
        idleFor(100);
        for (int i = 0; i < 6; i++) {
            if (swipeUp(v)) return true;
        }
        return false;
    }

    @Test
    public void storeActivitiesLoadMoreAndAllCommentsPage() throws Exception {
        final ServiceStoreDetails details = openStoreFromHomeBanner();
        final ListView list = (ListView) details.findViewById(R.id.detail_activity_list_view);
        final PullToRefreshScrollView scroll = (PullToRefreshScrollView) details.findViewById(R.id.scrollview);
        waitUntil("the first activities", () -> list.getCount() == 2);
        // Activities come 2 a page: 2, then 4, then 5 after the third page, and a fourth pull must
        // start nothing.
        assertTrue(pullUp(scroll));
        waitUntil("more activities", () -> list.getCount() == 4 && !scroll.isRefreshing());
        assertTrue(pullUp(scroll));
        waitUntil("the last activity", () -> list.getCount() == 5 && !scroll.isRefreshing());
        assertFalse("nothing more to load", pullUp(scroll));

        click(scroll, R.id.tv_comments);
        waitUntil("the store's comments", () -> list.getCount() == 2);
        click(scroll, R.id.view_more);
        final Activity more = follow(details);
        assertEquals(MoreCommentsActivity.class, more.getClass());
        final ListView all = (ListView) more.findViewById(R.id.ydac_more_comments_listview);
        final PullToRefreshScrollView pages = (PullToRefreshScrollView) more.findViewById(R.id.pull_refresh_scrollview);
        // Comments come 10 a page: 11 in all make two pages.
        waitUntil("the first page of comments", () -> all.getCount() == 10);
        assertTrue(pullUp(pages));
        waitUntil("the second page", () -> all.getCount() == 11 && !pages.isRefreshing());
        // the oldest comment comes last
        assertEquals("洗得很仔细，环境也好。", ((TextView) all.getChildAt(10).findViewById(R.id.body)).getText().toString());
        assertFalse("the last page came", pullUp(pages));
    }

    @Test
    public void blankNumbersOfAStoreNotLoadedDialNothing() throws Exception {
        login(USER, PSW);
        // With no active network the details never load, so both number fields stay blank.
        shadowOf(network()).setActiveNetworkInfo(null);
        ServiceStoreDetails details = start(ServiceStoreDetails.class, new Intent().putExtra("service_store_id", "1"));
        for (int id : new int[] {R.id.tel_tv, R.id.phone_num_tv}) {
            click(details.getWindow().getDecorView(), id);
            // A blank number still dials, with nothing after "tel:".
            assertEquals("tel:", nextStarted(details).getDataString());
        }
    }

    /** Shows the tab with this store id in an activity of its own, as its pager shows it. */
    private static FragmentActivity host(Fragment tab, String storeId) {
        Bundle args = new Bundle();
        // The tab reads the store id from its "id" argument.
        args.putString("id", storeId);
        tab.setArguments(args);
        return show(tab);
    }

    @Test
    public void storeTabsPageEndAPullWithoutANetworkAndKeepAReplyAfterTheirView() throws Exception {
        login(USER, PSW);
        Fragment list = new SSDetailsCommentsFragment(), store = new ActivitiesFragment();
        // With an empty id this tab lists 14 activities, in pages of 10 then 4.
        FragmentActivity listHost = host(list, "");
        final ListView rows = (ListView) listHost.findViewById(R.id.list_view);
        final PullToRefreshScrollView listPull = (PullToRefreshScrollView) listHost.findViewById(R.id.pull_refresh_scrollview);
        waitUntil("a first page of activities", () -> rows.getCount() == 10);
        assertTrue(pullUp(listPull));
        waitUntil("the last 4", () -> rows.getCount() == 14 && !listPull.isRefreshing());

        host(store, "1");
        // Kept so the network can be restored after each offline pull below.
        NetworkInfo connected = network().getActiveNetworkInfo();
        // store 1's 5 activities; the list's first page again after a pull down
        for (Object[] t : new Object[][] {{store, 5}, {list, 10}}) {
            Fragment tab = (Fragment) t[0];
            final View v = tab.getView();
            waitUntil("the tab's activities", () -> ((ListView) v.findViewById(R.id.list_view)).getCount() > 0);
            PullToRefreshScrollView pull = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
            // Without a network the pull still starts a refresh, but the tab must end it within
            // 100 ms.
            shadowOf(network()).setActiveNetworkInfo(null);
            drag(pull, true);
            assertTrue(pull.isRefreshing());
            idleFor(100);
            assertFalse(pull.isRefreshing());
            shadowOf(network()).setActiveNetworkInfo(connected);

            // This time the request goes out, and the tab's view is destroyed before the reply
            // arrives. settle lets the reply land, and the view made on attach must show its rows.
            drag(pull, true);
            assertTrue(pull.isRefreshing());
            tab.getFragmentManager().beginTransaction().detach(tab).commitNow();   // its view goes, as on a tab switch
            settle();
            tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
            // t[1] is an Integer, so this is assertEquals(Object, Object) with the count
            // autoboxed.
            assertEquals(t[1], ((ListView) tab.getView().findViewById(R.id.list_view)).getCount());
        }
    }
}
