/*
 * Lets the user close an image screen by dragging the image vertically. The Activity passes
 * touches to handleTouch first. A mostly vertical move past the touch slop starts a drag and
 * cancels the children's gesture. Each further move calls moveTo, which shifts and scales the
 * image and fades the background. On release, dismiss or restore runs an animation, and while it
 * runs animating makes handleTouch pass every event on; until attach gives a target view, no drag
 * starts.
 */
package com.belbenex.lvke.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 拖动关闭看图界面：竖直拖动时图片跟随手指并缩小、背景渐隐；松手时拖动距离超过屏幕高度的 1/8 即关闭，
 * 否则弹回原位。由 Activity 的 dispatchTouchEvent 先交给 {@link #handleTouch(MotionEvent)} 处理。
 */
public class DragHelper {
    /**
     * This scale is reached once the drag covers 60% of the screen height.
     */
    private static final float MIN_SCALE = 0.4f;
    private static final long ANIM_DURATION = 200;

    private final Activity activity;
    private final int touchSlop;
    private final int screenHeight;
    private final float dismissDistance;

    private View backgroundView;
    private View targetView;
    private DragListener listener;
    private boolean dismissEnabled;

    private float downX;
    private float downY;
    private float translationX;
    private float translationY;
    /**
     * Set when a vertical drag starts, and cleared on release or whenever handleTouch returns
     * early.
     */
    private boolean dragging;
    /**
     * Marks a gesture in which a second finger came down before any drag, so its moves stay with
     * the children.
     */
    private boolean multiTouch;
    private boolean animating;

    public DragHelper(Activity activity) {
        this.activity = activity;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // On a 2400 px tall screen, a drag must pass 300 px to close the screen.
        dismissDistance = screenHeight / 8f;
    }

    /**
     * true：拖动超过阈值时交给宿主关闭（回调 onDismiss(true)，宿主可走自己的返回或共享元素动画）；
     * false：由这里把图片滑出屏幕，回调 onDismiss(false) 后结束 Activity
     */
    public void setDismissEnabled(boolean dismissEnabled) {
        this.dismissEnabled = dismissEnabled;
    }

    /**
     * @param backgroundView 渐隐背景的布局
     * @param targetView     跟随手指移动的图片
     */
    public void attach(View backgroundView, View targetView) {
        this.backgroundView = backgroundView;
        this.targetView = targetView;
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    /**
     * @return true 表示事件已用于拖动，不再分发给子控件
     */
    public boolean handleTouch(MotionEvent ev) {
        if (targetView == null || animating || (listener != null && listener.isDragDisabled())) {
            dragging = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 双指操作（缩放图片）交给子控件
                if (!dragging) {
                    multiTouch = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch) {
                    break;
                }
                // Offsets are measured from the down point, not from the last move, so the image
                // follows the finger's total movement; raw screen coordinates are not affected by
                // the moving view.
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (!dragging) {
                    // 以竖直方向为主、移动超过 touchSlop 才开始拖动
                    if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
                        break;
                    }
                    dragging = true;
                    // The children already saw the down and the earlier moves, so their gesture is
                    // ended before the image starts to follow the finger.
                    cancelChildTouch(ev);
                    if (listener != null) {
                        listener.onDragStart();
                    }
                }
                moveTo(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Only the vertical offset last drawn decides, in either direction.
                    if (Math.abs(translationY) > dismissDistance) {
                        dismiss();
                    } else {
                        restore();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** 子控件已收到按下事件，开始拖动后给它们一个取消事件 */
    private void cancelChildTouch(MotionEvent ev) {
        // The copy goes through the window rather than the Activity, so it reaches the view tree
        // without coming back into handleTouch. It is recycled because obtain took it from a pool.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        activity.getWindow().superDispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void moveTo(float x, float y) {
        translationX = x;
        translationY = y;
        // 拖动一屏高度时背景全透明，图片最小缩到 MIN_SCALE
        float percent = 1 - Math.min(1f, Math.abs(y) / screenHeight);
        float scale = Math.max(MIN_SCALE, percent);
        targetView.setTranslationX(x);
        targetView.setTranslationY(y);
        targetView.setScaleX(scale);
        targetView.setScaleY(scale);
        Drawable background = backgroundView.getBackground();
        if (background != null) {
            background.mutate().setAlpha((int) (percent * 255));
        }
        if (listener != null) {
            listener.onScale(scale);
        }
    }

    /** 弹回原位 */
    private void restore() {
        final float startX = translationX;
        final float startY = translationY;
        // The value falls from 1 to 0 and scales the offset at release, so the image returns in a
        // straight line while scale and alpha recover.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            moveTo(startX * fraction, startY * fraction);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (listener != null) {
                    listener.onDragEnd();
                }
            }
        });
        // Set before start so that touches during the animation are refused; onAnimationEnd clears
        // it.
        animating = true;
        animator.start();
    }

    private void dismiss() {
        if (dismissEnabled) {
            if (listener != null) {
                listener.onDismiss(true);
            }
            return;
        }
        // 沿拖动方向滑出屏幕后结束
        final float x = translationX;
        // Runs from the current offset to a full screen height in the drag's direction, e.g. from
        // 400 to 2000 on a 2000 px screen; x stays fixed.
        ValueAnimator animator = ValueAnimator.ofFloat(translationY, translationY > 0 ? screenHeight : -screenHeight);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(animation -> moveTo(x, (float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (listener != null) {
                    listener.onDismiss(false);
                }
                activity.finish();
                // Zero animation ids replace the default closing transition, since the image has
                // already left the screen.
                activity.overridePendingTransition(0, 0);
            }
        });
        animating = true;
        animator.start();
    }

    /**
     * 拖动过程的回调
     */
    public interface DragListener {
        /** 返回 true 时不处理拖动，事件照常分发 */
        boolean isDragDisabled();

        void onDragStart();

        /** 拖动未达到阈值，图片已弹回原位 */
        void onDragEnd();

        /**
         * 拖动达到阈值
         *
         * @param toTop true：由宿主关闭界面；false：图片已滑出，界面随即结束
         */
        void onDismiss(boolean toTop);

        /** 拖动中图片当前的缩放比例 */
        void onScale(float scale);
    }
}
