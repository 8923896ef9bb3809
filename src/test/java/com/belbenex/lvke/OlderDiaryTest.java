/*
 * Robolectric tests drive the older diary screens (a user's diary list, the paged diary view with
 * comments, and the diary editor) against a backend whose store the tests read and seed directly.
 * Each test first logs in through the app's own login screen and waits until a login user is
 * stored, then opens its screen through helpers that start the diary list for a uid and click or
 * edit a row from it. Actions are taps, typed text, simulated gestures and fed-back activity
 * results. Checks wait on the adapters, the toast text or the backend store, so every assertion
 * depends on the seed data: user 101 has nine diaries, including 3001.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.note.HandleImageActivity;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.utils.BitmapUtils;
import com.belbenex.lvke.utils.UserStorage;
import com.belbenex.lvke.view.PullRefreshListView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The older diary screens: a user's diaries, a diary with its comments, editing a diary. */
@RunWith(RobolectricTestRunner.class)
public class OlderDiaryTest extends BackendTest {

    // ---------------- jobs ----------------

    @Test
    public void userDiariesListOpenAndDelete() {
        logIn("山野行者");
        UserDiaryActivity diaries = userDiaries("101");
        // Nine is the seed user 101's diary count. All nine fit on the first page, which is why
        // the later footer pull finds nothing more.
        assertTrue(Screen.waitFor(() -> diaries.diaryAdapter.getCount() == 9, 10000));
        assertTrue(Screen.texts().contains(((DiaryBean) diaries.diaries.get(0)).content));

        // a diary opens in the diary pages, at its place in the list
        int first = diaries.diaries.indexOf(diary(diaries, "3001"));
        // The row click goes to the plain ListView inside the pull-refresh view. Position and id
        // are passed equal, so a listener reading either one gets the diary's index.
        ListView list = diaries.listView.findViewById(android.R.id.list);
        list.performItemClick(null, first, first);
        // The diary pages receive the whole list of nine and open on the clicked index rather than
        // on the first page.
        DiaryContentActivity content = AppStart.next(diaries, DiaryContentActivity.class);
        assertEquals(9, content.diaryList.size());
        assertEquals(first, content.viewPager.getCurrentItem());

        // delete through the row's menu
        tap(diaries, R.id.bt_delete);
        // The id is read before the menu confirms the delete, because the row leaves the list once
        // the delete completes.
        String deleted = ((DiaryBean) diaries.diaries.get(0)).getId();
        ListView menu = menu();
        menu.performItemClick(null, 0, 0);
        // Success is shown twice: the adapter shrinks from nine to eight, and the store no longer
        // holds the note under that id.
        assertTrue(Screen.waitFor(() -> diaries.diaryAdapter.getCount() == 8, 10000));
        assertNull(backend.store.notes.get(deleted));
    }

