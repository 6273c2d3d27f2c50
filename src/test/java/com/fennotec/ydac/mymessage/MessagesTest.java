/*
 * Robolectric tests that drive the message screens through their UI and check the list, the
 * LitePal store and the intents each step starts. Each test logs in and opens the message tab of
 * MainActivity or MyMessageActivity. It then pulls the list to fetch from the stub server or
 * reload from the store, and taps, long-presses or deletes rows. Pushes are simulated by
 * broadcasting the intents the push SDK would send, then idling the main looper so the app's
 * receiver runs before anything is asserted. State carries from step to step inside a test through
 * the store and the started-activity queue, so the order of steps matters.
 */
package com.fennotec.ydac.mymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fennotec.ydac.AppTestBase;
import com.fennotec.ydac.R;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.bean.MyMessageInfo;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalJpusInfosDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalMyMessageInfoDBHelp;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** The message tab, MyMessageActivity, the details screen and the push receiver. */
public class MessagesTest extends AppTestBase {

    /**
     * The shared Robolectric application, used for broadcasts, the popup shadow and string
     * resources.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logged in as USER, MainActivity started as the welcome screen opens it, on the message tab. */
    private static MainActivity messageTab() throws Exception {
        login(USER, PSW);
        final MainActivity main = start(MainActivity.class, new Intent());
        // Selects the message tab by clicking its radio button; the one-second idle lets the tab
        // switch and its first load settle.
        click(main.getWindow().getDecorView(), R.id.tab_rb_2);
        idleFor(1000);
        View decor = main.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the decor must already be laid
        // out when this draw runs.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));// the pager ends its slide when drawn
        return main;
    }

    private static ListView list(Activity a) {
        // For MainActivity the search is limited to the message fragment's view; any other
        // activity is searched from its whole decor.
        View page = a instanceof MainActivity ? pageOf((MainActivity) a) : a.getWindow().getDecorView();
        return (ListView) page.findViewById(R.id.my_message_listview);
    }

    private static View pageOf(MainActivity main) {
        // Takes the fragment at index TAB_MESSAGE in the manager's list, so it depends on the
        // fragments being held in tab order; getView is null until that fragment has built its
        // view.
        return main.getSupportFragmentManager().getFragments().get(MainActivity.TAB_MESSAGE).getView();
    }

    private static PullToRefreshScrollView pullView(ListView list) {
        // The ListView sits three parents below the PullToRefreshScrollView, so any change in that
        // nesting breaks this cast.
        return (PullToRefreshScrollView) ((View) list.getParent().getParent()).getParent();
    }

