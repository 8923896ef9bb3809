/*
 * Exercises the older scenic spot, destination, tag, user and traveller screens against the test
 * backend. Each test opens its screen through start, which makes the intent name the activity,
 * builds it and checks it is tappable, then waits for the asynchronous load before checking rows,
 * texts, launched intents and the store. pullUp stands in for a user's drag at the bottom of a
 * PullRefreshListView to ask for the next page. logIn goes through LoginActivity, so follow taps
 * afterwards act as that user.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.user.UserTravelActivity;
import com.belbenex.lvke.bean.DiscoveryTravelerBean;
import com.belbenex.lvke.utils.UserStorage;
import com.belbenex.lvke.view.PullRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.Store;

/** The older screens of travellers, users, scenic spots and search results (issues 14 and 15). */
@RunWith(RobolectricTestRunner.class)
public class OlderSpotTest extends BackendTest {

    @Test
    public void aScenicSpotShowsItsPicturesPageByPage() {
        ScenicContentActivity spot = start(ScenicContentActivity.class, new Intent().putExtra("pid", "201"));
        // list() returns the ListView inside the PullRefreshListView, where the rows live.
        ListView list = list(spot, R.id.lv);
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("北京"), 5000));
        // The spot's summary row joins author, start date, day count and picture count.
        assertTrue(Screen.texts().contains("山野行者  2025-10-01  3天  6张图片 故宫、颐和园、八达岭，一次走完"));
        // a picture opens the pager of the spot's pictures at itself
        list.getChildAt(2).findViewById(R.id.iv).performClick();
        // getNextStartedActivity takes the pager intent off the queue: child 2 opens at index 1,
        // and the pager gets the four pictures loaded so far, not all six.
        Intent pager = Shadows.shadowOf(spot).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("index", -1));
        assertEquals(4, pager.getParcelableArrayListExtra("list").size());
        // scrolled down as a user does, the paging row's showing loads the next page: the spot,
        // its six pictures (pages of four, then an empty page) and the paging row
        assertTrue(Screen.waitFor(() -> {
            // Re-selecting the last row on every try keeps the paging row on screen as new rows
            // arrive, as a user scrolling would.
            list.setSelection(list.getAdapter().getCount() - 1);
            return Screen.texts().contains("没有更多了");
        }, 5000));
        // Eight rows: one spot row, six pictures and the paging row.
        assertEquals(8, list.getAdapter().getCount());
        assertTrue(Screen.texts().contains("2025-10-03 10:00:00"));
    }

    @Test
    public void aDestinationListsItsTravelsAndOpensOne() {
        // Destination m2 holds three travels, one of them private.
        SearchDestinationContentActivity destination = start(SearchDestinationContentActivity.class,
                new Intent().putExtra("m_id", "m2").putExtra("m_title", "杭州"));
        ListView list = list(destination, R.id.lv);
        // its public travels, newest first (the private 210 is left out)
        assertTrue(Screen.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertTrue(Screen.texts().contains("西湖的四季"));
        // Row 0 is the newest travel, so 209 is the oid the travel screen gets.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = Shadows.shadowOf(destination).getNextStartedActivity();
        assertEquals(TravelContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("209", opened.getStringExtra("oid"));
    }

    @Test
    public void aTagListsItsDiariesAndOpensOne() {
        SearchSelectiveTagContentActivity tag = start(SearchSelectiveTagContentActivity.class,
                new Intent().putExtra("tag_id", "501").putExtra("tag_title", "精选日记"));
        ListView list = list(tag, R.id.lv);
        // Five diaries carry tag 501, all loaded in one page.
        assertTrue(Screen.waitFor(() -> list.getAdapter().getCount() == 5, 5000));
        assertTrue(Screen.texts().contains("故宫博物院：第一站"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = Shadows.shadowOf(tag).getNextStartedActivity();
        assertEquals(NoteDetailWithFollowStatusActivity.class.getName(), opened.getComponent().getClassName());
        // The first row is diary 3001, opened in the detail screen with its follow status.
        assertEquals("3001", opened.getStringExtra("did"));
    }

    @Test
    public void pagingStopsOnAnEmptyPage() {
        // nine public travels to one destination: pages of five, four, then none
        backend.store.travels.values().forEach(t -> t.mdd = "m1");
        SearchDestinationContentActivity destination = start(SearchDestinationContentActivity.class,
                new Intent().putExtra("m_id", "m1").putExtra("m_title", "北京"));
        PullRefreshListView pull = destination.findViewById(R.id.lv);
        ListView list = list(destination, R.id.lv);
        assertTrue(Screen.waitFor(() -> list.getAdapter().getCount() == 5, 5000));
        // Each pullUp asks for exactly one more page.
        pullUp(pull, list);
        assertTrue(Screen.waitFor(() -> list.getAdapter().getCount() == 9, 5000));
        pullUp(pull, list);
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("没有更多了"), 5000));
        // ended: even with a third page there now, a pull at the bottom asks for nothing more
        backend.store.travels.get("210").isPrivate = "0";
        Store.Travel newer = new Store.Travel();
        newer.id = "299";
        newer.uid = "101";
        newer.title = "新的一程";
        newer.cover = "cover_201.png";
        newer.startDate = "2025-12-01";
        newer.mdd = "m1";
        backend.store.travels.put(newer.id, newer);
        pullUp(pull, list);
        // Always false: gives any request a second to arrive before the count is checked.
        Screen.waitFor(() -> false, 1000);
        assertEquals(9, list.getAdapter().getCount());
    }

    @Test
    public void aUsersPageFollowsAndUnfollows() {
        // Logs in as user 101, whose follows list is checked below.
        logIn("山野行者");
        UserActivity page = start(UserActivity.class, new Intent().putExtra("uid", "104"));
        Button follow = page.findViewById(R.id.bt_attention);
        // bt_travels is enabled once the user has loaded, so it serves as the signal that the page
        // is ready.
        assertTrue(Screen.waitFor(() -> page.findViewById(R.id.bt_travels).isEnabled(), 5000));
        assertEquals("云南慢游", text(page, R.id.tv_title));
        assertEquals("关注 1    粉丝 0", text(page, R.id.tv_user_info));
        // The button's texts come from the page's followText and unfollowText fields rather than
        // from fixed strings.
        assertEquals(page.followText, follow.getText().toString());

        tap(page, R.id.bt_attention);
        assertTrue(Screen.waitFor(() -> page.unfollowText.equals(follow.getText().toString()), 5000));
        // Each tap toggles: the first adds 104 to 101's follows, the second removes it.
        assertTrue(backend.store.users.get("101").follows.contains("104"));
        tap(page, R.id.bt_attention);
        assertTrue(Screen.waitFor(() -> page.followText.equals(follow.getText().toString()), 5000));
        assertFalse(backend.store.users.get("101").follows.contains("104"));
    }

    @Test
    public void aUsersPageOpensTheirTravelsAndDiaries() {
        // No login here: the page still loads and opens the lists.
        UserActivity page = start(UserActivity.class, new Intent().putExtra("uid", "104"));
        assertTrue(Screen.waitFor(() -> page.findViewById(R.id.bt_travels).isEnabled(), 5000));
        // The button reads 游记 followed by the user's count of travels, here two.
        assertEquals("游记 2", text(page, R.id.bt_travels));
        tap(page, R.id.bt_travels);
        Intent travels = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(UserTravelActivity.class.getName(), travels.getComponent().getClassName());
        assertEquals("104", travels.getStringExtra("uid"));
        tap(page, R.id.bt_diaries);
        // AppStart.next launches the diary screen from the intent the tap queued.
        AppStart.next(page, UserDiaryActivity.class);
        assertTrue(Screen.waitFor(() -> Screen.texts(page).contains("丽江古城：雨后的石板路"), 5000));
    }

    @Test
    public void noFollowButtonOnOnesOwnPage() {
        logIn("云南慢游");
        UserActivity page = start(UserActivity.class, new Intent().putExtra("uid", "104"));
        assertTrue(Screen.waitFor(() -> page.findViewById(R.id.bt_travels).isEnabled(), 5000));
        // When the page is the logged-in user's own, the follow button is GONE.
        assertEquals(View.GONE, page.findViewById(R.id.bt_attention).getVisibility());
    }

    @Test
    public void aTravellersPageShowsThemAndFollows() {
        logIn("江南小鱼");
        // The bean supplies name, tag and pictures directly; counts and follow state still load by
        // uid.
        DiscoveryTravelerBean traveler = new DiscoveryTravelerBean();
        traveler.uid = "104";
        traveler.uname = "云南慢游";
        traveler.tag_name = "慢游达人";
        traveler.pic_1 = backend.url() + "/img/cover_208.png";
        traveler.pic_2 = backend.url() + "/img/cover_206.png";
        TravelerContentActivity page = start(TravelerContentActivity.class, new Intent().putExtra("DiscoveryTravelerBean", traveler));
        assertTrue(Screen.waitFor(() -> page.findViewById(R.id.bt_travels).isEnabled(), 5000));
        assertEquals("云南慢游", text(page, R.id.tv_title));
        assertEquals("慢游达人", text(page, R.id.tv1));
        assertEquals("关注 1    粉丝 0", text(page, R.id.tv_user_info));

        tap(page, R.id.bt_attention);
        assertTrue(Screen.waitFor(() -> page.unfollowText.equals(text(page, R.id.bt_attention)), 5000));
        // 江南小鱼 is user 102, so the follow lands in 102's list.
        assertTrue(backend.store.users.get("102").follows.contains("104"));
    }

    /** Logs in through the app's own login screen, by user name and password. */
    private static void logIn(String name) {
        // The login screen is opened with an empty intent; start fills in its component.
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(login, R.id.iv_user_login);
        type(login, R.id.et_username, name);
        type(login, R.id.et_login_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        tap(login, R.id.bt_login);
        // Login has finished once UserStorage holds a user; follow taps before that would have no
        // user.
        assertTrue(Screen.waitFor(() -> UserStorage.getLoginUser(RuntimeEnvironment.getApplication()) != null, 5000));
    }

    private static String text(Activity activity, int id) {
        // Fails with ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass makes the intent name this activity, as a real launch would, before the
        // activity is built from it.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Screen.assertTappable(screen);
        return screen;
    }

    /** The list inside a PullRefreshListView. */
    private static ListView list(Activity activity, int id) {
        // The inner list has the id android.R.id.list.
        return ((View) activity.findViewById(id)).findViewById(android.R.id.list);
    }

    /** Scrolled to the end, a finger dragging the list's last row up past the footer, then letting go. */
    private static void pullUp(PullRefreshListView pull, ListView list) {
        // the footer of the last load slides away first (frames run its scroller)
        Screen.waitFor(() -> {
            // computeScroll is called by hand to advance the footer's scroller until the view is
            // back at scrollY 0.
            pull.computeScroll();
            return pull.getScrollY() == 0;
        }, 3000);
        // Moves to the last row, then waits until its bottom is inside the list, so the drag
        // starts at the true bottom.
        list.setSelection(list.getAdapter().getCount() - 1);
        Screen.waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight(), 2000);
        // All events share the down time t, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        float y = list.getHeight() - 10;
        // Down 10 pixels above the list's bottom edge at x 100.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Ten moves, each 30 pixels higher and 10 ms later, a 300-pixel drag upward past the
        // footer.
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y - i * 30, 0));
        }
        // Lets go at the drag's end point, 120 ms after the down event.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y - 300, 0));
        // the footer slides away
        Screen.waitFor(() -> false, 900);
    }
}
