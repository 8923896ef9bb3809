/*
 * Tests the newer people and message screens, each starting from AppStart.loggedIn and the home
 * screen. Helpers reach the friends, phone search and message box screens through the Me tab. row
 * scrolls a RecyclerView from the top to find a row whose text matches exactly, using hasText to
 * search its views, and operate opens a friend row's popup and picks an item in it. Each action is
 * checked both on screen and in backend.store: follows, notices, remarks, friendGroups,
 * contentReports and comments.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.message.DynamicActivity;
import com.belbenex.lvke.activity.message.MessagePagerActivity;
import com.belbenex.lvke.activity.message.SendCommentActivity;
import com.belbenex.lvke.activity.travel.TravelUnreadNotesActivity;
import com.belbenex.lvke.activity.user.FriendGroupManageActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.activity.user.SearchUserByPhoneActivity;
import com.belbenex.lvke.activity.user.UserFriendActivity;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** People and messages: a user's page, follows and fans, friend groups, finding by phone, the message box. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends BackendTest {

    @Test
    public void aUsersPageFromTheTravelListFollowsAndUnfollows() {
        // Logs in as 103, who starts out not following 104.
        AppStart.loggedIn(backend, "103");
        IndexActivity home = AppStart.home();
        tap(home, R.id.ll_travel);
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("丽江古城慢生活"), 5000));
        // The avatar in the row of 104's travel opens that user's page.
        row((RecyclerView) Screen.find(R.id.rv_in_travel_list), "丽江古城慢生活").findViewById(R.id.iv_avatar).performClick();
        PersonalHomeActivity page = AppStart.next(home, PersonalHomeActivity.class);
        assertTrue(Screen.waitFor(() -> "云南慢游".equals(text(page, R.id.nickname)), 5000));
        RecyclerView travels = page.findViewById(R.id.recyclerView);
        // 104 has two travels, both shown in the page's list.
        assertTrue(Screen.waitFor(() -> travels.getAdapter().getItemCount() == 2, 5000));
        // Waits for the list to lay out rows before the tappable check.
        assertTrue(Screen.waitFor(() -> travels.getChildCount() > 0, 3000));
        Screen.assertTappable(page);

        tap(page, R.id.bt_follow);
        // Following swaps the buttons: bt_unfollow shows, and unfollowing brings bt_follow back.
        assertTrue(Screen.waitFor(() -> page.findViewById(R.id.bt_unfollow).isShown(), 5000));
        assertTrue(backend.store.users.get("103").follows.contains("104"));
        // 104 is told
        assertTrue(backend.store.notices.stream().anyMatch(n -> n.uid.equals("104") && n.type == 4 && n.from.contains("103")));
        tap(page, R.id.bt_unfollow);
        assertTrue(Screen.waitFor(() -> page.findViewById(R.id.bt_follow).isShown(), 5000));
        assertFalse(backend.store.users.get("103").follows.contains("104"));
    }

    @Test
    public void followingBackAFanThenUnfollowingRestoresTheCounts() {
        // User 101 starts with one follow and two fans, as the tab titles show.
        AppStart.loggedIn(backend, "101");
        UserFriendActivity friends = openFriends(AppStart.home());
        TabLayout tabs = friends.findViewById(R.id.tableLayout);
        assertTrue(Screen.waitFor(() -> "关注(1)".equals(tabs.getTabAt(0).getText().toString())
                && "粉丝(2)".equals(tabs.getTabAt(1).getText().toString()), 5000));
        // Selects the fans tab, whose list holds the two fans.
        tabs.getTabAt(1).select();
        RecyclerView fans = friends.findViewById(R.id.rv_in_user_friend);
        assertTrue(Screen.waitFor(() -> fans.getAdapter().getItemCount() == 2, 5000));
        // 江南小鱼 is followed back already, 云南慢游 not yet
        assertTrue(row(fans, "江南小鱼").findViewById(R.id.btn_unfollow).isShown());
        // Following 104 back raises the follow tab to 关注(2).
        row(fans, "云南慢游").findViewById(R.id.btn_follow).performClick();
        assertTrue(Screen.waitFor(() -> "关注(2)".equals(tabs.getTabAt(0).getText().toString()), 5000));
        assertTrue(backend.store.users.get("101").follows.contains("104"));
        // The row's button turns to unfollow once the follow is stored.
        assertTrue(Screen.waitFor(() -> row(fans, "云南慢游").findViewById(R.id.btn_unfollow).isShown(), 5000));

        row(fans, "云南慢游").findViewById(R.id.btn_unfollow).performClick();
        assertTrue(Screen.waitFor(() -> "关注(1)".equals(tabs.getTabAt(0).getText().toString()), 5000));
        // Following back and unfollowing never change the fan count, which stays 粉丝(2).
        assertEquals("粉丝(2)", tabs.getTabAt(1).getText().toString());
        assertFalse(backend.store.users.get("101").follows.contains("104"));
    }

    @Test
    public void friendGroupsRemarkMoveManageAndUnfollow() {
        // User 102 follows 101 and 103, all in the default group.
        AppStart.loggedIn(backend, "102");
        IndexActivity home = AppStart.home();
        UserFriendActivity friends = openFriends(home);
        // Both the default group and 101's name must show before the popup is used.
        assertTrue(Screen.waitFor(() -> Screen.texts(home).contains("默认分组") && Screen.texts(home).contains("山野行者"), 5000));

        // 备注
        operate(friends, "山野行者", R.id.btn_mark_friend);
        typeIn(R.id.et_mark_content, "老山");
        Screen.find(R.id.btn_positive_make_content).performClick();
        // Once the remark is saved the row shows 老山 in place of the name, so later steps find it
        // by the remark.
        assertTrue(Screen.waitFor(() -> Screen.texts(home).contains("老山"), 5000));
        // Remarks are stored per follower and keyed by the followed user's id.
        assertEquals("老山", backend.store.users.get("102").remarks.get("101"));

        // 移到一个新分组
        operate(friends, "老山", R.id.btn_group_friend);
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.bt_create_new_group) != null, 5000));
        Screen.find(R.id.bt_create_new_group).performClick();
        typeIn(R.id.et_create_group_name, "驴友");
        Screen.find(R.id.btn_positive_create_group).performClick();
        assertTrue(Screen.waitFor(() -> Screen.texts(home).contains("驴友"), 5000));
        // The only group in the store is the new one, holding 101 alone.
        Store.FriendGroup group = backend.store.friendGroups.values().iterator().next();
        assertEquals("[101]", group.members.toString());

        // 长按分组：分组管理，改名，删除
        ExpandableListView list = friends.findViewById(R.id.expand_list_view);
        // The long press is sent straight to the listener on child 0, the first group's header.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        FriendGroupManageActivity manage = AppStart.next(friends, FriendGroupManageActivity.class);
        RecyclerView groups = manage.findViewById(R.id.rv_friend_group);
        assertTrue(Screen.waitFor(() -> groups.getAdapter().getItemCount() == 1, 5000));
        // Tapping a group's name opens the same name dialog as creating one, so the same ids are
        // used.
        row(groups, "驴友").findViewById(R.id.tv_group_name).performClick();
        typeIn(R.id.et_create_group_name, "老驴友");
        Screen.find(R.id.btn_positive_create_group).performClick();
        assertTrue(Screen.waitFor(() -> row(groups, "老驴友") != null, 5000));
        row(groups, "老驴友").findViewById(R.id.iv_delete_group).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the only group is deleted the screen falls back to its create-group view, and the
        // store is empty.
        assertTrue(Screen.waitFor(() -> manage.findViewById(R.id.create_new_group_view).isShown(), 5000));
        assertTrue(backend.store.friendGroups.isEmpty());

        // 取消关注
        operate(friends, "背包客老周", R.id.btn_unfollow_friend);
        // Unfollowing asks first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.waitFor(() -> !backend.store.users.get("102").follows.contains("103"), 5000));
    }

    @Test
    public void aGroupNameCannotBeEmpty() {
        AppStart.loggedIn(backend, "102");
        UserFriendActivity friends = openFriends(AppStart.home());
        ExpandableListView list = friends.findViewById(R.id.expand_list_view);
        // Waits for the group rows before the long press, since it needs child 0.
        assertTrue(Screen.waitFor(() -> list.getChildCount() > 0, 5000));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        FriendGroupManageActivity manage = AppStart.next(friends, FriendGroupManageActivity.class);
        assertTrue(Screen.waitFor(() -> manage.findViewById(R.id.create_new_group_view).isShown(), 5000));
        tap(manage, R.id.create_new_group_view);
        typeIn(R.id.et_create_group_name, "  ");
        Screen.find(R.id.btn_positive_create_group).performClick();
        // Spaces only are refused with a toast, and the dialog stays open for another name.
        assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());
        // the dialog stays for a name
        typeIn(R.id.et_create_group_name, "家人");
        Screen.find(R.id.btn_positive_create_group).performClick();
        RecyclerView groups = manage.findViewById(R.id.rv_friend_group);
        assertTrue(Screen.waitFor(() -> row(groups, "家人") != null, 5000));

        // renaming to nothing is refused too
        row(groups, "家人").findViewById(R.id.tv_group_name).performClick();
        // An empty name is refused on rename as well.
        typeIn(R.id.et_create_group_name, "");
        Screen.find(R.id.btn_positive_create_group).performClick();
        assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> false, 300);
        // After a short wait the one stored group still has its old name.
        assertEquals("家人", backend.store.friendGroups.values().iterator().next().name);
    }

    @Test
    public void findAUserByPhoneAndFollow() {
        AppStart.loggedIn(backend, "103");
        SearchUserByPhoneActivity search = openSearch(AppStart.home());
        // A number with no user shows tv_no_user.
        type(search, R.id.et_search_by_phone, "13800000009");
        tap(search, R.id.bt_search);
        assertTrue(Screen.waitFor(() -> search.findViewById(R.id.tv_no_user).isShown(), 5000));

        type(search, R.id.et_search_by_phone, "13800000002");
        tap(search, R.id.bt_search);
        assertTrue(Screen.waitFor(() -> search.findViewById(R.id.ll_user_info).isShown(), 5000));
        assertEquals("江南小鱼", text(search, R.id.tv_name_search));
        // The button starts as +关注 and turns to 已关注 once the follow is stored.
        assertEquals("+关注", text(search, R.id.bt_follow_search));
        tap(search, R.id.bt_follow_search);
        assertTrue(Screen.waitFor(() -> "已关注".equals(text(search, R.id.bt_follow_search)), 5000));
        assertTrue(backend.store.users.get("103").follows.contains("102"));

        tap(search, R.id.iv_user_avatar);
        PersonalHomeActivity page = AppStart.next(search, PersonalHomeActivity.class);
        // The page opened from the result already shows the unfollow button, since 103 now follows
        // 102.
        assertTrue(Screen.waitFor(() -> page.findViewById(R.id.bt_unfollow).isShown(), 5000));
        // her private travel is neither listed nor counted
        RecyclerView travels = page.findViewById(R.id.recyclerView);
        assertTrue(Screen.waitFor(() -> travels.getAdapter().getItemCount() == 2, 5000));
        // The title counts only public travels, matching the two rows listed.
        assertEquals("公开游记 2 篇", text(page, R.id.travel_list_title));
    }

    @Test
    public void aUserCannotFollowThemself() {
        AppStart.loggedIn(backend, "103");
        SearchUserByPhoneActivity search = openSearch(AppStart.home());
        type(search, R.id.et_search_by_phone, "13800000003");
        tap(search, R.id.bt_search);
        assertTrue(Screen.waitFor(() -> search.findViewById(R.id.ll_user_info).isShown(), 5000));
        // On one's own search result the follow button is hidden.
        assertFalse(search.findViewById(R.id.bt_follow_search).isShown());

        tap(search, R.id.iv_user_avatar);
        PersonalHomeActivity page = AppStart.next(search, PersonalHomeActivity.class);
        assertTrue(Screen.waitFor(() -> "背包客老周".equals(text(page, R.id.nickname)), 5000));
        // One's own page hides the whole follow panel.
        assertFalse(page.findViewById(R.id.follow_btn_pan).isShown());
    }

    @Test
    public void messageBoxDynamicsFollowBackUnreadNotesAndTheCommentInbox() {
        AppStart.loggedIn(backend, "101");
        IndexActivity home = AppStart.home();
        // The Me tab's badge must read 7 before the message box opens.
        MessagePagerActivity box = openMessages(home, "7");
        RecyclerView menu = box.findViewById(R.id.rv_dynamic_menu);
        assertTrue(Screen.waitFor(() -> row(menu, "游记更新") != null, 5000));
        // One new follow is unread.
        assertEquals("1", text(row(menu, "新的关注"), R.id.tv_dynamic_count));

        // 新的关注：回关
        row(menu, "新的关注").performClick();
        DynamicActivity follows = AppStart.next(box, DynamicActivity.class);
        assertEquals("新的关注", ((Toolbar) follows.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView followList = follows.findViewById(R.id.rv_in_message);
        assertTrue(Screen.waitFor(() -> row(followList, "云南慢游 关注了你。") != null, 5000));
        // The follow notice's btn_unfollow is what follows 104 back; afterwards the row shows
        // btn_follow.
        row(followList, "云南慢游 关注了你。").findViewById(R.id.btn_unfollow).performClick();
        assertTrue(Screen.waitFor(() -> row(followList, "云南慢游 关注了你。").findViewById(R.id.btn_follow).isShown(), 5000));
        assertTrue(backend.store.users.get("101").follows.contains("104"));

        // 赞、好友分享
        row(menu, "赞").performClick();
        DynamicActivity likes = AppStart.next(box, DynamicActivity.class);
        // Likes from two users are merged into one row naming both.
        assertTrue(Screen.waitFor(() -> row(likes.findViewById(R.id.rv_in_message), "江南小鱼，背包客老周 赞了你的照片。") != null, 5000));
        row(menu, "好友分享").performClick();
        DynamicActivity shared = AppStart.next(box, DynamicActivity.class);
        assertTrue(Screen.waitFor(() -> row(shared.findViewById(R.id.rv_in_message), "《只给朋友看的旅行》") != null, 5000));

        // 游记更新：未读的笔记
        row(menu, "游记更新").performClick();
        DynamicActivity updates = AppStart.next(box, DynamicActivity.class);
        RecyclerView updateList = updates.findViewById(R.id.rv_in_message);
        assertTrue(Screen.waitFor(() -> row(updateList, "《西湖的四季》") != null, 5000));
        row(updateList, "《西湖的四季》").performClick();
        TravelUnreadNotesActivity unread = AppStart.next(updates, TravelUnreadNotesActivity.class);
        Toolbar toolbar = unread.findViewById(R.id.toolbar);
        // String.valueOf lets the check run before the subtitle is set; the unread count is one
        // note.
        assertTrue(Screen.waitFor(() -> "1条新笔记".equals(String.valueOf(toolbar.getSubtitle())), 5000));
        assertEquals("西湖的四季", toolbar.getTitle().toString());
        assertEquals(1, ((RecyclerView) unread.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // 评论：举报，删除，回复
        ((TabLayout) box.findViewById(R.id.tab_message)).getTabAt(1).select();
        // The comments tab shows its list in rv_in_message inside the box.
        RecyclerView comments = box.findViewById(R.id.rv_in_message);
        assertTrue(Screen.waitFor(() -> row(comments, "@山野行者：同意，人也少一些") != null, 5000));
        row(comments, "故宫的红墙真好看").findViewById(R.id.tv_message_reply).performClick();
        // Report, then reason 1, files one content report against comment 5001.
        Screen.find(R.id.btn_report_comment).performClick();
        ListView reasons = (ListView) Screen.find(R.id.lv_content);
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        assertTrue(Screen.waitFor(() -> backend.store.contentReports.size() == 1, 5000));
        assertEquals("5001", backend.store.contentReports.get(0).cid);

        // Lets the report popup close before the next row is used.
        Screen.waitFor(() -> false, 300);
        row(comments, "@山野行者：同意，人也少一些").findViewById(R.id.tv_message_reply).performClick();
        Screen.find(R.id.view_delete_comment).performClick();
        // The delete is confirmed in a dialog, then comment 5003 leaves both the list and the
        // store.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.waitFor(() -> row(comments, "@山野行者：同意，人也少一些") == null, 5000));
        assertFalse(backend.store.comments.containsKey("5003"));

        row(comments, "故宫的红墙真好看").findViewById(R.id.tv_message_reply).performClick();
        // Reply opens the comment composer.
        Screen.find(R.id.btn_reply_comment).performClick();
        AppStart.next(box, SendCommentActivity.class);
    }

    @Test
    public void aReadNotificationStopsCountingAsUnread() {
        AppStart.loggedIn(backend, "101");
        MessagePagerActivity box = openMessages(AppStart.home(), "7");
        RecyclerView menu = box.findViewById(R.id.rv_dynamic_menu);
        assertTrue(Screen.waitFor(() -> row(menu, "游记更新") != null, 5000));
        row(menu, "新的关注").performClick();
        DynamicActivity follows = AppStart.next(box, DynamicActivity.class);
        // The follow list loading marks its one notice read.
        assertTrue(Screen.waitFor(() -> ((RecyclerView) follows.findViewById(R.id.rv_in_message)).getAdapter().getItemCount() == 1, 5000));

        // back in the box: the follow is read, so is the comment page the box loaded
        ((SmartRefreshLayout) box.findViewById(R.id.refresh_in_dynamic_menu)).autoRefresh();
        assertTrue(Screen.waitFor(() -> !row(menu, "新的关注").findViewById(R.id.tv_dynamic_count).isShown(), 5000));
        assertTrue(row(menu, "游记更新").findViewById(R.id.tv_dynamic_count).isShown());
        // the app opened again: the badge counts what is still unread
        openMessages(AppStart.next(AppStart.launch(), IndexActivity.class), "3");
    }

    // ---------------- helpers ----------------

    /** Me tab, then 关注: follows (groups) and fans. */
    private static UserFriendActivity openFriends(IndexActivity home) {
        // Opens the Me tab and waits until its follows row exists.
        tap(home, R.id.ll_me);
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.rl_follows) != null, 5000));
        // Always false: a fixed 550 ms wait lets queued work run before the tappable check.
        Screen.waitFor(() -> false, 550);
        Screen.assertTappable(home);
        // The tap queues the friends screen, which AppStart.next then launches.
        Screen.find(R.id.rl_follows).performClick();
        return AppStart.next(home, UserFriendActivity.class);
    }

    /**
     * Reaches the phone search screen through the Me tab's search row, with the same wait as
     * openFriends.
     */
    private static SearchUserByPhoneActivity openSearch(IndexActivity home) {
        tap(home, R.id.ll_me);
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.rl_search_user) != null, 5000));
        Screen.waitFor(() -> false, 550);
        Screen.assertTappable(home);
        Screen.find(R.id.rl_search_user).performClick();
        return AppStart.next(home, SearchUserByPhoneActivity.class);
    }

    /** Me tab, its unread badge, then the message box. */
    private static MessagePagerActivity openMessages(IndexActivity home, String unread) {
        tap(home, R.id.ll_me);
        // Waits until the badge exists and shows the expected unread count, which differs between
        // tests.
        assertTrue(Screen.waitFor(() -> home.findViewById(R.id.tv_message_count) != null
                && unread.equals(text(home, R.id.tv_message_count)), 5000));
        tap(home, R.id.rl_message);
        return AppStart.next(home, MessagePagerActivity.class);
    }

    /** A friend's row in the groups: its operate icon, then one of the popup's items. */
    private static void operate(UserFriendActivity friends, String name, int item) {
        ExpandableListView list = friends.findViewById(R.id.expand_list_view);
        // When several rows carry the name the last one wins; none fails the assertNotNull.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            row = hasText(list.getChildAt(i), name) ? list.getChildAt(i) : row;
        }
        assertNotNull(name, row);
        // Always false: a fixed 550 ms wait before the popup icon is tapped.
        Screen.waitFor(() -> false, 550);
        row.findViewById(R.id.iv_operate).performClick();
        // The popup opens asynchronously; its item is looked up by id once shown.
        assertTrue(Screen.waitFor(() -> Screen.find(item) != null, 5000));
        Screen.find(item).performClick();
    }

    /** The row of a list that holds this text, scrolled to as a user would, or null. */
    private static View row(RecyclerView list, String text) {
        // Scrolls back to the top first, so the search starts at the first row whatever the list's
        // position.
        while (list.canScrollVertically(-1)) {
            list.scrollBy(0, -list.getHeight());
        }
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
            // At the bottom with no match, null is returned; callers use that to wait for a row to
            // appear or go.
            if (!list.canScrollVertically(1)) {
                return null;
            }
            // Half-height steps overlap, so no row is skipped between passes.
            list.scrollBy(0, list.getHeight() / 2);
        }
    }

    private static boolean hasText(View view, String text) {
        // Only a whole, exact text match counts, not a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Searches children depth first, so a match in any nested view counts for the row.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types into the input of the dialog on top. */
    private static void typeIn(int id, String text) {
        // The dialog may not be up yet, so this waits for the input before setting its text.
        assertTrue(Screen.waitFor(() -> Screen.find(id) != null, 5000));
        ((EditText) Screen.find(id)).setText(text);
    }


    /**
     * Fails with ClassCastException if the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextView inside a list row rather than inside an activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
