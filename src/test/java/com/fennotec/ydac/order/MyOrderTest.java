/*
 * Robolectric tests of MyOrderActivity and its three pager tabs: ongoing, outstanding (awaiting a
 * comment) and completed orders. Each test creates or advances orders on the server through the
 * book, store and server helpers, then opens the screen. It waits until every tab has received a
 * fresh list-reply broadcast before it reads any rows. Rows are checked through their action
 * button text and through the activity's static lists mOngoingOrderInfos, mOutstandingOrderInfos
 * and mCompletedOrderInfos, which some tests also change directly. Dialogs and toasts are read
 * from Robolectric shadows, and the server is queried afterwards to confirm that comments and
 * deletions were saved.
 */
package com.fennotec.ydac.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennotec.ydac.AppTestBase;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.MyOrderInfo;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.view.ui.CustomDialogComments;
import com.fennotec.ydac.view.ui.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** My orders: the three tabs, each status's button (cancel, comment, edit the comment, delete), paging and reloads. */
public class MyOrderTest extends AppTestBase {

    /**
     * Tab indexes in pager order; PAGES at the same index holds that tab's fragment class.
     */
    private static final int ONGOING = 0, OUTSTANDING = 1, COMPLETED = 2;
    private static final Class<?>[] PAGES = {OngoingOrdersFragment.class, OutstandingOrdersFragment.class, CompletedOrdersFragment.class};

    /** Logs USER in and opens "my orders" from the personal-centre tab of MainActivity, as the app does. */
    private static MyOrderActivity openMyOrders() throws Exception {
        login(USER, PSW);
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.getWindow().getDecorView(), R.id.tab_rb_3);
        ListView rows = (ListView) main.findViewById(R.id.personal_center_list_view);
        // Row 1 of the personal-centre list must be the orders entry before it is clicked.
        assertEquals("我的订单", ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // Reply counts are taken before the click, so loaded can wait for one new reply per tab
        // instead of counting earlier broadcasts.
        int[] before = {replies("Ongoing"), replies("Outstanding"), replies("Completed")};
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        return loaded((MyOrderActivity) follow(main), before);
    }

    /** Opens "my orders" on a given tab, as ServiceStoreActivity.goToMyOrder does after booking (0) or for a comment (1). */
    private static MyOrderActivity openOnTab(int tab) throws Exception {
        login(USER, PSW);
        int[] before = {replies("Ongoing"), replies("Outstanding"), replies("Completed")};
        // order_item picks the tab the screen opens on; reply counts are taken before the start
        // for the same reason as in openMyOrders.
        return loaded(start(MyOrderActivity.class, new Intent().putExtra("order_item", tab)), before);
    }

    private static MyOrderActivity loaded(MyOrderActivity orders, int[] before) throws Exception {
        // All three tabs must have received a reply newer than the snapshot; the 100 ms idle then
        // lets the adapters redraw.
        waitUntil("the three lists", () -> replies("Ongoing") > before[0] && replies("Outstanding") > before[1]
                && replies("Completed") > before[2]);
        idleFor(100);
        return orders;
    }

