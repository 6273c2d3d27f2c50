/*
 * Runs the account journeys from end to end (register, log in, automatic login on a later start,
 * the personal centre, profile edits, password change, limit line), then checks one at a time the
 * input rules those journeys rely on. Screens are opened by clicks and reached with follow or
 * nextStarted; server data is changed through server(...) and read back through StubServer.
 * Replies are asynchronous, so tests wait on toasts, the logged-in user or text shown on screen.
 * Toasts are matched with ShadowToast.showedToast, which also counts toasts from screens left
 * behind, so some tests reset it before a check that could be met too early. Views of the personal
 * centre are always looked up through centre, because other pages of MainActivity hold the same
 * ids.
 */
package com.fennotec.ydac.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotec.ydac.Activity.InviteExchangeActivity;
import com.fennotec.ydac.AppTestBase;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.car.info.UserCarInfoActivity;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.home.PersonalCenterFragment;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserProfileInfoDBHelp;
import com.fennotec.ydac.order.MyOrderActivity;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.FileService;
import com.fennotec.ydac.utils.SharedPreferenceUtil;
import com.fennotec.ydac.welcome.WelcomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubServer;

/** Login, register, the personal centre, the profile screen and the limit line, against the stand-in server. */
public class AccountTest extends AppTestBase {

    /**
     * A number that the server treats as new, so a code can be sent to it and registration
     * succeeds; USER is the registered number.
     */
    private static final String NEW_PHONE = "13512345678";

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Whether a toast with this text was shown since the last ShadowToast.reset() (screens left behind may toast too). */
    private static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    private static void clickRow(ListView list, int position) {
        // The row view comes from getChildAt, so position counts from the first visible row;
        // idleFor(0) runs posted work so that any started activity or dialog can be seen right
        // away.
        assertTrue(list.performItemClick(list.getChildAt(position), position, position));
        idleFor(0);
    }

    private static String rowText(ListView list, int position) {
        idleFor(50); // a changed list is laid out again on the next frame
        // getChildAt is also a visible index, so this reads the rows shown at the top of the list.
        return shownTexts(list.getChildAt(position));
    }

    /** Taps the personal-centre tab and lets the pager scroll to it (it scrolls as frames are drawn). */
    private static void showTab(MainActivity main) {
        click(root(main), R.id.tab_rb_3);
        frames(main, 640);
    }

