/*
 * Robolectric tests that drive the older account screens against the backend fake inherited from
 * BackendTest, which AppStart.loggedIn seeds with logged-in users. Each test opens an activity
 * through open, then types, taps or feeds activity results, and asserts on views, toasts,
 * broadcasts, the backend's store and the app's local database. The helpers write directly into
 * the local SQLite tables through a fresh DbHelper to set up cached diaries or a user without an
 * avatar, and they read back the current user or the count of unsent diaries. Network-backed work
 * finishes asynchronously, so results are polled with Screen.waitFor under a timeout.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.note.HandleImageActivity;
import com.belbenex.lvke.bean.TVBean;
import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.db.AccountTable;
import com.belbenex.lvke.db.Columns;
import com.belbenex.lvke.db.DbHelper;
import com.belbenex.lvke.receiver.Actions;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.UserStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.net.api.LoginRequest;
import backend.Store;

/** The older account screens: accounts, binding, TVs, traffic, cached diaries, avatar, suggestions, activities page. */
@RunWith(RobolectricTestRunner.class)
public class OlderAccountTest extends BackendTest {

    /**
     * withoutAvatar writes this placeholder into the local user table, and the avatar test waits
     * for the current user's URL to move off it.
     */
    private static final String NO_AVATAR = "http://www.avatar-host.example/uc_server/images/noavatar_middle.gif";

    /**
     * Set before each test and used for storage, broadcasts, permission grants and every DbHelper.
     */
    private Application app;

    @Before
    public void screens() {
        app = RuntimeEnvironment.getApplication();
    }

    // ---------------- jobs ----------------

