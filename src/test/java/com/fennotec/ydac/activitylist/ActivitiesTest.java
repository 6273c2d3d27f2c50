/*
 * Tests the activity list flow against the server's data. The helpers build on each other: main
 * opens MainActivity and waits for its data, activityList taps the home cell and waits for
 * categories and rows, category filters and waits for an exact row count, openRow opens details,
 * and join presses the join button and returns the toast. The tests cover filtering, paging by
 * pulling up, joining once and being refused after that, the login and car checks before joining,
 * a pull with no network, and the addresses the web page screens load.
 */
package com.fennotec.ydac.activitylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotec.ydac.Activity.BaoYangActivity;
import com.fennotec.ydac.Activity.InviteExchangeActivity;
import com.fennotec.ydac.AppTestBase;
import com.fennotec.ydac.R;
import com.fennotec.ydac.car.info.CarBrandActivity;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.personal.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The activity list, an activity's details and joining it, and the web page screens. */
public class ActivitiesTest extends AppTestBase {

    /**
     * Positions of the home module cells, which their adapter stores as each cell's tag.
     */
    private static final int CELL_ACTIVITY_LIST = 0, CELL_SALES_CAMPAIGN = 2;

    /** MainActivity as the app opens it, with its home data (and, when logged in, the user's car) loaded. */
    private static MainActivity main(final String phone) throws Exception {
        final MainActivity main = start(MainActivity.class, new Intent());
        final ListView home = (ListView) main.findViewById(R.id.activity_list_view);
        // An empty phone means no one is logged in; otherwise the wait also lasts until the user's
        // car brand is stored locally, since later checks on joining depend on it.
        waitUntil("home data", () -> home.getCount() > 0
                && (phone.isEmpty() || !LitePalUserCarInfoDBHelp.isNoBrandByUserId(phone)));
        return main;
    }

    /** Taps the home tab's module cell with the given index. */
    private static void homeCell(Activity main, int index) {
        View cell = tagged(main.findViewById(R.id.main_module_viewpager), R.id.main_module_item_layout, index);
        assertNotNull("no home cell " + index, cell);
        assertTrue(cell.performClick());
    }

