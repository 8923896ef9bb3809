/*
 * Plays one video whose URL, cover image URL and transition flag arrive as Intent extras, and
 * closes at once with a toast when the URL is missing or empty. onCreate only reads the extras.
 * Each onStart rebuilds the player through playVideo, which wraps the URL in a one-item playlist,
 * attaches callbacks, the cover image and fullscreen and back handling, then calls setupPlayback.
 * setupPlayback either starts playback at once or, the first time a shared-element transition is
 * requested on API 21+, waits for that transition to end. Pausing and destroying hand playback and
 * orientation cleanup to the GSY player library.
 */
package com.belbenex.lvke.activity.video;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import common.ui.base.listener.TransitionEndListener;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.CustomAlertDialog;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.video.SampleVideo;
import com.belbenex.lvke.video.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class PlayVideoActivity extends AppCompatActivity {

    SampleVideo videoPlayer;

    OrientationUtils orientationUtils;
    /**
     * Shared-element enter transition of the window; when useTransition is set, its end starts the
     * first playback.
     */
    private Transition sharedTransition;
    /**
     * Read from the TRANSITION extra and cleared after the first transition setup, so later
     * onStart calls play directly.
     */
    private boolean useTransition;
    private String videoUrl;
    private String coverUrl;

    @TargetApi(21)
    private void initTransition() {
        // Registers a one-shot listener: when the transition ends, playback starts and the
        // listener removes itself, so a later run of the same transition does not start playback
        // again. If the window has no such transition, nothing is registered and playback is not
        // started here.
        sharedTransition = getWindow().getSharedElementEnterTransition();
        if (sharedTransition != null) {
            sharedTransition.addListener(new TransitionEndListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    videoPlayer.startPlayLogic();
                    transition.removeListener(this);
                }
            });
        }
    }

    /**
     * Called from every onStart, so the whole player setup is rebuilt each time the activity
     * becomes visible; it ends with setupPlayback, which starts or defers playback.
     */
    private void playVideo(String videoUrl, String coverUrl){
        // 构造视频数据项
        VideoItem videoItem =  new VideoItem("普通",videoUrl);
        List<VideoItem> vList = new ArrayList<>();
        // The playlist always holds exactly this one entry, labelled 普通, for the given URL.
        vList.add(videoItem);

        // 初始化播放器
        videoPlayer.setUpPlaylist(vList,true,"视频");
        // Only the preparation-start, prepared and play-error callbacks do anything; the other
        // overrides are left empty.
        videoPlayer.setVideoAllCallBack(new VideoAllCallBack() {

            @Override
            public void onStartPrepared(String url, Object... objects) {
                Log.e("~~~",url);
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {

            }

            @Override
            public void onClickStartError(String url, Object... objects) {

            }

            @Override
            public void onClickStop(String url, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickResume(String url, Object... objects) {

            }

            @Override
            public void onPrepared(String url, Object... objects) {
                Log.e("~~~",url);
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                // 播放错误时
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(PlayVideoActivity.this);
                builder.setIconResource(R.drawable.src_warning);
                builder.setTitle("视频无法播放");
                builder.setContent("视频地址或网络链接出错");
                builder.setCanceledOnTouchOutside(true);
                builder.setPositiveButton("确定", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    onBackPressed();
                });
                builder.setNegativeButton("取消", (dialogInterface, i) -> dialogInterface.dismiss());
                builder.build();
            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {

            }

            @Override
            public void onAutoComplete(String url, Object... objects) {

            }

            @Override
            public void onComplete(String url, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {

            }

            @Override
            public void onClickBlank(String url, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {

            }
        });

        // The cover is an ImageView built in code, filled by Glide from coverUrl and handed to the
        // player as its thumbnail.
        ImageView coverView = new ImageView(this);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP); // 图片缩放选项
        // 加载封面图
        GlideHelper.getRequestManager(getApplicationContext()).load(coverUrl).into(coverView);
        videoPlayer.setThumbImageView(coverView);

        // 设置全屏按键功能
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // onStart can run many times, so the previous OrientationUtils listener is released before
        // a new instance replaces it.
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });

        // 是否可以滑动调整
        videoPlayer.setIsTouchWiget(true);

        // 设置返回按键功能
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the player back to portrait through OrientationUtils before the normal back
                // handling runs.
                orientationUtils.backToProtVideo();
                onBackPressed();
            }
        });

        setupPlayback();
    }

    private void setupPlayback(){
        // The transition path runs at most once: postpone the enter transition, give the player
        // the shared name IMG_TRANSITION so it can pair with the caller's view, hook playback to
        // the transition's end, then let it run. Clearing useTransition makes the next onStart,
        // for example after coming back from another app, play directly.
        if(useTransition && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer,"IMG_TRANSITION");
            initTransition();
            startPostponedEnterTransition();
            useTransition = false;

        } else {
            videoPlayer.startPlayLogic();
        }
    }

    @Override
    public void onBackPressed() {
        // When the player is in fullscreen, this call backs out of it and returns true, so the
        // back press stops there and the activity stays.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoPlayer = findViewById(R.id.video_player);  // 视频播放组件
        useTransition = getIntent().getBooleanExtra("TRANSITION", false);
        videoUrl = getIntent().getStringExtra("video");  // 获取视频链接
        coverUrl = getIntent().getStringExtra("video_cover");  // 获取封面图链接
        // A missing or empty video URL ends the activity with a short toast.
        if (videoUrl == null || "".equals(videoUrl)) {
            Toast.makeText(getApplicationContext(), "视频链接为空", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the shared player and clears Glide's memory cache while the activity is not in
        // the foreground.
        GSYVideoManager.onPause();
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every video held by the player manager, and also the orientation listener if
        // playVideo has created one.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs playVideo on each start, so coming back to the activity sets the player up again.
        playVideo(videoUrl,coverUrl);
    }

}