    /** A finger drag on the list's pull-to-refresh view: down from the top, or up at the bottom. */
    private static void pull(ListView list, boolean down) {
        // In these tests an upward pull fetches the next page from the server and a downward pull
        // reloads the list from the store; idling afterwards lets the refresh work posted to the
        // main looper run.
        drag(pullView(list), down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message ids the list shows, top to bottom. */
    private static List<Integer> shownIds(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is a MyMessageInfo, so the result can be compared with an expected
            // newest-first order such as 12 down to 3.
            ids.add(((MyMessageInfo) list.getItemAtPosition(i)).getMessage_id());
        }
        return ids;
    }

    private static View row(ListView list, int pos) {
        idleFor(50);// a frame lays the rows out
        // Children are indexed from the first visible position: position 5 with first visible 2 is
        // child 3, and a row scrolled off screen gives null and fails the assertion.
        View v = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertNotNull("no row " + pos, v);
        return v;
    }

    private static void tap(ListView list, int pos) {
        // The position is passed as both the position and the row id.
        list.performItemClick(row(list, pos), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-press on the row, then the delete icon in the popup it shows. */
    private static void delete(ListView list, int pos) {
        View r = row(list, pos);
        // The long-click listener is called directly and must return true to consume the press;
        // the popup it showed is then read from the application shadow.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, r, pos, pos));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.id_item_imageview).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the popup must be closed, which shows the delete path dismisses it.
        assertFalse(popup.isShowing());
    }

    private static int stored(int messageId, String field) throws Exception {
        // The lookup takes the id as a string; a missing message fails here rather than in the
        // reflection below.
        MyMessageInfo m = LitePalMyMessageInfoDBHelp.getInfoByMsgId(String.valueOf(messageId));
        assertNotNull("message " + messageId + " not stored", m);
        // Reads a private int field by name through reflection, such as "readStatus" (1 once
        // opened) or "push_time" in seconds.
        Field f = MyMessageInfo.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.getInt(m);
    }

    /** A broadcast of the push service, as its SDK sends it to the app's receiver. */
    private static void push(String action, String extra, String title, String alert) {
        Intent i = new Intent(action);
        // An intent filter matches only if it lists every category of the intent, so the receiver
        // has to declare the package name as a category for this broadcast to reach it.
        i.setPackage(app().getPackageName());
        i.addCategory(app().getPackageName());
        i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        // Title and alert are optional and left out when null, while the JSON extra is always
        // sent.
        if (title != null) i.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        if (alert != null) i.putExtra(JPushInterface.EXTRA_ALERT, alert);
        app().sendBroadcast(i);
        // The idle lets the receiver finish its work, such as storing the message, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity open(Intent i) throws Exception {
        assertNotNull("nothing opened", i);
        // The intent must target MyMessageNormalDetails, and that activity is started with it so
        // it reads the same extras the list or the receiver put in.
        assertEquals(MyMessageNormalDetails.class.getName(), i.getComponent().getClassName());
        return start(MyMessageNormalDetails.class, i);
    }

    @Test
    public void tabListsServerMessagesNewestFirstTapOpensAndMarksReadDeleteKeepsTapsRight() throws Exception {
        MainActivity main = messageTab();
        final ListView list = list(main);
        // Before any pull the list is empty and the tab shows its empty-list text.
        assertEquals(0, list.getCount());
        assertTrue(shownTexts(pageOf(main)).contains("暂无消息"));

        // The first upward pull fetches a page of ten from the stub server, ids 12 down to 3,
        // leaving 2 and 1 for the next page.
        pull(list, false);
        waitUntil("the server's messages", () -> list.getCount() == 10);
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3), shownIds(list));
        assertFalse(pullView(list).isRefreshing());
        String shownList = shownTexts(pageOf(main));
        assertTrue(shownList, shownList.startsWith("我的消息\n会员洗车日\n本周三会员洗车日，欢迎到店。\n保养提醒\n"));
        // The fetched page is stored for USER in the same newest-first order; a user with no
        // messages gets null rather than an empty list.
        List<MyMessageInfo> stored = LitePalMyMessageInfoDBHelp.getInfoList(USER);
        assertEquals(10, stored.size());
        assertEquals(12, stored.get(0).getMessage_id());
        assertNull(LitePalMyMessageInfoDBHelp.getInfoList(NO_CAR_USER));

        // 11 保养提醒 (type 1): its details, and it is marked read
        assertEquals(0, stored(11, "readStatus"));
        // Row 1 is message 11; tapping it opens its details and moves its readStatus from 0 to 1.
        tap(list, 1);
        Activity details = open(nextStarted(main));
        String shown = shownTexts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("保养提醒") && shown.contains("您的爱车已行驶12000公里，建议近期保养。") && shown.contains("系统消息"));
        assertEquals(1, stored(11, "readStatus"));

        // 10 漆面打蜡 (type 2): the activity's details with its activity and store
        tap(list, 2);
        // A type 2 row opens ActivityDetails instead, carrying the message's activity_id and
        // business_id.
        Intent activity = nextStarted(main);
        assertEquals(ActivityDetails.class.getName(), activity.getComponent().getClassName());
        assertEquals(14, activity.getIntExtra("activity_id", 0));
        assertEquals("2", activity.getStringExtra("business_id"));

        // delete 12: gone from the list and the store; row 0 is now 11 and opens 11
        delete(list, 0);
        assertEquals(Arrays.asList(11, 10, 9, 8, 7, 6, 5, 4, 3), shownIds(list));
        assertTrue(LitePalMyMessageInfoDBHelp.isNullByMsgId("12"));
        // Deleting row 0 shifts every row up by one, so a tap on position 0 must now open 11 and
        // not the deleted 12; the title and message_id extras show the adapter and its data stayed
        // in step.
        tap(list, 0);
        Intent next = nextStarted(main);
        assertEquals(MyMessageNormalDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("保养提醒", next.getStringExtra("title"));
        assertEquals("11", next.getStringExtra("message_id"));
    }

    @Test
    public void pullUpPagesOlderMessagesUntilNoneAreLeftAndSaysSoOffline() throws Exception {
        MainActivity main = messageTab();
        final ListView list = list(main);
        pull(list, false);
        waitUntil("the first page", () -> list.getCount() == 10);

        // The second upward pull appends the last two, 2 and 1, below the first page.
        pull(list, false);
        waitUntil("the next page", () -> list.getCount() == 12);
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), shownIds(list));

