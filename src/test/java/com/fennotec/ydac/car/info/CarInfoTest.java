/*
 * Drives the "my car" flow across real activity instances: MainActivity's personal centre,
 * CarBrandActivity's brand list and family drawer, and UserCarInfoActivity with its
 * CarInfoEditActivity editors, then checks what the LitePal helpers and the server keep.
 * Robolectric does not launch started activities itself, so the screens map pairs each activity
 * with its controller. open() builds whatever the current activity started, then pauses and stops
 * the starter; returnTo() hands a finished activity's result back and resumes its caller; back()
 * just restarts the caller. Every activity given to open, returnTo or back must first have gone
 * through keep(), or the map lookup yields null.
 */
package com.fennotec.ydac.car.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotec.ydac.AppTestBase;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.UserCarInfo;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalCarBrandsInfosDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalCarFamilyInfosDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserProfileInfoDBHelp;
import com.fennotec.ydac.view.ui.PullDownView;
import com.fennotec.ydac.wheelview.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My car: from the personal centre's car row through the brand and family pickers and the edit screens. */
public class CarInfoTest extends AppTestBase {

    /**
     * Positions of the car screen's rows as row() and info() index them; the frame-number editor
     * is instead reached with gotoEditInfo(5).
     */
    private static final int FAMILY = 0, NUMBER = 1, MILEAGE = 2;

