// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: the standard controls in a plain look,
// built in code (cover, top bar with back button and title, bottom bar with start and fullscreen
// buttons), then the subclass's getLayoutId() layout on top. With setIsTouchWiget(true) a vertical
// drag changes brightness (left half) or volume (right half); a tap shows or hides the bars.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    private FrameLayout mThumbImageViewLayout;
    private LinearLayout mTopContainer;
    private LinearLayout mBottomContainer;
    private ImageView mBackButton;
    private TextView mTitleTextView;
    private ImageView mStartButton;
    private ImageView mFullscreenButton;

    private boolean mIsTouchWiget = true;
    private float mDownX;
    private float mDownY;
    private boolean mTouchMoved;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 子类附加的布局，0 表示没有 */
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setBackgroundColor(Color.BLACK);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTopContainer = new LinearLayout(context);
        mTopContainer.setGravity(Gravity.CENTER_VERTICAL);
        mTopContainer.setPadding(pad, pad, pad, pad);
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        mBackButton.setVisibility(GONE);
        mTopContainer.addView(mBackButton);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setPadding(pad, 0, pad, 0);
        mTitleTextView.setVisibility(GONE);
        mTopContainer.addView(mTitleTextView);
        addView(mTopContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mBottomContainer = new LinearLayout(context);
        mBottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        mBottomContainer.setPadding(pad, pad, pad, pad);
        mStartButton = new ImageView(context);
        mStartButton.setOnClickListener(v -> clickStartIcon());
        mBottomContainer.addView(mStartButton);
        View space = new View(context);
        mBottomContainer.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        mFullscreenButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) {
                clearFullscreenLayout();
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        });
        mBottomContainer.addView(mFullscreenButton);
        addView(mBottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mBackButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) {
                clearFullscreenLayout();
            }
        });

        // The library inflates getLayoutId() as the player's whole layout and looks up its
        // controls by id inside it. Here that layout is only stacked above the controls built in
        // code, so views in it replace none of them.
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        }
        setStateAndUi(mCurrentState);
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        if (mStartButton != null) {
            mStartButton.setImageResource(state == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    private void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                if (mVideoAllCallBack != null) {
                    if (mIfCurrentIsFullscreen) {
                        mVideoAllCallBack.onClickStopFullscreen(mUrl, mTitle, this);
                    } else {
                        mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
                    }
                }
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                GSYVideoManager.setCurrentPlayer(this);
                if (mVideoAllCallBack != null) {
                    if (mIfCurrentIsFullscreen) {
                        mVideoAllCallBack.onClickResumeFullscreen(mUrl, mTitle, this);
                    } else {
                        mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
                    }
                }
                break;
            case CURRENT_STATE_ERROR:
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
                }
                startPlayLogic();
                break;
            case CURRENT_STATE_PREPAREING:
                break;
            default:
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
                }
                startPlayLogic();
                break;
        }
    }

    /** 封面：没有解码，封面一直显示在画面上 */
    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, java.io.File cachePath, String title) {
        boolean result = super.setUp(url, cacheWithPlay, cachePath, title);
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        return result;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTouchMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = mDownY - event.getY();
                // Only vertical drags act, unlike the library, where a horizontal drag also seeks
                // through the video.
                if (mIsTouchWiget && Math.abs(dy) > getHeight() / 20f) {
                    mTouchMoved = true;
                    // 上滑增、下滑减，整个高度对应全部范围
                    float fraction = dy / Math.max(1, getHeight());
                    if (mDownX < getWidth() / 2f) {
                        changeBrightness(fraction);
                    } else {
                        changeVolume(fraction);
                    }
                    mDownY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mTouchMoved) {
                    toggleBars();
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The bars stay as they are until the next tap, unlike the library, which also hides them by
     * itself a few seconds into playback.
     */
    private void toggleBars() {
        int visibility = mTopContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE;
        mTopContainer.setVisibility(visibility);
        mBottomContainer.setVisibility(visibility);
        if (mVideoAllCallBack != null) {
            if (mIfCurrentIsFullscreen) {
                mVideoAllCallBack.onClickBlankFullscreen(mUrl, mTitle, this);
            } else {
                mVideoAllCallBack.onClickBlank(mUrl, mTitle, this);
            }
        }
    }

    private void changeVolume(float fraction) {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) + Math.round(fraction * max);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onTouchScreenSeekVolume(mUrl, mTitle, this);
        }
    }

    private void changeBrightness(float fraction) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
        float brightness = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
        lp.screenBrightness = Math.max(0.01f, Math.min(1f, brightness + fraction));
        ((Activity) getContext()).getWindow().setAttributes(lp);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onTouchScreenSeekLight(mUrl, mTitle, this);
        }
    }
}
