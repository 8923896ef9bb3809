/*
 * Checks the app's start and home screen end to end under Robolectric, against the backend that
 * BackendTest resets before each test. Every test goes through AppStart, which starts the
 * manifest's launcher, agrees to the privacy notice and builds each next activity from the intent
 * the previous one started, so the screens get the same extras they would on a device. Assertions
 * read both what the screens show, found through Screen, and what the launcher handed on or left
 * in AppConfig. The private assertPages helper is shared by the tab test and needs its refresh
 * layout and list already on screen.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.index.LoadingActivity;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.UserStorage;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The start against the replacement backend, and the home screen's four tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BackendTest {

    @Test
    public void startReachesHomeWithWhatTheLauncherLoaded() {
        // AppStart.home returns the IndexActivity built from the intent LoadingActivity started,
        // so these extras are exactly what the launcher fetched before handing over.
        IndexActivity home = AppStart.home();
        assertEquals(3, home.getIntent().getParcelableArrayListExtra("topBanner").size());
        assertFalse(home.getIntent().getParcelableArrayListExtra("themeList").isEmpty());
        // "全部" first, then the server's tab_label
        assertEquals(4, home.getIntent().getParcelableArrayListExtra("scenicTitleList").size());
        // The featured content arrives after the activity is up, so its text is awaited for up to
        // 5000 ms; the check after it reads the same text list without waiting again.
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("编辑推荐"), 5000));
        assertTrue(Screen.texts().contains("秋天去北京"));
        // the tabs not selected show their icons too
        for (int icon : new int[]{R.id.iv_travel, R.id.iv_scenic, R.id.iv_me}) {
            // The three tabs not selected are checked one by one, and each must already hold a
            // drawable.
            assertNotNull(((ImageView) home.findViewById(icon)).getDrawable());
        }
    }

    @Test
    public void deadFirstHostFallsThroughToTheNext() throws IOException {
        // Port 0 lets the system pick a free port, and leaving the try closes the socket, so the
        // first host in the list refuses connections while the second is the running backend.
        String live = backend.url();
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("lvke.api_hosts", "http://127.0.0.1:" + dead.getLocalPort() + "," + live);
        }
        try {
            // Settings are reloaded after the property changes, so the launch that follows starts
            // from the two-host list.
            AppConfig.loadSettings(RuntimeEnvironment.getApplication());
            AppStart.home();
            // The base URL ends as the live host, which shows the refused first host was passed
            // over instead of ending the start.
            assertEquals(live, AppConfig.apiBaseUrl);
        } finally {
            // The property goes back to the live host alone, because system properties and the
            // static backend outlive this test in the same JVM.
            System.setProperty("lvke.api_hosts", live);
        }
    }

    @Test
    public void disagreeingToThePrivacyNoticeFinishes() {
        LoadingActivity loading = AppStart.launch();
        // The notice appears after the launcher is up, so the disagree button is awaited before it
        // is tapped.
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.btn_disagree) != null, 10000));
        Screen.find(R.id.btn_disagree).performClick();
        assertTrue(loading.isFinishing());
        // The agreed flag is read with false as its default, so the test passes only if
        // disagreeing stored nothing or stored false.
        assertFalse(AppConfig.prefs.getBoolean(AppConfig.privacyAgreedKey, false));
    }

    @Test
    public void expiredSessionLogsTheLocalUserOut() {
        Application app = RuntimeEnvironment.getApplication();
        // loggedIn saves user 101 locally with the token "session-101" and gives the backend the
        // same token.
        AppStart.loggedIn(backend, "101");
        // Changing only the backend's token leaves the locally saved session out of step with the
        // server, the case this test needs.
        backend.store.users.get("101").token = "logged-in-elsewhere";
        AppStart.home();
        // Logging out happens once the start's calls come back, so the saved user is polled until
        // it is gone.
        assertTrue(Screen.waitFor(() -> UserStorage.getLoginUser(app) == null, 5000));
    }

    @Test
    public void eachTabShowsTheServersItemsAndPagesUntilAnEmptyPage() {
        IndexActivity home = AppStart.home();
        // The discovery tab is shown first, so it is paged before any tab is tapped.
        assertPages(R.id.refresh_in_discovery, R.id.rv_in_discovery);
        Screen.assertTappable(home);

        home.findViewById(R.id.ll_travel).performClick();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("丽江古城慢生活"), 5000));
        assertPages(R.id.refresh_in_travel_list, R.id.rv_in_travel_list);
        Screen.assertTappable(home);

        home.findViewById(R.id.ll_scenic).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.tab_layout) != null, 5000));
        TabLayout tabs = (TabLayout) Screen.find(R.id.tab_layout);
        // Four tabs match the four scenic titles the launcher handed over, with the server's first
        // label at index 1.
        assertEquals(4, tabs.getTabCount());
        assertEquals("城市", tabs.getTabAt(1).getText().toString());
        assertPages(R.id.refreshLayout2, R.id.topic_list_content);
        Screen.assertTappable(home);

        home.findViewById(R.id.ll_me).performClick();
        Screen.waitFor(() -> false, 500);
        // No user is logged in here, so tapping the "me" tab has to start the login screen.
        AppStart.next(home, LoginActivity.class);
    }

    /** The list grows by the server's second page, then an empty page ends paging. */
    private static void assertPages(int refreshId, int listId) {
        // Both views are looked up in whatever window is on top, so the caller must have the tab
        // showing first.
        SmartRefreshLayout refresh = (SmartRefreshLayout) Screen.find(refreshId);
        RecyclerView list = (RecyclerView) Screen.find(listId);
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        int firstPage = list.getAdapter().getItemCount();
        // The first autoLoadMore asks the server for page two; the list must grow past the first
        // page's count.
        refresh.autoLoadMore();
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() > firstPage, 5000));
        int twoPages = list.getAdapter().getItemCount();
        // The second load is waited out until the layout is idle again, so the next autoLoadMore
        // starts a new load and does not land on the one still running.
        assertTrue(Screen.waitFor(() -> refresh.getState() == RefreshState.None, 3000));
        // The text is the refresh footer library's own "no more data" string, read from its
        // resources so the check follows its wording.
        String nothing = RuntimeEnvironment.getApplication()
                .getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing);
        refresh.autoLoadMore();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains(nothing), 5000));
        // The third load shows that text and adds nothing: if the pages gave, say, 10 and 5 rows,
        // twoPages is 15 and the count stays 15.
        assertEquals(twoPages, list.getAdapter().getItemCount());
    }
}
