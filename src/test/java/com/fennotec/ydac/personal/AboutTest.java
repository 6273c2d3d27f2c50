/*
 * Drives the About screen, the feedback screen and the app's own update download under
 * Robolectric, with StubServer answering every network call. Screens are reached as a user reaches
 * them: log in, start MainActivity, tap the personal-centre tab and its settings row, then follow
 * each started activity. The update tests skip the screen and send the version request through
 * ConnectServerAsyn themselves, then watch for the confirm dialog, the DownloadService start and
 * the installer intent. Server replies arrive asynchronously, so each test waits with waitUntil
 * before it asserts.
 */
package com.fennotec.ydac.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotec.ydac.AppTestBase;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.apk.update.DownloadService;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.FileService;
import com.fennotec.ydac.utils.SystemUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** About (version, update check, cache clearing, company phone), feedback, and the app's own APK update. */
public class AboutTest extends AppTestBase {

    /**
     * Held statically so that str and the file checks can use resources and storage without an
     * activity.
     */
    private static final Application APP = RuntimeEnvironment.getApplication();

    private static String str(int id) {
        return APP.getString(id);
    }

    /**
     * Logs in first so that MainActivity opens with a user set; opening it logged out would lead
     * to the login screen instead.
     */
    private static MainActivity startMain() {
        login(USER, PSW);
        return start(MainActivity.class, new Intent());
    }

    /** MainActivity's personal-centre tab, its settings row. */
    private static AboutUsActivity openAbout() throws Exception {
        MainActivity main = startMain();
        click(main.getWindow().getDecorView(), R.id.tab_rb_3);
        ListView settings = (ListView) main.findViewById(R.id.personal_center_settings_list_view);
        // shadowOf(...).performItemClick returns false when no item listener reacted, so a row
        // that does nothing fails here rather than later in follow.
        assertTrue(shadowOf(settings).performItemClick(0));
        // The cast fails if settings row 0 opens any screen other than AboutUsActivity.
        return (AboutUsActivity) follow(main);
    }

    /**
     * Rows as the tests use them: 0 is the version check, 1 clears the cache, 2 dials the company
     * phone and 3 opens feedback.
     */
    private static void tapRow(Activity about, int position) {
        assertTrue(shadowOf((ListView) about.findViewById(R.id.about_us_list_view)).performItemClick(position));
    }

    /** Asks the server for a newer version as MainActivity's getNewVersionNumber would; the reply goes to its handler. */
    private static void askForUpdate(MainActivity main, ConnectServerAsyn.ConnectServerDefs defs) throws Exception {
        // The defs object gets the server's reply; tests pass either MainActivity itself or a
        // wrapper that records the reply and then forwards it.
        ConnectServerAsyn.setDefs(defs);
        // The version is read at call time, so a versionName changed on the package manager before
        // this call goes into the request body.
        assertTrue(ConnectServerAsyn.setAsync(ConnectUtil.UpdateVersionUrl, main, 55,
                "version=" + SystemUtils.getVersionName(main) + "&type=1"));
    }

    /**
     * The path the download is expected at; it is compared with the file the installer intent
     * points to.
     */
    private static File apkFile() {
        return new File(ConnectUtil.getApplicationPath("apk"), "ydac.apk");
    }