    /**
     * Filled by keep(); JUnit builds a new test instance for each test method, so each test starts
     * with an empty map.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<Activity, ActivityController<? extends Activity>>();

    @Test
    public void noCarUserAddsCarFromPersonalCentreAndFindsItAfterReopening() throws Exception {
        login(NO_CAR_USER, NO_CAR_PSW);
        MainActivity main = mainAtPersonalCentre();
        // the start-up fetch keeps the user's (empty) car record
        waitUntil("the start-up car fetch", () -> !LitePalUserCarInfoDBHelp.isNullByUserId(NO_CAR_USER));

        // tapCarRow returns main so that open() picks up what the tap started; for a user without
        // a car that is the brand picker.
        Activity brands = open(tapCarRow(main));
        assertEquals(CarBrandActivity.class, brands.getClass());
        ListView brandList = brandList(brands);
        waitUntil("brands from the server", () -> brandList.getCount() > 15);
        // Before the letter is touched, 万里 is not among the rows laid out; touching W scrolls the
        // list so its section header and the brand show together.
        assertFalse(shownTexts(brandList).contains("万里"));
        touchLetter(brands, "W");
        assertTrue(shownTexts(brandList).contains("W\n万里"));
        ImageView logo = (ImageView) rowWithText(brandList, R.id.brand_name, "万里").findViewById(R.id.brand_logo);
        // Only a BitmapDrawable 64 pixels wide counts as the logo having arrived.
        waitUntil("the brand's logo from the server", () -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
        ListView families = pickBrand(brands, "万里");
        assertTrue(shownTexts(families).contains("万里W8\n万里W9"));

        // Picking a family in the drawer opens the car screen from the brand picker.
        Activity car = pickFamily(brands, families, "万里W9");
        assertEquals(UserCarInfoActivity.class, car.getClass());
        assertEquals("万里W9", info(car, FAMILY));
        // The plate wheels' starting positions give 赣A here, and the typed tail 12ab5 is
        // upper-cased to 12AB5.
        assertEquals("赣A12AB5", edit(car, NUMBER, "12ab5"));
        // Mileage is shown with the 公里 suffix.
        assertEquals("12000公里", edit(car, MILEAGE, "12000"));

        // Cleared so the count below only sees logs from this submit.
        ShadowLog.clear();
        click(car.getWindow().getDecorView(), R.id.user_car_info_submit_btn);
        waitUntil("the car saved", car::isFinishing);
        assertEquals("修改车辆信息成功.", ShadowToast.getTextOfLatestToast());
        // The brand picker has finished as well, so going back does not land on it.
        assertTrue(brands.isFinishing());
        idleFor(100);
        // The submit is expected to produce exactly two of this log line.
        assertEquals(2, count(ShadowLog.getLogsForTag("UserCarInfoActivity"), "Set tag and alias success"));

        // kept by the helpers the screens read, and by the server
        List<UserCarInfo> kept = LitePalUserCarInfoDBHelp.getInfoListByUserId(NO_CAR_USER);
        // One record, so the save updated the empty record fetched at start-up rather than adding
        // a second.
        assertEquals(1, kept.size());
        assertEquals("万里", kept.get(0).getCar_brand());
        assertEquals(1302, kept.get(0).getCar_family_id());
        assertEquals("赣A12AB5", kept.get(0).getCar_no());
        assertEquals(12000, kept.get(0).getMile());
        assertEquals(1, LitePalUserProfileInfoDBHelp.getInfoListByUserId(NO_CAR_USER).size());
        // The brand and family lists fetched for the pickers are stored by their helpers too.
        assertEquals(15, LitePalCarBrandsInfosDBHelp.getAllInfoList().size());
        assertEquals(2, LitePalCarFamilyInfosDBHelp.getInfoListByBrandId(13).size());
        // server() returns the reply body, here parsed as the stored car's JSON.
        JSONObject onServer = new JSONObject(server("api/GetUserCarInfoURL?phone_num=" + NO_CAR_USER, null));
        assertEquals(1302, onServer.getInt("car_family_id"));
        assertEquals("赣A12AB5", onServer.getString("car_num"));
        assertEquals(12000, onServer.getInt("mile"));

        // reopened from the personal centre: the car screen itself, with the car
        back(main);
        // Now that the user has a car, the same row opens the car screen directly instead of the
        // brand picker.
        Activity reopened = open(tapCarRow(main));
        assertEquals(UserCarInfoActivity.class, reopened.getClass());
        assertEquals("万里W9", info(reopened, FAMILY));
        assertEquals("赣A12AB5", info(reopened, NUMBER));
        assertEquals("12000公里", info(reopened, MILEAGE));
    }

    /** The start-up car fetch failed (no network), so the user has no stored car record at all. */
    @Test
    public void userWithNoStoredCarRecordCanSubmit() throws Exception {
        login(NO_CAR_USER, NO_CAR_PSW);
        ConnectivityManager cm = network();
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is taken away before main is built, so the start-up car fetch cannot run and
        // no record is stored at all, unlike the empty record of the first test.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = mainAtPersonalCentre();
        assertTrue(LitePalUserCarInfoDBHelp.isNullByUserId(NO_CAR_USER));
        // Restored so the brand and family lists can load.
        shadowOf(cm).setActiveNetworkInfo(network);

        Activity brands = open(tapCarRow(main));
        ListView brandList = brandList(brands);
        waitUntil("brands from the server", () -> brandList.getCount() > 15);
        Activity car = pickFamily(brands, pickBrand(brands, "安行"), "安行A3");
        edit(car, NUMBER, "88888");
        click(car.getWindow().getDecorView(), R.id.user_car_info_submit_btn);
        waitUntil("the car saved", car::isFinishing);

        UserCarInfo kept = LitePalUserCarInfoDBHelp.getInfoByUserId(NO_CAR_USER);
        assertEquals(101, kept.getCar_family_id());
        assertEquals("赣A88888", kept.getCar_no());
        // With no record to update, the saved one gets an empty user name.
        assertEquals("", kept.getUser_name());
    }

