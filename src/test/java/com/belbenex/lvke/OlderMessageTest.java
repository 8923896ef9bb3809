/*
 * Robolectric tests cover the older list screens (notes by tag, travellers), the message tabs, the
 * private conversation and the guide pages, working against the seeded backend store. Screens are
 * built directly with Robolectric from intents carrying the extras they read, and tests that need
 * a user log in first through a directly built login screen. List pulls skip touch handling: pull
 * reads the private refreshListener field of PullRefreshBaseView by reflection and calls onRefresh
 * itself. Screens opened from a list are checked through the next intent the shadow activity
 * records, not by starting them.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.MessagePrivateBean;
import com.belbenex.lvke.util.FaceR;
import com.belbenex.lvke.utils.UserStorage;
import com.belbenex.lvke.view.OnRefreshListener;
import com.belbenex.lvke.view.PullRefreshBaseView;
import com.belbenex.lvke.view.PullRefreshListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The older list and message screens: more by tag, more travellers, messages, a private conversation. */
@RunWith(RobolectricTestRunner.class)
public class OlderMessageTest extends BackendTest {

    @Test
    public void moreListsATagsNotesUntilAnEmptyPageAndOpensANote() {
        // Type "5" with tag_id "501" lists that tag's notes, five in the seed, under the given
        // title.
        Intent intent = intent(MoreActivity.class).putExtra("type", "5").putExtra("tag_id", "501").putExtra("title", "精选日记");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        assertTrue(Screen.waitFor(() -> more.adapter.getCount() == 5, 5000));
        Screen.assertTappable(more);
        assertTrue(Screen.texts().contains("精选日记"));
        // the next page is empty: the list ends and keeps what it has
        pull(more.listView, false);
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("没有更多了"), 5000));
        assertEquals(5, more.adapter.getCount());

        // The first row opens the note detail screen with the row's note id, 3001, as did.
        list(more.listView).performItemClick(null, 0, 0);
        Intent opened = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(NoteDetailWithFollowStatusActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3001", opened.getStringExtra("did"));
    }

    @Test
    public void aFailedLoadOffersARetry() {
        // No tag 599 exists in the store yet, so the first load fails and the retry text shows.
        Intent intent = intent(MoreActivity.class).putExtra("type", "5").putExtra("tag_id", "599");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("加载失败，点击重试"), 5000));
        Screen.assertTappable(more);
        // Tag 599 is added with one note, 3002, so the retry load returns exactly one row.
        Store.Tag tag = new Store.Tag();
        tag.tag_id = 599;
        tag.notes.add("3002");
        backend.store.tags.add(tag);
        // the header's hint is a tv too: the retry text is the screen's own
        more.textView.performClick();
        assertTrue(Screen.waitFor(() -> more.adapter.getCount() == 1, 5000));
        // After a successful load the retry text is hidden.
        assertFalse(more.textView.isShown());
    }

    @Test
    public void moreTravelersPagesThroughTheUsersAndOpensAUsersPage() {
        MoreTravelerActivity more = Robolectric.buildActivity(MoreTravelerActivity.class, intent(MoreTravelerActivity.class)).setup().get();
        assertTrue(Screen.waitFor(() -> more.adapter.getCount() == 5, 5000));
        Screen.assertTappable(more);
        // onCreate and onResume each load the first page: the second answer comes too
        Screen.waitFor(() -> false, 500);
        // A footer pull loads the next page, four more travellers, bringing the count from five to
        // nine.
        pull(more.listView, false);
        assertTrue(Screen.waitFor(() -> more.adapter.getCount() == 9, 5000));
        // pulling down reloads from the first page
        pull(more.listView, true);
        // A header pull starts again from the first page, back to five rows.
        assertTrue(Screen.waitFor(() -> more.adapter.getCount() == 5, 5000));

        // The second row's user opens their personal home page with uid 102.
        list(more.listView).performItemClick(null, 1, 1);
        Intent opened = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(PersonalHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("uid"));
    }

    @Test
    public void messagesShowLettersAndCommentsAndOpenAConversation() {
        logIn("山野行者");
        // lettersCount 2 with no comments makes the screen open on the letters tab.
        Intent intent = intent(MessageActivity.class).putExtra("lettersCount", 2);
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // letters and no comments: the letters tab opens, the latest conversation first
        assertTrue(Screen.waitFor(() -> message.letterFragment.items.size() == 2, 5000));
        // The latest conversation comes first, so 8002 comes before 8001.
        assertEquals("8002", message.letterFragment.items.get(0).plid);
        Screen.assertTappable(message);
        assertTrue(Screen.texts().contains("丽江的民宿有推荐吗？"));

        // The comments tab replaces the letters: a comment's text shows and the letter text is
        // gone.
        tap(message, R.id.bt_comment);
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("故宫的红墙真好看"), 5000));
        assertFalse(Screen.texts().contains("丽江的民宿有推荐吗？"));

        tap(message, R.id.bt_my_letter);
        // Back on letters, row 1 is conversation 8001. Its intent carries the plid and the other
        // user's name.
        list(message.letterFragment.listView).performItemClick(null, 1, 1);
        Intent opened = Shadows.shadowOf(message).getNextStartedActivity();
        assertEquals(MessagePrivateDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("8001", opened.getStringExtra("plid"));
        assertEquals("江南小鱼", opened.getStringExtra("to_username"));
    }

    @Test
    public void aConversationIsReadAndAnswered() {
        logIn("山野行者");
        MessagePrivateDetailActivity detail = conversation("8001");
        assertTrue(Screen.waitFor(() -> detail.messageAdapter.getCount() == 3, 5000));
        assertTrue(Screen.texts().contains("好呀，约个时间"));
        // what 102 wrote to 101 is read now
        assertTrue(backend.store.letters.stream().allMatch(l -> l.read || !l.plid.equals("8001")));

        // a face goes into the text, the grid slides away again
        tap(detail, R.id.ib_face);
        GridView faces = detail.findViewById(R.id.gv_face);
        assertEquals(View.VISIBLE, faces.getVisibility());
        type(detail, R.id.et_content, "好的");
        ((EditText) detail.findViewById(R.id.et_content)).setSelection(2);
        // The face is inserted at the cursor, after the two typed characters.
        faces.performItemClick(null, 0, 0);
        assertEquals("好的" + FaceR.faces[0], ((EditText) detail.findViewById(R.id.et_content)).getText().toString());
        // A second tap starts hiding the grid, but it stays visible until its animation has run.
        tap(detail, R.id.ib_face);
        assertEquals(View.VISIBLE, faces.getVisibility());
        // Running the animation to its end is what sets the grid to GONE.
        play(faces.getAnimation());
        assertEquals(View.GONE, faces.getVisibility());

        tap(detail, R.id.bt_publish);
        assertTrue(Screen.waitFor(() -> detail.messageAdapter.getCount() == 4, 5000));
        // The new letter is the store's last entry: from 101 to 102 with the face text. The input
        // is cleared afterwards.
        Store.Letter sent = backend.store.letters.get(backend.store.letters.size() - 1);
        assertEquals("101", sent.from);
        assertEquals("102", sent.to);
        assertEquals("好的" + FaceR.faces[0], sent.message);
        assertEquals("", ((EditText) detail.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void anEmptyLetterIsNotSent() {
        logIn("山野行者");
        MessagePrivateDetailActivity detail = conversation("8001");
        assertTrue(Screen.waitFor(() -> detail.messageAdapter.getCount() == 3, 5000));
        type(detail, R.id.et_content, "   ");
        tap(detail, R.id.bt_publish);
        assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> false, 300);
        // The store still holds only its four seed letters.
        assertEquals(4, backend.store.letters.size());
    }

    @Test
    public void earlierLettersComeAPageAtATimeUntilNoneAreLeft() {
        // Twelve letters, ids "901" to "9012", are put at the front of the store list in order,
        // ahead of the seed letters. Conversation 8002 then holds thirteen.
        for (int i = 1; i <= 12; i++) {
            Store.Letter letter = new Store.Letter();
            letter.id = "90" + i;
            letter.plid = "8002";
            letter.from = "101";
            letter.to = "104";
            letter.message = "第" + i + "封";
            letter.time = "2025-09-01 10:00:00";
            backend.store.letters.add(i - 1, letter);
        }
        logIn("山野行者");
        MessagePrivateDetailActivity detail = conversation("8002");
        // the latest ten, and a row for the earlier ones
        assertTrue(Screen.waitFor(() -> detail.messageAdapter.getCount() == 11, 5000));
        // The ten latest are the added fourth to twelfth and the seed letter. messages holds those
        // ten, with the seed letter last at index 9.
        assertEquals("丽江的民宿有推荐吗？", text(detail, 9));
        // Row 0 is the "earlier letters" row. Clicking its view loads the remaining three, so all
        // thirteen show and that row is gone.
        list(detail.contentList).getAdapter().getView(0, null, list(detail.contentList)).performClick();
        assertTrue(Screen.waitFor(() -> detail.messages.size() == 13, 5000));
        assertEquals(13, detail.messageAdapter.getCount());
        assertEquals("第1封", text(detail, 0));
    }

    @Test
    public void theGuideMarksThePageShownAndSkipsToTheHomeScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent(GuideActivity.class)).setup().get();
        Screen.assertTappable(guide);
        // Page one is marked by the green first dot and a white second dot.
        assertEquals(R.drawable.iv_point_green, dot(guide, R.id.iv_point1));
        assertEquals(R.drawable.iv_point_white, dot(guide, R.id.iv_point2));
        // a fling to the left turns to the second page
        View pages = guide.findViewById(R.id.gvg);
        long t = SystemClock.uptimeMillis();
        // The x positions sweep 280 px to the left in 30 ms at a fixed y of 200. This fling turns
        // the pager to page two.
        int[] xs = {300, 200, 100, 20};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last is UP, and the ones between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 200, 0));
        }
        assertEquals(R.drawable.iv_point_white, dot(guide, R.id.iv_point1));
        assertEquals(R.drawable.iv_point_green, dot(guide, R.id.iv_point2));

        tap(guide, R.id.bt_skip);
        // Skip starts the home screen and finishes the guide.
        assertEquals(IndexActivity.class.getName(), Shadows.shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    // ---------------- helpers ----------------

    private static int dot(Activity activity, int id) {
        // Returns the resource id the shadowed drawable was created from, so a dot's colour can be
        // compared by drawable id.
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }


    private static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Logs in with the user name and password (seed users: 123456) on the app's login screen. */
    private static void logIn(String name) {
        // The login screen is built directly rather than reached from the home screen. The helper
        // waits up to 5 s for a stored login user.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent(LoginActivity.class)).setup().get();
        tap(login, R.id.iv_user_login);
        type(login, R.id.et_username, name);
        type(login, R.id.et_login_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        tap(login, R.id.bt_login);
        assertTrue(Screen.waitFor(() -> UserStorage.getLoginUser(RuntimeEnvironment.getApplication()) != null, 5000));
    }

    private static MessagePrivateDetailActivity conversation(String plid) {
        // Every conversation opens with the same to_username extra, whatever plid is given.
        Intent intent = intent(MessagePrivateDetailActivity.class).putExtra("plid", plid).putExtra("to_username", "江南小鱼");
        MessagePrivateDetailActivity detail = Robolectric.buildActivity(MessagePrivateDetailActivity.class, intent).setup().get();
        Screen.assertTappable(detail);
        return detail;
    }

    /** The frames of an animation, first to last, as a drawing screen plays them. */
    private static void play(Animation animation) {
        long now = SystemClock.uptimeMillis();
        // The first call at now starts the animation. The second, one duration later, reaches its
        // end, so its end handling runs without any frames being drawn.
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + animation.getDuration(), new Transformation());
    }

    private static String text(MessagePrivateDetailActivity detail, int i) {
        // Reads the message text of the i-th loaded message. The "earlier letters" row is not
        // counted.
        return ((MessagePrivateBean) detail.messages.get(i)).message;
    }

    private static ListView list(PullRefreshListView view) {
        return view.findViewById(android.R.id.list);
    }

    /** What a pull on the list's header (true) or footer (false) tells its listener. */
    private static void pull(PullRefreshListView view, boolean header) {
        try {
            // The listener lives in a private field of PullRefreshBaseView and is read from the
            // given view by reflection.
            Field field = PullRefreshBaseView.class.getDeclaredField("refreshListener");
            field.setAccessible(true);
            ((OnRefreshListener) field.get(view)).onRefresh(header);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