    @Test
    public void aboutShowsManifestVersionAndNoUpdate() throws Exception {
        AboutUsActivity about = openAbout();
        String manifestVersion = APP.getPackageManager().getPackageInfo(APP.getPackageName(), 0).versionName;
        assertEquals(manifestVersion, ((TextView) about.findViewById(R.id.current_version)).getText().toString());
        // The update check starts when the screen opens and answers later; tapping row 0 before
        // this answer would test nothing.
        waitUntil("the update check's answer", () -> shownTexts(about.getWindow().getDecorView())
                .contains(str(R.string.ydac_personal_center_app_version_already_newest)));
        tapRow(about, 0);
        assertEquals(str(R.string.ydac_personal_center_app_version_already_newest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingCacheReportsDoneAndKeepsTheLogin() throws Exception {
        AboutUsActivity about = openAbout();
        File cached = new File(about.getCacheDir(), "img/poster.png");
        File extCached = new File(about.getExternalCacheDir(), "share.png");
        // mkdirs is needed for the img subfolder, and empty files are enough because the test only
        // checks that they are gone.
        for (File f : new File[] {cached, extCached}) {
            f.getParentFile().mkdirs();
            new FileOutputStream(f).close();
        }
        tapRow(about, 1);
        assertEquals(str(R.string.ydac_personal_center_app_data_clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertFalse(extCached.exists());
        // Clearing the cache must leave the credentials file alone; the stored password is what a
        // later automatic login uses.
        assertEquals(PSW, new FileService(APP).readFile().get("pass"));
    }

    @Test
    public void companyPhoneRowDialsTheShownNumber() throws Exception {
        AboutUsActivity about = openAbout();
        String number = str(R.string.ydac_company_telephone_number);
        assertTrue(shownTexts(about.getWindow().getDecorView()).contains(number));
        tapRow(about, 2);
        // nextStarted only reads the intent; no dialer runs, so the action and the tel: data are
        // all that can be checked.
        Intent dial = nextStarted(about);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    @Test
    public void feedbackSentIsStoredByTheServer() throws Exception {
        AboutUsActivity about = openAbout();
        tapRow(about, 3);
        FeedBackActivity feedback = (FeedBackActivity) follow(about);
        // The &, = and % would break a form-encoded body if they were not escaped; the equality
        // check on content shows that the text arrives unchanged.
        String text = "刹车有异响 & 希望增加夜间洗车=100%";
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText(text);
        click(feedback.getWindow().getDecorView(), R.id.feedback_send);
        waitUntil("the feedback reply", feedback::isFinishing);
        assertEquals(str(R.string.ydac_feedback_thanks), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> stored = StubServer.feedback();
        assertEquals(1, stored.size());
        assertEquals(USER, stored.get(0).get("phone"));
        assertEquals(text, stored.get(0).get("content"));
    }

    @Test
    public void blankFeedbackIsNotSent() {
        // Opens the feedback screen directly, because the check ends on the client before any
        // request is sent.
        login(USER, PSW);
        FeedBackActivity feedback = start(FeedBackActivity.class, new Intent());
        EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
        // A field that holds only spaces counts as blank: the field error is set, the screen stays
        // open and StubServer stores nothing.
        content.setText("   ");
        click(feedback.getWindow().getDecorView(), R.id.feedback_send);
        assertEquals(str(R.string.input_null), String.valueOf(content.getError()));
        assertFalse(feedback.isFinishing());
        assertTrue(StubServer.feedback().isEmpty());
    }

    @Test
    public void updateReplyDownloadsTheNewerApkAndHandsItToTheInstaller() throws Exception {
        MainActivity main = startMain();
        // Passing main as defs sends the reply to MainActivity's own handler, which is what shows
        // the confirm dialog.
        askForUpdate(main, main);
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.ydac_apk_update_confirm), shadowOf(dialog).getMessage().toString());
        // button1 is the positive button's id, so the click goes through the dialog's root view
        // the same way as any other view click.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getRootView(), android.R.id.button1);

        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a service start but never runs it, so the service is built from the
        // captured intent and created and started by hand.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started).create();
        service.startCommand(0, 1);
        // The service stops itself once the download has finished, so this is the signal that the
        // file is complete.
        waitUntil("the download", () -> shadowOf(service.get()).isStoppedBySelf());

        // The installer is started from the application context, so its intent is read from the
        // application's shadow and not from main's.
        Intent install = shadowOf(APP).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(apkFile(), apk);
        // Compares the file size with the Content-Length the server reports for the same url
        // extra, so a cut-short download fails.
        HttpURLConnection served = (HttpURLConnection) new URL(started.getStringExtra("url")).openConnection();
        assertEquals(served.getContentLengthLong(), apk.length());
        served.disconnect();
    }

    @Test
    public void updateReplyWhenAlreadyCurrentAsksNothing() throws Exception {
        MainActivity main = startMain();
        // Changes the version that askForUpdate reads, so the request reports 1.2.1; for that
        // version the server's result is 0.
        shadowOf(APP.getPackageManager()).getInternalMutablePackageInfo(APP.getPackageName()).versionName = "1.2.1";
        // A one-element array, because the lambda can only capture an effectively final variable
        // yet must hand back the reply.
        final String[] reply = new String[1];
        // Records the raw reply and still forwards it to main, so the test checks both what the
        // server sent and that no dialog or service followed.
        askForUpdate(main, (result, flag) -> {
            reply[0] = result;
            main.executeMyReslut(result, flag);
        });
        waitUntil("the update reply", () -> reply[0] != null);
        assertEquals("0", UserGetDatas.getResult(reply[0]));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(main).getNextStartedService());
    }
}