        ShadowToast.reset();
        // A third pull finds nothing more: it toasts, keeps the 12 rows and stops the refresh
        // indicator.
        pull(list, false);
        waitUntil("the end", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.ydac_no_data_more), ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getCount());
        assertFalse(pullView(list).isRefreshing());

        ShadowToast.reset();
        // With no active network the pull is refused at once with the no-network toast, and the
        // rows stay.
        shadowOf(network()).setActiveNetworkInfo(null);
        pull(list, false);
        assertFalse(pullView(list).isRefreshing());
        assertEquals(app().getString(R.string.ydac_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getCount());
    }

    @Test
    public void pushedMessageShowsUpInTheListAndOpenedOpensItsScreen() throws Exception {
        MainActivity main = messageTab();
        final ListView list = list(main);
        pull(list, false);
        waitUntil("the server's messages", () -> list.getCount() == 10);

        // Taken in seconds to match push_time's unit; the stored time must fall between this
        // reading and the one in the assertion.
        long before = System.currentTimeMillis() / 1000;
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_id\":\"20\",\"type\":\"1\",\"sender\":\"系统消息\"}",
                "洗车完成", "您的爱车已洗好，请到店取车。");
        int pushTime = stored(20, "push_time");
        assertTrue("push_time in seconds: " + pushTime, pushTime >= before && pushTime <= System.currentTimeMillis() / 1000);

        // A downward pull reloads from the store, which puts the pushed 20 above the fetched
        // messages.
        pull(list, true);
        assertFalse(pullView(list).isRefreshing());
        assertEquals(Arrays.asList(20, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3), shownIds(list));
        assertTrue(shownTexts(pageOf(main)).contains("洗车完成\n您的爱车已洗好，请到店取车。"));

        // the user opens the notification: the details of message 20, marked read
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"message_id\":\"20\",\"type\":\"1\",\"sender\":\"系统消息\"}",
                "洗车完成", "您的爱车已洗好，请到店取车。");
        // Opening the notification makes the receiver start the details with is_push set;
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from outside an activity.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("is_push", false));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity details = open(opened);
        String shown = shownTexts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("洗车完成") && shown.contains("您的爱车已洗好，请到店取车。"));
        assertEquals(1, stored(20, "readStatus"));

        // the same push again (its custom message): still one row, unread again
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"message_id\":\"20\",\"type\":\"1\",\"sender\":\"系统消息\"}",
                "洗车完成", "您的爱车已洗好，请到店取车。");
        // The custom message for id 20 overwrites the stored row instead of adding one, so there
        // are still 11 rows and readStatus is back to 0.
        assertEquals(11, LitePalMyMessageInfoDBHelp.getInfoList(USER).size());
        assertEquals(0, stored(20, "readStatus"));

        // an activity push, opened: the activity's details
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"message_id\":\"21\",\"type\":\"2\",\"activity_id\":\"5\",\"business_id\":\"1\"}",
                "会员洗车日", "本周三会员洗车日，欢迎到店。");
        opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityDetails.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_push", false));
        assertEquals(5, opened.getIntExtra("activity_id", 0));
        assertEquals("1", opened.getStringExtra("business_id"));

        // a push without a type is neither stored nor opened
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_id\":\"22\"}", "t", "c");
        // Without a type the received push is not stored, and the opened one starts nothing.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"message_id\":\"22\"}", "t", "c");
        assertTrue(LitePalMyMessageInfoDBHelp.isNullByMsgId("22"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void storedMessagesShowOnTheTabAtOnceAfterARestart() throws Exception {
        // Messages pushed before the tab opens are stored for the logged-in user and listed as
        // soon as the tab shows, without a pull, highest id first.
        login(USER, PSW);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_id\":\"31\",\"type\":\"1\",\"sender\":\"系统消息\"}", "第一条", "内容一");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_id\":\"33\",\"type\":\"1\",\"sender\":\"系统消息\"}", "第三条", "内容三");

        MainActivity main = messageTab();
        final ListView list = list(main);
        waitUntil("the stored messages", () -> list.getCount() == 2);
        assertEquals(Arrays.asList(33, 31), shownIds(list));
        assertFalse(shownTexts(pageOf(main)).contains("暂无消息"));
    }

    @Test
    public void aPushedMessageFetchedAgainFromTheServerIsDeletedFromListAndStore() throws Exception {
        MainActivity main = messageTab();
        final ListView list = list(main);
        // Message 12 is stored from a push first and then fetched from the server under the same
        // id; one delete must remove it from both the list and the store, so no copy is left
        // behind.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_id\":\"12\",\"type\":\"2\",\"activity_id\":\"5\",\"business_id\":\"1\"}",
                "会员洗车日", "本周三会员洗车日，欢迎到店。");
        pull(list, false);
        waitUntil("the server's messages", () -> list.getCount() == 10);

        delete(list, 0);
        assertEquals(Arrays.asList(11, 10, 9, 8, 7, 6, 5, 4, 3), shownIds(list));
        assertTrue(LitePalMyMessageInfoDBHelp.isNullByMsgId("12"));
    }

    @Test
    public void tappingTheShownMessageTabBringsWhatTheServerMadeSince() throws Exception {
        MainActivity main = messageTab();
        final ListView list = list(main);
        pull(list, false);
        waitUntil("the server's messages", () -> list.getCount() == 10);

        // the user books, and the store accepts the order: two new messages on the server
        store(book(1, 1), 2);
        click(main.getWindow().getDecorView(), R.id.tab_rb_2);
        waitUntil("the new messages", () -> list.getCount() == 12 && !pullView(list).isRefreshing());
        assertTrue(shownTexts(pageOf(main)), shownTexts(pageOf(main)).startsWith("我的消息\n商家已接单\n"));
        // The two new messages sit on top, so the previous newest, 12, is now at position 2.
        assertEquals(12, (int) shownIds(list).get(2));
    }

    @Test
    public void registrationIdIsStoredThenSentByMainActivity() throws Exception {
        // the push service registered at the app's start; a new id replaces the stored one
        shadowOf(Looper.getMainLooper()).idle();
        // The registration at the app's start already stored an id; the broadcast of a new one
        // below replaces it, leaving exactly one row.
        assertFalse(LitePalJpusInfosDBHelp.isNull());
        Intent reg = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
        reg.setPackage(app().getPackageName());
        reg.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970aa");
        app().sendBroadcast(reg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1a0018970aa", LitePalJpusInfosDBHelp.getRegisterId());
        assertEquals(1, LitePalJpusInfosDBHelp.getAllInfoList().size());

        messageTab();
        // Opening MainActivity sends the stored id to the server for USER, so the test polls the
        // stub server until the id appears there.
        waitUntil("the id on the server", () -> "1a0018970aa".equals(StubServer.pushRegistrationId(USER)));
    }

    @Test
    public void myMessageActivityListsStoredMessagesDeletesOneAndOpensTheRightOne() throws Exception {
        login(USER, PSW);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_id\":\"31\",\"type\":\"1\",\"sender\":\"系统消息\"}", "第一条", "内容一");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_id\":\"32\",\"type\":\"2\",\"activity_id\":\"1\",\"business_id\":\"1\"}", "第二条", "内容二");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_id\":\"33\",\"type\":\"1\",\"sender\":\"活动中心\"}", "第三条", "内容三");

        // MyMessageActivity lists the stored messages on its own, with no pull.
        MyMessageActivity screen = start(MyMessageActivity.class, new Intent());
        final ListView list = list(screen);
        waitUntil("the stored messages", () -> list.getCount() == 3);
        assertEquals(Arrays.asList(33, 32, 31), shownIds(list));

        delete(list, 0);
        assertEquals(Arrays.asList(32, 31), shownIds(list));
        assertTrue(LitePalMyMessageInfoDBHelp.isNullByMsgId("33"));

        // After 33 is deleted, row 1 is 31 (type 1, the details screen) and row 0 is 32 (type 2,
        // ActivityDetails).
        tap(list, 1);
        Activity details = open(nextStarted(screen));
        assertTrue(shownTexts(details.getWindow().getDecorView()).contains("内容一"));
        assertEquals(1, stored(31, "readStatus"));
        tap(list, 0);
        assertEquals(ActivityDetails.class.getName(), nextStarted(screen).getComponent().getClassName());

        delete(list, 0);
        delete(list, 0);
        assertEquals(0, list.getCount());
        assertTrue(shownTexts(screen.getWindow().getDecorView()).contains("暂无消息"));
        // With every row deleted the store returns null for USER and the empty-list text shows.
        assertNull(LitePalMyMessageInfoDBHelp.getInfoList(USER));

        // a tap while a pull's reload has read the store but not yet shown it opens the row shown
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_id\":\"34\",\"type\":\"1\",\"sender\":\"系统消息\"}", "第四条", "内容四");
        pull(list, true);
        waitUntil("the stored message", () -> list.getCount() == 1);
        // The view showing 34 is captured before 35 is pushed.
        View shown = row(list, 0);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_id\":\"35\",\"type\":\"1\",\"sender\":\"系统消息\"}", "第五条", "内容五");
        drag(pullView(list), true);
        Handler handler = ReflectionHelpers.getField(screen, "mHandler");
        // Polls every 10 ms, up to 500 times, until message 1 is queued on mHandler: the reload
        // has then read 35 and 34, but the list still shows only 34 because the paused main looper
        // has not handled it.
        for (int i = 0; i < 500 && !handler.hasMessages(1); i++) Thread.sleep(10);
        // A tap on the captured row at position 0 must open message 34, the row on screen, and not
        // 35, which the pending data would put at position 0.
        list.performItemClick(shown, 0, 0);
        assertEquals("第四条", nextStarted(screen).getStringExtra("title"));
        // Idling delivers the queued reload, and 35 then shows above 34.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(35, 34), shownIds(list));
    }
}