    @Test
    public void accountsSwitchAndAdd() {
        // After both logins the header shows the second account's name until account 101 is picked
        // from the list.
        AppStart.loggedIn(backend, "101");
        AppStart.loggedIn(backend, "102");
        AccountManageActivity screen = open(AccountManageActivity.class, new Intent());
        assertEquals("江南小鱼", text(screen, R.id.name));
        ListView list = screen.findViewById(R.id.account_list);
        // The adapter counts one extra footer row for adding an account, so two accounts give a
        // count of 3.
        assertEquals(2, list.getAdapter().getCount() - 1);

        // The test does not fix the order of accounts in the list, so it looks up which position
        // holds account 101 before clicking.
        int first = ((UserBean) list.getAdapter().getItem(0)).u_id.equals("101") ? 0 : 1;
        list.performItemClick(null, first, first);
        assertEquals("101", UserStorage.getLoginUser(app).u_id);
        assertEquals("山野行者", text(screen, R.id.name));
        // Switching accounts must broadcast ACTION_ACCOUNT_CHANGED so other parts of the app can
        // react.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Actions.ACTION_ACCOUNT_CHANGED.equals(i.getAction())));

        // Position 2 is the footer that follows the two account rows.
        View footer = list.getAdapter().getView(2, null, list);
        assertEquals("添加账号", ((TextView) footer).getText().toString());
        footer.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindToMeGivesTheAccountANameAndPasswordToLogInWith() {
        AppStart.loggedIn(backend, "101");
        BindToMeActivity screen = open(BindToMeActivity.class,
                new Intent().putExtra("ub", UserStorage.getLoginUser(app)));
        type(screen, R.id.et_username, "新的名字");
        type(screen, R.id.et_password, "abc123");
        type(screen, R.id.et_password2, "abc123");
        tap(screen, R.id.bt_bind);
        // The bind request runs asynchronously, and the screen finishing is the sign that it
        // succeeded.
        assertTrue(Screen.waitFor(screen::isFinishing, 5000));

        // Holds either the logged-in user id or the error message, so a failed login fails the
        // equality check below instead of timing out; the reference carries the value across to
        // the callback's thread.
        AtomicReference<String> loggedIn = new AtomicReference<>();
        LoginRequest login = new LoginRequest();
        login.setOnLoginListener(new LoginRequest.LoginListener() {
            @Override
            public void onLoginError(int statusCode, int loginType, String errorMsg) {
                loggedIn.set(errorMsg);
            }

            @Override
            public void onLoginSuccess(int loginType, UserBean currentUser) {
                loggedIn.set(currentUser.u_id);
            }
        });
        // Logging in with the new name and password proves that binding gave account 101
        // credentials the server accepts.
        login.loginByPassword("新的名字", "abc123");
        assertTrue(Screen.waitFor(() -> loggedIn.get() != null, 5000));
        assertEquals("101", loggedIn.get());
    }

    @Test
    public void bindToMeRefusesATakenNameAndUnequalPasswords() {
        AppStart.loggedIn(backend, "101");
        BindToMeActivity screen = open(BindToMeActivity.class,
                new Intent().putExtra("ub", UserStorage.getLoginUser(app)));
        // The chosen name already belongs to another user, and the passwords differ, so the first
        // tap must be refused for the passwords before the name is checked.
        type(screen, R.id.et_username, "江南小鱼");
        type(screen, R.id.et_password, "abc123");
        type(screen, R.id.et_password2, "abc124");
        tap(screen, R.id.bt_bind);
        assertToast("两次输入的密码不一致");

        type(screen, R.id.et_password2, "abc123");
        tap(screen, R.id.bt_bind);
        // Once the passwords match, the server's refusal of the taken name is shown and the screen
        // stays open.
        assertToast("用户名已存在");
        assertFalse(screen.isFinishing());
        // The stored user name is unchanged after the refused bind.
        assertEquals("山野行者", backend.store.users.get("101").userName);
    }

    @Test
    public void tvAuthorisedByTheCodeItShowsJoinsTheList() throws Exception {
        AppStart.loggedIn(backend, "101");
        // The TV's request returns JSON whose auth_code is the code the TV would display.
        String code = new JSONObject(tvAsksForACode("客厅电视")).getString("auth_code");
        AuthorizedTVActivity screen = open(AuthorizedTVActivity.class, new Intent());
        TextView progressText = screen.findViewById(R.id.progress_layer).findViewById(R.id.tv);
        // With no TVs yet, the progress layer's text explains the empty list.
        assertTrue(Screen.waitFor(() -> "还没有授权的电视".equals(progressText.getText().toString()), 5000));

        // Typing alone triggers the check, with no tap needed, so a code the backend does not know
        // gives the invalid-code toast.
        type(screen, R.id.et_auth_code, "99999x");
        assertToast("授权码无效");
        type(screen, R.id.et_auth_code, code);
        assertTrue(Screen.waitFor(() -> screen.items.size() == 1, 5000));
        assertEquals("客厅电视", ((TVBean) screen.items.get(0)).tv_name);
        assertEquals("101", backend.store.tvs.values().iterator().next().uid);
        // The code field is cleared after a successful authorisation.
        assertEquals("", text(screen, R.id.et_auth_code));
        // the code is used up
        type(screen, R.id.et_auth_code, code);
        assertToast("授权码无效");
    }

    @Test
    public void tvListLoadsTheNextPageAtItsEnd() {
        AppStart.loggedIn(backend, "101");
        // Twelve TVs owned by account 101, one more than a page can hold.
        for (int i = 1; i <= 12; i++) {
            Store.Tv tv = new Store.Tv();
            tv.id = "tv" + i;
            tv.name = "电视" + i;
            tv.code = "10000" + i;
            tv.uid = "101";
            backend.store.tvs.put(tv.id, tv);
        }
        AuthorizedTVActivity screen = open(AuthorizedTVActivity.class, new Intent());
        // The first page holds ten items and begins with the twelfth TV.
        assertTrue(Screen.waitFor(() -> screen.items.size() == 10, 5000));
        assertEquals("电视12", ((TVBean) screen.items.get(0)).tv_name);
        ListView list = screen.findViewById(android.R.id.list);
        // Selecting position 9, the last row of the first page, reaches the list's end and loads
        // the remaining two, ending with the first TV.
        list.setSelection(9);
        assertTrue(Screen.waitFor(() -> screen.items.size() == 12, 5000));
        assertEquals("电视1", ((TVBean) screen.items.get(11)).tv_name);
    }

    /** A scanned link gives the part after its only '='; other links change nothing. */
    @Test
    public void scannedCodeLinkRule() {
        AppStart.loggedIn(backend, "101");
        AuthorizedTVActivity screen = open(AuthorizedTVActivity.class, new Intent());
        // Tapping the scan icon starts a scanner for a result, and that same intent is reused to
        // feed back each scanned value.
        tap(screen, R.id.iv_scan_qr);
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        // This link has exactly one '=', so the part after it becomes the code.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("auth_code", "http://tv.example/auth?c=AB12"));
        assertEquals("AB12", text(screen, R.id.et_auth_code));
        // A link with two '=' or none gives the invalid-QR toast and leaves the previous code in
        // the field; the toast is reset so each round checks its own toast.
        for (String link : new String[]{"http://tv.example/auth?c=1&d=2", "http://tv.example/auth"}) {
            ShadowToast.reset();
            shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("auth_code", link));
            assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
            assertEquals("AB12", text(screen, R.id.et_auth_code));
        }
        // A value that is not a link is taken as the code itself.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("auth_code", "CD34"));
        assertEquals("CD34", text(screen, R.id.et_auth_code));
    }