    /** A user with a car changes its family: the picker returns the choice, and the one stored record is updated. */
    @Test
    public void ownerChangesFamilyThroughTheBrandPicker() throws Exception {
        // an engine number with letters, as most are
        server("api/AddUserCarInfoURL", "phone_num=" + USER + "&car_brand=安行&car_family=安行A3&car_family_id=101"
                + "&car_num=赣A12345&mile=12000&engine_num=LFV12345X");
        login(USER, PSW);
        MainActivity main = mainAtPersonalCentre();
        // Waits until the stored record has a brand, meaning the start-up fetch has stored the car
        // seeded above.
        waitUntil("the start-up car fetch", () -> !LitePalUserCarInfoDBHelp.isNoBrandByUserId(USER));

        Activity car = open(tapCarRow(main));
        assertEquals(UserCarInfoActivity.class, car.getClass());
        assertEquals("安行A3", info(car, FAMILY));
        assertEquals("赣A12345", info(car, NUMBER));
        assertEquals("12000公里", info(car, MILEAGE));

        // This time the brand picker is started from the car screen, so it must return a result
        // instead of opening the car screen.
        row(car, FAMILY).performClick();
        Activity brands = open(car);
        assertEquals(CarBrandActivity.class, brands.getClass());
        ListView brandList = brandList(brands);
        waitUntil("brands from the server", () -> brandList.getCount() > 15);
        touchLetter(brands, "F");
        ListView families = pickBrand(brands, "飞云");
        // Tapping a family here sets RESULT_OK and finishes the picker; returnTo() then checks
        // that it is finishing.
        rowWithText(families, R.id.brand_series_name, "飞云F5").findViewById(R.id.brand_series_name).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(brands).getResultCode());
        // Delivers the picker's result, which the car screen shows as the new family.
        returnTo(car, brands);
        assertEquals("飞云F5", info(car, FAMILY));

