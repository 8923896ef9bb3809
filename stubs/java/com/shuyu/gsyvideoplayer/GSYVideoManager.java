// Stand-in for GSYVideoPlayer's GSYVideoManager: remembers the player that last started, pauses and
// resumes it with the activity, stops it on release, and leaves window fullscreen on back.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.lang.ref.WeakReference;

public class GSYVideoManager {

    private static WeakReference<GSYVideoPlayer> currentPlayer = new WeakReference<>(null);

    public static void setCurrentPlayer(GSYVideoPlayer player) {
        currentPlayer = new WeakReference<>(player);
    }

    public static void onPause() {
        GSYVideoPlayer player = currentPlayer.get();
        if (player != null) {
            player.onVideoPause();
        }
    }

    public static void onResume() {
        GSYVideoPlayer player = currentPlayer.get();
        if (player != null) {
            player.onVideoResume();
        }
    }

    /** 停止当前播放器并不再记住它 */
    public static void releaseAllVideos() {
        GSYVideoPlayer player = currentPlayer.get();
        if (player != null) {
            player.release();
        }
        currentPlayer = new WeakReference<>(null);
    }

    /** 当前 activity 有全屏播放器时退出全屏并返回 true */
    public static boolean backFromWindowFull(Context context) {
        return GSYBaseVideoPlayer.backFromWindowFull(context);
    }
}
