// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer: a FrameLayout holding the url, title, cache
// settings and play state over a render view; no decoder. Window fullscreen puts a second player
// of the same class over the activity's content and copies the state across and back.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;

import java.io.File;

public abstract class GSYBaseVideoPlayer extends FrameLayout implements GSYRenderView.SurfaceListener {

    /**
     * Only a subset of the library's states is defined here. The library's buffering-start (3) and
     * auto-complete (6) states are absent, so no player in this stub ever reports them.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_ERROR = 7;

    // 全屏播放器在 content 里的 id
    protected static final int FULLSCREEN_ID = View.generateViewId();

    protected GSYRenderView mTextureView;
    protected FrameLayout mTextureViewContainer;

    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected File mCachePath;
    protected int mRotate;
    protected boolean mHadPlay;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mIfCurrentIsFullscreen;
    protected VideoAllCallBack mVideoAllCallBack;

    // 全屏播放器记住打开它的播放器，以及打开时隐藏的栏
    private GSYBaseVideoPlayer mOriginPlayer;
    private boolean mHideActionBar;
    private boolean mHideStatusBar;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mTextureViewContainer = new FrameLayout(context);
        addView(mTextureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextureView = new GSYRenderView(context, this);
        mTextureView.addTo(mTextureViewContainer);
    }

    /**
     * These three callbacks are empty, so the render surface never reaches a player. In the
     * library they hand the surface to the player for drawing and release it when it is destroyed.
     */
    @Override
    public void onSurfaceAvailable(Surface surface) {
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
    }

    @Override
    public void onSurfaceDestroyed(Surface surface) {
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        // 换源后回到初始状态；正在播放同一地址时保持不变
        if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
        return true;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    /** 状态变化时刷新界面，子类按状态更新控件 */
    protected void setStateAndUi(int state) {
        mCurrentState = state;
    }

    /** 按 GSYVideoType 的显示类型重新量 render view */
    protected void changeTextureViewShowType() {
        // This only requests a layout and never reads the show type. The library reads the
        // GSYVideoType show type to size the render view.
        mTextureView.requestLayout();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 全屏：同类的新播放器铺满 activity 的 content，带上地址、标题、状态和回调。
     * actionBar / statusBar 为 true 时全屏期间隐藏它们。
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = findActivity(context);
        ViewGroup vp = activity.findViewById(android.R.id.content);
        View old = vp.findViewById(FULLSCREEN_ID);
        if (old != null) {
            vp.removeView(old);
        }
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context) constructor", e);
        }
        full.setId(FULLSCREEN_ID);
        full.mIfCurrentIsFullscreen = true;
        full.mOriginPlayer = this;
        full.mHideActionBar = actionBar;
        full.mHideStatusBar = statusBar;
        full.mRotate = mRotate;
        full.mHadPlay = mHadPlay;
        full.setVideoAllCallBack(mVideoAllCallBack);
        full.setUp(mUrl, mCache, mCachePath, mTitle);
        full.setStateAndUi(mCurrentState);

        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        }
        vp.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    /**
     * 退出全屏后由打开全屏的播放器调用：移走全屏播放器，取回它的状态，恢复隐藏的栏。
     */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && oldF.getParent() == vp) {
            vp.removeView(oldF);
        }
        if (gsyVideoPlayer != null) {
            mRotate = gsyVideoPlayer.mRotate;
            mHadPlay = gsyVideoPlayer.mHadPlay;
            setStateAndUi(gsyVideoPlayer.mCurrentState);
        }
        Activity activity = findActivity(getContext());
        if (activity != null && gsyVideoPlayer != null) {
            GSYBaseVideoPlayer full = gsyVideoPlayer;
            if (full.mHideStatusBar) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (full.mHideActionBar && activity instanceof AppCompatActivity) {
                ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
                if (bar != null) {
                    bar.show();
                }
            }
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
        }
    }

    /** 全屏播放器退出全屏 */
    protected void clearFullscreenLayout() {
        ViewGroup vp = (ViewGroup) getParent();
        if (mOriginPlayer != null && this instanceof GSYVideoPlayer) {
            mOriginPlayer.resolveNormalVideoShow(this, vp, (GSYVideoPlayer) this);
        } else if (vp != null) {
            vp.removeView(this);
        }
    }

    /** activity 的 content 里若有全屏播放器，退出它并返回 true */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup vp = activity.findViewById(android.R.id.content);
        View full = vp == null ? null : vp.findViewById(FULLSCREEN_ID);
        if (full instanceof GSYBaseVideoPlayer) {
            ((GSYBaseVideoPlayer) full).clearFullscreenLayout();
            return true;
        }
        return false;
    }
}
