/*
 * Robolectric tests that drive the travel screens of the app end to end against the in-process
 * backend inherited from BackendTest. Each test picks a logged-in user with AppStart.loggedIn,
 * then reaches screens either by tapping through them and taking the started activity with
 * AppStart.next, or by opening them directly with intent extras through open. Results are polled
 * with Screen.waitFor and checked twice: once in what the views show, and once in backend.store,
 * the state the backend keeps in memory and the tests read straight from. The private helpers at
 * the end find, tap and read views by their text or adapter position, and read the map's markers
 * and lines by reflection.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.belbenex.lvke.activity.destination.MddTravelsActivity;
import com.belbenex.lvke.activity.destination.MddsActivity;
import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.publish.DiaryPublishActivity;
import com.belbenex.lvke.activity.authorize.TravelAuthorizeActivity;
import com.belbenex.lvke.activity.note.AddPrefaceActivity;
import com.belbenex.lvke.activity.note.UpdateNoteContentActivity;
import com.belbenex.lvke.activity.travel.AlterTravelBaseInfoActivity;
import com.belbenex.lvke.activity.travel.AutoPageTurnActivity;
import com.belbenex.lvke.activity.travel.CollectionActivity;
import com.belbenex.lvke.activity.travel.EditTravelModelActivity;
import com.belbenex.lvke.activity.travel.SearchActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.travel.TravelCreateActivity;
import com.belbenex.lvke.activity.travel.TravelLineActivity;
import com.belbenex.lvke.activity.user.UserTravelActivity;
import com.belbenex.lvke.bean.NoteCoordinate;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.utils.UserStorage;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.contrarywind.view.WheelView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Travels: create, read, edit, share, route, my travels, search, destinations, collections. */
@RunWith(RobolectricTestRunner.class)
public class TravelTest extends BackendTest {

    /**
     * User 101 creates a travel from the my-travels screen. The new record is then found in
     * backend.store by its title, because the backend assigns the id, and the test checks its uid
     * and that isPrivate is stored as "0".
     */
    @Test
    public void createTravelFromMyTravels() throws Exception {
        AppStart.loggedIn(backend, "101");
        UserTravelActivity travels = myTravels(AppStart.home());
        travels.findViewById(R.id.ib_create_travel).performClick();
        TravelCreateActivity create = AppStart.next(travels, TravelCreateActivity.class);
        // the form opens once check_user_auth_v2 passes
        assertTrue(Screen.waitFor(() -> create.findViewById(R.id.bt_start_travel).isEnabled(), 5000));
        ((EditText) create.findViewById(R.id.et_travel_name)).setText("苏州园林");
        create.findViewById(R.id.bt_start_travel).performClick();
        AppStart.next(create, DiaryPublishActivity.class);
        Store.Travel made = null;
        for (Store.Travel travel : backend.store.travels.values()) {
            made = "苏州园林".equals(travel.title) ? travel : made;
        }
        assertEquals("101", made.uid);
        assertEquals("0", made.isPrivate);
    }

