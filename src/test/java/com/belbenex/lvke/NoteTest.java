/*
 * Drives the note screens end to end under Robolectric against the backend that BackendTest resets
 * to its seed before each test. Tests move the way a user does: click and findText find visible
 * text in the topmost window that shows it, AppStart.next builds each activity from the intent the
 * previous one started, and returnResult carries results back by hand. Each flow is checked on
 * screen and in backend.store; post calls the API directly, as the app does, to show the server
 * enforces the same rules as the screens. Reflection helpers read the video player's state and the
 * map's markers.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.belbenex.lvke.activity.address.AlterNoteAddressActivity;
import com.belbenex.lvke.activity.address.ChooseAddressActivity;
import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.message.CommentReplyListActivity;
import com.belbenex.lvke.activity.message.NoteLikedUserListActivity;
import com.belbenex.lvke.activity.message.SendCommentActivity;
import com.belbenex.lvke.activity.note.FeaturedNotesActivity;
import com.belbenex.lvke.activity.note.NewestNotesActivity;
import com.belbenex.lvke.activity.note.NoteDetailActivity;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.activity.note.NoteMapActivity;
import com.belbenex.lvke.activity.note.NoteUpdateActivity;
import com.belbenex.lvke.activity.note.NotesPatchPreviewActivity;
import com.belbenex.lvke.activity.note.PersonalNoteListActivity;
import com.belbenex.lvke.activity.note.ZoomImageActivity;
import com.belbenex.lvke.activity.travel.EditTravelModelActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.travel.UserNotesStatisticActivity;
import com.belbenex.lvke.activity.video.PlayVideoActivity;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.video.SampleVideo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Notes: reading, swiping, comments, likes, editing, locations, photos and videos, lists. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest extends BackendTest {

    /** Home, the discovery tab's featured tag, one of its notes. */
    private static NoteDetailWithFollowStatusActivity openFeaturedNote(String uid, String content) {
        // A null uid skips the saved session, so the note is read by a visitor who is not logged
        // in.
        if (uid != null) {
            AppStart.loggedIn(backend, uid);
        }
        IndexActivity home = AppStart.home();
        // The featured tag is awaited on home before it is clicked, since click fails at once when
        // no visible view shows the text.
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("精选日记"), 5000));
        click("精选日记");
        FeaturedNotesActivity featured = AppStart.next(home, FeaturedNotesActivity.class);
        assertEquals("精选日记", ((Toolbar) featured.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(Screen.waitFor(() -> Screen.texts(home).contains(content), 5000));
        click(content);
        NoteDetailWithFollowStatusActivity detail = AppStart.next(featured, NoteDetailWithFollowStatusActivity.class);
        assertTrue(Screen.waitFor(() -> detail.findViewById(R.id.refreshLayout).isShown(), 5000));
        // A condition that never holds makes waitFor a fixed 300 ms pause before the caller starts
        // tapping on the detail screen.
        Screen.waitFor(() -> false, 300);
        return detail;
    }

    @Test
    public void readANoteWithItsCommentsAndLikersThenReportFollowShareAndLocateIt() {
        // User 103 reads note 3001, written by user 101, so the follow below is from 103 to 101.
        NoteDetailWithFollowStatusActivity detail = openFeaturedNote("103", "故宫博物院：第一站");
        assertTrue(Screen.texts().containsAll(List.of("故宫的红墙真好看", "山野行者", "故宫博物院", "《北京三日：宫墙与长城》")));
        // The seed gives note 3001 four comments, one top comment with its three replies, as the
        // reply and delete tests below also rely on.
        assertEquals("评论 4", text(detail, R.id.tv_comment));
        assertEquals("2", text(detail, R.id.tv_liked_users_cnt));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_like_list)).getAdapter().getItemCount());

        detail.findViewById(R.id.ll_note_report).performClick();
        ListView reasons = (ListView) Screen.find(R.id.lv_content);
        assertNotNull(reasons);
        // The second reason, at position 1, is the one picked; the backend is expected to record
        // exactly one report on note 3001 with tag "1".
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        assertTrue(Screen.waitFor(() -> backend.store.contentReports.size() == 1, 5000));
        assertEquals("3001", backend.store.contentReports.get(0).noteId);
        assertEquals("1", backend.store.contentReports.get(0).tag);

        // follow the author
        assertEquals("关注", ((TextView) Screen.find(R.id.btn_unfollow)).getText().toString());
        // The button shows the follow label while 103 does not yet follow the author; after the
        // tap the followed button replaces it and the backend lists 101 among 103's follows.
        detail.findViewById(R.id.btn_unfollow).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.btn_followed) != null, 5000));
        assertTrue(backend.store.users.get("103").follows.contains("101"));

        // share to WeChat
        detail.findViewById(R.id.ll_note_share).performClick();
        // The WeChat recorder is installed after the share sheet opens but before the timeline
        // button is tapped, so the send goes to the recording proxy.
        List<SendMessageToWX.Req> sent = recordWeChat();
        Screen.find(R.id.share_timeline).performClick();
        assertTrue(Screen.waitFor(() -> sent.size() == 1, 10000));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
        // The shared title is the travel's title without the 《》 brackets it has on the detail
        // screen, and the link carries the note id.
        assertEquals("北京三日：宫墙与长城", sent.get(0).message.title);
        assertTrue(((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl.contains("3001"));

        // where it was taken, on the map
        click("故宫博物院");
        NoteMapActivity map = AppStart.next(detail, NoteMapActivity.class);
        // The map shows one marker, placed at the note's stored coordinates within 1e-6 degrees.
        List<Marker> markers = markers(map.findViewById(R.id.map));
        assertEquals(1, markers.size());
        assertEquals(39.916345, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(116.397155, markers.get(0).getPosition().longitude, 1e-6);
    }

    @Test
    public void swipeThroughATravelsNotesLoadingItsNextPage() {
        IndexActivity home = AppStart.home();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("北京三日：宫墙与长城"), 5000));
        click("北京三日：宫墙与长城");
        TravelContentActivity travel = AppStart.next(home, TravelContentActivity.class);
        // The travel screen's own decor view is searched, so its first note is awaited on that
        // screen and not in some other window.
        assertTrue(Screen.waitFor(() -> findText(travel.getWindow().getDecorView(), "故宫博物院：第一站") != null, 5000));
        click("故宫博物院：第一站");
        NoteDetailActivity detail = AppStart.next(travel, NoteDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.pager_view);
        TextView content = detail.findViewById(R.id.tv_content);
        // The pager starts with the travel's first page of three notes and opens on the note that
        // was clicked, at index 0.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(Screen.waitFor(() -> "故宫博物院：第一站".equals(content.getText().toString()), 5000));
        assertTrue(Screen.waitFor(() -> findText("故宫的红墙真好看") != null, 5000));
        assertEquals("北京三日：宫墙与长城", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());

        pager.setCurrentItem(1);
        assertTrue(Screen.waitFor(() -> "颐和园：继续前行".equals(content.getText().toString()), 5000));
        // The second note has no comments, so its empty-list hint shows instead of comment rows.
        assertTrue(Screen.waitFor(() -> findText("还没有评论，快来抢沙发~") != null, 5000));
        // the last note loads the travel's next page
        pager.setCurrentItem(2);
        assertTrue(Screen.waitFor(() -> "八达岭长城：最后一站".equals(content.getText().toString()), 5000));
        // Reaching the last page fetches the travel's next page, and its three notes are appended,
        // taking the count from 3 to 6.
        assertTrue(Screen.waitFor(() -> pager.getAdapter().getCount() == 6, 5000));
        pager.setCurrentItem(3);
        // Index 3 is the first note of the appended page.
        assertTrue(Screen.waitFor(() -> "天安门广场：看升旗".equals(content.getText().toString()), 5000));
    }

    @Test
    public void replyToACommentThenDeleteTheReplyInTheReplyList() {
        NoteDetailWithFollowStatusActivity detail = openFeaturedNote("103", "故宫博物院：第一站");
        // Clicking the comment's text opens the reply screen aimed at that comment, which its hint
        // shows by naming the commenter.
        click("故宫的红墙真好看");
        SendCommentActivity send = AppStart.next(detail, SendCommentActivity.class);
        EditText input = send.findViewById(R.id.et_content);
        assertEquals("回复 江南小鱼：", input.getHint().toString());
        input.setText("我也想去");
        send.findViewById(R.id.bt_send).performClick();
        assertTrue(Screen.waitFor(send::isFinishing, 5000));
        // The send screen has finished with its result; handing it to the detail screen is what
        // makes the detail reload its comments.
        returnResult(detail, send);
        assertTrue(Screen.waitFor(() -> findText("共4条回复") != null, 5000));
        // The top comment's replies go from 3 to 4 and the note's total from 4 to 5.
        assertEquals("评论 5", text(detail, R.id.tv_comment));

        click("共4条回复");
        CommentReplyListActivity replies = AppStart.next(detail, CommentReplyListActivity.class);
        View list = replies.getWindow().getDecorView();
        RecyclerView rows = replies.findViewById(R.id.rv_reply_comment_list);
        // The reply list holds one row more than the four replies its title counts.
        assertTrue(Screen.waitFor(() -> rows.getAdapter().getItemCount() == 5, 5000));
        // Scrolling to the last row, position 4, lays out the new reply, since findText only sees
        // views that are attached and visible.
        rows.scrollToPosition(4);
        assertTrue(Screen.waitFor(() -> findText(list, "我也想去") != null, 5000));
        assertEquals("4条回复", ((Toolbar) replies.findViewById(R.id.toolbar)).getTitle().toString());
        // The reply's own menu button is found from its row, so the delete applies to the new
        // reply and not to the top comment.
        rowOf(findText(list, "我也想去")).findViewById(R.id.ib_note_comment).performClick();
        Screen.find(R.id.view_delete_comment).performClick();
        click("确定");
        assertTrue(Screen.waitFor(() -> findText(list, "我也想去") == null, 5000));
        assertEquals("3条回复", ((Toolbar) replies.findViewById(R.id.toolbar)).getTitle().toString());
        // Only the reply is removed: the backend is back at the note's four seed comments.
        assertEquals(4, backend.store.commentsOf("3001").size());
    }

    @Test
    public void whoLikedANote() {
        // A visitor, not logged in, can open the likers of a note with eight likes.
        NoteDetailWithFollowStatusActivity detail = openFeaturedNote(null, "西湖风景名胜区：第一站");
        assertEquals("8", text(detail, R.id.tv_liked_users_cnt));
        detail.findViewById(R.id.btn_more_liked_users).performClick();
        NoteLikedUserListActivity liked = AppStart.next(detail, NoteLikedUserListActivity.class);
        RecyclerView users = liked.findViewById(R.id.rv_liked_users);
        // All eight likers are loaded into the list, matching the count on the detail screen.
        assertTrue(Screen.waitFor(() -> users.getAdapter().getItemCount() == 8, 5000));
        // the latest like first
        assertEquals("晴天旅人", ((TextView) users.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void newestNotesInBatchesOpenABatchThenOneOfItsNotes() {
        // a portrait picture: its page lays the text over it
        backend.store.notes.values().stream().filter(n -> "景山公园：俯瞰紫禁城".equals(n.content)).forEach(n -> n.height = 1000);
        IndexActivity home = AppStart.home();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("最新日记"), 5000));
        click("最新日记");
        NewestNotesActivity newest = AppStart.next(home, NewestNotesActivity.class);
        assertEquals("最新日记", ((Toolbar) newest.findViewById(R.id.toolbar)).getTitle().toString());
        // the newest batch first: one note, then a day of two
        RecyclerView list = newest.findViewById(R.id.rv_in_newest_notes);
        // A timeout reports every text on screen as the failure message.
        assertTrue(Screen.texts(home).toString(), Screen.waitFor(() -> list.getChildCount() > 1, 5000));
        assertEquals("王府井步行街：逛吃", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // The first row is a single note and the second row a batch whose count shows 2.
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.tv_notes_cnt)).getText().toString());

        click("天安门广场：看升旗");
        NotesPatchPreviewActivity batch = AppStart.next(newest, NotesPatchPreviewActivity.class);
        ViewPager pages = batch.findViewById(R.id.vp_pics);
        // The pager's adapter is set only after the batch loads, so it is checked for null before
        // its count.
        assertTrue(Screen.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2, 5000));
        assertTrue(text(batch, R.id.tv_travel_title).contains("北京三日：宫墙与长城"));
        pages.setCurrentItem(1);
        // Moving to page 1 shows the second note of the batch together with its time.
        assertTrue(Screen.waitFor(() -> "2025-10-02 15:00:00".equals(text(batch, R.id.tv_time)), 5000));
        View page = findText(batch.getWindow().getDecorView(), "景山公园：俯瞰紫禁城");
        assertNotNull(page);
        ((View) page.getParent()).findViewById(R.id.iv_pic).performClick();
        AppStart.next(batch, NoteDetailWithFollowStatusActivity.class);
        assertTrue(Screen.waitFor(() -> findText("景山公园：俯瞰紫禁城") != null && findText("《北京三日：宫墙与长城》") != null, 5000));
    }

    @Test
    public void myNoteStatisticsByMonthThenTheNotesOfAMonth() {
        // User 101 is logged in, so the "me" tab shows its own page instead of starting the login
        // screen.
        AppStart.loggedIn(backend, "101");
        IndexActivity home = AppStart.home();
        home.findViewById(R.id.ll_me).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.rl_my_diary) != null, 5000));
        Screen.assertTappable(home);
        Screen.find(R.id.rl_my_diary).performClick();
        UserNotesStatisticActivity statistic = AppStart.next(home, UserNotesStatisticActivity.class);
        assertTrue(Screen.waitFor(() -> findText("2025年") != null, 5000));
        assertEquals("我的旅记", ((Toolbar) statistic.findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(findText("2024年"));
        // Months are listed under their years with their note counts in brackets.
        assertNotNull(findText("6月(1)"));
        click("10月(6)");
        PersonalNoteListActivity month = AppStart.next(statistic, PersonalNoteListActivity.class);
        // The month list's title joins the year with the month label that was clicked, and the
        // list holds the six notes the label counted.
        assertEquals("2025年10月(6)", ((Toolbar) month.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView notes = month.findViewById(R.id.rv_personal_notes);
        assertTrue(Screen.waitFor(() -> notes.getAdapter().getItemCount() == 6, 5000));
        click("故宫博物院：第一站");
        AppStart.next(month, NoteDetailWithFollowStatusActivity.class);
        assertTrue(Screen.waitFor(() -> findText("故宫的红墙真好看") != null, 5000));
    }

    @Test
    public void authorEditsTextDateAndPlaceThenTheTravelShowsItThenDeletesTheNote() {
        NoteDetailWithFollowStatusActivity detail = openFeaturedNote("101", "故宫博物院：第一站");
        // The author sees no report button on their own note.
        assertFalse(detail.findViewById(R.id.ll_note_report).isShown());
        detail.findViewById(R.id.ll_note_edit).performClick();
        NoteUpdateActivity update = AppStart.next(detail, NoteUpdateActivity.class);
        EditText text = update.findViewById(R.id.et_diary_content);
        assertTrue(Screen.waitFor(() -> "故宫博物院：第一站".equals(text.getText().toString()), 5000));
        text.setText("故宫：红墙黄瓦");

        update.findViewById(R.id.ll_change_date).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.ll_time_picker) != null, 5000));
        List<WheelView> wheels = new ArrayList<>();
        collect(Screen.find(R.id.ll_time_picker), WheelView.class, wheels);
        // collect gathers the picker's wheels depth-first in layout order; setting the fourth to
        // 18 is expected to change 2025-10-01 to 18:30, keeping the other wheels as they were.
        wheels.get(3).setCurrentItem(18);
        Screen.find(R.id.bt_confirm).performClick();
        assertEquals("2025-10-01 18:30", text(update, R.id.tv_note_date));

        // the places around where it was taken, nearest first
        Screen.waitFor(() -> false, 600);
        update.findViewById(R.id.rl_location).performClick();
        ChooseAddressActivity choose = AppStart.next(update, ChooseAddressActivity.class);
        ListView places = choose.findViewById(R.id.inputlist);
        // Waiting for more than two rows makes sure the nearby places have loaded before their
        // order is checked.
        assertTrue(Screen.waitFor(() -> places.getChildCount() > 2, 5000));
        assertEquals("故宫博物院", ((TextView) places.getChildAt(0).findViewById(R.id.poi_field_id)).getText().toString());
        assertEquals("景山公园", ((TextView) places.getChildAt(1).findViewById(R.id.poi_field_id)).getText().toString());
        places.performItemClick(places.getChildAt(1), 1, 1);
        // Picking a place finishes the chooser at once, so it is asserted without waiting.
        assertTrue(choose.isFinishing());
        returnResult(update, choose);
        assertEquals("景山公园", text(update, R.id.tv_location));

        Screen.waitFor(() -> false, 600);
        update.findViewById(R.id.bt_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), Screen.waitFor(update::isFinishing, 5000));
        Store.Note note = backend.store.notes.get("3001");
        assertEquals("故宫：红墙黄瓦", note.content);
        // The backend stores the date with seconds added, so "2025-10-01 18:30" becomes
        // "2025-10-01 18:30:00", and the chosen place brings its id P003.
        assertEquals("2025-10-01 18:30:00", note.createDate);
        assertEquals("景山公园", note.address);
        assertEquals("P003", note.poiId);
        // The detail screen shows the new place and text once the edit is saved.
        assertTrue(Screen.waitFor(() -> "景山公园".equals(text(detail, R.id.tv_note_address)), 5000));
        assertEquals("故宫：红墙黄瓦", text(detail, R.id.tv_content));

        // the travel shows the edit
        click("《北京三日：宫墙与长城》");
        TravelContentActivity travel = AppStart.next(detail, TravelContentActivity.class);
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<LkNote, ?> notes = (BaseQuickAdapter<LkNote, ?>) ((RecyclerView) travel.findViewById(R.id.recyclerView)).getAdapter();
        // The adapter's data is searched, not the rows on screen, so the edited note counts even
        // if its row is not laid out.
        assertTrue(Screen.waitFor(() -> notes.getData().stream().anyMatch(n -> "故宫：红墙黄瓦".equals(n.getContent())), 5000));

        Screen.waitFor(() -> false, 600);
        detail.findViewById(R.id.ll_note_edit).performClick();
        NoteUpdateActivity again = AppStart.next(detail, NoteUpdateActivity.class);
        // The edit screen opened a second time loads the saved text, which confirms it reads the
        // note back from the server.
        assertTrue(Screen.waitFor(() -> "故宫：红墙黄瓦".equals(((EditText) again.findViewById(R.id.et_diary_content)).getText().toString()), 5000));
        again.findViewById(R.id.btn_delete_note).performClick();
        click("删除");
        // Deleting the note finishes its detail screen, and the backend no longer holds note 3001.
        assertTrue(Screen.waitFor(detail::isFinishing, 5000));
        assertFalse(backend.store.notes.containsKey("3001"));
    }

    /**
     * Walks the tree depth-first, a view before its children and children in index order, and adds
     * every view of the type, the starting view included; this order sets the wheel indexes used
     * above.
     */
    static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    @Test
    public void aNoteWithoutAPlaceGetsThePlacesAroundTheDeviceThenOneFoundByName() throws Exception {
        Store.Note note = backend.store.notes.get("3001");
        // An empty address with coordinates of 0, 0 is how this note is made to have no place.
        note.address = "";
        note.latitude = 0;
        note.longitude = 0;
        // Fine location is granted up front so that the chooser can locate the device without a
        // permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NoteDetailWithFollowStatusActivity detail = openFeaturedNote("101", "故宫博物院：第一站");
        detail.findViewById(R.id.ll_note_edit).performClick();
        NoteUpdateActivity update = AppStart.next(detail, NoteUpdateActivity.class);
        // The edit screen shows the no-location hint in place of an address.
        assertTrue(Screen.waitFor(() -> "该笔记没有位置信息，点击添加".equals(text(update, R.id.tv_location)), 5000));
        update.findViewById(R.id.rl_location).performClick();
        ChooseAddressActivity choose = AppStart.next(update, ChooseAddressActivity.class);
        // located where the device is (the first place of the stand-in's list), the places near it
        ListView places = choose.findViewById(R.id.inputlist);
        assertTrue(Screen.waitFor(() -> places.getChildCount() > 0, 5000));
        assertEquals("故宫博物院", ((TextView) places.getChildAt(0).findViewById(R.id.poi_field_id)).getText().toString());

        ((EditText) choose.findViewById(R.id.input_edittext)).setText("灵隐");
        choose.findViewById(R.id.bt_search_poi).performClick();
        // Both the adapter and the laid-out rows must hold just the one search result, so old rows
        // from the nearby list cannot satisfy the check.
        assertTrue(Screen.waitFor(() -> places.getAdapter().getCount() == 1 && places.getChildCount() == 1
                && "灵隐寺".equals(((TextView) places.getChildAt(0).findViewById(R.id.poi_field_id)).getText().toString()), 5000));
        places.performItemClick(places.getChildAt(0), 0, 0);
        returnResult(update, choose);
        Screen.waitFor(() -> false, 600);
        update.findViewById(R.id.bt_save).performClick();
        assertTrue(Screen.waitFor(update::isFinishing, 5000));
        // The saved note takes the picked place's name, city and latitude, replacing the empty
        // address and zero coordinates.
        assertEquals("灵隐寺", note.address);
        assertEquals("杭州市", note.city);
        assertEquals(30.2408, note.latitude, 1e-6);
        // the footprint follows: 浙江 maps it
        assertTrue(post("101", "method_name", "footprint_map", "placeName", "浙江省").toString().contains("\"note_id\":\"3001\""));
    }

    @Test
    public void zoomAPhotoAndSaveItThenPlayAVideoNote() throws Exception {
        // Write permission is granted so that saving the photo to external storage can go ahead
        // without a prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NoteDetailWithFollowStatusActivity detail = openFeaturedNote(null, "故宫博物院：第一站");
        detail.findViewById(R.id.iv_cover).performClick();
        ZoomImageActivity zoom = AppStart.next(detail, ZoomImageActivity.class);
        // The zoom screen gets the note's image URL in the extra named "avatar".
        assertTrue(zoom.getIntent().getStringExtra("avatar").endsWith("/img/note_3001.png"));
        zoom.findViewById(R.id.bt_save_pic).performClick();
        TextView message = zoom.findViewById(R.id.tv_message);
        assertTrue(Screen.waitFor(() -> "图片保存成功".equals(message.getText().toString()), 10000));
        // The picture is saved in a folder named after the app under external storage; exactly one
        // file is expected there, the same size as the backend's image bytes.
        File[] saved = new File(Environment.getExternalStorageDirectory(), zoom.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        assertEquals(backend.store.image("note_3001.png").length, saved[0].length());
        Screen.waitFor(() -> false, 600);
        zoom.findViewById(R.id.iv_zoom_pic).performClick();
        // Tapping the zoomed picture closes the zoom screen at once.
        assertTrue(zoom.isFinishing());

        detail.finish();
        click("丽江古城：雨后的石板路");
        NoteDetailWithFollowStatusActivity video = AppStart.next(detail, NoteDetailWithFollowStatusActivity.class);
        // The video note shows its play button once loaded; tapping the cover starts the player
        // screen.
        assertTrue(Screen.waitFor(() -> video.findViewById(R.id.video_button_note_detail).isShown(), 5000));
        video.findViewById(R.id.iv_cover).performClick();
        PlayVideoActivity play = AppStart.next(video, PlayVideoActivity.class);
        SampleVideo player = play.findViewById(R.id.video_player);
        // the host runs no window transitions: the shared-element enter transition ends here
        Transition enter = play.getWindow().getSharedElementEnterTransition();
        Method start = Transition.class.getDeclaredMethod("start");
        Method end = Transition.class.getDeclaredMethod("end");
        start.setAccessible(true);
        end.setAccessible(true);
        start.invoke(enter);
        end.invoke(enter);
        // The player only reaches the playing state after the transition ends, read through the
        // private field by playerState.
        assertTrue(Screen.waitFor(() -> playerState(player) == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, 5000));
        // The player screen gets the note's video URL in the extra named "video".
        assertTrue(play.getIntent().getStringExtra("video").endsWith("/img/video_3016.mp4"));
    }

    @Test
    public void onlyTheAuthorEditsOrDeletes() throws Exception {
        NoteDetailWithFollowStatusActivity detail = openFeaturedNote("103", "故宫博物院：第一站");
        // User 103 is not the author, so edit stays hidden and report shows.
        assertFalse(detail.findViewById(R.id.ll_note_edit).isShown());
        assertTrue(detail.findViewById(R.id.ll_note_report).isShown());
        // another's comment: reply and report, no delete
        rowOf(findText(detail.getWindow().getDecorView(), "故宫的红墙真好看")).findViewById(R.id.ib_note_comment).performClick();
        assertNotNull(Screen.find(R.id.btn_reply_comment));
        assertNull(Screen.find(R.id.view_delete_comment));
        // nor does the server let them
        JsonObject delete = post("103", "method_name", "delete_comment", "cid", "5001");
        assertEquals(0, delete.get("status").getAsInt());
        JsonObject modify = post("103", "method_name", "modify_note_comb_v3", "did", "3001", "update_flag", "N", "note", "改掉", "is_location", "c");
        assertEquals(0, modify.get("status").getAsInt());
        JsonObject deleteNote = post("103", "method_name", "deldiary", "message_id", "3001");
        assertEquals(0, deleteNote.get("status").getAsInt());
        assertEquals(4, backend.store.commentsOf("3001").size());
        assertEquals("故宫博物院：第一站", backend.store.notes.get("3001").content);
    }

    @Test
    public void aDeletedCommentIsGoneWithItsReplies() {
        // User 102 wrote the top comment, so the menu here offers delete.
        NoteDetailWithFollowStatusActivity detail = openFeaturedNote("102", "故宫博物院：第一站");
        rowOf(findText(detail.getWindow().getDecorView(), "故宫的红墙真好看")).findViewById(R.id.ib_note_comment).performClick();
        Screen.find(R.id.view_delete_comment).performClick();
        click("确定");
        assertTrue(Screen.waitFor(() -> findText("故宫的红墙真好看") == null, 5000));
        // Deleting the top comment takes its three replies with it, leaving the note with no
        // comments.
        assertTrue(backend.store.commentsOf("3001").isEmpty());
        // With no comments, the label keeps its prefix and an empty count, and the no-comment view
        // shows.
        assertEquals("评论 ", text(detail, R.id.tv_comment));
        assertTrue(detail.findViewById(R.id.rl_none).isShown());
    }

    @Test
    public void aLikeTogglesAndCounts() {
        NoteDetailWithFollowStatusActivity detail = openFeaturedNote("103", "故宫博物院：第一站");
        TextView count = detail.findViewById(R.id.tv_liked_users_cnt);
        assertEquals("2", count.getText().toString());
        detail.findViewById(R.id.ll_note_like).performClick();
        // One tap adds 103 to the note's likes, taking the count from 2 to 3; a second tap removes
        // it again.
        assertTrue(Screen.waitFor(() -> "3".equals(count.getText().toString()), 5000));
        assertTrue(backend.store.notes.get("3001").likes.contains("103"));
        detail.findViewById(R.id.ll_note_like).performClick();
        assertTrue(Screen.waitFor(() -> "2".equals(count.getText().toString()), 5000));
        assertFalse(backend.store.notes.get("3001").likes.contains("103"));
        RecyclerView likers = detail.findViewById(R.id.rv_like_list);
        // The likers list follows the count back to two.
        assertTrue(Screen.waitFor(() -> likers.getAdapter().getItemCount() == 2, 5000));
    }

    @Test
    public void aHiddenLocationIsNotSent() throws Exception {
        AppStart.loggedIn(backend, "101");
        IndexActivity home = AppStart.home();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("北京三日：宫墙与长城"), 5000));
        click("北京三日：宫墙与长城");
        TravelContentActivity travel = AppStart.next(home, TravelContentActivity.class);
        // The edit-mode icon shows only once the travel has loaded for its owner, so it is awaited
        // before the tap.
        assertTrue(Screen.waitFor(() -> travel.findViewById(R.id.iv_travel_edit_mode).isShown(), 5000));
        travel.findViewById(R.id.iv_travel_edit_mode).performClick();
        EditTravelModelActivity edit = AppStart.next(travel, EditTravelModelActivity.class);
        RecyclerView notes = edit.findViewById(R.id.rv_edit_travel);
        // Rows are bound after layout, so the holder for position 2 is awaited before its button
        // is tapped.
        assertTrue(Screen.waitFor(() -> notes.findViewHolderForAdapterPosition(2) != null, 5000));
        notes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bt_edit_modify_address).performClick();
        AlterNoteAddressActivity address = AppStart.next(edit, AlterNoteAddressActivity.class);
        TextView place = address.findViewById(R.id.tv_note_address);
        assertTrue(Screen.waitFor(() -> "故宫博物院".equals(place.getText().toString()), 5000));
        // The address screen shows the note's place with a single marker before the location is
        // hidden.
        assertEquals(1, markers(address.findViewById(R.id.map)).size());
        ((CompoundButton) address.findViewById(R.id.switch_show_address)).setChecked(false);
        address.findViewById(R.id.fb_save_address).performClick();
        assertTrue(Screen.waitFor(address::isFinishing, 5000));
        Store.Note note = backend.store.notes.get("3001");
        assertTrue(note.hideLocation);
        // Hiding keeps the stored coordinates; only what the API returns changes.
        assertEquals(39.916345, note.latitude, 1e-6);

        // nobody gets it now: not the note, not its key's location, not the travel
        JsonObject diary = post("102", "method_name", "readdiary_v2", "message_id", "3001");
        // A reader other than the author gets empty strings for the location and latitude.
        assertEquals("", diary.get("location").getAsString());
        assertEquals("", diary.get("latitude").getAsString());
        // Even the author's lookup by note key returns no location field.
        assertFalse(post("101", "method_name", "get_note_latlng_by_key", "note_key", "k3001").has("location"));
        // The test expects note 3001 at index 1 among page one's notes of travel 201; its location
        // comes back with an empty address and latitude 0.
        JsonObject located = post("102", "method_name", "travelDetail_v3", "travel_id", "201", "page", "1")
                .getAsJsonArray("notes").get(1).getAsJsonObject().getAsJsonObject("location");
        assertEquals("", located.get("address").getAsString());
        assertEquals(0, located.get("latitude").getAsDouble(), 0);
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        NoteDetailWithFollowStatusActivity detail = openFeaturedNote("103", "故宫博物院：第一站");
        detail.findViewById(R.id.ll_note_reply).performClick();
        SendCommentActivity send = AppStart.next(detail, SendCommentActivity.class);
        // Replying to the note itself, not a comment, gives the plain comment hint.
        assertEquals("写评论...", ((EditText) send.findViewById(R.id.et_content)).getHint().toString());
        ((EditText) send.findViewById(R.id.et_content)).setText("   ");
        send.findViewById(R.id.bt_send).performClick();
        // Text of spaces only is refused on the screen, with a toast and the screen left open.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // nor does the server take one
        JsonObject reply = post("103", "method_name", "commentDiary_v3", "did", "3001", "content", " ", "upper_cid", "0");
        // The server refuses a blank comment too, with status 0, and the note keeps its four
        // comments.
        assertEquals(0, reply.get("status").getAsInt());
        assertEquals(4, backend.store.commentsOf("3001").size());
    }

    /** A call to the backend as the app makes it, in the session AppStart.loggedIn opened for uid. */
    static JsonObject post(String uid, String... params) throws IOException {
        // The backend's token is set to the one sent, so the call runs in a valid session even if
        // the test changed the token or loggedIn was never called for this uid.
        backend.store.users.get(uid).token = "session-" + uid;
        // Every call carries the uid and its session token first; the test's parameters follow as
        // name and value pairs.
        StringBuilder form = new StringBuilder("login_uid=" + uid + "&biji_token=session-" + uid);
        // params alternates name and value, so an odd count fails with an index error at params[i
        // + 1].
        for (int i = 0; i < params.length; i += 2) {
            // Names and values are URL-encoded as UTF-8, so Chinese text and spaces travel as the
            // form encoding expects.
            form.append('&').append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // Every call goes to the single API script the app posts to, with the method picked by the
        // method_name parameter.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/api/202/travel_diary_v2.php").openConnection();
        // Allowing output makes HttpURLConnection send the request as a POST with this form as its
        // body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException from getInputStream for an error status, so such
        // a call fails the test rather than returning a body.
        try (InputStream in = connection.getInputStream()) {
            // The whole body is parsed as one JSON object; a body that is not an object fails in
            // getAsJsonObject.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The stand-in player's state (GSYVideoPlayer keeps it in mCurrentState). */
    static int playerState(GSYBaseVideoPlayer player) {
        try {
            // The field is read from the class that declares it, so the lookup works for a
            // SampleVideo too; a missing field becomes an AssertionError that fails the test.
            Field state = GSYBaseVideoPlayer.class.getDeclaredField("mCurrentState");
            state.setAccessible(true);
            return state.getInt(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The markers the AMap stand-in keeps for its view. */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(TextureMapView view) {
        try {
            // getMarkers is looked up as a declared method of AMap and called on the view's map;
            // any reflection failure is turned into an AssertionError.
            Method getMarkers = AMap.class.getDeclaredMethod("getMarkers");
            getMarkers.setAccessible(true);
            return (List<Marker>) getMarkers.invoke(view.getMap());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(View parent, int id) {
        // The id must name a TextView inside parent; another view type fails the cast, and a
        // missing one fails with a null pointer.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Only the activity's own window is searched, so views in dialogs or popups are not found
        // here.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The list row (a RecyclerView's child) holding this view. */
    static View rowOf(View view) {
        // A view outside any RecyclerView fails with a cast error once the climb passes the
        // window's root.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Hands the result the finished activity set to the one that started it for a result. */
    static void returnResult(Activity to, Activity finished) {
        // The finished activity's intent is the one the caller started it with, since
        // AppStart.next built it from that intent, so Robolectric can match it to the request and
        // deliver the result code and data.
        Shadows.shadowOf(to).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** Clicks the visible text, or the nearest clickable view holding it. */
    static void click(String text) {
        View view = findText(text);
        assertNotNull("no view shows " + text, view);
        // The climb stops at the first clickable ancestor; if none is clickable it stops at the
        // top view, which gets the click anyway.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The visible view showing this text, in the topmost window that has one. */
    static View findText(String text) {
        // Window roots are reversed so that the last added window, such as a dialog or popup over
        // the screen, is searched first.
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        Collections.reverse(roots);
        for (View root : roots) {
            View found = findText(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View findText(View view, String text) {
        // A view that is invisible or gone hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A TextView matches only when its trimmed text equals the wanted text exactly; the first
        // match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
