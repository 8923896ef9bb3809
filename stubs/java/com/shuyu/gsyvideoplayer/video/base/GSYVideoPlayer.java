// Stand-in for GSYVideoPlayer's GSYVideoPlayer: the play logic over GSYBaseVideoPlayer's state.
// Nothing is decoded: a missing local file or an empty url is a play error, any other source
// counts as prepared and playing. Events go to the VideoAllCallBack on the main thread.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 开始播放：先 onStartPrepared，再按地址判断 onPrepared 或 onPlayError */
    public void startPlayLogic() {
        GSYVideoManager.setCurrentPlayer(this);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        setStateAndUi(CURRENT_STATE_PREPAREING);
        post(() -> {
            if (isSourceReachable()) {
                mHadPlay = true;
                setStateAndUi(CURRENT_STATE_PLAYING);
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
                }
            } else {
                setStateAndUi(CURRENT_STATE_ERROR);
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
                }
            }
        });
    }

    private boolean isSourceReachable() {
        if (mUrl == null || mUrl.trim().isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(mUrl);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return new File(mUrl).exists();
        }
        if ("file".equals(scheme)) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        return true;
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** 停止播放，回到初始状态 */
    public void release() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }
}
