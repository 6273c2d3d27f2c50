/*
 * Starts the app from the activity the manifest marks for the launcher and walks through welcome,
 * guide and main, opening each next screen from the intent the previous one started. At every
 * step, screen prints the visible texts and writes a PNG. The clock is advanced, or frames are
 * drawn, wherever the app waits for a delay or an animation before moving on.
 */
package com.fennotec.ydac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.welcome.GuideActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (also the README's start command): from the launcher activity the manifest names,
 * following each activity the app opens; prints each screen's texts and writes target/screens/*.png.
 */
public class StartAppTest extends AppTestBase {

    private static Activity screen(Activity a, String name) throws Exception {
        // The printed texts come from shownTexts, so only views that are actually on screen
        // appear.
        System.out.println("==== " + name + " (" + a.getClass().getName() + ")\n" + shownTexts(a.getWindow().getDecorView()));
        System.out.println("     picture: " + snapshot(a, name));
        return a;
    }

    private static Activity launcher() throws Exception {
        // The launch intent is taken from the package manager rather than named here, so the test
        // follows the manifest.
        Intent i = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    @Test
    public void firstUseShowsGuideThenMainWithItsTabs() throws Exception {
        Activity welcome = screen(launcher(), "1-welcome");
        // its icon shows on its background
        ViewGroup welcomePage = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        View icon = welcomePage.getChildAt(0);
        Bitmap shot = Bitmap.createBitmap(welcomePage.getWidth(), welcomePage.getHeight(), Bitmap.Config.ARGB_8888);
        welcomePage.draw(new Canvas(shot));
        // Pixel (1, 1) shows the page background; the icon's centre pixel must differ from it,
        // which shows that the icon was drawn over the background.
        assertEquals(0xFF2E86DE, shot.getPixel(1, 1));
        assertNotEquals(0xFF2E86DE, shot.getPixel(icon.getLeft() + icon.getWidth() / 2, icon.getTop() + icon.getHeight() / 2));
        // Moves the clock 2 seconds forward, after which the welcome screen must have started the
        // next activity.
        idleFor(2000);
        Activity guide = follow(welcome);
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        for (int page = 0; page < 3; page++) {
            // Switches page without smooth scrolling, then draws two frames so the page is laid
            // out before the snapshot.
            pager.setCurrentItem(page, false);
            frames(guide, 32);
            screen(guide, "2-guide-page-" + (page + 1));
        }
        click(guide.findViewById(android.R.id.content), R.id.guide_start);
        // Pressing start makes the guide finish itself as well as open the main screen.
        assertTrue(guide.isFinishing());
        final MainActivity main = (MainActivity) follow(guide);
        final ListView activities = (ListView) main.findViewById(R.id.activity_list_view);
        // Home content arrives from the server, so the test waits for at least two list rows and
        // for the title dots to be shown.
        waitUntil("home data from the server", () -> activities.getCount() >= 2
                && main.findViewById(R.id.title_dot_layout).isShown());
        screen(main, "3-main-home");

        click(main.getWindow().getDecorView(), R.id.tab_rb_2);
        // 640 ms of frames let the tab pager finish its scroll before its current item is checked.
        frames(main, 640);
        ViewPager tabs = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(MainActivity.TAB_MESSAGE, tabs.getCurrentItem());
        screen(main, "4-main-messages");
        click(main.getWindow().getDecorView(), R.id.tab_rb_3);
        frames(main, 640);
        assertEquals(MainActivity.TAB_PERSONAL_CENTER, tabs.getCurrentItem());
        screen(main, "5-main-personal-centre");
    }
}