    @Test
    public void trafficOfTheAppsRequestsIsShownAndCleared() throws Exception {
        AppStart.loggedIn(backend, "101");
        AuthorizedTVActivity tvs = open(AuthorizedTVActivity.class, new Intent());
        TextView progressText = tvs.findViewById(R.id.progress_layer).findViewById(R.id.tv);
        // The visible progress text shows the TV list request has finished, so its bytes have been
        // counted by then.
        assertTrue(Screen.waitFor(() -> progressText.getVisibility() == View.VISIBLE, 5000));
        // Traffic is stored as JSON under TRAFFIC_STATS, and under Robolectric the request is
        // counted as mobile traffic.
        JSONObject stats = new JSONObject(AppConfig.prefs.getString(AppConfig.TRAFFIC_STATS, "{}"));
        assertTrue(stats.toString(), stats.optLong("mobile_send") > 0 && stats.optLong("mobile_receive") > 0);

        TrafficStatsActivity screen = open(TrafficStatsActivity.class, new Intent());
        String mobile = text(screen, R.id.tv_mobile_total);
        // Non-zero amounts show two decimals and a unit, while the zero wifi total shows a bare "0
        // KB".
        assertTrue(mobile, mobile.matches("\\d+\\.\\d\\d KB") && !mobile.equals("0.00 KB"));
        assertEquals("0 KB", text(screen, R.id.tv_wifi_total));

        // Clearing writes "{}" back to the preferences and resets all six fields to "0 KB".
        tap(screen, R.id.bt_clear_stats);
        assertEquals("{}", AppConfig.prefs.getString(AppConfig.TRAFFIC_STATS, null));
        for (int id : new int[]{R.id.tv_wifi_total, R.id.tv_wifi_send, R.id.tv_wifi_receive,
                R.id.tv_mobile_total, R.id.tv_mobile_send, R.id.tv_mobile_receive}) {
            assertEquals("0 KB", text(screen, id));
        }
    }

    /** KB under 1 MiB, MB under 1 GiB, else GB, two decimals; nothing is "0 KB". */
    @Test
    public void trafficFormatting() {
        // Worked cases: 1536 / 1024 = 1.50 KB; 1048576 is exactly 1 MiB, so it reaches MB as 1.00
        // MB; 3221225472 is 3 × 1024³, shown as 3.00 GB; mobile_send is absent and shows "0 KB".
        // commit stores the value synchronously before the screen reads it.
        AppConfig.prefs.edit().putString(AppConfig.TRAFFIC_STATS,
                "{\"wifi_send\":1536,\"wifi_receive\":1048576,\"mobile_receive\":3221225472}").commit();
        TrafficStatsActivity screen = open(TrafficStatsActivity.class, new Intent());
        assertEquals("1.50 KB", text(screen, R.id.tv_wifi_send));
        assertEquals("1.00 MB", text(screen, R.id.tv_wifi_receive));
        assertEquals("0 KB", text(screen, R.id.tv_mobile_send));
        assertEquals("3.00 GB", text(screen, R.id.tv_mobile_receive));
    }

