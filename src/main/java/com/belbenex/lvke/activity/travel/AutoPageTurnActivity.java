/*
 * Plays a travel as a slideshow. A main-thread Handler posts turnTask, and each run advances the
 * ViewPager one page and reschedules itself, while note pages are fetched on demand and appended
 * to the adapter. Background music is fetched separately and looped. Whether turning and music run
 * depends on paused (toggled by tapping a photo or video cover), resumed (mirrored from onResume
 * and onPause), and loading and allLoaded for paging. A music URL that arrives while paused or in
 * the background is parked in pendingMusicUrl and loaded later by resumeMusic.
 */
package com.belbenex.lvke.activity.travel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.listener.ImageTurnListener;
import app.listener.travel.TravelListener;
import app.net.api.TravelApi;
import app.travel.note.NotePicPagerAdapter;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.TransactionForPageTurnBean;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.utils.AudioPlayer;

import java.util.ArrayList;

/**
 * 游记自动翻页播放
 * 逐页显示游记的照片，每隔一段时间翻到下一页，同时播放游记的背景音乐；点击照片暂停或继续。
 * 由游记详情页启动，游记id通过 "oid" 传入。
 */
public class AutoPageTurnActivity extends BaseActivity implements TravelListener, ImageTurnListener,
        TravelApi.MusicListener {
    // 每页停留的时间（毫秒）
    private static final long TURN_INTERVAL = 3000L;

    private ViewPager pager;
    private NotePicPagerAdapter pagerAdapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance lets removeCallbacks cancel exactly the pending turn; a new
     * lambda on each post could not be removed.
     */
    private final Runnable turnTask = () -> turnPage();
    private String travelId;
    // 已加载的笔记页码
    private int page = 1;
    /**
     * True from a request until its callback, so turnPage never fires a second request for the
     * same next page.
     */
    private boolean loading = false;
    // 服务器已没有更多笔记
    private boolean allLoaded = false;
    private boolean paused = false;

    private AudioPlayer audioPlayer;
    /**
     * Guards pauseMusic from touching mediaPlayer before any URL has been loaded.
     */
    private boolean musicLoaded = false;
    /**
     * Marks music that this activity paused, so resumeMusic restarts only what it stopped and not
     * music that never started.
     */
    private boolean musicPaused = false;
    // 页面是否处于前台
    private boolean resumed = false;
    // 暂停或不在前台时收到的音乐地址，继续播放时再加载
    private String pendingMusicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_page_turn);
        travelId = getIntent().getStringExtra("oid");

        pager = findViewById(R.id.pager_auto_turn);
        pagerAdapter = new NotePicPagerAdapter(this);
        pagerAdapter.setListener(this);
        pager.setAdapter(pagerAdapter);

        ImageView closeButton = findViewById(R.id.bt_close);
        closeButton.setOnClickListener(v -> onCloseClicked(v));

        audioPlayer = new AudioPlayer();
        audioPlayer.setContext(getApplicationContext());
        // 背景音乐循环播放
        audioPlayer.setOnCompletionListener(mp -> mp.start());

        // Both requests start together. Turning begins only when page 1 arrives while the activity
        // is in the foreground, or in onResume once pages exist.
        loadNotes(1);
        loadMusic();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * 加载一页笔记，第一页时显示加载进度
     */
    private void loadNotes(int page) {
        // Set before the request and cleared by every notes callback, whether it reports success,
        // empty or error.
        loading = true;
        app.net.api.travel.TravelApi api = new app.net.api.travel.TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetNotesListener(this);
        api.getTravelDetail(travelId, page, "");
        if (page == 1) {
            setProgressVisible(true);
        }
    }

    private void loadMusic() {
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetMusicListener(this);
        api.loadMusicUrl(travelId);
    }

    /**
     * 翻到下一页；到最后一页且没有更多笔记时停止
     */
    private void turnPage() {
        // With 5 pages on item 3, next is 4, so the pager turns, and because 4 >= 5 - 2 the
        // following page is requested. On the last item with more notes still expected, next
        // equals the count, so the pager stays put and the turn is simply retried after the
        // interval.
        int next = pager.getCurrentItem() + 1;
        if (next < pagerAdapter.getCount()) {
            pager.setCurrentItem(next, true);
        } else if (allLoaded) {
            showShortToast("游记播放完毕");
            // Returning without scheduleTurn ends the loop at the last page.
            return;
        }
        // 翻到倒数第二页时提前加载下一页笔记，加载失败时下次翻页会再次请求
        if (!allLoaded && !loading && next >= pagerAdapter.getCount() - 2) {
            loadNotes(page + 1);
        }
        scheduleTurn();
    }

    private void scheduleTurn() {
        // Removing first keeps at most one turn queued, so calls from onResume, togglePause and
        // the page-1 callback never stack timers.
        handler.removeCallbacks(turnTask);
        if (!paused) {
            handler.postDelayed(turnTask, TURN_INTERVAL);
        }
    }

    /**
     * 暂停或继续翻页和音乐
     */
    private void togglePause() {
        paused = !paused;
        if (paused) {
            handler.removeCallbacks(turnTask);
            pauseMusic();
            showShortToast("已暂停");
        } else {
            scheduleTurn();
            resumeMusic();
        }
    }

    private void pauseMusic() {
        // Only music that is actually playing is paused. Otherwise musicPaused stays false and
        // resumeMusic will not start it.
        if (musicLoaded && audioPlayer.mediaPlayer.isPlaying()) {
            audioPlayer.pause();
            musicPaused = true;
        }
    }

    private void resumeMusic() {
        // A parked URL is loaded in place of resuming and then cleared, so it is loaded only once.
        if (pendingMusicUrl != null) {
            audioPlayer.loadUrl(pendingMusicUrl);
            pendingMusicUrl = null;
            musicLoaded = true;
            return;
        }
        if (musicPaused) {
            audioPlayer.start();
            musicPaused = false;
        }
    }

    @Override
    public void onTravelNotesLoaded(int page, ArrayList<LkNote> notes) {
        loading = false;
        // Records the last page that arrived, so the next request from turnPage asks for page + 1.
        this.page = page;
        ArrayList<TransactionForPageTurnBean> pages = convertNotes(notes);
        // 日期分组（类型 "2"）没有照片，不参与播放
        for (int i = 0; i < pages.size(); i++) {
            if ("2".equals(pages.get(i).getNoteType())) {
                pages.remove(i);
                // Stepping i back after remove keeps the element that shifts into slot i from
                // being skipped. For example, with types "2","2","1", both "2" entries are
                // removed.
                i--;
            }
        }
        // The adapter's list is extended in place and then notified; existing pages keep their
        // positions.
        pagerAdapter.pages.addAll(pages);
        pagerAdapter.notifyDataSetChanged();
        if (page == 1) {
            setProgressVisible(false);
            // A first page that arrives while the activity is in the background does not start
            // playback; onResume starts it later because the count is then above zero.
            if (resumed) {
                scheduleTurn();
                resumeMusic();
            }
        }
    }

    @Override
    public void onTravelInfoLoaded(LkTravel travel, int noteCount) {
        // 播放页不显示游记信息
    }

    @Override
    public void onTravelNotesEmpty(int page) {
        loading = false;
        // Any empty page stops further loading and lets turnPage finish at the last loaded page.
        allLoaded = true;
        if (page == 1) {
            setProgressVisible(false);
            showShortToast("这篇游记还没有照片");
            finish();
        }
    }

    @Override
    public void onTravelNotesError(int page, int errCode, String msg) {
        loading = false;
        showShortToast(msg);
        // 第一页加载失败时没有可播放的内容
        if (page == 1) {
            setProgressVisible(false);
            finish();
        }
    }

    @Override
    public void onMusicLoaded(String url) {
        // 页面已关闭时不再播放
        if (isFinishing()) return;
        // The URL is parked instead of played while the user has paused or the activity is not in
        // the foreground.
        if (paused || !resumed) {
            pendingMusicUrl = url;
            return;
        }
        audioPlayer.loadUrl(url);
        musicLoaded = true;
    }

    @Override
    public void onMusicError(int statusCode, String msg) {
        showShortToast(msg);
    }

    /**
     * 点击视频封面
     */
    @Override
    public void onPageVideoClick(ImageView view, TransactionForPageTurnBean bean) {
        togglePause();
    }

    /**
     * 点击照片
     */
    @Override
    public void onPagePictureClick(ImageView view, TransactionForPageTurnBean bean) {
        togglePause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Before the first page arrives the count is 0 and nothing is scheduled;
        // onTravelNotesLoaded starts playback instead.
        if (!paused && pagerAdapter.getCount() > 0) {
            scheduleTurn();
            resumeMusic();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // paused is left unchanged, so returning to the foreground continues playback unless the
        // user had paused it.
        handler.removeCallbacks(turnTask);
        pauseMusic();
    }

    @Override
    protected void onDestroy() {
        // The pending turn is cancelled before the player is released, so no queued turn runs
        // after destruction.
        handler.removeCallbacks(turnTask);
        audioPlayer.stopAndRelease();
        super.onDestroy();
    }
}