    /** How many list replies for a page the activity has passed on (its update or notify broadcasts). */
    private static int replies(String page) {
        int n = 0;
        // Counts every broadcast sent so far whose action ends in, for example,
        // "CompletedListRefresh"; the total only grows, so callers compare it against an earlier
        // snapshot.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (i.getAction() != null && i.getAction().endsWith(page + "ListRefresh")) n++;
        }
        return n;
    }

    private static void awaitReply(String page, int before) throws Exception {
        waitUntil(page + " list reply", () -> replies(page) > before);
        idleFor(100);
    }

    /** Shows page i by tapping its tab in the tab strip and returns the page's list. */
    private static ListView tab(MyOrderActivity a, int i) {
        // The tab strip's first child holds one view per tab; clicking child i must move the pager
        // to item i.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        assertTrue(tabs.getChildAt(i).performClick());
        idleFor(100);
        assertEquals(i, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        return list(a, i);
    }

    private static ListView list(MyOrderActivity a, int i) {
        // Fragments are matched by class rather than by their index in the manager; a page whose
        // view is not built yet is treated as not shown.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (PAGES[i].isInstance(f) && f.getView() != null) {
                return ((PullDownView) f.getView().findViewById(R.id.ydac_my_order_listview)).getListView();
            }
        }
        throw new AssertionError("page " + i + " is not shown");
    }

    private static boolean emptyShown(ListView lv) {
        // The empty view is found two levels above the ListView, next to the list it replaces.
        return ((View) lv.getParent().getParent()).findViewById(R.id.empty).getVisibility() == View.VISIBLE;
    }

    /** The row at pos, scrolled into view. */
    private static View row(ListView lv, int pos) {
        // setSelection scrolls pos into view so that the child at pos minus the first visible
        // position exists.
        lv.setSelection(pos);
        idleFor(100);
        View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        assertTrue("no row " + pos, v != null);
        return v;
    }

    private static Button button(ListView lv, int pos) {
        return (Button) row(lv, pos).findViewById(R.id.btn_my_order);
    }

    /** The button text of each shown row. */
    private static List<String> buttons(ListView lv) {
        List<String> out = new ArrayList<String>();
        // Footer views are left out of the count so only order rows are read, each scrolled into
        // view in turn.
        for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) out.add(button(lv, i).getText().toString());
        return out;
    }

    private static List<Integer> ids(List<MyOrderInfo.MyOrderInfos> infos) {
        List<Integer> out = new ArrayList<Integer>();
        for (MyOrderInfo.MyOrderInfos i : infos) out.add(i.id);
        return out;
    }

    /** The list's "load more" footer (PullDownView's footer content). */
    private static View footer(ListView lv) {
        HeaderViewListAdapter ad = (HeaderViewListAdapter) lv.getAdapter();
        // The footer is the adapter's last item; its first child is the load-more content, whose
        // visibility shows whether another page can be fetched.
        return ((ViewGroup) ad.getView(ad.getCount() - 1, null, lv)).getChildAt(0);
    }

    private static void confirm(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(message, shadowOf(d).getMessage().toString());
        // The message is checked before the positive button is pressed; the short idle lets the
        // click's request start.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
    }

    private static void toast(String text) throws Exception {
        // Waits for a toast with exactly this text, then resets so a later call cannot match a
        // stale toast.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static CustomDialogComments commentDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be a showing comment dialog, or the cast below would fail.
        assertTrue(d instanceof CustomDialogComments && d.isShowing());
        return (CustomDialogComments) d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void bookedOrderShowsOnOngoingTabIsCancelledToCompletedTabAndDeleted() throws Exception {
        int id = book(1, 1);
        MyOrderActivity a = openMyOrders();

        ListView ongoing = list(a, ONGOING);
        // The newly booked order must be the only ongoing one.
        assertEquals(Arrays.asList(id), ids(MyOrderActivity.mOngoingOrderInfos));
        String shown = shownTexts(row(ongoing, 0));
        assertTrue(shown, shown.contains("惠民洗车红谷滩店") && shown.contains("免费洗车") && shown.contains("10点00分"));
        assertEquals(Arrays.asList("取消订单"), buttons(ongoing));

        // Snapshot taken before the cancel, so awaitReply catches the completed tab's reload that
        // the cancel triggers.
        int completedReplies = replies("Completed");
        button(ongoing, 0).performClick();
        confirm("确定要取消该订单吗？");
        toast("操作成功");
        assertEquals(0, ongoing.getCount() - ongoing.getFooterViewsCount());
        // After a successful cancel the ongoing list has no order rows left and its empty view
        // shows.
        assertTrue(emptyShown(ongoing));

        // the completed tab was told to reload: the cancelled order on top of the seeded ones, none twice
        awaitReply("Completed", completedReplies);
        ListView completed = tab(a, COMPLETED);
        // The cancelled order lands above the completed orders 4 and 1, each listed once.
        assertEquals(Arrays.asList(id, 4, 1), ids(MyOrderActivity.mCompletedOrderInfos));
        // Cancelled orders and order 1 offer deletion; order 4, which has a comment, offers
        // editing it.
        assertEquals(Arrays.asList("删除订单", "修改评价", "删除订单"), buttons(completed));

        button(completed, 0).performClick();
        confirm("确定要删除该订单吗？");
        toast("操作成功");
        assertEquals(Arrays.asList(4, 1), ids(MyOrderActivity.mCompletedOrderInfos));
        assertEquals(2, completed.getCount() - completed.getFooterViewsCount());

        a.finish();
        // Reopening the screen shows that the deletion was saved on the server.
        tab(openMyOrders(), COMPLETED);
        assertEquals(Arrays.asList(4, 1), ids(MyOrderActivity.mCompletedOrderInfos));
    }

    @Test
    public void orderFinishedByStoreIsCommentedThenItsCommentEdited() throws Exception {
        int id = book(1, 1);
        // Moving the order to status 2 and then 3 puts it on the outstanding tab with a comment
        // button.
        store(id, 2);
        store(id, 3);
        MyOrderActivity a = openMyOrders();
        assertTrue(emptyShown(list(a, ONGOING)));
        ListView outstanding = tab(a, OUTSTANDING);
        assertEquals(Arrays.asList("评价"), buttons(outstanding));

        button(outstanding, 0).performClick();
        CustomDialogComments d = commentDialog();
        assertEquals(MyOrderActivity.mOutstandingOrderInfos.get(0).order_id, text(d, R.id.order_number));
        String[] levels = a.getResources().getStringArray(R.array.comment_level_array);
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(4);
        // A rating of 4 shows "4分", two spaces and the entry at index 3 of comment_level_array.
        assertEquals("4分  " + levels[3], text(d, R.id.comment_score));
        ((EditText) d.findViewById(R.id.ydac_comments_input)).setText("洗得干净 & 快");
        int completedReplies = replies("Completed");
        d.findViewById(R.id.btn_submit_comments).performClick();
        // Submitting closes the dialog at once; the success toast follows the server's reply.
        assertFalse(d.isShowing());
        toast("操作成功");
        assertTrue(emptyShown(outstanding));

        awaitReply("Completed", completedReplies);
        ListView completed = tab(a, COMPLETED);
        assertEquals(Arrays.asList(id, 4, 1), ids(MyOrderActivity.mCompletedOrderInfos));
        assertEquals("修改评价", button(completed, 0).getText().toString());

        button(completed, 0).performClick();
        // The editor shows up asynchronously, so the test waits until the latest dialog is a
        // comment dialog other than d.
        waitUntil("the comment editor", () -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog() instanceof CustomDialogComments);
        CustomDialogComments edit = commentDialog();
        assertEquals("洗得干净 & 快", text(edit, R.id.ydac_comments_input));
        // The editor is preloaded with the saved text and grade.
        assertEquals(4f, ((RatingBar) edit.findViewById(R.id.ratingBar)).getRating(), 0);
        ((EditText) edit.findViewById(R.id.ydac_comments_input)).setText("洗得很干净，下次再来");
        ((RatingBar) edit.findViewById(R.id.ratingBar)).setRating(5);
        // This edit is submitted through layout_title_submit rather than btn_submit_comments.
        edit.findViewById(R.id.layout_title_submit).performClick();
        assertFalse(edit.isShowing());
        toast("修改成功");

        // Reads the comment back from the server to confirm that the new body and the grade 5.0
        // were saved.
        JSONObject comment = new JSONObject(server("api/GetCommentsOrderByIdURL", "commented_id=" + id + "&phone_num=" + USER));
        assertEquals("洗得很干净，下次再来", comment.getString("body"));
        assertEquals(5.0, comment.getDouble("grade"), 0);
    }

    @Test
    public void completedTabKeepsItsRowsWhenItsReloadAfterACommentFindsNoNetwork() throws Exception {
        store(book(1, 1), 3);
        MyOrderActivity a = openOnTab(OUTSTANDING);
        button(list(a, OUTSTANDING), 0).performClick();
        CustomDialogComments d = commentDialog();
        ((EditText) d.findViewById(R.id.ydac_comments_input)).setText("不错");
        d.findViewById(R.id.btn_submit_comments).performClick();
        // The network is cleared just after the submit, so the completed tab's reload finds none;
        // the list keeps 4 and 1 rather than being emptied.
        shadowOf(network()).setActiveNetworkInfo(null);
        toast(a.getString(R.string.ydac_no_network));
        assertEquals(Arrays.asList(4, 1), ids(MyOrderActivity.mCompletedOrderInfos));
        assertEquals(Arrays.asList("修改评价", "删除订单"), buttons(tab(a, COMPLETED)));
    }

    @Test
    public void eachStatusShowsItsButtonOnItsTab() throws Exception {
        int booked = book(1, 1), accepted = book(1, 2), overdue = book(1, 3), finished = book(1, 4);
        store(accepted, 2);
        store(overdue, 7);
        store(finished, 2);
        store(finished, 3);
        MyOrderActivity a = openMyOrders();

        ListView ongoing = list(a, ONGOING);
        // Ongoing orders are listed newest first, so accepted comes before booked.
        assertEquals(Arrays.asList(accepted, booked), ids(MyOrderActivity.mOngoingOrderInfos));
        assertEquals(Arrays.asList("取消订单", "取消订单"), buttons(ongoing));
        int progress = a.getResources().getColor(R.color.my_order_list_view_order_progress_color);
        // Only the accepted order's progress text uses the progress colour.
        assertEquals(progress, ((TextView) row(ongoing, 0).findViewById(R.id.my_order_accept)).getCurrentTextColor());
        assertFalse(progress == ((TextView) row(ongoing, 1).findViewById(R.id.my_order_accept)).getCurrentTextColor());

        ListView outstanding = tab(a, OUTSTANDING);
        assertEquals(Arrays.asList(finished), ids(MyOrderActivity.mOutstandingOrderInfos));
        assertEquals(Arrays.asList("评价"), buttons(outstanding));

        // commented (may still edit), overdue and cancelled orders end on the completed tab
        ListView completed = tab(a, COMPLETED);
        assertEquals(Arrays.asList(overdue, 4, 1), ids(MyOrderActivity.mCompletedOrderInfos));
        assertEquals(Arrays.asList("删除订单", "修改评价", "删除订单"), buttons(completed));
        // a row of an unknown status has no action; redrawn with a known status, its reused row acts again
        MyOrderActivity.mCompletedOrderInfos.get(0).progress_id = 5;
        completed.invalidateViews();
        assertFalse(button(completed, 0).isEnabled());
        MyOrderActivity.mCompletedOrderInfos.get(0).progress_id = 7;
        completed.invalidateViews();
        assertTrue(button(completed, 0).isEnabled());
        button(completed, 0).performClick();
        confirm("确定要删除该订单吗？");
        toast("操作成功");
        assertEquals(Arrays.asList(4, 1), ids(MyOrderActivity.mCompletedOrderInfos));

        // the store finishes the order while the user cancels it: the server refuses, the row stays
        store(booked, 3);
        ongoing = tab(a, ONGOING);
        button(ongoing, 1).performClick();
        confirm("确定要取消该订单吗？");
        toast("操作失败");
        assertEquals(Arrays.asList(accepted, booked), ids(MyOrderActivity.mOngoingOrderInfos));

        // a comment already edited once can no longer be edited: the order then only offers deletion
        a.finish();
        // Edits order 4's comment directly on the server through its comment id; after reopening,
        // both remaining orders offer only deletion.
        JSONObject c = new JSONObject(server("api/GetCommentsOrderByIdURL", "commented_id=4&phone_num=" + USER));
        server("api/ModifyCommentsOrderURL", "comment_id=" + c.getInt("id") + "&grade=4.0&body=ok");
        assertEquals(Arrays.asList("删除订单", "删除订单"), buttons(tab(openMyOrders(), COMPLETED)));
    }

    @Test
    public void loadMoreFetchesThePageAfterTheLastLoadedOrder() throws Exception {
        List<Integer> booked = new ArrayList<Integer>();
        // Ten bookings; the first four are cancelled on the server, leaving six ongoing.
        for (int day = 1; day <= 10; day++) booked.add(book(4, day));
        for (int k = 0; k < 4; k++) server("api/CancelOrderURL", "order_id=" + booked.get(k));
        store(1, 7); // the seeded cancelled order, oldest of all, runs overdue instead
        MyOrderActivity a = openMyOrders();

        ListView ongoing = list(a, ONGOING);
        // The first page shows the five newest bookings, indices 5 to 9, reversed here to compare
        // in booking order, with the footer visible.
        assertEquals(booked.subList(5, 10), reversed(ids(MyOrderActivity.mOngoingOrderInfos)));
        assertEquals(View.VISIBLE, footer(ongoing).getVisibility());
        int before = replies("Ongoing");
        assertTrue(footer(ongoing).performClick());
        awaitReply("Ongoing", before);
        // The footer click adds only booking 4, the order after the last one loaded, giving six
        // rows; the footer is then hidden since no more remain.
        assertEquals(booked.subList(4, 10), reversed(ids(MyOrderActivity.mOngoingOrderInfos)));
        assertEquals(6, ongoing.getCount() - ongoing.getFooterViewsCount());
        assertEquals(View.GONE, footer(ongoing).getVisibility());

        // The outstanding tab, with no full page of orders, shows no footer.
        assertEquals(View.GONE, footer(tab(a, OUTSTANDING)).getVisibility());

        ListView completed = tab(a, COMPLETED);
        List<Integer> cancelled = new ArrayList<Integer>(booked.subList(0, 4));
        Collections.reverse(cancelled);
        cancelled.add(4);
        // The four cancelled bookings, newest first, plus order 4 fill a page of five, so the
        // footer shows; loading more adds order 1, which then offers deletion.
        assertEquals(cancelled, ids(MyOrderActivity.mCompletedOrderInfos));
        assertEquals(View.VISIBLE, footer(completed).getVisibility());
        before = replies("Completed");
        assertTrue(footer(completed).performClick());
        awaitReply("Completed", before);
        cancelled.add(1);
        assertEquals(cancelled, ids(MyOrderActivity.mCompletedOrderInfos));
        assertEquals("删除订单", button(completed, 5).getText().toString());
        assertEquals(View.GONE, footer(completed).getVisibility());
    }

    @Test
    public void orderReplyWithoutStoreCoordinatesIsStillListed() throws Exception {
        MyOrderActivity a = openOnTab(ONGOING);
        assertTrue(emptyShown(list(a, ONGOING)));
        int id = book(1, 1);
        // Fetches the raw first page of status 1 and 2 orders, removes lng and blanks lat, then
        // hands it to executeMyReslut with 29; the order must still be listed with its cancel
        // button.
        JSONArray reply = new JSONArray(server("api/GetMyOrderURL", "phone_num=" + USER + "&status=1,2&limit=5&offset=0"));
        reply.getJSONObject(0).remove("lng");
        reply.getJSONObject(0).put("lat", "");
        a.executeMyReslut(reply.toString(), 29);
        idleFor(100);
        assertEquals(Arrays.asList(id), ids(MyOrderActivity.mOngoingOrderInfos));
        assertEquals(Arrays.asList("取消订单"), buttons(list(a, ONGOING)));
    }

    /**
     * Reverses the list in place; callers pass the fresh list built by ids, so the activity's
     * static lists stay untouched.
     */
    private static List<Integer> reversed(List<Integer> l) {
        Collections.reverse(l);
        return l;
    }

    @Test
    public void commentAndItsEditNeedTextAndAGrade() throws Exception {
        int id = book(1, 1);
        store(id, 3);
        MyOrderActivity a = openOnTab(OUTSTANDING);
        assertEquals(OUTSTANDING, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        // Opened with order_item 1, the outstanding tab's title must use the selected text colour.
        TextView selected = (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(OUTSTANDING);
        assertEquals("待评价", selected.getText().toString());
        assertEquals(a.getResources().getColor(R.color.tab_text_color_select), selected.getCurrentTextColor());
        ListView outstanding = list(a, OUTSTANDING);
        button(outstanding, 0).performClick();
        CustomDialogComments d = commentDialog();
        String[] levels = a.getResources().getStringArray(R.array.comment_level_array);
        // A new comment starts at 5 with the entry at index 4, and with no spaces, unlike the text
        // shown after a rating change.
        assertEquals("5分" + levels[4], text(d, R.id.comment_score));

        // Submitting with no text is refused with a toast.
        d.findViewById(R.id.btn_submit_comments).performClick();
        toast("请填写评价内容");
        ((EditText) d.findViewById(R.id.ydac_comments_input)).setText("不错");
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(0);
        assertEquals("0分", text(d, R.id.comment_score).trim());
        d.findViewById(R.id.layout_title_submit).performClick();
        toast("请选择评分");
        assertTrue(d.isShowing());
        // Cancelling closes the dialog, and the order stays on the outstanding tab.
        d.findViewById(R.id.layout_title_cancel).performClick();
        assertFalse(d.isShowing());
        idleFor(200);
        assertEquals(Arrays.asList(id), ids(MyOrderActivity.mOutstandingOrderInfos));

        // the seeded commented order: its editor shows the comment, and refuses an empty one
        ListView completed = tab(a, COMPLETED);
        // Row 0 of the completed tab is order 4, and its button opens the editor with the saved
        // comment.
        button(completed, 0).performClick();
        waitUntil("the comment editor", () -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog() instanceof CustomDialogComments);
        CustomDialogComments edit = commentDialog();
        assertEquals("服务很好，洗得很干净。", text(edit, R.id.ydac_comments_input));
        assertEquals("5分  " + levels[4], text(edit, R.id.comment_score));
        ((EditText) edit.findViewById(R.id.ydac_comments_input)).setText("");
        // Clearing the text in the editor is refused with its own toast, and the editor stays
        // open.
        edit.findViewById(R.id.btn_submit_comments).performClick();
        toast("请输入内容");
        assertTrue(edit.isShowing());
    }
}
