/*
 * Extends the GSY standard video player with a playlist, a show type, a mirror flip and a size
 * label. The setUp methods store the list and load the entry at currentIndex. Going full screen
 * copies that state to the new player. Returning to normal display copies it back, loads the
 * source again and reapplies the show type. The mirror transform is redone whenever the surface
 * appears or changes size.
 */
package com.belbenex.lvke.video;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.belbenex.lvke.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SampleVideo extends StandardGSYVideoPlayer {

    /**
     * Label from the sample_video layout; applyShowType writes sizeLabel into it.
     */
    private TextView switchSize;

    private List<VideoItem> videoList = new ArrayList<>();

    private int showTypeIndex = 0;
    private int mirrorMode = 0;
    private int currentIndex=0;

    private String sizeLabel="标准";


    public SampleVideo(Context context) {
        super(context);
    }

    public SampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.sample_video;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        switchSize = findViewById(R.id.switchSize);
    }



    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // Once playback has happened, the stored rotation mRotate is put back on the texture view
        // when its surface becomes available again.
        if (mHadPlay) {
            mTextureView.setRotation(mRotate);
            mTextureView.requestLayout();
        }
        // The mirror pivot depends on the current view size, so the flip is reapplied here and on
        // every size change.
        applyMirror();
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
        super.onSurfaceSizeChanged(surface, width, height);
        applyMirror();
    }

    public boolean setUpPlaylistWithCache(List<VideoItem> playList, boolean cacheWithPlay, File cachePath, String title){
        this.videoList=playList;
        // An empty list makes get throw. The list is kept by reference, not copied.
        return setUp(videoList.get(currentIndex).getUrl(), cacheWithPlay, cachePath, title);
    }
    public boolean setUpPlaylist(List<VideoItem> playList, boolean cacheWithPlay,String title){
        this.videoList=playList;
        return setUp(videoList.get(currentIndex).getUrl(), cacheWithPlay,title);
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) {
            // The cast requires the full-screen player to be a SampleVideo, the same assumption
            // startWindowFullscreen makes.
            SampleVideo sampleVideo = (SampleVideo) gsyVideoPlayer;
            this.currentIndex=sampleVideo.currentIndex;
            this.showTypeIndex = sampleVideo.showTypeIndex;
            this.mirrorMode = sampleVideo.mirrorMode;
            this.sizeLabel=sampleVideo.sizeLabel;
            // Loads the current entry again with the cache flag, cache path and title held by the
            // base player.
            this.setUpPlaylistWithCache(this.videoList,this.mCache,this.mCachePath,this.mTitle);
            applyShowType();
        }
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        SampleVideo sampleVideo = (SampleVideo) super.startWindowFullscreen(context, actionBar, statusBar);
        sampleVideo.currentIndex=this.currentIndex;
        sampleVideo.showTypeIndex = this.showTypeIndex;
        sampleVideo.mirrorMode = this.mirrorMode;
        // The full-screen player shares this list object rather than a copy.
        sampleVideo.videoList=this.videoList;
        sampleVideo.sizeLabel=this.sizeLabel;
        sampleVideo.applyShowType();
        return sampleVideo;
    }


    private void applyShowType() {
        // Until something has played, nothing changes, including the size label.
        if (!mHadPlay) {
            return;
        }
        // Indexes 3 and 4 are passed on as 4 and -4, and any index outside 0 to 4 leaves the show
        // type as it was. The value goes through a static setter on GSYVideoType, not through this
        // instance.
        switch (showTypeIndex) {
            case 1:
                GSYVideoType.setShowType(1);
                break;
            case 2:
                GSYVideoType.setShowType(2);
                break;
            case 3:
                GSYVideoType.setShowType(4);
                break;
            case 4:
                GSYVideoType.setShowType(-4);
                break;
            case 0:
                GSYVideoType.setShowType(0);
                break;
        }
        changeTextureViewShowType();
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
        switchSize.setText(sizeLabel);
    }




    // 0: 正常显示, 1: 水平镜像, 2: 垂直镜像
    protected void applyMirror() {
        // Case 0 sets an identity scale, which clears an earlier flip, and any other mode leaves
        // the transform alone. Example for mode 1 with a view 1080 wide: the pivot is 540 and x
        // maps to 1080 - x.
        switch (mirrorMode) {
            case 0:
                Matrix matrix0 = new Matrix();
                matrix0.setScale(1, 1, mTextureView.getWidth() / 2f, 0);
                mTextureView.setTransform(matrix0);
                mTextureView.invalidate();
                break;
            case 1:
                Matrix matrix1 = new Matrix();
                // A scale of -1 on x about the pivot getWidth() / 2 flips the picture around that
                // vertical line.
                matrix1.setScale(-1, 1, mTextureView.getWidth() / 2f, 0);
                mTextureView.setTransform(matrix1);
                mTextureView.invalidate();
                break;
            case 2:
                Matrix matrix2 = new Matrix();
                // A scale of -1 on y about the pivot getHeight() / 2 flips the picture around that
                // horizontal line.
                matrix2.setScale(1, -1, 0, mTextureView.getHeight() / 2f);
                mTextureView.setTransform(matrix2);
                mTextureView.invalidate();
                break;
        }
    }





}
