/*
 * Drives the app's topic, footprint and feedback screens under Robolectric against the replacement
 * backend. Each test checks both what the screens show and what the backend's store records. A
 * test logs in a seeded user through AppStart, clicks its way from the home activity and follows
 * each started activity with AppStart.next. Screen.waitFor lets network replies and the main
 * looper catch up before each assertion. Helpers at the end open the topics tab or a Me-tab row,
 * read a RecyclerView row's text (scrolling it into view when needed), and synthesise taps.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.message.SendCommentActivity;
import com.belbenex.lvke.activity.report.QueryBugReportActivity;
import com.belbenex.lvke.activity.report.QuestionActivity;
import com.belbenex.lvke.activity.topic.TopicCommentDetailActivity;
import com.belbenex.lvke.activity.topic.TopicCommentsActivity;
import com.belbenex.lvke.activity.topic.TopicsDetailActivity;
import com.belbenex.lvke.activity.topic.TopicsTagsActivity;
import com.belbenex.lvke.activity.travel.FootprintActivity;
import com.belbenex.lvke.activity.travel.FootprintHelpActivity;
import com.belbenex.lvke.activity.travel.FootprintMapActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Topics (detail, comments, replies), the footprint and its map, and feedback with pictures. */
@RunWith(RobolectricTestRunner.class)
public class TopicFootprintTest extends BackendTest {