    @Test
    public void cachedDiariesAreSentIntoTheirTravel() throws Exception {
        AppStart.loggedIn(backend, "101");
        Store.Travel travel = null;
        // Every travel owned by 101 is scanned, and the last match wins.
        for (Store.Travel t : backend.store.travels.values()) {
            if ("101".equals(t.uid)) {
                travel = t;
            }
        }
        // Notes existing before the send are recorded so that the new ones can be isolated
        // afterwards.
        List<Store.Note> before = backend.store.notesOf(travel);
        cacheDiary("第一条", picture("a.png").getPath(), travel.id);
        cacheDiary("第二条", picture("b.png").getPath(), travel.id);
        // A diary with empty content still carries a photo and must still be sent.
        cacheDiary("", picture("c.png").getPath(), travel.id);
        CacheDiaryActivity screen = open(CacheDiaryActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.lv_cache_diary);
        assertEquals(3, list.getAdapter().getCount());
        // The send-all button shows only while something is cached.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_send_all).getVisibility());

        tap(screen, R.id.bt_send_all);
        // Rows leave the list as their diaries are sent, so an empty adapter means all three went
        // out.
        assertTrue(Screen.waitFor(() -> list.getAdapter().getCount() == 0, 10000));
        List<Store.Note> created = backend.store.notesOf(travel);
        // removeAll leaves only the notes created by the send.
        created.removeAll(before);
        assertEquals(3, created.size());
        // each text is on the note of its own photo (pic 101_<n>_…, the n-th diary); no text, just the photo
        assertTrue(Screen.waitFor(() -> created.stream().map(note -> note.pic.substring(0, 5) + note.content).sorted()
                .collect(Collectors.toList()).equals(Arrays.asList("101_0第一条", "101_1第二条", "101_2")), 10000));
        // Once the cache is empty, the tip text replaces the list.
        assertEquals("没有缓存笔记", text(screen, R.id.tv_tip));
        // After the send, no cached row is left with status '0'.
        assertEquals(0, unsentDiaries());
    }

    @Test
    public void cachedDiariesAreCleared() throws Exception {
        AppStart.loggedIn(backend, "101");
        cacheDiary("第一条", picture("a.png").getPath(), "1");
        CacheDiaryActivity screen = open(CacheDiaryActivity.class, new Intent());
        // The empty-cache tip stays hidden while a diary is cached.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_tip).getVisibility());
        // Clearing deletes the cached diaries without sending them, and the send-all button hides.
        tap(screen, R.id.ib_clear_all);
        assertEquals(0, unsentDiaries());
        assertEquals("没有缓存笔记", text(screen, R.id.tv_tip));
        assertEquals(View.GONE, screen.findViewById(R.id.bt_send_all).getVisibility());
    }