    /**
     * User 102 reads travel 201 through its whole flow: paging its notes, playing it page by page,
     * filtering it by day, then liking, commenting, collecting and sharing to WeChat moments. The
     * steps share one TravelContentActivity, so their order matters.
     */
    @Test
    public void readTravelByDayThenLikeCommentCollectShareAndPlay() throws Exception {
        AppStart.loggedIn(backend, "102");
        IndexActivity home = AppStart.home();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("北京三日：宫墙与长城"), 5000));
        click(home.getWindow().getDecorView(), "北京三日：宫墙与长城");
        TravelContentActivity travel = AppStart.next(home, TravelContentActivity.class);
        BaseQuickAdapter<LkNote, ?> notes = adapter(travel.findViewById(R.id.recyclerView));
        // The first page holds 5 entries, mixing day headers and notes, which is why the 9 loaded
        // later include headers as well.
        assertTrue(Screen.waitFor(() -> notes.getData().size() == 5, 5000));
        assertTrue(Screen.texts(home).contains("第 1 天 | 2025.10.01"));
        assertTrue(Screen.texts(home).contains("故宫博物院：第一站"));
        // pages of the travel's notes until an empty page
        SmartRefreshLayout refresh = travel.findViewById(R.id.refreshLayout);
        // The first load-more grows the data from 5 to 9 entries. The refresh state is then
        // awaited at None, so the second autoLoadMore starts only after the first load has
        // finished.
        refresh.autoLoadMore();
        assertTrue(Screen.waitFor(() -> notes.getData().size() == 9, 5000));
        assertTrue(Screen.waitFor(() -> refresh.getState() == RefreshState.None, 3000));
        // The second load returns nothing, so the footer shows the library's nothing-more text and
        // the count stays at 9.
        refresh.autoLoadMore();
        assertTrue(Screen.waitFor(() -> Screen.texts(home).contains(noMore()), 5000));
        assertEquals(9, notes.getData().size());

        // the page-turn play goes through all the notes, without the day headers
        travel.findViewById(R.id.img_travel_operation).performClick();
        Screen.find(R.id.ll_auto_play).performClick();
        AutoPageTurnActivity play = AppStart.next(travel, AutoPageTurnActivity.class);
        ViewPager pager = play.findViewById(R.id.pager_auto_turn);
        assertTrue(Screen.waitFor(() -> pager.getCurrentItem() == 1, 5000));
        assertTrue(Screen.waitFor(() -> pager.getAdapter().getCount() == 6, 5000));
        // The play screen is finished so that the travel screen is the one tapped next.
        play.finish();

        // a day of the directory: its header and notes only
        click(travel.getWindow().getDecorView(), "第 1 天 | 2025.10.01");
        RecyclerView days = travel.findViewById(R.id.rv_travel_directory);
        assertTrue(Screen.waitFor(() -> days.getAdapter().getItemCount() == 3, 5000));
        click(days, "第 2 天 | 2025.10.02");
        assertTrue(Screen.waitFor(() -> notes.getData().size() == 3
                && "天安门广场：看升旗".equals(notes.getData().get(1).getContent()), 5000));

        View note = itemView(travel.findViewById(R.id.recyclerView), 2);
        note.findViewById(R.id.ll_like).performClick();
        assertTrue(Screen.waitFor(() -> backend.store.notes.get("3017").likes.contains("102"), 5000));
        assertTrue(Screen.waitFor(() -> "1".equals(text(itemView(travel.findViewById(R.id.recyclerView), 2), R.id.tv_like)), 5000));

        // The comment sheet is looked up through Screen.find, not through the activity. The
        // message sent is stored as a comment on note 3017, and the row's comment counter becomes
        // "1".
        note.findViewById(R.id.ll_comment).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.et_content) != null, 5000));
        ((EditText) Screen.find(R.id.et_content)).setText("升旗好早");
        Screen.find(R.id.bt_send).performClick();
        assertTrue(Screen.waitFor(() -> commentsOn("3017").contains("升旗好早"), 5000));
        assertTrue(Screen.waitFor(() -> "1".equals(text(itemView(travel.findViewById(R.id.recyclerView), 2), R.id.tv_comment)), 5000));

        // A condition that is never true makes waitFor a fixed 600 ms pause before the next tap.
        // That gap is longer than the 500 ms tap guard that fromMe works around.
        Screen.waitFor(() -> false, 600);
        travel.findViewById(R.id.img_travel_operation).performClick();
        Screen.find(R.id.ll_collect).performClick();
        // Collecting adds 102 to travel 201's collectors. The same menu row then shows the label
        // that undoes it.
        assertTrue(Screen.waitFor(() -> backend.store.travels.get("201").collectors.contains("102"), 5000));
        assertTrue(Screen.waitFor(() -> "取消收藏".equals(text(Screen.find(R.id.ll_collect), R.id.tv_collect)), 5000));

        // share to WeChat
        List<SendMessageToWX.Req> sent = recordWeChat();
        Screen.find(R.id.ll_share_wx_moments).performClick();
        assertTrue(Screen.waitFor(() -> sent.size() == 1, 10000));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
        assertEquals("北京三日：宫墙与长城", sent.get(0).message.title);
        assertTrue(((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl.contains("201"));
    }

    /**
     * As author 101, the test edits one note's text, another note's time and deletes a third, then
     * titles and describes day 1. Each step checks both the list and backend.store.
     */
    @Test
    public void authorEditsTheNotesAndDaysOfHisTravel() throws Exception {
        AppStart.loggedIn(backend, "101");
        EditTravelModelActivity edit = editMode("北京三日：宫墙与长城");
        RecyclerView list = edit.findViewById(R.id.rv_edit_travel);
        BaseQuickAdapter<LkNote, ?> notes = adapter(list);
        // day 1's header, its three notes, day 2's header
        assertTrue(Screen.waitFor(() -> notes.getData().size() == 5, 5000));

        // Positions run one ahead of data indexes. Position 2 is data 1, the first note (3001),
        // and position 3 is data 2 (3002).
        itemView(list, 2).findViewById(R.id.bt_edit_modify_description).performClick();
        UpdateNoteContentActivity text = AppStart.next(edit, UpdateNoteContentActivity.class);
        ((EditText) text.findViewById(R.id.et_note_content)).setText("故宫：红墙黄瓦");
        text.findViewById(R.id.tv_save_content).performClick();
        assertTrue(Screen.waitFor(() -> "故宫：红墙黄瓦".equals(notes.getData().get(1).getContent()), 5000));
        assertEquals("故宫：红墙黄瓦", backend.store.notes.get("3001").content);

        // another hour for the second note
        Screen.waitFor(() -> false, 600);
        itemView(list, 3).findViewById(R.id.bt_edit_modify_date).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.ll_time_picker) != null, 5000));
        List<WheelView> wheels = new ArrayList<>();
        // collect gathers the picker's wheels parent first, in layout order. The fourth wheel
        // (index 3) set to item 15 is expected to give hour 15: the stored time becomes 2025-10-01
        // 15:30:00.
        collect(Screen.find(R.id.ll_time_picker), WheelView.class, wheels);
        wheels.get(3).setCurrentItem(15);
        Screen.find(R.id.bt_confirm).performClick();
        assertTrue(Screen.waitFor(() -> "2025-10-01 15:30:00".equals(backend.store.notes.get("3002").createDate), 5000));

        Screen.waitFor(() -> false, 600);
        // Position 4 is data 3, the third note (3003). Confirming the dialog's positive button
        // deletes it from the store and drops the list from 5 to 4 entries.
        itemView(list, 4).findViewById(R.id.bt_edit_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.waitFor(() -> notes.getData().size() == 4, 5000));
        assertFalse(backend.store.notes.containsKey("3003"));

        // the first day's title and story
        Screen.waitFor(() -> false, 600);
        // Position 1 is data 0, the day-1 header, and tapping it opens the day's title and story
        // form. Save is enabled only once the form has loaded. The story is stored under the day's
        // date key 2025-10-01.
        itemView(list, 1).performClick();
        AddPrefaceActivity preface = AppStart.next(edit, AddPrefaceActivity.class);
        assertTrue(Screen.waitFor(() -> preface.findViewById(R.id.btn_save_perface).isEnabled(), 5000));
        assertTrue(Screen.texts(edit).contains("第 1 天 | 2025.10.01"));
        ((EditText) preface.findViewById(R.id.et_day_group_title)).setText("紫禁城一日");
        ((EditText) preface.findViewById(R.id.et_perface)).setText("从午门进，神武门出");
        preface.findViewById(R.id.btn_save_perface).performClick();
        assertTrue(Screen.waitFor(() -> "紫禁城一日".equals(notes.getData().get(0).getTitle()), 5000));
        assertEquals("从午门进，神武门出", backend.store.travels.get("201").prefaces.get("2025-10-01").content);
    }

    /**
     * As author 101, the test renames travel 209, gives it a cover picked from the gallery, then
     * deletes it along with its note 3014.
     */
    @Test
    public void authorRenamesGivesACoverToAndDeletesHisTravel() throws Exception {
        AppStart.loggedIn(backend, "101");
        // The storage permission is granted to the application before the settings screen is
        // reached and the cover is picked.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditTravelModelActivity edit = editMode("黄山看云海");
        assertTrue(Screen.waitFor(() -> edit.getTravel() != null, 5000));
        edit.findViewById(R.id.bt_travel_setting).performClick();
        AlterTravelBaseInfoActivity settings = AppStart.next(edit, AlterTravelBaseInfoActivity.class);
        EditText name = settings.findViewById(R.id.et_travel_name);
        assertTrue(Screen.waitFor(() -> "黄山看云海".equals(name.getText().toString()), 5000));

        // a new name and a cover picked from the gallery, uploaded with the form
        name.setText("黄山：云海与日出");
        settings.findViewById(R.id.iv_cover).performClick();
        // The picker intent the screen started is answered by hand. A 90×60 JPEG is written to the
        // cache directory and returned as a file URI with RESULT_OK, the way a gallery pick would
        // return it.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        File photo = new File(settings.getCacheDir(), "huangshan.jpg");
        BufferedImage image = new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", photo);
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The 1000 ms pause gives the picked image time to be handled before the form is saved.
        Screen.waitFor(() -> false, 1000);
        settings.findViewById(R.id.bt_save_travel).performClick();
        assertTrue(Screen.waitFor(settings::isFinishing, 10000));
        Store.Travel travel = backend.store.travels.get("209");
        assertEquals("黄山：云海与日出", travel.title);
        // The stored cover value must be a key of backend.store.uploads, which shows the image was
        // uploaded with the form and not only shown.
        assertTrue(backend.store.uploads.containsKey(travel.cover));
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("黄山：云海与日出"), 5000));

        Screen.waitFor(() -> false, 600);
        edit.findViewById(R.id.bt_travel_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.waitFor(edit::isFinishing, 5000));
        assertFalse(backend.store.travels.containsKey("209"));
        assertFalse(backend.store.notes.containsKey("3014"));
    }

    /**
     * As author 102 of private travel 210, the test removes the only authorized reader, 101, and
     * authorizes that user again from the mutual-follows tab. The shared map in the store is
     * checked after each step.
     */
    @Test
    public void authorSharesHisPrivateTravelWithMutualFriends() throws Exception {
        AppStart.loggedIn(backend, "102");
        EditTravelModelActivity edit = editMode("只给朋友看的旅行");
        String shared = "私密游记，已授权给山野行者 >>点击继续授权。";
        assertTrue(Screen.waitFor(() -> Screen.texts().contains(shared), 5000));
        click(edit.getWindow().getDecorView(), shared);
        TravelAuthorizeActivity authorize = AppStart.next(edit, TravelAuthorizeActivity.class);
        assertTrue(Screen.texts(edit).contains("《只给朋友看的旅行》"));

        // 山野行者 loses the right to read it, then gets it back from the mutual follows tab
        RecyclerView authorized = authorize.findViewById(R.id.lv_user_item);
        assertTrue(Screen.waitFor(() -> findText(authorized, "山野行者") != null, 5000));
        itemView(authorized, 0).findViewById(R.id.btn_unauth).performClick();
        assertTrue(Screen.waitFor(() -> backend.store.travels.get("210").shared.isEmpty(), 5000));
        assertTrue(Screen.waitFor(() -> authorized.getAdapter().getItemCount() == 0, 5000));

        ((TabLayout) authorize.findViewById(R.id.tableLayout)).getTabAt(1).select();
        RecyclerView friends = authorize.findViewById(R.id.rv_select_friend);
        assertTrue(Screen.waitFor(() -> itemView(friends, 0) != null
                && "山野行者".equals(text(itemView(friends, 0), R.id.tv_friend_name)), 5000));
        itemView(friends, 0).performClick();
        authorize.findViewById(R.id.auth_save_btn).performClick();
        assertTrue(Screen.waitFor(() -> backend.store.travels.get("210").shared.containsKey("101"), 5000));
        assertTrue(Screen.waitFor(() -> authorized.getAdapter().getItemCount() == 1, 5000));
        // 已授权: no second selection of the same friend
        assertTrue(Screen.waitFor(() -> itemView(friends, 0).findViewById(R.id.tv_auth_status).isShown(), 5000));
    }

    /**
     * As 102, the test opens travel 201's route map. The whole route shows 6 markers and one
     * polyline of 6 points, and choosing day 3 in the directory leaves a single marker.
     */
    @Test
    public void routeOfATravelOnTheMapAndByDay() throws Exception {
        AppStart.loggedIn(backend, "102");
        IndexActivity home = AppStart.home();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("北京三日：宫墙与长城"), 5000));
        click(home.getWindow().getDecorView(), "北京三日：宫墙与长城");
        TravelContentActivity travel = AppStart.next(home, TravelContentActivity.class);
        assertTrue(Screen.waitFor(() -> travel.findViewById(R.id.fab).isShown(), 5000));
        travel.findViewById(R.id.fab).performClick();
        TravelLineActivity line = AppStart.next(travel, TravelLineActivity.class);
        AMap map = ((TextureMapView) line.findViewById(R.id.map)).getMap();
        assertTrue(Screen.waitFor(() -> mapItems(map, "getMarkers").size() == 6, 5000));
        List<Polyline> lines = mapItems(map, "getPolylines");
        assertEquals(1, lines.size());
        assertEquals(6, lines.get(0).getOptions().getPoints().size());

        line.findViewById(R.id.ll_open_directory).performClick();
        RecyclerView days = line.findViewById(R.id.rv_travel_directory);
        assertTrue(Screen.waitFor(() -> days.getAdapter().getItemCount() == 3, 5000));
        click(days, "第 3 天 | 2025.10.03");
        assertTrue(Screen.waitFor(() -> mapItems(map, "getMarkers").size() == 1, 5000));
        // The marker's attached object is the NoteCoordinate it was made from. That is how the
        // single marker is tied to note 3019, and its latitude is compared within 1e-6.
        Marker marker = (Marker) mapItems(map, "getMarkers").get(0);
        assertEquals("3019", ((NoteCoordinate) marker.getObject()).getNoteId());
        assertEquals(39.9143, marker.getPosition().latitude, 1e-6);
    }

    /**
     * User 101's three travels are filtered by year, then by keyword within that year. The test
     * then checks that resetting the year to all keeps the keyword.
     */
    @Test
    public void myTravelsByYearAndKeyword() throws Exception {
        AppStart.loggedIn(backend, "101");
        UserTravelActivity travels = myTravels(AppStart.home());
        RecyclerView list = travels.findViewById(R.id.rv_in_user_travel);
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000));

        travels.findViewById(R.id.ib_filter_travel).performClick();
        RecyclerView years = travels.findViewById(R.id.rv_filter_travel);
        // (the drawer slides in when drawn, which the host never does: its rows are read as laid out)
        assertTrue(Screen.waitFor(() -> findText(years, "2024年") != null, 5000));
        assertNotNull(findText(years, "(共3篇游记)"));
        click(years, "2024年");
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() == 1
                && findText(list, "十三朝古都西安") != null, 5000));
        assertTrue(Screen.texts().contains("已选择 2024年 的游记。"));

        ((EditText) travels.findViewById(R.id.input_edittext)).setText("黄山");
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("没有找到相关数据~"), 5000));
        assertEquals(0, list.getAdapter().getItemCount());
        travels.findViewById(R.id.ib_filter_travel).performClick();
        click(years, "全部");
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() == 1
                && findText(list, "黄山看云海") != null, 5000));
    }

    /**
     * Without a login, the test searches first by a hot key, then by a typed word whose result
     * opens travel 209, then by a word that finds nothing and only raises a toast.
     */
    @Test
    public void searchTravelsByHotKeyAndByWord() {
        IndexActivity home = AppStart.home();
        home.findViewById(R.id.ll_travel).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.btn_search) != null, 5000));
        Screen.find(R.id.btn_search).performClick();
        SearchActivity search = AppStart.next(home, SearchActivity.class);
        RecyclerView hot = search.findViewById(R.id.rv_hot);
        RecyclerView results = search.findViewById(R.id.rv_search);
        assertTrue(Screen.waitFor(() -> findText(hot, "北京") != null, 5000));
        click(hot, "北京");
        // The hot key 北京 gives 2 results. One of them, 上海一日, matches only through the destination
        // it is filed under, not through its title.
        assertTrue(Screen.waitFor(() -> results.getAdapter().getItemCount() == 2, 5000));
        // the destination's travels too (上海一日 is filed under 北京)
        assertTrue(Screen.texts(home).contains("上海一日"));

        EditText word = search.findViewById(R.id.et_search);
        word.setText("云海");
        // A search is started by sending the IME search action to the field, as the keyboard
        // would; a plain setText does not start one.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Screen.waitFor(() -> results.getAdapter().getItemCount() == 1
                && findText(results, "黄山看云海") != null, 5000));
        click(results, "黄山看云海");
        assertEquals("209", AppStart.next(search, TravelContentActivity.class).getTravelId());

        word.setText("火星");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Screen.waitFor(() -> "很抱歉,没有搜索到相关信息".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * From the travel tab's destination grid, a place shows the travels filed under it, and a
     * theme shows exactly one recommended travel for that tag.
     */
    @Test
    public void destinationsAndTheirTravels() {
        IndexActivity home = AppStart.home();
        home.findViewById(R.id.ll_travel).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.btn_mdd) != null, 5000));
        Screen.find(R.id.btn_mdd).performClick();
        MddsActivity mdds = AppStart.next(home, MddsActivity.class);
        RecyclerView grid = mdds.findViewById(R.id.rv_mdds);
        assertTrue(Screen.waitFor(() -> findText(grid, "北京") != null, 5000));

        // a place: the travels filed under it
        click(grid, "北京");
        MddTravelsActivity place = AppStart.next(mdds, MddTravelsActivity.class);
        RecyclerView travels = place.findViewById(R.id.rv_in_travels);
        assertTrue(Screen.waitFor(() -> findText(travels, "上海一日") != null, 5000));
        // The place screen is finished and a 600 ms pause follows, so the next tap on the grid
        // reaches the destinations screen.
        place.finish();
        // a theme: the recommended travels of that tag
        Screen.waitFor(() -> false, 600);
        click(grid, "美食");
        MddTravelsActivity theme = AppStart.next(mdds, MddTravelsActivity.class);
        RecyclerView themed = theme.findViewById(R.id.rv_in_travels);
        assertTrue(Screen.waitFor(() -> findText(themed, "成都吃吃喝喝") != null, 5000));
        assertEquals(1, themed.getAdapter().getItemCount());
    }

    /**
     * User 101's Me tab counters and unread totals are checked. A collected travel is then removed
     * from the collection, and a private travel shared by another user is shown to be listed and
     * readable.
     */
    @Test
    public void myCollectionAndTheTravelsFriendsSharedWithMe() throws Exception {
        AppStart.loggedIn(backend, "101");
        IndexActivity home = AppStart.home();
        CollectionActivity collection = fromMe(home, R.id.rl_collections, CollectionActivity.class);
        // the Me tab counted them (one each) and the footprint's places (北京, 陕西, 安徽)
        View me = home.getWindow().getDecorView();
        assertEquals("1", text(me, R.id.tv_collections_count));
        assertEquals("1", text(me, R.id.tv_share_count));
        assertEquals("3", text(me, R.id.tv_footprint_cnt));
        // and 101's unread private letters (2) and comments (3 from others)
        JsonObject user = NoteTest.post("101", "method_name", "member_v2", "op", "self").getAsJsonObject("user");
        assertEquals("2", user.get("letters").getAsString());
        assertEquals("3", user.get("comments").getAsString());
        RecyclerView list = collection.findViewById(R.id.recyclerView);
        assertTrue(Screen.waitFor(() -> findText(list, "西湖的四季") != null, 5000));
        assertEquals(1, list.getAdapter().getItemCount());

        // taken out of the collection on the travel's page, gone from the list
        click(list, "西湖的四季");
        TravelContentActivity travel = AppStart.next(collection, TravelContentActivity.class);
        assertTrue(Screen.waitFor(() -> travel.getTravel() != null, 5000));
        travel.findViewById(R.id.img_travel_operation).performClick();
        assertEquals("取消收藏", text(Screen.find(R.id.ll_collect), R.id.tv_collect));
        Screen.find(R.id.ll_collect).performClick();
        // The travel screen is finished and the collection list is refreshed by hand, so the
        // reload shows the removal and leaves 0 rows.
        assertTrue(Screen.waitFor(() -> backend.store.travels.get("202").collectors.isEmpty(), 5000));
        travel.finish();
        ((SmartRefreshLayout) collection.findViewById(R.id.refreshLayout)).autoRefresh();
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000));
        collection.finish();

        // 江南小鱼's private travel, shared with me: listed and readable
        CollectionActivity shared = fromMe(home, R.id.rl_friend_share, CollectionActivity.class);
        RecyclerView sharedList = shared.findViewById(R.id.recyclerView);
        assertTrue(Screen.waitFor(() -> findText(sharedList, "只给朋友看的旅行") != null, 5000));
        click(sharedList, "只给朋友看的旅行");
        TravelContentActivity privateTravel = AppStart.next(shared, TravelContentActivity.class);
        assertTrue(Screen.waitFor(() -> Screen.texts(home, collection, shared).contains("私密的一天"), 5000));
    }

    /**
     * A name of only spaces is refused with a toast. After a 500 ms pause, the store still has the
     * same number of travels and the create screen stays open.
     */
    @Test
    public void anEmptyTravelNameIsRefused() throws Exception {
        AppStart.loggedIn(backend, "101");
        UserTravelActivity travels = myTravels(AppStart.home());
        travels.findViewById(R.id.ib_create_travel).performClick();
        TravelCreateActivity create = AppStart.next(travels, TravelCreateActivity.class);
        assertTrue(Screen.waitFor(() -> create.findViewById(R.id.bt_start_travel).isEnabled(), 5000));
        int before = backend.store.travels.size();
        ((EditText) create.findViewById(R.id.et_travel_name)).setText("   ");
        create.findViewById(R.id.bt_start_travel).performClick();
        assertEquals("请输入游记名称", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> false, 500);
        assertEquals(before, backend.store.travels.size());
        assertFalse(create.isFinishing());
    }

    /**
     * Reader 102 does not see the edit button on 201. When both edit screens are opened directly,
     * the first loads no entries and the second loads the title but refuses to save it, so the
     * stored title is unchanged.
     */
    @Test
    public void onlyTheAuthorEditsATravel() throws Exception {
        AppStart.loggedIn(backend, "102");
        IndexActivity home = AppStart.home();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("北京三日：宫墙与长城"), 5000));
        click(home.getWindow().getDecorView(), "北京三日：宫墙与长城");
        TravelContentActivity travel = AppStart.next(home, TravelContentActivity.class);
        assertTrue(Screen.waitFor(() -> travel.getTravel() != null, 5000));
        assertFalse(travel.findViewById(R.id.iv_travel_edit_mode).isShown());

        // the edit screens, reached anyway, get nothing to edit and change nothing
        EditTravelModelActivity edit = open(EditTravelModelActivity.class, "oid", "201");
        assertTrue(Screen.waitFor(() -> "出错啦！只有作者可以编辑游记".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, adapter(edit.findViewById(R.id.rv_edit_travel)).getData().size());
        AlterTravelBaseInfoActivity settings = open(AlterTravelBaseInfoActivity.class, "travelId", "201");
        EditText name = settings.findViewById(R.id.et_travel_name);
        assertTrue(Screen.waitFor(() -> "北京三日：宫墙与长城".equals(name.getText().toString()), 5000));
        name.setText("我的北京");
        settings.findViewById(R.id.bt_save_travel).performClick();
        assertTrue(Screen.waitFor(() -> "只有作者可以修改游记".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("北京三日：宫墙与长城", backend.store.travels.get("201").title);
    }

    /**
     * User 103, who 210 is not shared with, opening it directly gets an error toast, no entries
     * and no loaded travel. A search on words from its title finds nothing either.
     */
    @Test
    public void aPrivateTravelIsHiddenFromWhomItIsNotSharedWith() throws Exception {
        AppStart.loggedIn(backend, "103");
        AppStart.home();
        TravelContentActivity travel = open(TravelContentActivity.class, "oid", "210");
        assertTrue(Screen.waitFor(() -> "出错啦！这是一篇私密游记，没有授权不能查看".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, adapter(travel.findViewById(R.id.recyclerView)).getData().size());
        assertEquals(null, travel.getTravel());
        // nor does a search find it
        SearchActivity search = open(SearchActivity.class, "searchKey", "", "searchKeyWords", "");
        EditText word = search.findViewById(R.id.et_search);
        word.setText("只给朋友看");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Screen.waitFor(() -> "很抱歉,没有搜索到相关信息".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** What the map stand-in keeps (its markers or lines). */
    @SuppressWarnings("unchecked")
    static <T> List<T> mapItems(AMap map, String getter) {
        try {
            Method method = AMap.class.getDeclaredMethod(getter);
            method.setAccessible(true);
            return new ArrayList<>((List<T>) method.invoke(map));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /** Home → 我 → 我的游记. */
    private static UserTravelActivity myTravels(IndexActivity home) {
        return fromMe(home, R.id.rl_my_travels, UserTravelActivity.class);
    }

    /** 我的游记 → the travel → its edit mode, as its author. */
    private static EditTravelModelActivity editMode(String title) {
        // Works only for the logged-in author: the edit button must be shown within 5 s, or the
        // assertion fails.
        UserTravelActivity travels = myTravels(AppStart.home());
        RecyclerView list = travels.findViewById(R.id.rv_in_user_travel);
        assertTrue(Screen.waitFor(() -> findText(list, title) != null, 5000));
        click(list, title);
        TravelContentActivity travel = AppStart.next(travels, TravelContentActivity.class);
        assertTrue(Screen.waitFor(() -> travel.findViewById(R.id.iv_travel_edit_mode).isShown(), 5000));
        travel.findViewById(R.id.iv_travel_edit_mode).performClick();
        return AppStart.next(travel, EditTravelModelActivity.class);
    }

    /**
     * A row of the Me tab, once it shows the user's profile, tapped as a user does (the tab ignores
     * taps within 500 ms).
     */
    private static <T extends Activity> T fromMe(IndexActivity home, int row, Class<T> type) {
        // The user's name is looked up in the store and awaited on screen, which shows that the
        // profile has loaded before the row is tapped. The 600 ms pause then clears the tab's 500
        // ms guard.
        String me = backend.store.users.get(UserStorage.getLoginUser(RuntimeEnvironment.getApplication()).u_id).userName;
        home.findViewById(R.id.ll_me).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(row) != null && Screen.texts().contains(me), 5000));
        Screen.waitFor(() -> false, 600);
        Screen.assertTappable(home);
        Screen.find(row).performClick();
        return AppStart.next(home, type);
    }

    /** A screen opened the way a link or a message opens it, with its extras (key, value, ...). */
    private static <T extends Activity> T open(Class<T> type, String... extras) {
        // The extras are read as key/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key. setup() takes the activity through
        // create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The refresh footer's text once an empty page ended the list. */
    private static String noMore() {
        // The text comes from the SmartRefreshLayout classics footer's resources, so it matches
        // whatever language that library resolves.
        return RuntimeEnvironment.getApplication()
                .getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing);
    }

    /**
     * Scans every stored comment and keeps the messages on this note, in the store map's iteration
     * order.
     */
    private static List<String> commentsOn(String noteId) {
        List<String> messages = new ArrayList<>();
        for (Store.Comment comment : backend.store.comments.values()) {
            if (noteId.equals(comment.note)) {
                messages.add(comment.message);
            }
        }
        return messages;
    }

    @SuppressWarnings("unchecked")
    private static <T> BaseQuickAdapter<T, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<T, ?>) list.getAdapter();
    }

    /** The row at this adapter position, scrolled into view. */
    private static View itemView(RecyclerView list, int position) {
        // Only a row with no bound holder is scrolled to, and then waited for up to 2 s. The
        // result can still be null, which callers inside waitFor conditions must allow for.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            Screen.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View parent, int id) {
        // Returns null when the parent or the id is missing, so waitFor conditions can poll before
        // the view exists. A view that is not a TextView throws ClassCastException.
        if (parent == null || parent.findViewById(id) == null) {
            return null;
        }
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the view showing this text (or its clickable parent) under root. */
    private static void click(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text + " in " + Screen.texts(), view);
        // Climbs from the matching view to its nearest clickable ancestor. If none is clickable,
        // the click goes to the topmost View ancestor.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        // Any view that is not VISIBLE hides its whole subtree. The text must match exactly, and
        // the first match in depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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