    @Test
    public void diaryPagesShowEachDiaryWithItsComments() {
        logIn("山野行者");
        DiaryContentActivity content = diaryPages("101", "3001");
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("故宫博物院：第一站"), 10000));
        // its picture, fetched and kept for sharing
        String pic = content.diaryList.get(content.viewPager.getCurrentItem()).pic_phone_616;
        // Waits until the current diary's picture url has a cached file, the copy a share would
        // use.
        assertTrue(Screen.waitFor(() -> ImageUtil.getCachePath(pic) != null, 10000));
        DiaryContentActivity.CommentListAdapter adapter = page(content);
        // Waiting for either a finished load or some comments keeps the size comparison below from
        // reading a half-filled adapter.
        assertTrue(Screen.waitFor(() -> adapter.allLoaded || adapter.comments.size() > 0, 10000));
        // commentsOn counts only top-level comments, so replies stored in the backend are not
        // expected as rows.
        assertEquals(commentsOn("3001"), adapter.comments.size());

        // Moving the pager one page forward must bring up the next diary's own text.
        content.viewPager.setCurrentItem(content.viewPager.getCurrentItem() + 1);
        DiaryBean next = content.diaryList.get(content.viewPager.getCurrentItem());
        assertTrue(Screen.waitFor(() -> Screen.texts().contains(next.content), 10000));
    }

    @Test
    public void likeADiaryOnce() {
        logIn("江南小鱼");
        DiaryContentActivity content = diaryPages("103", null);
        DiaryContentActivity.CommentListAdapter adapter = page(content);
        String did = content.diaryList.get(content.viewPager.getCurrentItem()).getId();
        // The page is left to settle, idle and fully loaded, before the like, so the tap is not
        // handled while the comment load is still running.
        assertTrue(Screen.waitFor(() -> adapter.state == adapter.stateIdle && adapter.allLoaded, 10000));

        tap(content, R.id.ib_like);
        // The like is stored under uid 102, the id of the user logged in for this test.
        assertTrue(Screen.waitFor(() -> backend.store.notes.get(did).likes.contains("102"), 10000));
        // likeAllowed becomes true again once the like request has finished, and only then can the
        // second tap reach the refusal check.
        assertTrue(Screen.waitFor(() -> content.likeAllowed, 10000));
        // a second tap is refused here: the backend's like would take it back
        tap(content, R.id.ib_like);
        assertEquals("你已经赞过", ShadowToast.getTextOfLatestToast());
        // The condition never holds, so the wait runs its full 500 ms. A request sent by mistake
        // would reach the store in that time.
        Screen.waitFor(() -> false, 500);
        assertTrue(backend.store.notes.get(did).likes.contains("102"));
    }

    @Test
    public void commentOnADiaryAndItsPageReloads() {
        logIn("江南小鱼");
        DiaryContentActivity content = diaryPages("101", "3001");
        DiaryContentActivity.CommentListAdapter adapter = page(content);
        int before = commentsOn("3001");
        // The adapter shows only top-level comments, so it should match the store's top-level
        // count.
        assertTrue(Screen.waitFor(() -> adapter.comments.size() == before, 10000));

        tap(content, R.id.ib_reply_diary);
        TextView input = (TextView) Screen.find(R.id.et_comment);
        input.setText("红墙真好看");
        Screen.find(R.id.bt_send).performClick();
        assertTrue(Screen.waitFor(() -> adapter.comments.size() == before + 1, 10000));
        // The new comment appears at index 0 of the reloaded list, ahead of the older ones.
        assertEquals("红墙真好看", adapter.comments.get(0).message);
    }

    @Test
    public void shareADiaryToWeChat() {
        logIn("江南小鱼");
        DiaryContentActivity content = diaryPages("101", "3001");
        // WeChat's share screen, as the system lists it for a shared picture
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        wechat.nonLocalizedLabel = "朋友圈";
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        shadowOf(content.getPackageManager()).addResolveInfoForIntent(send, wechat);
        List<SendMessageToWX.Req> sent = recordWeChat();
        // The screen is given BitmapUtils.wxApi, which is the API whose requests are collected in
        // sent.
        content.wxApi = BitmapUtils.wxApi;

        tap(content, R.id.ib_share_diary);
        GridView apps = (GridView) Screen.find(R.id.gv);
        int at = 0;
        // Walks the grid until an item's package is WeChat's. The loop relies on that entry being
        // present.
        while (!"com.tencent.mm".equals(((ResolveInfo) apps.getAdapter().getItem(at)).activityInfo.packageName)) {
            at++;
        }
        apps.performItemClick(null, at, at);
        // Exactly one request goes out. It targets the timeline scene, carries the diary's title,
        // and links a page whose url contains the diary id.
        assertEquals(1, sent.size());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
        assertEquals("北京三日：宫墙与长城", sent.get(0).message.title);
        assertTrue(((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl.contains("3001"));
    }

    @Test
    public void reportADiary() {
        logIn("江南小鱼");
        DiaryContentActivity content = diaryPages("101", "3001");
        tap(content, R.id.ib_report_diary);
        ((ListView) Screen.find(R.id.lv_content)).performItemClick(null, 2, 2);
        // The report is sent asynchronously, so the test waits for the store to record it before
        // reading the fields.
        assertTrue(Screen.waitFor(() -> !backend.store.contentReports.isEmpty(), 10000));
        Store.ContentReport report = backend.store.contentReports.get(0);
        assertEquals("3001", report.noteId);
        // Choosing the list's third row (position 2) stores tag "2". The reporter is uid 102, the
        // logged-in user.
        assertEquals("2", report.tag);
        assertEquals("102", report.uid);
    }

    @Test
    public void editADiarysTextFacesAndLocation() {
        logIn("山野行者");
        // The fine-location permission is granted before the editor opens, so the screen can look
        // up a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AlterDiaryActivity alter = alterDiary("101", "3001");
        assertEquals("故宫博物院：第一站", alter.contentEdit.getText().toString());
        // the location stand-in's position, named by its place list
        assertTrue(Screen.waitFor(() -> alter.currentAddressButton.getVisibility() == View.VISIBLE, 10000));

        alter.contentEdit.setText("午门进，神武门出");
        // The cursor is moved to the end so the chosen face is appended after the text rather than
        // inserted before it.
        alter.contentEdit.setSelection(alter.contentEdit.length());
        tap(alter, R.id.ib_face);
        GridView faces = (GridView) Screen.find(R.id.gv_face);
        faces.performItemClick(null, 0, 0);
        // The expected text is the typed text followed by the first entry of FaceR.faces, the face
        // picked at grid position 0.
        String text = "午门进，神武门出" + com.belbenex.lvke.util.FaceR.faces[0];
        assertEquals(text, alter.contentEdit.getText().toString());

        tap(alter, R.id.bt_save);
        // The editor finishes only after a successful save. The stored content is checked after
        // that.
        assertTrue(Screen.waitFor(alter::isFinishing, 10000));
        assertEquals(text, backend.store.notes.get("3001").content);
    }

    @Test
    public void aDiarysNewPictureGoesThroughHandleImageAndIsSavedWithItsText() throws Exception {
        logIn("山野行者");
        AlterDiaryActivity alter = alterDiary("101", "3001");
        // newPicture goes through the camera and HandleImageActivity, leaving a bitmap drawable in
        // the picture view.
        newPicture(alter);
        assertTrue(alter.picView.getDrawable() instanceof BitmapDrawable);

        alter.contentEdit.setText("角楼的黄昏");
        tap(alter, R.id.bt_save);
        assertTrue(Screen.waitFor(alter::isFinishing, 20000));
        Store.Note note = backend.store.notes.get("3001");
        assertEquals("角楼的黄昏", note.content);
        // the note's picture is now the uploaded file, served at its url
        assertArrayEquals(Files.readAllBytes(Paths.get(alter.picPath)), backend.store.uploads.get(note.pic));
        // The same bytes must come back over HTTP from the backend's /img/ path for the stored
        // picture name.
        try (InputStream served = new URL(backend.url() + "/img/" + note.pic).openStream()) {
            assertArrayEquals(backend.store.uploads.get(note.pic), served.readAllBytes());
        }
        // The size 640 x 480 is the size of the bitmap the camera step wrote, carried through to
        // the note.
        assertEquals(640, note.width);
        assertEquals(480, note.height);
    }

    // ---------------- rules ----------------

    @Test
    public void onlyTheAuthorEditsADiary() {
        logIn("江南小鱼");
        UserDiaryActivity others = userDiaries("101");
        assertTrue(Screen.waitFor(() -> others.diaryAdapter.getCount() == 9, 10000));
        // On another user's list, for this login, no edit or delete button exists anywhere on
        // screen.
        assertNull(Screen.find(R.id.bt_edit));
        assertNull(Screen.find(R.id.bt_delete));
        others.finish();

        UserDiaryActivity mine = userDiaries("102");
        assertTrue(Screen.waitFor(() -> mine.diaryAdapter.getCount() > 0, 10000));
        tap(mine, R.id.bt_edit);
        AlterDiaryActivity alter = AppStart.next(mine, AlterDiaryActivity.class);
        // The edit button on the user's own list opens the editor for a diary whose uid is 102,
        // the logged-in user.
        assertEquals("102", alter.diary.uid);
    }

    @Test
    public void anotherUsersDiaryKeepsItsPicture() throws Exception {
        logIn("江南小鱼");
        AlterDiaryActivity alter = alterDiary("101", "3001");
        newPicture(alter);
        tap(alter, R.id.bt_save);
        // the text save after it is refused too
        assertTrue(Screen.waitFor(() -> "程序异常".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // One upload is stored, but the note still has its seed picture name, so the new file is
        // never attached.
        assertEquals(1, backend.store.uploads.size());
        assertEquals("note_3001.png", backend.store.notes.get("3001").pic);
    }

    @Test
    public void anEmptyDiaryIsNotSaved() {
        logIn("山野行者");
        AlterDiaryActivity alter = alterDiary("101", "3001");
        // Whitespace-only text counts as empty.
        alter.contentEdit.setText("  ");
        tap(alter, R.id.bt_save);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // After the refusal the editor stays open, and the paused wait shows the stored text is
        // unchanged.
        assertFalse(alter.isFinishing());
        Screen.waitFor(() -> false, 500);
        assertEquals("故宫博物院：第一站", backend.store.notes.get("3001").content);
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        logIn("江南小鱼");
        DiaryContentActivity content = diaryPages("101", "3001");
        int before = backend.store.commentsOf("3001").size();
        tap(content, R.id.ib_reply_diary);
        ((TextView) Screen.find(R.id.et_comment)).setText("   ");
        Screen.find(R.id.bt_send).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> false, 500);
        // The store's full comment count for 3001, replies included, is the same before and after
        // the refused send.
        assertEquals(before, backend.store.commentsOf("3001").size());
    }

    @Test
    public void pagingStopsOnAnEmptyPage() {
        logIn("山野行者");
        UserDiaryActivity diaries = userDiaries("101");
        assertTrue(Screen.waitFor(() -> diaries.diaryAdapter.getCount() == 9, 10000));
        // The footer pull asks for page two. User 101 has only nine diaries, so that page is empty
        // and the list says there are no more.
        pullUp(diaries.listView);
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("没有更多了"), 10000));

        // two more diaries now make a second page; a pull after the empty page loads nothing
        addNote("101", "3901");
        addNote("101", "3902");
        pullUp(diaries.listView);
        // The list keeps its nine rows after the second pull.
        Screen.waitFor(() -> false, 1000);
        assertEquals(9, diaries.diaryAdapter.getCount());
        // until the list is reloaded
        diaries.listView.startRefresh();
        assertTrue(Screen.waitFor(() -> diaries.diaryAdapter.getCount() == 10, 10000));
    }

    // ---------------- helpers ----------------

    /** Logs in through the app's login screen (user name and password), from the home screen. */
    private static void logIn(String userName) {
        // Logging in starts from the home screen. The "me" tab leads to the login screen, since no
        // user is logged in yet.
        IndexActivity home = AppStart.home();
        tap(home, R.id.ll_me);
        LoginActivity login = AppStart.next(home, LoginActivity.class);
        tap(login, R.id.iv_user_login);
        type(login, R.id.et_username, userName);
        type(login, R.id.et_login_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        tap(login, R.id.bt_login);
        // The helper returns only once a login user has been stored, so the steps that follow run
        // as that user.
        assertTrue(Screen.waitFor(() -> UserStorage.getLoginUser(RuntimeEnvironment.getApplication()) != null, 10000));
    }

    /**
     * Builds the diary list with the uid and title extras it reads. setup() runs the activity
     * through create, start and resume.
     */
    private static UserDiaryActivity userDiaries(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDiaryActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("title", "笔记");
        UserDiaryActivity diaries = Robolectric.buildActivity(UserDiaryActivity.class, intent).setup().get();
        Screen.assertTappable(diaries);
        return diaries;
    }

    /** The diary pages of a user's diaries (as the list opens them), at did or at the first. */
    private static DiaryContentActivity diaryPages(String uid, String did) {
        UserDiaryActivity diaries = userDiaries(uid);
        assertTrue(Screen.waitFor(() -> diaries.diaryAdapter.getCount() > 0, 10000));
        // A null did opens the pages at index 0. Otherwise the index is the diary's place in the
        // loaded list.
        int index = did == null ? 0 : diaries.diaries.indexOf(diary(diaries, did));
        ListView list = diaries.listView.findViewById(android.R.id.list);
        list.performItemClick(null, index, index);
        return AppStart.next(diaries, DiaryContentActivity.class);
    }

    private static AlterDiaryActivity alterDiary(String uid, String did) {
        UserDiaryActivity diaries = userDiaries(uid);
        assertTrue(Screen.waitFor(() -> diaries.diaryAdapter.getCount() > 0, 10000));
        int index = diaries.diaries.indexOf(diary(diaries, did));
        // Calls editDiary directly with the index instead of tapping the row's edit button. This
        // is how the editor opens for another user's diary, where no edit button is shown.
        UserDiaryActivity.editDiary(diaries, index);
        return AppStart.next(diaries, AlterDiaryActivity.class);
    }

    /** A camera picture, through HandleImageActivity, becomes the diary's new picture. */
    private static void newPicture(AlterDiaryActivity alter) throws Exception {
        // Tapping the picture opens a choice list, and its row at position 1 leads to the camera
        // intent checked below.
        tap(alter, R.id.iv_pic);
        ((ListView) Screen.find(R.id.lv_content)).performItemClick(null, 1, 1);
        // the camera writes its picture where the screen asked
        Intent camera = shadowOf(alter).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 640 x 480 ARGB bitmap is written as JPEG at quality 90 to the path the screen set for
        // the camera. The camera result then reports success.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(alter.cameraPath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(alter).receiveResult(camera, Activity.RESULT_OK, null);

        HandleImageActivity handle = AppStart.next(alter, HandleImageActivity.class);
        tap(handle, R.id.ib_ok);
        // HandleImageActivity's result intent, set when its ok button is tapped, is fed back to
        // the editor as the result of the request that started it.
        shadowOf(alter).receiveResult(shadowOf(alter).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(handle).getResultIntent());
    }

    /**
     * Linear search of the loaded list by id. A missing id fails the test with an AssertionError
     * naming that id.
     */
    private static DiaryBean diary(UserDiaryActivity diaries, String did) {
        for (Object item : diaries.diaries) {
            if (did.equals(((DiaryBean) item).getId())) {
                return (DiaryBean) item;
            }
        }
        throw new AssertionError("no diary " + did);
    }

    /** The comment list of the page shown. */
    private static DiaryContentActivity.CommentListAdapter page(DiaryContentActivity content) {
        // A short pause lets the page view for the current pager position exist before it is
        // looked up.
        Screen.waitFor(() -> false, 100);
        // itemViews is indexed by pager position. The comment list is the pull-refresh view inside
        // that page.
        PullRefreshListView list = content.itemViews.get(content.viewPager.getCurrentItem()).findViewById(R.id.lv);
        return (DiaryContentActivity.CommentListAdapter) list.getAdapter();
    }

    private static int commentsOn(String did) {
        int count = 0;
        for (Store.Comment comment : backend.store.commentsOf(did)) {
            // Only comments whose upper is "0" are counted. For example, uppers "0", "0" and "7"
            // give 2.
            count += "0".equals(comment.upper) ? 1 : 0;
        }
        return count;
    }

    /** The popup menu shown (PopupMenuUtil): the list view in the last window. */
    private static ListView menu() {
        // The window views are copied into a list, and the last one is taken as the newest window,
        // the popup.
        List<View> roots = new ArrayList<>(android.view.WindowManagerGlobal.getInstance().getWindowViews());
        View view = roots.get(roots.size() - 1);
        // Descends through first children until it reaches a ListView. The path is assumed to pass
        // only through view groups.
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (ListView) view;
    }

    /** A finger pulls the list's last row up, past its footer, and lets go. */
    private static void pullUp(PullRefreshListView view) {
        // the footer of an earlier pull has slid back (the frames that move it are not drawn here)
        view.scrollTo(0, 0);
        ListView list = view.findViewById(android.R.id.list);
        // Selecting the last row scrolls the list to its bottom, so the upward drag reaches the
        // footer. The pause lets the layout follow.
        list.setSelection(list.getCount() - 1);
        Screen.waitFor(() -> false, 300);
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The drag starts 10 px above the view's bottom. Ten moves, 40 px and 10 ms apart, lift it
        // 400 px, for example from 790 to 390 on an 800 px view.
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /**
     * Builds a note for the given uid in travel 201, with content and picture name derived from
     * the id. It is stored under that id, replacing any note already there.
     */
    private static void addNote(String uid, String id) {
        Store.Note note = new Store.Note();
        note.id = id;
        note.key = "k" + id;
        note.uid = uid;
        note.travelId = "201";
        note.content = "新笔记" + id;
        note.pic = "note_" + id + ".png";
        note.createDate = "2020-01-01 10:00:00";
        backend.store.notes.put(id, note);
    }
}
