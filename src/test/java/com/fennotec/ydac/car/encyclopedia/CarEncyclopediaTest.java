/*
 * Drives the car encyclopedia screen against the server's articles: listing classes and articles,
 * switching class, paging, opening an article and posting comments to it. The helpers chain
 * together, with encyclopedia() starting the activity and waiting for both the list and the class
 * grid, articleClass() and row() switching and reading the list, openRow() following the details
 * activity a row starts, and send() posting from that screen. Where a reply is asynchronous, the
 * tests wait on views or toasts rather than fixed delays. The first test raises an article's
 * comment count on the server, and its second encyclopedia() reads that count back.
 */
package com.fennotec.ydac.car.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotec.ydac.AppTestBase;
import com.fennotec.ydac.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The car encyclopedia's classes and articles, an article's page and commenting on it. */
public class CarEncyclopediaTest extends AppTestBase {

    /** The encyclopedia as its intent starts it, with its classes and first page of articles loaded. */
    private static CarEncyclopediaActivity encyclopedia() throws Exception {
        final CarEncyclopediaActivity e = start(CarEncyclopediaActivity.class, new Intent());
        final ListView lv = (ListView) e.findViewById(R.id.car_encyclopedia_list_view);
        // Both conditions must hold before a test taps a class or reads a row; the grid cell at
        // position 0 is the "all" class.
        waitUntil("classes and articles", () -> lv.getCount() > 0
                && tagged(e.findViewById(R.id.car_encyclopedia_module_viewpager), R.id.type_item_layout, 0) != null);
        ((PullToRefreshScrollView) e.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView().scrollTo(0, 0);
        // After scrolling the pull-to-refresh content back to the top, a short idle lets that
        // settle before tests read rows or tap cells.
        idleFor(100);
        return e;
    }

    /** Taps the class at the given grid position (0 is "all") and waits for its articles. */
    private static void articleClass(CarEncyclopediaActivity e, int pos, final int expectedCount) throws Exception {
        // tagged() looks up the cell in the class pager by its tag id and position; a null means
        // the grid has no such class, which the assert reports.
        View cell = tagged(e.findViewById(R.id.car_encyclopedia_module_viewpager), R.id.type_item_layout, pos);
        assertNotNull("no class " + pos, cell);
        assertTrue(cell.performClick());
        final ListView lv = (ListView) e.findViewById(R.id.car_encyclopedia_list_view);
        // Waits for an exact count, not just a change, so one helper covers every class: class 2
        // has 2 articles, class 1 has 8, and class 0 shows a first page of 10.
        waitUntil("class " + pos, () -> lv.getCount() == expectedCount);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a child of the list, so rows
     * that are off screen, such as row 11 after paging, can still be read.
     */
    private static String row(CarEncyclopediaActivity e, int row, int id) {
        ListView lv = (ListView) e.findViewById(R.id.car_encyclopedia_list_view);
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    private static CarEncyclopediaDetails openRow(CarEncyclopediaActivity e, int row) throws Exception {
        ListView lv = (ListView) e.findViewById(R.id.car_encyclopedia_list_view);
        // The freshly built row view is passed as the clicked view, and the row index doubles as
        // its id.
        assertTrue(lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row));
        // The cast fails if the tapped row started anything other than the details screen.
        final CarEncyclopediaDetails details = (CarEncyclopediaDetails) follow(e);
        // The article loads after the screen opens, so an empty title means it has not arrived
        // yet.
        waitUntil("article content", () -> text(details, R.id.title_tv).length() > 0);
        return details;
    }

    private static void send(CarEncyclopediaDetails details, String comment) {
        ((EditText) details.findViewById(R.id.edit_text)).setText(comment);
        // Clearing toasts first means a non-null latest toast is this send's reply, and a null one
        // after a wait proves nothing came back.
        ShadowToast.reset();
        click(details.getWindow().getDecorView(), R.id.send);
    }

    @Test
    public void encyclopediaShowsClassesAndArticlesAndAnArticleTakesAComment() throws Exception {
        // Logged in, because the server refuses a comment from nobody, as the last test shows.
        login(USER, PSW);
        CarEncyclopediaActivity e = encyclopedia();
        String shown = shownTexts(e.getWindow().getDecorView());
        for (String s : new String[] {"汽车百科", "全部", "用车", "保养", "安全", "洗车的正确方法", "先冲水再擦洗。"}) {
            assertTrue(s + " not shown in\n" + shown, shown.contains(s));
        }
        // Three classes, 用车, 保养 and 安全, besides 全部.
        assertEquals("3", text(e, R.id.car_encyclopedia_class_count_tv));

        articleClass(e, 2, 2);                                     // 保养: articles 4 and 3
        assertEquals("夏季保养要点", row(e, 0, R.id.title));
        assertEquals("机油多久换一次", row(e, 1, R.id.title));
        // Article 3 has one comment before this test posts; the same row reads 2 once the
        // encyclopedia is reopened.
        assertEquals("1", row(e, 1, R.id.text_comments));

        CarEncyclopediaDetails details = openRow(e, 1);
        assertEquals("机油多久换一次", text(details, R.id.title_tv));
        assertEquals("小编", text(details, R.id.company_tv));
        // The date is shown as four-digit year, two-digit month and day with 年月日, not as a raw
        // timestamp.
        assertTrue(text(details, R.id.time_tv).matches("\\d{4}年\\d\\d月\\d\\d日"));
        assertEquals("1跟帖", text(details, R.id.TitleNext));
        WebView body = (WebView) details.findViewById(R.id.content_web_view);
        // The article body reaches the WebView through loadDataWithBaseURL, so it is read from the
        // shadow's last call rather than from rendered text.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("一般五千到一万公里或半年更换一次。"));

        send(details, "我按说明书的里程换，7500公里 & 一年");
        waitUntil("comment reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // A successful send closes the details screen; a refused one keeps it open.
        assertTrue(details.isFinishing());

        CarEncyclopediaActivity again = encyclopedia();            // counted by the server
        articleClass(again, 2, 2);
        // The count rises from 1 to 2 only because the list is fetched again from the server.
        assertEquals("2", row(again, 1, R.id.text_comments));
        assertEquals("2跟帖", text(openRow(again, 1), R.id.TitleNext));
    }

    @Test
    public void articlesPageWithinAClassAndRestartOnAnother() throws Exception {
        CarEncyclopediaActivity e = encyclopedia();
        final ListView lv = (ListView) e.findViewById(R.id.car_encyclopedia_list_view);
        assertEquals(10, lv.getCount());                           // 12 articles, 10 a page
        ConnectivityManager cm = network();
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Tapping a class with no active network must only toast, leaving the list as it was for
        // the paging check below.
        shadowOf(cm).setActiveNetworkInfo(null);                   // a class tapped offline is not switched to
        assertTrue(tagged(e.findViewById(R.id.car_encyclopedia_module_viewpager), R.id.type_item_layout, 1).performClick());
        idleFor(100);
        assertEquals(e.getString(R.string.ydac_no_network), ShadowToast.getTextOfLatestToast());
        // The saved network info is put back so the pull-up can load the next page.
        shadowOf(cm).setActiveNetworkInfo(network);
        pullUp(e);
        // 12 is the 10 already shown plus the 2 articles of the second page.
        waitUntil("second page", () -> lv.getCount() == 12);
        assertEquals("夏季用车注意事项", row(e, 11, R.id.title));

        articleClass(e, 1, 8);                                     // 用车: one page, replaces the list
        assertEquals("洗车的正确方法", row(e, 0, R.id.title));
        pullUp(e);                                                 // no more to load
        // A fixed wait, since nothing should change; the count then proves the pull-up loaded
        // nothing.
        idleFor(500);
        assertEquals(8, lv.getCount());
        articleClass(e, 0, 10);                                    // back to "all": first page again
    }

    @Test
    public void emptyCommentIsNotSentAndAnAnonymousOneIsRefused() throws Exception {
        CarEncyclopediaActivity e = encyclopedia();
        CarEncyclopediaDetails details = openRow(e, 0);
        // Whitespace only counts as empty and is rejected on the field itself.
        send(details, "   ");
        assertEquals("内容不能为空", ((EditText) details.findViewById(R.id.edit_text)).getError().toString());
        idleFor(500);
        // No toast after the wait shows no request was answered, so nothing was sent.
        assertNull(ShadowToast.getTextOfLatestToast());

        send(details, "没登录也想评论");                              // nobody logged in: the server refuses
        waitUntil("comment reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        // The refused comment leaves the details screen open.
        assertFalse(details.isFinishing());
    }
}