    @Test
    public void avatarIsPickedHandledCroppedAndUploaded() throws Exception {
        AppStart.loggedIn(backend, "101");
        // A user who already has an avatar is sent away from this screen, so the placeholder URL
        // is written first; storage permission and a mounted external storage are also set for the
        // flow.
        withoutAvatar();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UploadAvatarActivity screen = open(UploadAvatarActivity.class, new Intent());
        // The choose button opens a list of image sources, and its first entry starts an
        // ACTION_PICK for a result.
        tap(screen, R.id.bt_choose_avatar);
        ListView sources = (ListView) Screen.find(R.id.lv_content);
        sources.performItemClick(null, 0, 0);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png"))));

        // After the pick, the screen starts HandleImageActivity, which is built from that intent;
        // its OK result is relayed back to the avatar screen.
        Intent handle = shadowOf(screen).getNextStartedActivityForResult().intent;
        HandleImageActivity handler = Robolectric.buildActivity(HandleImageActivity.class, handle).setup().get();
        tap(handler, R.id.ib_ok);
        shadowOf(screen).receiveResult(handle, shadowOf(handler).getResultCode(), shadowOf(handler).getResultIntent());

        // the system's crop writes the square where the screen asked
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent names the file it expects under the "output" extra.
        Uri output = crop.getParcelableExtra("output");
        copy(picture("cropped.png"), new File(output.getPath()));
        // The crop result carries no data, so the screen must read the cropped image from the
        // output file alone.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload is stored under a key beginning with biji_avatar/, and the bytes kept by the
        // backend match the cropped file.
        assertTrue(Screen.waitFor(() -> backend.store.users.get("101").avatar.startsWith("biji_avatar/"), 10000));
        String avatar = backend.store.users.get("101").avatar;
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(output.getPath()).toPath()),
                backend.store.uploads.get(avatar)));
        // The local user row is updated afterwards, with a URL built from the image host prefix,
        // the upload key and the big-avatar suffix.
        assertTrue(Screen.waitFor(() -> !NO_AVATAR.equals(currentUser().u_avatar_url), 5000));
        assertEquals("https://imgcdn.example/" + avatar + "!avatar_big", currentUser().u_avatar_url);
    }

    @Test
    public void avatarScreenIsForUsersWithoutOne() {
        // The fixture user already has an avatar, so the screen finishes at once and starts
        // IndexActivity.
        AppStart.loggedIn(backend, "101");
        UploadAvatarActivity screen = open(UploadAvatarActivity.class, new Intent());
        assertTrue(screen.isFinishing());
        assertEquals(IndexActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void suggestionIsSentAsAReport() {
        AppStart.loggedIn(backend, "101");
        SuggestionsActivity screen = open(SuggestionsActivity.class, new Intent());
        // Publishing with empty content shows a prompt and stores no report.
        tap(screen, R.id.bt_publish);
        assertToast("请输入您的意见或建议");
        assertTrue(backend.store.bugReports.isEmpty());

        type(screen, R.id.et_advice_content, "希望能按城市筛选游记");
        tap(screen, R.id.bt_publish);
        assertTrue(Screen.waitFor(screen::isFinishing, 5000));
        Store.BugReport report = backend.store.bugReports.values().iterator().next();
        assertEquals("希望能按城市筛选游记", report.content);
        // The suggestion is kept as a bug report with case type "2" and the sender's user id.
        assertEquals("2", report.caseType);
        assertEquals("101", report.uid);
    }

    @Test
    public void officialActivitiesOpensAndGoesBack() {
        // No login is needed for this page, and the back button finishes it.
        OfficialActivitiesActivity screen = open(OfficialActivitiesActivity.class, new Intent());
        assertNotNull(screen.findViewById(R.id.wb_oa_content));
        tap(screen, R.id.ib_back);
        assertTrue(screen.isFinishing());
    }

    // ---------------- helpers ----------------

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass points the intent at the requested activity, so callers can pass a bare Intent
        // or one that carries extras.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup runs the activity through create, start and resume before the tappability check.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Screen.assertTappable(screen);
        return screen;
    }

    /** A cached diary as the older publish screen leaves one (DIARY_STATUS '0'). */
    private void cacheDiary(String content, String picture, String travelId) {
        // Each helper opens its own DbHelper and closes its database before returning.
        DbHelper helper = new DbHelper(app);
        ContentValues row = new ContentValues();
        row.put("npd_user_id", "101");
        row.put("npd_travel_id", travelId);
        row.put("npd_diary_content", content);
        row.put("npd_image_path", picture);
        row.put("npd_datetime", "2026-12-01 10:00:00");
        // The row sets no status column and leaves that value to the table's definition.
        helper.db.insert(AccountTable.CACHE_DIARY, null, row);
        helper.db.close();
    }

    private int unsentDiaries() {
        DbHelper helper = new DbHelper(app);
        // Rows whose DIARY_STATUS is '0' count as unsent.
        int count = helper.query(AccountTable.CACHE_DIARY, Columns.DIARY_STATUS + "='0'", null).size();
        helper.db.close();
        return count;
    }

    /** The logged-in user's row carries the placeholder avatar url of a user without avatar. */
    private void withoutAvatar() {
        DbHelper helper = new DbHelper(app);
        // The update has no WHERE clause, so every local user row gets the placeholder URL.
        helper.db.execSQL("UPDATE " + AccountTable.USER + " SET u_avatar_url=?", new Object[]{NO_AVATAR});
        helper.db.close();
    }

    private UserBean currentUser() {
        DbHelper helper = new DbHelper(app);
        // The current user is the row flagged USER_CURRENT = '1'.
        UserBean user = (UserBean) helper.queryOne(AccountTable.USER, Columns.USER_CURRENT + "='1'", null);
        helper.db.close();
        return user;
    }

    private File picture(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400 × 300 ARGB bitmap saved as PNG; the quality argument has no effect on
            // lossless PNG.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void copy(File from, File to) throws IOException {
        // The parent folders are created in case the crop output folder does not exist yet, and
        // REPLACE_EXISTING overwrites any earlier file there.
        to.getParentFile().mkdirs();
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertToast(String text) {
        // The result of waitFor is ignored, so if the toast never appears, the assertEquals below
        // fails with the expected and actual text; only the latest toast is checked.
        Screen.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** What a TV sends to be authorised: its name; the answer holds the code it shows. */
    private static String tvAsksForACode(String name) throws IOException {
        // Posts a form-encoded request to the backend's API endpoint, the way a TV asks to be
        // authorised.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/api/202/travel_diary_v2.php").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            // The TV name is URL-encoded as UTF-8 so that non-ASCII names survive the form body.
            out.write(("method_name=tv_auth_code&tv_version=1&tv_name=" + java.net.URLEncoder.encode(name, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Returns the raw response body for the caller to parse; getInputStream throws an
        // IOException on an HTTP error status.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
