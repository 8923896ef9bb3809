/*
 * Lets a user drag a video player around a FrameLayout by rewriting its left and top margins on
 * each touch move. The margins are clamped to 0..maxLeft and 0..maxTop. On release, the listener
 * consumes the gesture only when the finger moved 5 px or more, so a plain tap still reaches the
 * player's click handling.
 */
package app.player.touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class DragTouchListener implements View.OnTouchListener {
    private GSYBaseVideoPlayer player;
    private int maxLeft;
    private int maxTop;
    //上次手指点击屏幕的坐标
    private int downRawX;
    private int downRawY;
    //手指相对窗口左上角的偏移
    private int offsetX;
    private int offsetY;

    /**
     * maxLeft and maxTop are the largest margins allowed, in pixels.
     */
    public DragTouchListener(GSYBaseVideoPlayer player, int maxLeft, int maxTop) {
        this.maxLeft = maxLeft;
        this.maxTop = maxTop;
        this.player = player;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //按下时记录手指点击地方的坐标
                downRawX = rawX;
                downRawY = rawY;
                //拿到布局参数
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) player.getLayoutParams();
                // Stores how far the finger sits from the player's top-left corner. With
                // leftMargin 100 and a touch at rawX 150, offsetX is 50, and a later move to rawX
                // 400 gives leftMargin 350.
                offsetX = rawX - layoutParams.leftMargin;
                offsetY = rawY - layoutParams.topMargin;
                // Returning false lets the player's own handling see the press as well.
                return false;
            case MotionEvent.ACTION_MOVE:
                //拿到当前的布局参数
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) player.getLayoutParams();
                params.leftMargin = rawX - offsetX;
                params.topMargin = rawY - offsetY;
                //限制布局合法性，防止拖出屏幕

                if (params.leftMargin >= maxLeft) params.leftMargin = maxLeft;
                if (params.topMargin >= maxTop) params.topMargin = maxTop;
                if (params.leftMargin <= 0) params.leftMargin = 0;
                if (params.topMargin <= 0) params.topMargin = 0;
                player.setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
                //如果是拖动就捕获点击事件,否则不捕获
                if (Math.abs(downRawY - rawY) >= 5 || Math.abs(downRawX - rawX) >= 5) {
                    return true;
                }
                return false;
            default:
                return false;
        }
        return false;
    }

}
