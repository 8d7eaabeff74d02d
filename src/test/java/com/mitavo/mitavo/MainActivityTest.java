/*
 * Robolectric tests that drive MainActivity end to end against the local WebService, which is
 * started before each test on a port the system picks. The WS_URL preference is pointed at that
 * server, so the app's calls reach it. Helpers seed U_EMAIL and build the activity, fill and
 * submit the login form, pick drawer items, and poll until background network work has finished
 * and the main looper has run its callbacks. Preferences saved within a test remain for later
 * activity starts in that same test, and several tests depend on that order.
 */
package com.mitavo.mitavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    WebService service;
    HttpServer server;
    /**
     * Robolectric's application context; the same preferences store that the activity reads.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startService() throws Exception {
        // The data file path is relative to the working directory, so tests must run from the
        // project root. Port 0 lets the system choose a free port, which is read back from the
        // server's address.
        service = new WebService("stubs/webservice/news.properties");
        server = service.start(0);
        PrefUtils.saveToPrefs(app, "WS_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/ws_kaa/resources/WS/");
    }

    @After
    public void stopService() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    MainActivity start(String email) {
        // With null, U_EMAIL keeps whatever this test already saved; Robolectric starts each test
        // with empty preferences, so a first start(null) shows the login screen.
        if (email != null) PrefUtils.saveToPrefs(app, "U_EMAIL", email);
        // setup runs the activity through create, start, resume and visible, so its views can be
        // looked up right away.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits up to 200 rounds. Each round sleeps 25 ms of real time, so background threads can
     * finish their requests, then runs 100 ms of main-looper time for posted and delayed tasks.
     * That is at least 5 s of real time before the final assertion fails the test.
     */
    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    String awaitDialog() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so loading spinners are excluded. isShowing skips a
        // dialog that an earlier call already dismissed, because getLatestAlertDialog keeps
        // returning the last dialog created.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing the dialog lets the next awaitDialog call wait for a new dialog instead of
        // matching this one again.
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    ListView awaitNews(MainActivity activity) throws InterruptedException {
        // The list counts as loaded only once an adapter is attached, not merely when the view
        // exists.
        await(() -> activity.findViewById(R.id.custom_list) != null
                && ((ListView) activity.findViewById(R.id.custom_list)).getAdapter() != null);
        return activity.findViewById(R.id.custom_list);
    }

    void register(MainActivity activity, String mobile, String email, String fullName) {
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        // A null email leaves the field as the screen filled it, for example from a device
        // account.
        if (email != null) ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.fullname)).setText(fullName);
        // The click runs the form's checks and, if they pass, sends the registration.
        activity.findViewById(R.id.email_sign_in_button).performClick();
    }

    void open(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    CharSequence error(MainActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsLoginForNewUserAndHomeOnceRegistered() throws Exception {
        // A new user starts on login; choosing home from the drawer still loads news. A second
        // activity built after U_EMAIL is saved opens on home, so the sign-in button is absent.
        MainActivity activity = start(null);
        assertNotNull(activity.findViewById(R.id.email_sign_in_button));
        open(activity, R.id.nav_home);
        awaitNews(activity);
        activity = start("reader@news-site.example");
        assertNull(activity.findViewById(R.id.email_sign_in_button));
        awaitNews(activity);
    }

    @Test
    public void registerFillsAccountEmailAndLandsOnNews() throws Exception {
        // A Google-type account on the device is expected to pre-fill the email field, so register
        // passes null and keeps it. Success must then save that address as U_EMAIL.
        shadowOf(AccountManager.get(app)).addAccount(new Account("reader@news-site.example", "com.google"));
        MainActivity activity = start(null);
        assertEquals("reader@news-site.example", text(activity, R.id.email));
        register(activity, "0791234567", null, "سامي خالد يوسف");
        awaitNews(activity);
        assertEquals("reader@news-site.example", PrefUtils.getFromPrefs(app, "U_EMAIL", ""));
    }

    @Test
    public void newsListShowsDecodedItems() throws Exception {
        MainActivity activity = start("reader@news-site.example");
        ListView list = awaitNews(activity);
        // The count and headline come from the service's data file. The headline arrives
        // AES-encoded and must be shown decoded.
        assertEquals(2, list.getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        assertEquals("افتتاح مكتبة عامة جديدة", row.getText().toString());
        // The send-push item stays hidden for this reader, whose address is expected not to be in
        // the service's push_emails, and no update prompt stays showing.
        assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_send_push).isVisible());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void newsDetailsShowItemShareAndClose() throws Exception {
        MainActivity activity = start("reader@news-site.example");
        ListView list = awaitNews(activity);
        // Clicks row 1, with its position and id both 1 as the adapter reports; a second of looper
        // time lets the detail screen's transaction run.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("موعد مباراة الفريق المحلي", text(activity, R.id.title_));
        assertEquals("القسم الرياضي", text(activity, R.id.sender_));
        // The expected value is the item's date_time followed directly by its date_hour, with no
        // separator between them.
        assertEquals("2026-12-1618:00", text(activity, R.id.titledate_));
        // The details are loaded as HTML data, with the decoded description placed right after an
        // RTL wrapper.
        String html = shadowOf((WebView) activity.findViewById(R.id.reporter_)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("dir=\"rtl\">" + "<p>تقام المباراة يوم الجمعة في الملعب البلدي.</p>"));

        activity.findViewById(R.id.imageView_share).performClick();
        // Sharing starts a chooser that wraps the real intent, and that intent's EXTRA_TEXT
        // carries the item's share_link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.news-site.example/news/2", share.getStringExtra(Intent.EXTRA_TEXT));

        // The close control must remove the detail views and bring the news list back.
        activity.findViewById(R.id.imageView_).performClick();
        await(() -> activity.findViewById(R.id.title_) == null);
        assertNotNull(activity.findViewById(R.id.custom_list));
    }

    String pageOpenedBy(int item, int webView) {
        // Starts unregistered, so these pages open without a stored U_EMAIL.
        MainActivity activity = start(null);
        open(activity, item);
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void addCompanyOpensCompanyPage() {
        assertEquals("http://www.news-site.example/app/company.php", pageOpenedBy(R.id.nav_add_c, R.id.add_c_webview));
    }

    @Test
    public void addPersonOpensPersonPage() {
        assertEquals("http://www.news-site.example/app/person.php", pageOpenedBy(R.id.nav_add_p, R.id.add_p_webview));
    }

    @Test
    public void aboutShowsVersion() {
        MainActivity activity = start(null);
        open(activity, R.id.nav_about);
        assertEquals("الاصدار 5", text(activity, R.id.txtLabel));
    }

    @Test
    public void loginChecksMarkEachBadFieldAndSendNothing() {
        MainActivity activity = start(null);
        // A six-digit mobile, an empty email and a two-word name each get their own error. The
        // second pass fixes the mobile and the name, so their errors clear, and leaves only a
        // partial email.
        register(activity, "123456", "", "سامي خالد");
        assertEquals(app.getString(R.string.error_invalid_mobile), error(activity, R.id.mobile));
        assertEquals(app.getString(R.string.error_field_required), error(activity, R.id.email));
        assertEquals(app.getString(R.string.error_invalid_fullname), error(activity, R.id.fullname));
        register(activity, "0791234567", "reader@", "سامي خالد يوسف");
        assertNull(error(activity, R.id.mobile));
        assertEquals(app.getString(R.string.error_invalid_email), error(activity, R.id.email));
        assertNull(error(activity, R.id.fullname));
        // No dialog was ever created, neither a progress dialog nor a result dialog, so neither
        // submission started a request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serverRefusalMessageIsShownAndEmptyOrFailedNewsShowErrorConnection() throws Exception {
        // A wrong app code makes insert_user refuse, and its message is shown as sent.
        // getNotification returns an empty array, which the app reports as a connection error. The
        // same message appears once the server is stopped and the request fails.
        service.data.setProperty("sc", "another app");
        register(start(null), "0791234567", "reader@news-site.example", "سامي خالد يوسف");
        assertEquals("رمز التطبيق غير صحيح", awaitDialog());
        start("reader@news-site.example");
        assertEquals(app.getString(R.string.error_connection), awaitDialog());
        server.stop(0);
        start("reader@news-site.example");
        assertEquals(app.getString(R.string.error_connection), awaitDialog());
    }

    @Test
    public void noNetworkShowsErrorConnection() throws Exception {
        // With no active network, isInternetConnected is false, and registration, news and both
        // add pages report a connection error instead of making a call.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        register(start(null), "0791234567", "reader@news-site.example", "سامي خالد يوسف");
        assertEquals(app.getString(R.string.error_connection), awaitDialog());
        MainActivity activity = start("reader@news-site.example");
        assertEquals(app.getString(R.string.error_connection), awaitDialog());
        open(activity, R.id.nav_add_c);
        assertEquals(app.getString(R.string.error_connection), awaitDialog());
        open(activity, R.id.nav_add_p);
        assertEquals(app.getString(R.string.error_connection), awaitDialog());
    }

    @Test
    public void sendPushAndNewVersionChangeTheScreen() throws Exception {
        // Raising the service's version above the app's marks every item with
        // new_version_available. The editor address is expected to be in push_emails, so sendpush
        // shows the send-push item, and the update prompt is the dialog left showing.
        service.data.setProperty("version", "6");
        MainActivity activity = start(null);
        register(activity, "0791234567", "editor@news-site.example", "سامي خالد يوسف");
        awaitNews(activity);
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_send_push).isVisible());
        assertEquals("يتوفر اصدار جديد من التطبيق", awaitDialog());
    }
}