    /** The personal-centre page of MainActivity (other pages hold views with the same ids). */
    private static View centre(MainActivity main) {
        // Returns the first PersonalCenterFragment found; its view is read fresh on each call, so
        // a re-created fragment is picked up.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalCenterFragment) return f.getView();
        }
        throw new AssertionError("no personal centre");
    }

    /** MainActivity, switched to its personal-centre tab. */
    private static MainActivity personalCentre() {
        MainActivity main = start(MainActivity.class, new Intent());
        showTab(main);
        return main;
    }

    /** The centre pixel of what an image view holds, once it holds a loaded bitmap (else 0). */
    private static int centreColour(ImageView v) {
        Drawable d = v.getDrawable();
        // Returning 0 for a placeholder that is not a bitmap makes near fail, because 0 has alpha
        // 0 and near needs 255; waits therefore keep polling until a real image is shown.
        if (!(d instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Each colour channel may differ by at most 23, since JPEG and scaling shift colours. Example:
     * NEW_AVATAR (220,20,30) against a decoded (210,25,40) differs by 10, 5 and 10, so it passes.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
                && Math.abs(Color.blue(a) - Color.blue(b)) < 24 && Color.alpha(a) == 255;
    }

    /** The centre pixel of the image the server serves at url. */
    private static int serverImageColour(String url) throws Exception {
        // Reads the image the server serves straight from the url, so the seed colour is whatever
        // the server holds and is not hard-coded.
        InputStream in = new URL(url).openStream();
        Bitmap b = BitmapFactory.decodeStream(in);
        in.close();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** A later start of the app: the launcher logs in by itself with the stored credentials. */
    private static void laterStartLogsIn(String phone) throws Exception {
        // Clearing the login user makes the welcome screen start logged out, so only the stored
        // credentials can log it in.
        SysApplication.getInstance().setLoginUser("");
        SharedPreferenceUtil.saveIsFirstUse(RuntimeEnvironment.getApplication());
        final WelcomeActivity welcome = start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        // isLogin is private, so it is read by reflection; it turns true once the server accepts
        // the credentials that FileService stored.
        waitUntil("the server to accept the stored credentials", () -> ReflectionHelpers.<Boolean>getField(welcome, "isLogin"));
        assertEquals(phone, SysApplication.getInstance().getLoginUser());
        // Lets the welcome screen's delay run out so that it moves on to MainActivity, which
        // follow then picks up.
        idleFor(2000);
        assertEquals(MainActivity.class, follow(welcome).getClass());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void newUserRegistersWithTheServerCodeAndALaterStartLogsInByItself() throws Exception {
        MainActivity main = personalCentre();
        click(centre(main), R.id.avatar); // not logged in: the personal centre hands over to the login screen
        assertTrue(main.isFinishing());
        Activity login = follow(main);
        assertEquals(LoginActivity.class, login.getClass());
        click(root(login), R.id.ydac_register_textview);
        // RegisterAcitivity is the class's own spelling.
        final RegisterAcitivity register = (RegisterAcitivity) follow(login);

        type(register, R.id.ydac_user_number_input, NEW_PHONE);
        click(root(register), R.id.ydac_auth_code_btn);
        Button codeButton = (Button) register.findViewById(R.id.ydac_auth_code_btn);
        // The button is disabled at once on the tap, before the server answers, and this starts
        // the countdown.
        assertFalse(codeButton.isEnabled());
        waitUntil("the code to be sent", () -> toasted("短信发送成功"));
        // StubServer keeps the code it sent for each number, so the test can type the real code.
        String code = StubServer.authCode(NEW_PHONE);
        assertNotNull(code);

        click(root(register), R.id.ydac_agreement_textview);
        Activity agreement = follow(register);
        assertEquals(ServerProvisionActivity.class, agreement.getClass());
        // The agreement page loads from a bundled asset; the next line checks that the asset
        // exists, because getLastLoadedUrl alone does not show whether the file is there.
        assertEquals("file:///android_asset/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNotNull(RuntimeEnvironment.getApplication().getAssets().open("agreement.html"));

        type(register, R.id.ydac_user_auth_code_input, code);
        type(register, R.id.ydac_user_psw_input, "pass1234");
        click(root(register), R.id.ydac_register_btn);
        // A successful registration also logs the user in, so the login user changing to the new
        // number is the sign that it is done.
        waitUntil("registration", () -> NEW_PHONE.equals(SysApplication.getInstance().getLoginUser()));
        assertTrue(toasted("注册成功，正在登录中"));
        final MainActivity home = (MainActivity) follow(register);
        showTab(home);
        assertTrue(shownTexts(centre(home)).contains(NEW_PHONE));
        // a name set elsewhere, still no avatar: tapping the shown tab brings the name in
        server("api/PersonalModifyUserInfoURL", "phone_num=" + NEW_PHONE + "&any=name&value=" + URLEncoder.encode("小新", "UTF-8"));
        settle();
        click(root(home), R.id.tab_rb_3);
        waitUntil("the new user's name", () -> shownTexts(centre(home)).contains("小新"));

        laterStartLogsIn(NEW_PHONE);
    }

    @Test
    public void loginRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
        MainActivity main = personalCentre();
        // Row 1 normally opens the orders, but with nobody logged in it leads to the login screen.
        clickRow((ListView) centre(main).findViewById(R.id.personal_center_list_view), 1); // not logged in
        final Activity login = follow(main);
        assertEquals(LoginActivity.class, login.getClass());

        type(login, R.id.ydac_user_number_input, USER);
        type(login, R.id.ydac_user_psw_input, PSW + "x");
        click(root(login), R.id.ydac_login_btn);
        waitUntil("the refusal", () -> toasted("手机号或密码错误"));
        // After a refusal no one is logged in, the login screen stays open and nothing new is
        // started.
        assertEquals("", SysApplication.getInstance().getLoginUser());
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));

        type(login, R.id.ydac_user_psw_input, PSW);
        click(root(login), R.id.ydac_login_btn);
        waitUntil("the login", () -> USER.equals(SysApplication.getInstance().getLoginUser()));
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class, follow(login).getClass());
        // A successful login stores the password through FileService, and later starts log in with
        // it.
        assertEquals(PSW, new FileService(RuntimeEnvironment.getApplication()).readFile().get("pass"));
    }

    @Test
    public void personalCentreShowsTheProfileOpensItsRowsSharesTheInviteCodeAndRefreshes() throws Exception {
        login(USER, PSW);
        final MainActivity main = personalCentre();
        final ImageView avatar = (ImageView) centre(main).findViewById(R.id.avatar);
        // The avatar the server holds for USER; the header's bitmap must match its centre colour
        // and not a default drawable.
        final int seedAvatar = serverImageColour(ConnectUtil.SERVER + "img/avatar1.png");
        waitUntil("the profile header", () -> shownTexts(centre(main)).contains("小王")
                && near(centreColour(avatar), seedAvatar));
        assertEquals(USER, ((TextView) centre(main).findViewById(R.id.user_account)).getText().toString());

        // Waits until the user's car is in the local database before tapping the car row, which
        // then opens UserCarInfoActivity with the home extra set.
        waitUntil("the user's car", () -> !LitePalUserCarInfoDBHelp.isNoBrandByUserId(USER));
        ListView rows = (ListView) centre(main).findViewById(R.id.personal_center_list_view);
        clickRow(rows, 0);
        Intent car = nextStarted(main);
        assertEquals(UserCarInfoActivity.class.getName(), car.getComponent().getClassName());
        assertTrue(car.getBooleanExtra("home", false));
        clickRow(rows, 1);
        assertEquals(MyOrderActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        clickRow(rows, 2);
        assertEquals(MyLimitLineActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        clickRow((ListView) centre(main).findViewById(R.id.personal_center_settings_list_view), 0);
        assertEquals(AboutUsActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        final File shareIcon = new File(ConnectUtil.getApplicationPath("share"), "share_default.jpg");
        // The share icon is downloaded into the app's share folder; the invite share attaches this
        // file, so the test waits until it is non-empty.
        waitUntil("the share icon from the server", () -> shareIcon.length() > 0);
        ListView invite = (ListView) centre(main).findViewById(R.id.personal_center_invite_list_view);
        clickRow(invite, 0);
        assertEquals(InviteExchangeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        clickRow(invite, 1);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected invite code is USER's number in base 36, upper-cased; for example 100 is
        // 2×36+28, which gives "2S".
        String inviteCode = Long.toString(Long.parseLong(USER), 36).toUpperCase();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我的邀请码：" + inviteCode + "，下载地址："));
        assertEquals(shareIcon.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // the name changed elsewhere shows after a pull from the top
        server("api/PersonalModifyUserInfoURL", "phone_num=" + USER + "&any=name&value=" + URLEncoder.encode("王五", "UTF-8"));
        PullToRefreshScrollView pull = (PullToRefreshScrollView) centre(main).findViewById(R.id.pull_refresh_scrollview);
        // Pulls the scroll view down from its top; refreshing must start right away and end only
        // after the new name is shown.
        drag(pull, true);
        assertTrue(pull.isRefreshing());
        waitUntil("the refreshed name", () -> shownTexts(centre(main)).contains("王五") && !pull.isRefreshing());

        // and after tapping the shown personal-centre tab
        server("api/PersonalModifyUserInfoURL", "phone_num=" + USER + "&any=name&value=" + URLEncoder.encode("王六", "UTF-8"));
        click(main.getWindow().getDecorView(), R.id.tab_rb_3);
        waitUntil("the tab's refresh", () -> shownTexts(centre(main)).contains("王六") && !pull.isRefreshing());
    }

    @Test
    public void profileNameGenderAndAvatarChangesShowAfterReopening() throws Exception {
        login(USER, PSW);
        final MainActivity main = personalCentre();
        waitUntil("the profile header", () -> shownTexts(centre(main)).contains("小王"));
        click(centre(main), R.id.avatar);
        final UserInfoActivity info = (UserInfoActivity) follow(main);
        final ListView list = (ListView) info.findViewById(R.id.user_info_list_view);
        assertTrue(rowText(list, 1).contains("小王"));
        assertTrue(rowText(list, 2).contains("男"));

        // name
        clickRow(list, 1);
        // The intent is read before follow so that receiveResult can match the edit screen's
        // result to the request that opened it.
        final Intent editName = shadowOf(info).peekNextStartedActivity();
        final Activity nameEdit = follow(info);
        waitUntil("the stored name", () -> "小王".equals(((EditText) nameEdit.findViewById(R.id.edit_text)).getText().toString()));
        type(nameEdit, R.id.edit_text, "大王");
        click(root(nameEdit), R.id.layout_title_next);
        waitUntil("the name change", nameEdit::isFinishing);
        // Robolectric does not deliver activity results by itself, so the edit screen's code and
        // data are handed back to the profile screen by hand.
        shadowOf(info).receiveResult(editName, shadowOf(nameEdit).getResultCode(), shadowOf(nameEdit).getResultIntent());
        assertTrue(rowText(list, 1).contains("大王"));

        // gender
        clickRow(list, 2);
        // Item 0 of the gender dialog sets the value that is then shown as 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil("the gender change", () -> rowText(list, 2).contains("女") && toasted("修改成功"));
        // Reset so that the avatar upload's matching success toast cannot be met by the gender
        // toast.
        ShadowToast.reset();

        // avatar, on the same screen after the gender change: a picked photo, cropped
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A solid NEW_AVATAR JPEG in the cache folder is the photo that the gallery pick returns.
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(NEW_AVATAR);
        OutputStream out = new FileOutputStream(photo);
        red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        clickRow(list, 0);
        // The positive button is the gallery choice, and it starts an ACTION_PICK intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // from the gallery
        idleFor(0);
        Intent pick = nextStarted(info);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // first an image its provider has no row for: nothing to crop
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        assertTrue(toasted("图片没找到"));
        assertNull(nextStarted(info));
        // A file Uri needs no provider lookup, so it goes straight to CropImageActivity.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadowOf(info).peekNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        Activity crop = follow(info);
        click(root(crop), R.id.crop_ok);
        assertTrue(crop.isFinishing());
        shadowOf(info).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil("the avatar upload", () -> toasted("修改成功"));
        final ImageView rowAvatar = (ImageView) list.getChildAt(0).findViewById(R.id.avatar);
        waitUntil("the new avatar on the profile screen", () -> near(centreColour(rowAvatar), NEW_AVATAR));

        // back to the personal centre and the profile screen opened again (from what the app stored)
        click(root(info), R.id.layout_title_back);
        assertTrue(info.isFinishing());
        // The centre's header must take the new avatar while it stays open, before the profile
        // screen is opened again from the app's stored data.
        final ImageView centreAvatar = (ImageView) centre(main).findViewById(R.id.avatar);
        waitUntil("the new avatar in the open personal centre", () -> near(centreColour(centreAvatar), NEW_AVATAR));
        click(centre(main), R.id.avatar);
        profileScreenShowsChanges(follow(main));

        // the personal centre opened again (from what the server holds), and its profile screen
        final MainActivity again = personalCentre();
        final ImageView header = (ImageView) centre(again).findViewById(R.id.avatar);
        waitUntil("the changed profile in the header", () -> shownTexts(centre(again)).contains("大王")
                && near(centreColour(header), NEW_AVATAR));
        click(centre(again), R.id.avatar);
        profileScreenShowsChanges(follow(again));
    }

    /**
     * The colour the picked photo is filled with; after upload and reload, the avatars are
     * compared with it through near.
     */
    private static final int NEW_AVATAR = Color.rgb(220, 20, 30);

    private static void profileScreenShowsChanges(Activity info) throws Exception {
        assertEquals(UserInfoActivity.class, info.getClass());
        ListView rows = (ListView) info.findViewById(R.id.user_info_list_view);
        assertTrue(rowText(rows, 1).contains("大王"));
        assertTrue(rowText(rows, 2).contains("女"));
        final ImageView avatar = (ImageView) rows.getChildAt(0).findViewById(R.id.avatar);
        waitUntil("the new avatar on the profile screen", () -> near(centreColour(avatar), NEW_AVATAR));
    }

    @Test
    public void aNameSavedWithNoStoredProfileIsStored() throws Exception {
        login(NO_CAR_USER, NO_CAR_PSW);
        // Position 1 opens the editor for the name, the same as the profile screen's name row.
        final Activity edit = start(UserInfoEditActivity.class, new Intent().putExtra("user_info_pos", 1)); // as the profile screen's name row opens it
        // The hint is set once the profile load has finished; typing before that could be
        // overwritten by the load.
        waitUntil("the profile load", () -> "昵称".equals(String.valueOf(((EditText) edit.findViewById(R.id.edit_text)).getHint())));
        type(edit, R.id.edit_text, "李四");
        click(root(edit), R.id.layout_title_next);
        waitUntil("the name change", edit::isFinishing);
        // With no profile stored beforehand, saving the name must create the local LitePal record.
        assertEquals("李四", LitePalUserProfileInfoDBHelp.getInfoByUserId(NO_CAR_USER).getName());
    }

    @Test
    public void aChangedPasswordIsTheOneTheNextAutoLoginUses() throws Exception {
        login(USER, PSW);
        MainActivity main = personalCentre();
        click(centre(main), R.id.avatar);
        UserInfoActivity info = (UserInfoActivity) follow(main);
        ListView rows = (ListView) info.findViewById(R.id.user_info_list_view);

        clickRow(rows, 3);
        final Activity wrongOld = follow(info);
        // A wrong old password: the screen still finishes, but with the refusal toast, and the
        // stored password stays unchanged.
        type(wrongOld, R.id.edit_text, "abc124");
        type(wrongOld, R.id.edit_text_new, "newpw888");
        type(wrongOld, R.id.edit_text_second, "newpw888");
        click(root(wrongOld), R.id.layout_title_next);
        waitUntil("the refusal", wrongOld::isFinishing);
        assertTrue(toasted("原密码错误"));
        assertEquals(PSW, new FileService(RuntimeEnvironment.getApplication()).readFile().get("pass"));

        clickRow(rows, 3);
        final Activity edit = follow(info);
        type(edit, R.id.edit_text, PSW);
        type(edit, R.id.edit_text_new, "newpw888");
        type(edit, R.id.edit_text_second, "newpw888");
        click(root(edit), R.id.layout_title_next);
        waitUntil("the password change", edit::isFinishing);
        assertTrue(toasted("修改成功"));
        // Only after the server accepts the change is the new password stored, so the automatic
        // login that follows uses it.
        assertEquals("newpw888", new FileService(RuntimeEnvironment.getApplication()).readFile().get("pass"));

        laterStartLogsIn(USER);
    }

    @Test
    public void limitLineScreenShowsTheServersText() throws Exception {
        login(USER, PSW);
        MainActivity main = personalCentre();
        clickRow((ListView) centre(main).findViewById(R.id.personal_center_list_view), 2);
        final Activity limit = follow(main);
        assertEquals(MyLimitLineActivity.class, limit.getClass());
        waitUntil("the limit line", () -> "今日限行尾号3和8".equals(((TextView) limit.findViewById(R.id.limit_line_text)).getText().toString()));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    private static RegisterAcitivity registerScreen() throws Exception {
        MainActivity main = personalCentre();
        click(centre(main), R.id.avatar);
        Activity login = follow(main);
        click(root(login), R.id.ydac_register_textview);
        return (RegisterAcitivity) follow(login);
    }

    @Test
    public void registerChecksThePhoneAndPasswordFormats() throws Exception {
        RegisterAcitivity register = registerScreen();
        Button codeButton = (Button) register.findViewById(R.id.ydac_auth_code_btn);
        // An empty field gives the enter-phone toast; a 128 prefix, ten digits or a leading 2 give
        // the format toast. Each time the button stays enabled, because no countdown starts.
        for (String bad : new String[]{"", "12812345678", "1351234567", "23512345678"}) {
            type(register, R.id.ydac_user_number_input, bad);
            ShadowToast.reset();
            click(root(register), R.id.ydac_auth_code_btn);
            assertTrue(bad, toasted(bad.isEmpty() ? "请输入手机号" : "手机号格式不正确"));
            assertTrue(codeButton.isEnabled());
        }
        // A refused number never reaches the server, so no code is recorded for it.
        assertNull(StubServer.authCode("12812345678"));
        // A 19x prefix is accepted and a code is sent.
        type(register, R.id.ydac_user_number_input, "19912345678");
        click(root(register), R.id.ydac_auth_code_btn);
        assertFalse(codeButton.isEnabled());
        waitUntil("the code for a 19x number", () -> toasted("短信发送成功"));
        String code = StubServer.authCode("19912345678");

        type(register, R.id.ydac_user_auth_code_input, code);
        // Five characters is too short, seventeen is too long and an underscore is not allowed;
        // each refusal also clears the password field.
        for (String bad : new String[]{"abc12", "abcdefgh123456789", "abc_123"}) {
            type(register, R.id.ydac_user_psw_input, bad);
            ShadowToast.reset();
            click(root(register), R.id.ydac_register_btn);
            assertTrue(bad, toasted("密码格式不正确"));
            assertEquals("", ((EditText) register.findViewById(R.id.ydac_user_psw_input)).getText().toString());
        }
        // An empty code is refused on the client even though the password is valid, so no one gets
        // logged in.
        type(register, R.id.ydac_user_auth_code_input, "");
        type(register, R.id.ydac_user_psw_input, "abc123");
        click(root(register), R.id.ydac_register_btn);
        assertTrue(toasted("请输入验证码"));
        assertEquals("", SysApplication.getInstance().getLoginUser());

        type(register, R.id.ydac_user_auth_code_input, code);
        type(register, R.id.ydac_user_psw_input, "abcdefgh12345678"); // 16 characters, the longest allowed
        CheckBox agree = (CheckBox) register.findViewById(R.id.ydac_agreement_check);
        // Unchecking the agreement disables the register button, and checking it enables the
        // button again.
        agree.setChecked(false);
        assertFalse(register.findViewById(R.id.ydac_register_btn).isEnabled());
        agree.setChecked(true);
        click(root(register), R.id.ydac_register_btn);
        waitUntil("registration", () -> "19912345678".equals(SysApplication.getInstance().getLoginUser()));
    }

    @Test
    public void authCodeIsRefusedTooSoonAndForARegisteredNumber() throws Exception {
        RegisterAcitivity register = registerScreen();
        Button codeButton = (Button) register.findViewById(R.id.ydac_auth_code_btn);
        type(register, R.id.ydac_user_number_input, USER);
        click(root(register), R.id.ydac_auth_code_btn);
        // A registered number is refused by the server, and no code is recorded for it.
        waitUntil("the refusal", () -> toasted("号码已经被注册，如密码丢失请通过忘记密码页面找回密码"));
        assertNull(StubServer.authCode(USER));

        // The countdown started by the tap lasts a minute; after it ends, the button is enabled
        // again with its first label.
        idleFor(60000); // the countdown ends
        assertTrue(codeButton.isEnabled());
        assertEquals("获取验证码", codeButton.getText().toString());
        type(register, R.id.ydac_user_number_input, NEW_PHONE);
        click(root(register), R.id.ydac_auth_code_btn);
        idleFor(1000);
        // One second into a new countdown the label shows between 50 and 59 seconds left.
        assertTrue(codeButton.getText().toString().matches("5\\d秒后再次获取"));
        waitUntil("the code", () -> toasted("短信发送成功"));
        String code = StubServer.authCode(NEW_PHONE);
        idleFor(60000);
        assertTrue(codeButton.isEnabled());
        click(root(register), R.id.ydac_auth_code_btn); // the server's own minute has not passed
        waitUntil("the refusal", () -> toasted("短信发送失败，请一分钟后再尝试获取验证码"));
        // The server's refusal leaves the earlier code in place and does not replace it.
        assertEquals(code, StubServer.authCode(NEW_PHONE));
    }

    @Test
    public void registerWithAWrongCodeIsRefused() throws Exception {
        RegisterAcitivity register = registerScreen();
        type(register, R.id.ydac_user_number_input, NEW_PHONE);
        click(root(register), R.id.ydac_auth_code_btn);
        waitUntil("the code", () -> toasted("短信发送成功"));
        String code = StubServer.authCode(NEW_PHONE);
        // Picks a six-digit code that is sure to differ from the one the server sent.
        String wrong = code.equals("123456") ? "654321" : "123456";
        type(register, R.id.ydac_user_auth_code_input, wrong);
        type(register, R.id.ydac_user_psw_input, "pass1234");
        click(root(register), R.id.ydac_register_btn);
        waitUntil("the refusal", () -> toasted("验证码错误,请重新获取验证码"));
        assertEquals("", SysApplication.getInstance().getLoginUser());
        assertNull(nextStarted(register));
        // A refused registration stores no credentials, so readFile finds nothing.
        assertNull(new FileService(RuntimeEnvironment.getApplication()).readFile());
    }
}