        click(car.getWindow().getDecorView(), R.id.user_car_info_submit_btn);
        waitUntil("the car saved", car::isFinishing);
        List<UserCarInfo> kept = LitePalUserCarInfoDBHelp.getInfoListByUserId(USER);
        // Still one stored record, updated in place.
        assertEquals(1, kept.size());
        assertEquals(402, kept.get(0).getCar_family_id());
        assertEquals("飞云", kept.get(0).getCar_brand());
        assertEquals("赣A12345", kept.get(0).getCar_no());
        assertEquals(12000, kept.get(0).getMile());
        // The engine number survives the family change even though no editor touched it; the
        // getter name is used as it stands.
        assertEquals("LFV12345X", kept.get(0).getEndine_no());
        assertEquals("LFV12345X", new JSONObject(server("api/GetUserCarInfoURL?phone_num=" + USER, null)).getString("engine_num"));
    }

    /** The plate tail, frame number and mileage rules of the edit screen, and the plate check on submit. */
    @Test
    public void editScreenRules() throws Exception {
        login(NO_CAR_USER, NO_CAR_PSW);
        // Built straight from an intent with the "home" extra, not through the personal centre, so
        // the user has no car.
        Activity car = keep(Robolectric.buildActivity(UserCarInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCarInfoActivity.class).putExtra("home", true)).setup());
        // Submitting with no plate only toasts and keeps the screen open.
        click(car.getWindow().getDecorView(), R.id.user_car_info_submit_btn);
        assertEquals("车牌号格式不正确，请重新填写", ShadowToast.getTextOfLatestToast());
        assertFalse(car.isFinishing());

        // plate: the wheels give the first two characters, the tail must be 5 letters or digits
        row(car, NUMBER).performClick();
        Activity plate = open(car);
        ((WheelView) plate.findViewById(R.id.abbreviated_cn)).setCurrentItem(0);
        ((WheelView) plate.findViewById(R.id.abbreviated_wd)).setCurrentItem(1);
        // Empty tail.
        assertEquals("数据为空，请重新输入", save(plate, ""));
        String tailRule = "数据格式不正确，必须为5位由数字和字母组成，请重新输入";
        // Four characters are too few; the next case has a character that is neither letter nor
        // digit.
        assertEquals(tailRule, save(plate, "1234"));
        assertEquals(tailRule, save(plate, "12-45"));
        // Five letters and digits pass, so the field has no error and the editor finishes.
        assertEquals(null, save(plate, "1234x"));
        returnTo(car, plate);
        // Wheel positions 0 and 1 give 京B, and the tail is upper-cased.
        assertEquals("京B1234X", info(car, NUMBER));
        // reopened, the edit screen shows the stored plate split back onto the wheels and the tail
        row(car, NUMBER).performClick();
        plate = open(car);
        // The stored plate is split back onto the wheels and the tail.
        assertEquals(0, ((WheelView) plate.findViewById(R.id.abbreviated_cn)).getCurrentItem());
        assertEquals(1, ((WheelView) plate.findViewById(R.id.abbreviated_wd)).getCurrentItem());
        assertEquals("1234X", ((EditText) plate.findViewById(R.id.edit_text)).getText().toString());
        // Backing out finishes the editor without a new value; returnTo() still needs it
        // finishing.
        plate.onBackPressed();
        returnTo(car, plate);

        // frame number: 6 letters or digits, kept upper-cased
        ((UserCarInfoActivity) car).gotoEditInfo(5);
        Activity frame = open(car);
        String frameRule = "数据格式不正确，必须为6位由数字和字母组成，请重新输入";
        // Five characters are too few; the next case has an underscore.
        assertEquals(frameRule, save(frame, "lfv12"));
        assertEquals(frameRule, save(frame, "lfv1_2"));
        assertEquals(null, save(frame, "lfv12a"));
        // The lower-case input comes back upper-cased in the result extra.
        assertEquals("LFV12A", shadowOf(frame).getResultIntent().getStringExtra("result"));
        returnTo(car, frame);

        // mileage: a number above 0
        row(car, MILEAGE).performClick();
        Activity mileage = open(car);
        // Zero is rejected, since mileage must be above 0.
        assertEquals("数据为空或小于0值，请重新输入", save(mileage, "0"));
        assertEquals(null, save(mileage, "1"));
        returnTo(car, mileage);
        assertEquals("1公里", info(car, MILEAGE));
    }

    // ---- the screens, driven as a user would ----

    private MainActivity mainAtPersonalCentre() throws Exception {
        // keep() registers main so open() and back() can drive it.
        MainActivity main = (MainActivity) keep(Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup());
        // Lets the start-up work run before the tab switch.
        idleFor(500);
        // Switches to the tab holding the personal centre list.
        click(main.getWindow().getDecorView(), R.id.tab_rb_3);
        return main;
    }

    private static Activity tapCarRow(MainActivity main) {
        ListView rows = (ListView) main.findViewById(R.id.personal_center_list_view);
        // Child 0 is the car row; it is read as a laid-out child, so the list must already be
        // drawn.
        assertTrue(rows.performItemClick(rows.getChildAt(0), 0, 0));
        return main;
    }

    private static ListView brandList(Activity brands) {
        return ((PullDownView) brands.findViewById(R.id.brand_item_pullview)).getListView();
    }

    private static void touchLetter(Activity brands, String letter) {
        View bar = brands.findViewById(R.id.letter_view);
        // The bar is taken as 26 equal bands, A to Z, touched at a band's centre: for W, index 22,
        // y is height × 22.5 / 26.
        float y = bar.getHeight() * (letter.charAt(0) - 'A' + 0.5f) / 26;
        // A down then an up at the same point, as a finger's tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idleFor(200);
    }

    /** Taps the brand; its families come into the drawer. */
    private static ListView pickBrand(Activity brands, String brand) throws Exception {
        // The tap goes to the row's item_layout.
        rowWithText(brandList(brands), R.id.brand_name, brand).findViewById(R.id.item_layout).performClick();
        ListView families = ((PullDownView) brands.findViewById(R.id.brand_series_pullview)).getListView();
        // Both the count and the laid-out children must exceed one, because rowWithText() reads
        // children, not the adapter.
        waitUntil("the families of " + brand, () -> families.getCount() > 1 && families.getChildCount() > 1);
        // Lets the drawer slide in before checking it is open and titled 选择车系.
        frames(brands, 1000);
        assertTrue(((DrawerLayout) brands.findViewById(R.id.mDrawerLayout)).isDrawerOpen(brands.findViewById(R.id.sliding_view)));
        assertEquals("选择车系", ((TextView) brands.findViewById(R.id.head_center_text)).getText().toString());
        return families;
    }

    private Activity pickFamily(Activity brands, ListView families, String family) throws Exception {
        rowWithText(families, R.id.brand_series_name, family).findViewById(R.id.brand_series_name).performClick();
        // The family tap makes the brand picker start the next screen.
        return open(brands);
    }

    /** Edits one row of the car screen in the edit screen; returns what the row then shows. */
    private String edit(Activity car, int row, String text) throws Exception {
        // Tap the row, open the editor, save with no error, hand the result back, then read the
        // row again.
        row(car, row).performClick();
        Activity editor = open(car);
        assertEquals(CarInfoEditActivity.class, editor.getClass());
        assertEquals(null, save(editor, text));
        returnTo(car, editor);
        return info(car, row);
    }

    /** Types the text and taps the title bar's save; returns the error the field then shows. */
    private static String save(Activity editor, String text) {
        EditText field = (EditText) editor.findViewById(R.id.edit_text);
        // Cleared so the returned error can only come from this save.
        field.setError(null);
        field.setText(text);
        click(editor.getWindow().getDecorView(), R.id.layout_title_next);
        // A null means the editor accepted the value.
        return field.getError() == null ? null : field.getError().toString();
    }

    /** Draws the screen frame by frame for a while, as the display would (the drawer slides in on these). */
    private static View row(Activity car, int position) {
        // Finds the car list's child for the position, offset by the first visible position, and
        // returns its item layout; only on-screen rows can be reached.
        ListView list = ((PullDownView) car.findViewById(R.id.user_car_info_pullview)).getListView();
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.user_car_info_item_layout);
    }

    private static String info(Activity car, int position) {
        return ((TextView) row(car, position).findViewById(R.id.user_car_info_info)).getText().toString();
    }

    private static View rowWithText(ListView list, int textId, String text) {
        // Only laid-out children are searched; on a miss, the error lists what is shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not shown in\n" + shownTexts(list));
    }

    // ---- activity stack, as Android runs it ----

    private Activity keep(ActivityController<? extends Activity> c) {
        // Keyed by the activity instance, which is how the other helpers look it up.
        screens.put(c.get(), c);
        return c.get();
    }

    /** Opens what the activity has just started; the starter goes to the background. */
    private Activity open(Activity from) throws Exception {
        // nextStarted() gives the intent the activity last started, or null.
        Intent next = nextStarted(from);
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        // The class to build is taken from the intent's component.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Pause the starter, set up the new activity, then stop the starter, in the order Android
        // runs them.
        screens.get(from).pause();
        Activity a = keep(Robolectric.buildActivity(cls, next).setup());
        screens.get(from).stop();
        idleFor(300);
        return a;
    }

    /** The started activity has finished: its result goes to its starter, which comes back. */
    private void returnTo(Activity caller, Activity done) {
        assertTrue(done.getClass().getSimpleName() + " is still open", done.isFinishing());
        // The caller is started, gets onActivityResult, and only then resumes, as on a device.
        screens.get(caller).start();
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        screens.get(caller).resume();
        idleFor(300);
    }

    private void back(Activity caller) {
        // Restart and resume only, with no result.
        screens.get(caller).start().resume();
        idleFor(300);
    }

    private static int count(List<ShadowLog.LogItem> logs, String msg) {
        int n = 0;
        for (ShadowLog.LogItem l : logs) {
            // Counts exact message matches.
            if (msg.equals(l.msg)) n++;
        }
        return n;
    }
}