    /** Opens the activity list from the home tab and waits for its categories and first page. */
    private static ActivityListActivity activityList(MainActivity main) throws Exception {
        homeCell(main, CELL_ACTIVITY_LIST);
        final ActivityListActivity list = (ActivityListActivity) follow(main);
        final ListView lv = (ListView) list.findViewById(R.id.activity_list_view);
        // Both the rows and category cell 0 must exist, because the categories and the activities
        // arrive separately.
        waitUntil("categories and activities", () -> lv.getCount() > 0
                && tagged(list.findViewById(R.id.main_module_viewpager), R.id.type_item_layout, 0) != null);
        ((PullToRefreshScrollView) list.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView().scrollTo(0, 0);
        idleFor(100);
        return list;
    }

    /** Taps the category at the given grid position (0 is "all") and waits for its list. */
    private static void category(final ActivityListActivity list, int pos, final int expectedCount) throws Exception {
        View cell = tagged(list.findViewById(R.id.main_module_viewpager), R.id.type_item_layout, pos);
        assertNotNull("no category " + pos, cell);
        assertTrue(cell.performClick());
        final ListView lv = (ListView) list.findViewById(R.id.activity_list_view);
        // Waits for the exact row count of that category's first page, which also shows that the
        // list was replaced rather than extended.
        waitUntil("category " + pos, () -> lv.getCount() == expectedCount);
    }

    private static ActivityDetails openRow(ActivityListActivity list, int row) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.activity_list_view);
        // A fresh row view is built just to pass to the click listener; position and id are both
        // the row index.
        assertTrue(lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row));
        final ActivityDetails details = (ActivityDetails) follow(list);
        // The details have loaded once the name text is not empty.
        waitUntil("activity details", () -> ((TextView) details.findViewById(R.id.activity_name)).length() > 0);
        return details;
    }

    private static String join(final ActivityDetails details) throws Exception {
        final Button join = (Button) details.findViewById(R.id.ydac_join_activity);
        assertTrue("join button disabled", join.isEnabled());
        // Clears earlier toasts, so the latest toast after the click is this join's reply.
        ShadowToast.reset();
        click(details.getWindow().getDecorView(), R.id.ydac_join_activity);
        waitUntil("join reply", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void homeTabOpensActivityListAndCategoryAndDetails() throws Exception {
        login(USER, PSW);
        ActivityListActivity list = activityList(main(USER));
        String shown = shownTexts(list.getWindow().getDecorView());
        for (String s : new String[] {"全部", "洗车", "保养", "美容", "漆面打蜡"}) {
            assertTrue(s + " not shown in\n" + shown, shown.contains(s));
        }
        assertEquals("3", text(list, R.id.activity_class_count_tv));

        category(list, 2, 2);                                    // 保养: activities 13 and 12
        shown = shownTexts(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains("机油更换特价") && shown.contains("保养免费检测") && !shown.contains("漆面打蜡"));

        ActivityDetails details = openRow(list, 1);
        assertEquals("保养免费检测", text(details, R.id.activity_name));
        assertEquals("惠民洗车红谷滩店", text(details, R.id.store_name));
        assertEquals("保养", text(details, R.id.service_project));
        assertEquals("免费", text(details, R.id.service_pay));
        // Both dates are written as four-digit year, two-digit month and two-digit day, in Chinese
        // date form.
        assertTrue(text(details, R.id.service_time).matches("\\d{4}年\\d\\d月\\d\\d日 - \\d{4}年\\d\\d月\\d\\d日"));
        // The distance is shown in kilometres.
        assertTrue(text(details, R.id.text_distance).endsWith("千米"));
        WebView body = (WebView) details.findViewById(R.id.content_web_view);
        // The description is loaded into the WebView as data with a base URL, not from an address.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("免费检测机油、刹车、轮胎。"));
        final ImageView poster = (ImageView) details.findViewById(R.id.image_service_store);
        // The poster's address is the server address from the ydac.server property plus the image
        // path.
        final String posterUri = System.getProperty("ydac.server") + "img/act12.png";
        waitUntil("the poster", () -> {
            List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(posterUri, ImageLoader.getInstance().getMemoryCache());
            // The image loader's cached bitmap and the one the ImageView shows must be the same
            // object, not just equal images.
            return !loaded.isEmpty() && poster.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) poster.getDrawable()).getBitmap() == loaded.get(0);
        });
    }

    @Test
    public void joiningSucceedsOnceThenSaysAlreadyJoined() throws Exception {
        login(USER, PSW);
        ActivityListActivity list = activityList(main(USER));
        category(list, 2, 2);
        // the row tapped twice: two details screens, both loaded before joining
        ActivityDetails first = openRow(list, 1), second = openRow(list, 1);
        assertEquals("报名成功", join(first));
        assertEquals("已报名", text(first, R.id.ydac_join_activity));
        // The count shown on the first screen right after it joins.
        assertEquals("9", text(first, R.id.text_ok));
        assertEquals("报名失败，您已报名，不能重复参与", join(second));
        assertEquals("已报名", text(second, R.id.ydac_join_activity));
        // The refused second screen also switches to the joined label and disables its button.
        assertFalse(((Button) second.findViewById(R.id.ydac_join_activity)).isEnabled());

        ActivityDetails again = openRow(list, 1);                  // the server remembers the join
        assertEquals("已报名", text(again, R.id.ydac_join_activity));
        assertFalse(((Button) again.findViewById(R.id.ydac_join_activity)).isEnabled());
        assertEquals("10", text(again, R.id.text_ok));             // 9 seeded + this join
    }

    @Test
    public void listPagesWithinACategoryAndRestartsOnAnother() throws Exception {
        login(USER, PSW);
        final ActivityListActivity list = activityList(main(USER));
        final ListView lv = (ListView) list.findViewById(R.id.activity_list_view);
        assertEquals(10, lv.getCount());                           // "all": 14 seeded, 10 a page
        pullUp(list);
        waitUntil("second page", () -> lv.getCount() == 14);
        assertEquals("夏季免费洗车", ((TextView) lv.getAdapter().getView(13, null, lv).findViewById(R.id.title)).getText());
        pullUp(list);                                              // the last page said no more
        // Time for any late reply; the count must stay at 14.
        idleFor(500);
        assertEquals(14, lv.getCount());

        category(list, 1, 10);                                     // 洗车: 11, a new category starts at 0
        assertEquals("泡沫精洗体验", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.title)).getText());
        pullUp(list);
        waitUntil("洗车 second page", () -> lv.getCount() == 11);
        category(list, 0, 10);                                     // back to "all": first page again
        // The first row shows that the all-categories list started again from its first page
        // instead of keeping the 洗车 rows.
        assertEquals("漆面打蜡", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.title)).getText());
    }

    @Test
    public void aPullWithoutANetworkEnds() throws Exception {
        login(USER, PSW);
        ActivityListActivity list = activityList(main(USER));
        Bundle args = new Bundle();
        args.putInt("id", -1);                                     // every category
        ActivityListFragment tab = new ActivityListFragment();
        tab.setArguments(args);
        FragmentActivity host = show(tab);
        final ListView rows = (ListView) host.findViewById(R.id.list_view);
        // The tab has its own list and loads its own first page of 10 rows.
        waitUntil("the tab's first page", () -> rows.getCount() == 10);

        // With no active network, each pull must start refreshing and then stop within 100 ms;
        // this is checked for both the activity screen and the fragment tab.
        shadowOf(network()).setActiveNetworkInfo(null);
        for (Activity a : new Activity[] {list, host}) {
            PullToRefreshScrollView pull = (PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview);
            pullUp(a);
            assertTrue(pull.isRefreshing());
            idleFor(100);
            assertFalse(pull.isRefreshing());
        }
    }

    @Test
    public void joiningNeedsALoginAndACar() throws Exception {
        ActivityListActivity list = activityList(main(""));
        ActivityDetails details = openRow(list, 0);
        click(details.getWindow().getDecorView(), R.id.ydac_join_activity);
        // Without a login, joining opens LoginActivity and closes the details screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        assertTrue(details.isFinishing());

        login(NO_CAR_USER, NO_CAR_PSW);                            // logged in, but no car
        details = openRow(list, 0);
        click(details.getWindow().getDecorView(), R.id.ydac_join_activity);
        // Logged in without a car, joining opens car brand selection and keeps the details screen
        // open.
        assertEquals(CarBrandActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        assertFalse(details.isFinishing());
    }

    @Test
    public void joiningWithACarTheStoreDoesNotServeIsRefused() throws Exception {
        login("13700137000", "zhang888");                          // 飞云F5; store 3 serves other families
        ActivityListActivity list = activityList(main("13700137000"));
        category(list, 1, 10);
        ActivityDetails details = openRow(list, 2);
        assertEquals("青山湖汽车美容店", text(details, R.id.store_name));
        assertEquals("很抱歉，您的车型不符合商户所要求车型.", join(details));
        Button button = (Button) details.findViewById(R.id.ydac_join_activity);
        // A refusal because of the car model leaves the button enabled with its original label, so
        // the user can try again.
        assertTrue(button.isEnabled());
        assertEquals("我要报名", button.getText().toString());
    }

    @Test
    public void webPagesOpenTheirAddressesUnderTheirTitles() throws Exception {
        login(USER, PSW);
        MainActivity main = main(USER);
        homeCell(main, CELL_SALES_CAMPAIGN);
        Activity sales = follow(main);
        assertEquals(ActivitySalesCampaign.class, sales.getClass());
        assertEquals("http://api.salesportal.example/activity/index.html", loadedUrl(sales));
        assertEquals("汽车养护", text(sales, R.id.head_center_text));

        click(main.getWindow().getDecorView(), R.id.tab_rb_3);
        // The first row of the personal centre's invite list opens the exchange page, whose
        // address carries the logged-in phone number.
        ListView invite = (ListView) main.findViewById(R.id.personal_center_invite_list_view);
        assertTrue(invite.performItemClick(invite.getAdapter().getView(0, null, invite), 0, 0));
        Activity exchange = follow(main);
        assertEquals(InviteExchangeActivity.class, exchange.getClass());
        assertEquals("http://api.carcare.example/exchange/?phone_num=" + USER, loadedUrl(exchange));
        assertEquals("邀请码兑换", text(exchange, R.id.head_center_text));

        // BaoYangActivity is started directly rather than reached from a screen.
        Activity baoYang = start(BaoYangActivity.class, new Intent());
        assertEquals("http://api.carcare.example/smby/index.html", loadedUrl(baoYang));
        assertEquals("保养", text(baoYang, R.id.head_center_text));
    }

    private static String loadedUrl(Activity a) {
        // All three web screens show their page in a view with the id saleWebView.
        return shadowOf((WebView) a.findViewById(R.id.saleWebView)).getLastLoadedUrl();
    }
}