    @Test
    public void topicFromATagIsReadLikedCollectedCommentedAndShared() {
        AppStart.loggedIn(backend, "101");
        IndexActivity home = AppStart.home();
        RecyclerView topics = openTopicsTab(home);
        // the tag chip of the first topic opens the topics of that tag
        ViewGroup chips = topics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_tags);
        assertEquals("城市", ((TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(0).performClick();
        TopicsTagsActivity tagged = AppStart.next(home, TopicsTagsActivity.class);
        assertEquals("城市", ((Toolbar) tagged.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = tagged.findViewById(R.id.rv_in_topic_tags);
        // The tag list fills asynchronously; the seed is expected to hold two topics under this
        // tag.
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TopicsDetailActivity detail = AppStart.next(tagged, TopicsDetailActivity.class);
        assertEquals("故宫的秋天", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());

        // Read straight from the backend's store; the checks below read its likes, collectors and
        // comments after each action.
        Store.Topic topic = backend.store.topics.get("401");
        RecyclerView notes = detail.findViewById(R.id.rv_in_topics_detail);
        assertTrue(Screen.waitFor(() -> notes.getAdapter().getItemCount() == 3, 5000));
        // With no covered activities, texts reads every window, popups included.
        assertTrue(Screen.texts().contains("故宫的秋天 · 第1篇"));
        // The seeded count; after the comment step below, the test expects it to read "4".
        assertEquals("3", text(detail, R.id.tv_topics_comments_cnt));

        detail.findViewById(R.id.rl_like).performClick();
        assertTrue(Screen.waitFor(() -> "1".equals(text(detail, R.id.tv_topics_like_cnt)), 5000));
        assertTrue(topic.likes.contains("101"));

        detail.findViewById(R.id.ib_collect_topic).performClick();
        // Collecting is checked by its toast rather than by a count on screen.
        assertTrue(Screen.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(topic.collectors.contains("101"));

        // The comment input opens in its own window, so its views are found with Screen.find and
        // not detail.findViewById.
        detail.findViewById(R.id.rl_write_comment).performClick();
        ((EditText) Screen.find(R.id.et_content)).setText("想去看看");
        Screen.find(R.id.bt_send).performClick();
        assertTrue(Screen.waitFor(() -> "4".equals(text(detail, R.id.tv_topics_comments_cnt)), 5000));
        // Index 3 is the fourth comment, so the new one is expected after the three seeded ones.
        assertEquals("想去看看", topic.comments.get(3).content);

        // share to WeChat
        detail.findViewById(R.id.ib_share_topic).performClick();
        // Taken before the tap on the WeChat entry, so the send that follows is recorded in sent.
        List<SendMessageToWX.Req> sent = recordWeChat();
        Screen.find(R.id.ll_share_wx).performClick();
        assertTrue(Screen.waitFor(() -> sent.size() == 1, 10000));
        // WXSceneSession is the WeChat SDK's chat scene, as opposed to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals("故宫的秋天", sent.get(0).message.title);
        // The shared link is expected to carry the topic id 401.
        assertTrue(((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl.contains("401"));
    }

    @Test
    public void topicCommentsTakeACommentAndAReplyThatTheDetailShows() {
        AppStart.loggedIn(backend, "101");
        IndexActivity home = AppStart.home();
        RecyclerView topics = openTopicsTab(home);
        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        TopicsDetailActivity detail = AppStart.next(home, TopicsDetailActivity.class);
        // Waiting for the detail's comment count ensures the detail has loaded before the comments
        // screen is opened.
        assertTrue(Screen.waitFor(() -> "3".equals(text(detail, R.id.tv_topics_comments_cnt)), 5000));
        detail.findViewById(R.id.rl_comment).performClick();
        TopicCommentsActivity comments = AppStart.next(detail, TopicCommentsActivity.class);
        assertEquals("评论", ((Toolbar) comments.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = comments.findViewById(R.id.rv_topic_comments);
        // header row, then the comments newest first
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000));
        // Position 0 is the header row, so position 1 holds the newest comment.
        assertEquals("人多吗？", rowText(list, 1, R.id.tv_comment_content));
        // Row 2 is the older seeded comment, which already has one reply.
        assertEquals("1条回复", rowText(list, 2, R.id.tv_reply));

        comments.findViewById(R.id.rl_write_comment).performClick();
        ((EditText) Screen.find(R.id.et_content)).setText("秋天最美");
        Screen.find(R.id.bt_send).performClick();
        // The new comment becomes the newest, so it takes row 1 and pushes the old row 1 down to
        // row 2.
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() == 4
                && "秋天最美".equals(rowText(list, 1, R.id.tv_comment_content)), 5000));

        // a comment without replies: its reply button writes one
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_reply).performClick();
        SendCommentActivity send = AppStart.next(comments, SendCommentActivity.class);
        ((EditText) send.findViewById(R.id.et_content)).setText("周末人很多");
        send.findViewById(R.id.bt_send).performClick();
        // The writer finishes itself once the reply has been posted.
        assertTrue(Screen.waitFor(send::isFinishing, 5000));
        // The result is handed back by hand, with the writer's own start intent as the request and
        // its result code, so the comments screen can refresh.
        shadowOf(comments).receiveResult(send.getIntent(), shadowOf(send).getResultCode(), null);
        assertTrue(Screen.waitFor(() -> "1条回复".equals(rowText(list, 2, R.id.tv_reply)), 5000));

        // The same button now opens the reply list, since this comment has a reply.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_reply).performClick();
        TopicCommentDetailActivity replies = AppStart.next(comments, TopicCommentDetailActivity.class);
        RecyclerView replyList = replies.findViewById(R.id.rv_detail);
        // Two rows are expected, with the new reply at row 1.
        assertTrue(Screen.waitFor(() -> replyList.getAdapter().getItemCount() == 2, 5000));
        assertEquals("周末人很多", rowText(replyList, 1, R.id.tv_reply_comment_content));
        assertEquals("山野行者", rowText(replyList, 1, R.id.tv_reply_user_name));
    }

    @Test
    public void footprintLightsTheProvincesOfMyNotesAndMapsThem() throws Exception {
        AppStart.loggedIn(backend, "101");
        FootprintActivity footprint = openFromMe(AppStart.home(), R.id.ll_my_footprint, FootprintActivity.class);
        ViewPager pager = footprint.findViewById(R.id.viewPager_footprint);
        // The pager gets its adapter only once the footprint data has arrived.
        assertTrue(Screen.waitFor(() -> pager.getAdapter() != null, 5000));
        // 101's notes are in 北京, 陕西 and 安徽 (one), lit first
        assertEquals("国内(3)", pager.getAdapter().getPageTitle(0));
        assertEquals("国外(0)", pager.getAdapter().getPageTitle(1));
        // The province list lives inside a pager page, so it is found through every window rather
        // than through the activity.
        RecyclerView provinces = (RecyclerView) Screen.find(R.id.rv_foot_print);
        // Lit provinces come first; row 1 is expected to be the one province with a single note.
        assertTrue(Screen.waitFor(() -> "安徽省".equals(rowText(provinces, 1, R.id.tv_footprint_name)), 5000));
        // The list holds every row, lit and unlit, and 34 are expected.
        assertEquals(34, provinces.getAdapter().getItemCount());

        provinces.findViewHolderForAdapterPosition(1).itemView.performClick();
        FootprintMapActivity map = AppStart.next(footprint, FootprintMapActivity.class);
        // The title names the province and its count of footprints, here 1.
        assertTrue(Screen.waitFor(() -> "在安徽省共留下1个足迹".equals(text(map, R.id.tv_footprint_title)), 5000));
        // one footprint: the camera centres on it, its marker stands on the centre
        View mapView = map.findViewById(R.id.map);
        // The tap goes 4 px above the centre, onto the marker drawn over the centred footprint.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 4);
        // The tap is expected to show the note's title and its date.
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("黄山看云海"), 5000));
        assertTrue(Screen.texts().contains("2025.06.18"));

        // the countries tab: none lit
        pager.setCurrentItem(1);
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("日本"), 5000));

        footprint.findViewById(R.id.btn_footprint_question).performClick();
        FootprintHelpActivity help = AppStart.next(footprint, FootprintHelpActivity.class);
        assertEquals("足迹说明", ((Toolbar) help.findViewById(R.id.toolbar)).getTitle().toString());
        // Robolectric's WebView fetches nothing, so the test opens the loaded URL itself and
        // checks the page's text.
        String url = shadowOf((WebView) help.findViewById(R.id.webView_help)).getLastLoadedUrl();
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("足迹是怎么来的"));
        }
    }

    @Test
    public void aProvinceWithoutNotesDoesNotOpen() {
        AppStart.loggedIn(backend, "101");
        // Opened through the Me tab with the user logged in as 101.
        FootprintActivity footprint = openFromMe(AppStart.home(), R.id.ll_my_footprint, FootprintActivity.class);
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.rv_foot_print) != null, 5000));
        RecyclerView provinces = (RecyclerView) Screen.find(R.id.rv_foot_print);
        // Row 3 is expected to be a province without notes.
        assertTrue(Screen.waitFor(() -> "天津市".equals(rowText(provinces, 3, R.id.tv_footprint_name)), 5000));
        View tianjin = provinces.findViewHolderForAdapterPosition(3).itemView;
        tianjin.performClick();
        // A condition that is never true just runs the looper for 300 ms, giving the click time to
        // start an activity if it were going to.
        Screen.waitFor(() -> false, 300);
        // Null means the tap started no activity.
        assertNull(shadowOf(footprint).getNextStartedActivity());
    }

    @Test
    public void feedbackWithAScreenshotShowsInMyReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.loggedIn(backend, "101");
        // Storage permission is granted up front, so picking a picture is not held up by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuestionActivity question = openFromMe(AppStart.home(), R.id.rl_report, QuestionActivity.class);
        assertEquals("问题反馈", ((Toolbar) question.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView pics = attachScreenshot(question);
        // the picture and the add cell side by side, no sideways scroll
        assertTrue(Screen.waitFor(() -> pics.getChildCount() == 2, 3000));
        // Checks that every clickable view on the feedback screen has room and shows a word or an
        // image.
        Screen.assertTappable(question);

        ((EditText) question.findViewById(R.id.et_question)).setText("地图打不开");
        ((EditText) question.findViewById(R.id.et_mobile)).setText("13800000001");
        // Submitting uploads the picture, then files the report; AppStart.next expects the report
        // list to open.
        question.findViewById(R.id.bt_post).performClick();
        QueryBugReportActivity reports = AppStart.next(question, QueryBugReportActivity.class);
        assertTrue(question.isFinishing());
        // The store is expected to hold only this one report.
        Store.BugReport report = backend.store.bugReports.values().iterator().next();
        assertEquals(1, report.pics.size());
        // The report's picture key must name an upload the backend actually stored.
        assertTrue(backend.store.uploads.containsKey(report.pics.get(0)));

        RecyclerView list = reports.findViewById(R.id.rv_query_report);
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("地图打不开", ((TextView) row.findViewById(R.id.tv_report_content)).getText().toString());
        assertEquals(1, ((LinearLayout) row.findViewById(R.id.ll_report_pics)).getChildCount());
        // A new report shows as awaiting a reply.
        assertTrue(Screen.texts().contains("等待客服回复"));
    }

    @Test
    public void aFailedScreenshotUploadGivesSubmitBack() throws Exception {
        AppStart.loggedIn(backend, "101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuestionActivity question = openFromMe(AppStart.home(), R.id.rl_report, QuestionActivity.class);
        attachScreenshot(question);
        ((EditText) question.findViewById(R.id.et_question)).setText("地图打不开");
        ((EditText) question.findViewById(R.id.et_mobile)).setText("13800000001");
        question.findViewById(R.id.bt_post).performClick();
        // the upload token expires before the picture reaches OSS
        assertTrue(Screen.waitFor(() -> PublishTest.tokens() > 0, 10000));
        // The token map is changed while holding the store's monitor.
        synchronized (backend.store) {
            // Setting every token's expiry to 0 makes each token already expired.
            backend.store.ossTokens.replaceAll((token, expires) -> 0L);
        }
        TextView post = question.findViewById(R.id.bt_post);
        // After the failed upload, the submit button is expected to be enabled again with its
        // label restored.
        assertTrue(Screen.waitFor(() -> post.isEnabled() && "提交".equals(post.getText().toString()), 10000));
        // The screen stays open, so the user can submit again.
        assertFalse(question.isFinishing());
    }

    /** Picks a screenshot for the feedback; returns the picture row, which then holds it and the add cell. */
    private static RecyclerView attachScreenshot(QuestionActivity question) throws Exception {
        RecyclerView pics = question.findViewById(R.id.rv_add_pic);
        // The picture row is shown only for a user with a verified phone; the test for user 104
        // expects it hidden.
        assertTrue(Screen.waitFor(() -> pics.getVisibility() == View.VISIBLE, 5000));
        // Before any picture is added, position 0 is the add cell.
        pics.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker intent is captured and answered directly; no picker runs.
        Intent picker = shadowOf(question).getNextStartedActivity();
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // Writes a blank 320×480 bitmap as a PNG; the quality setting of 100 has no effect for
            // PNG.
            Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(question).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // Two items are expected: the picture and the add cell.
        assertTrue(Screen.waitFor(() -> pics.getAdapter().getItemCount() == 2, 10000));
        return pics;
    }

    @Test
    public void emptyFeedbackIsRefusedAndPicturesNeedAVerifiedPhone() {
        // 104 has no phone: no picture row
        AppStart.loggedIn(backend, "104");
        QuestionActivity question = openFromMe(AppStart.home(), R.id.rl_report, QuestionActivity.class);
        // Runs the looper for a full second, so the screen has had time to decide whether to show
        // the picture row.
        Screen.waitFor(() -> false, 1000);
        assertEquals(View.GONE, question.findViewById(R.id.rv_add_pic).getVisibility());

        ((EditText) question.findViewById(R.id.et_mobile)).setText("13800000009");
        // Only the phone is filled in; the description is left empty.
        question.findViewById(R.id.bt_post).performClick();
        // Checked right after the click, so the refusal toast is expected to appear synchronously.
        assertEquals("问题描述不能为空哦", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> false, 300);
        // Nothing reaches the backend and no screen opens.
        assertTrue(backend.store.bugReports.isEmpty());
        assertNull(shadowOf(question).getNextStartedActivity());
    }

    /** The topics tab with its first page of topics. */
    private static RecyclerView openTopicsTab(IndexActivity home) {
        // The ll_scenic tab is the one that shows the topic list.
        home.findViewById(R.id.ll_scenic).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.topic_list_content) != null, 5000));
        RecyclerView topics = (RecyclerView) Screen.find(R.id.topic_list_content);
        // Waits until the first topic row is bound, since callers click it straight away.
        assertTrue(Screen.waitFor(() -> topics.findViewHolderForAdapterPosition(0) != null, 5000));
        return topics;
    }

    /** The Me tab of a logged-in user, then one of its rows. */
    private static <T extends Activity> T openFromMe(IndexActivity home, int row, Class<T> type) {
        home.findViewById(R.id.ll_me).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(row) != null, 5000));
        // the Me tab ignores a tap within 500 ms of the last one
        Screen.waitFor(() -> false, 600);
        // The Me tab's own tappable views are checked before the row is opened.
        Screen.assertTappable(home);
        Screen.find(row).performClick();
        return AppStart.next(home, type);
    }

    /**
     * Throws if the id is not in the activity's views.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A row's text, the list scrolled to show the row. */
    private static String rowText(RecyclerView list, int position, int id) {
        // Returns null when the position is past the item count or the row is still unbound after
        // 1 s, so a caller polling inside waitFor simply tries again.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null && position < list.getAdapter().getItemCount()) {
            // For example, position 3 in a 34-row list with only rows 0 to 2 bound scrolls to row
            // 3 and waits for it to bind.
            list.scrollToPosition(position);
            Screen.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 1000);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the view; the down and up events share one down time and are
        // 50 ms apart, which reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
