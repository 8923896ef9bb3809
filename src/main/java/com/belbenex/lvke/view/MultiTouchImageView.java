/*
 * Shows a bitmap that can be pinch-zoomed, double-tap zoomed, dragged and flung. The image is
 * drawn through baseMatrix, which fits the bitmap centered in the view, followed by supportMatrix,
 * which holds the user's zoom and pan, so getScale reads 1 at the fitted size. Touches go to a
 * ScaleGestureDetector and, when no pinch is in progress, to a GestureDetector. Their listeners
 * either change supportMatrix directly or start a zoom or fling animation, whose frames
 * AnimHandler runs on the main thread 16 ms apart. Every change ends in fitToBounds, which centers
 * the image or snaps it to the view edges and then applies the combined matrix.
 */
package com.belbenex.lvke.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class MultiTouchImageView extends RecycledImageView {
	/**
	 * Set from setImageDrawable; while it is null, touches are ignored and both edge checks report
	 * true.
	 */
	private Bitmap bitmap;
	/**
	 * Rebuilt on each layout so the whole bitmap fits inside the view with its aspect ratio kept.
	 */
	private Matrix baseMatrix = new Matrix();
	/**
	 * User zoom and pan, applied after baseMatrix; its X scale is what getScale reports.
	 */
	Matrix supportMatrix = new Matrix();
	/**
	 * Upper bound for pinch zoom relative to the fitted size; double tap uses its own fixed target
	 * of 3.
	 */
	float maxScale = 5.0f;

	// 动画
	@SuppressLint("HandlerLeak")
	Handler animHandler = new AnimHandler(this);

	// 手势检测
	private GestureDetector gestureDetector;
	private SimpleGestureListener simpleGestureListener;
	/**
	 * flingRunner and zoomRunner are single reused instances, so starting a new animation
	 * overwrites their fields.
	 */
	FlingRunnable flingRunner = new FlingRunnable(this);

	// 缩放
	private ScaleGestureDetector scaleGestureDetector;
	private ScaleListener scaleListener;
	ZoomRunnable zoomRunner = new ZoomRunnable(this);

	public MultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		simpleGestureListener = new SimpleGestureListener(this);
		// The final true tells GestureDetector to ignore multitouch, which leaves two-finger
		// gestures to the scale detector.
		gestureDetector = new GestureDetector(getContext(), simpleGestureListener, null, true);
		scaleListener = new ScaleListener(this);
		scaleGestureDetector = new ScaleGestureDetector(getContext(), scaleListener);
	}

	// 开始缩放动画
	static void startZoom(MultiTouchImageView view, float targetScale, float centerX, float centerY) {
		ZoomRunnable zoom = view.zoomRunner;
		zoom.finished = false;
		zoom.targetScale = targetScale;
		zoom.centerX = centerX;
		zoom.centerY = centerY;
		zoom.startScale = zoom.imageView.getScale();
		zoom.currentScale = zoom.startScale;
		// The scale changes linearly per millisecond: zooming from 1 to 3 over 300 ms gives about
		// 0.0067 per ms, so the scale is 2 after 150 ms.
		zoom.scaleRate = (targetScale - zoom.startScale) / zoom.duration;
		zoom.startTime = SystemClock.uptimeMillis();
		// Message 0 makes AnimHandler run zoomRunner, which keeps rescheduling itself until the
		// duration has passed.
		view.animHandler.sendEmptyMessage(0);
	}

	// 按缩放动画的当前缩放值缩放图片
	static void applyZoom(MultiTouchImageView view) {
		// supportMatrix already holds getScale, so scaling by the ratio brings its total to
		// currentScale: going from 2 to 2.5 applies a post-scale of 1.25.
		float scale = view.zoomRunner.currentScale / view.getScale();
		view.supportMatrix.postScale(scale, scale, view.zoomRunner.centerX, view.zoomRunner.centerY);
		view.fitToBounds();
	}

	// 开始滑动动画
	static void startFling(MultiTouchImageView view, float velocityX, float velocityY, float duration) {
		FlingRunnable fling = view.flingRunner;
		fling.finished = false;
		fling.velocityX = velocityX;
		fling.velocityY = velocityY;
		fling.duration = duration;
		fling.distanceX = 0.0F;
		fling.distanceY = 0.0F;
		// Stored as a reciprocal so each frame turns elapsed milliseconds into a 0..1 fraction
		// with a single multiply.
		fling.inverseDuration = 1.0F / duration;
		fling.startTime = SystemClock.uptimeMillis();
		view.animHandler.sendEmptyMessage(1);
	}

	// 调整图片位置，使其居中或贴合视图边缘
	final void fitToBounds() {
		if (bitmap != null) {
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			getImageViewMatrix().mapRect(rect);// 计算图片在当前矩阵下的位置
			float deltaX = 0;
			float deltaY = 0;
			float rectWidth = rect.width();
			float rectHeight = rect.height();
			int width = getWidth();
			int height = getHeight();

			// 假如图片的宽度小于父容器就将它水平居中
			if (rectWidth < width) {
				// Example: a view 1080 px wide and an image mapped to 800 px starting at 100 give
				// deltaX 280 / 2 - 100 = 40, so the image ends up at 140..940.
				deltaX = (width - rectWidth) / 2f - rect.left;
			} else if (rect.left > 0) {// 假如图片的左边已经能看得见了
				deltaX = -rect.left;
			} else if (rect.right < width) {// 假如图片的右边已经能看得见了
				deltaX = width - rect.right;
			}

			// 假如图片的高度小于父容器就将它垂直居中
			if (rectHeight < height) {
				deltaY = (height - rectHeight) / 2f - rect.top;
			} else if (rect.top > 0) {// 假如图片的上方已经被看见了
				deltaY = -rect.top;
			} else if (rect.bottom < height) {// 假如图片的下方已经被看见了
				deltaY = height - rect.bottom;
			}

			if (deltaX != 0 || deltaY != 0) {
				// The correction goes into supportMatrix, so later gestures start from the
				// corrected position.
				supportMatrix.postTranslate(deltaX, deltaY);
			}

			// 将更改的SupportMatrix作用于图片的矩阵上
			setImageMatrix(getImageViewMatrix());
		}
	}

	// 按滑动动画的当前偏移移动图片
	static void applyFling(MultiTouchImageView view) {
		// Only the move since the last frame is added, because supportMatrix already holds the
		// earlier moves; fitToBounds may then take part of it back at an edge.
		view.supportMatrix.postTranslate(view.flingRunner.deltaX, view.flingRunner.deltaY);
		view.fitToBounds();
	}

	// 获得图片矩阵
	final Matrix getImageViewMatrix() {
		// Returns a new Matrix on each call, so callers can change it without touching baseMatrix
		// or supportMatrix.
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(supportMatrix);
		return matrix;
	}

	// 设置基矩阵
	private void setBaseMatrix() {
		float borderWidth = getWidth();
		float borderHeight = getHeight();
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		float scaleWidth = borderWidth / bitmapWidth;
		float scaleHeight = borderHeight / bitmapHeight;
		// Example: a 2000x1000 bitmap in a 1080x1920 view gives scales 0.54 and 1.92; 0.54 wins,
		// so the image is 1080x540 and is moved down (1920 - 540) / 2 = 690.
		float minScale = Math.min(scaleWidth, scaleHeight);
		baseMatrix.reset();
		baseMatrix.postScale(minScale, minScale);
		baseMatrix.postTranslate((borderWidth - bitmapWidth * minScale) / 2F, (borderHeight - bitmapHeight * minScale) / 2F);
	}

	// 滑动到左界面
	public final boolean isAtLeftEdge() {
		if (bitmap != null) {
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			getImageViewMatrix().mapRect(rect);
			// The 0.5 offset and the int cast let small fractional offsets left by float math
			// still count as being at the edge.
			return (int) (rect.left + 0.5f) >= 0;
		} else {
			return true;
		}
	}

	// 滑动到右界面
	public final boolean isAtRightEdge() {
		if (bitmap != null) {
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			getImageViewMatrix().mapRect(rect);
			return (int) (rect.right + 0.5f) <= getWidth();
		} else {
			return true;
		}
	}

	/**
	 * Every scale change here uses the same factor on both axes, so the X scale alone gives the
	 * zoom; 1 means the fitted size.
	 */
	public float getScale() {
		float[] values = new float[9];
		supportMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (bitmap != null) {
			// Each layout pass with a bitmap drops the user's zoom and pan and refits the image
			// from scratch.
			supportMatrix.reset();
			setBaseMatrix();
			setImageMatrix(baseMatrix);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		// The scale detector sees every event; the gesture detector is skipped during a pinch so
		// the fingers do not also pan or fling the image.
		scaleGestureDetector.onTouchEvent(event);
		if (!scaleGestureDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true keeps the rest of the gesture coming to this view once a bitmap is shown.
		return true;
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable != null) {
			// Only BitmapDrawable is supported; for any other drawable type the cast throws
			// ClassCastException.
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
	}

	/**
	 * GestureDetector reports a confirmed single tap only after ruling out a double tap.
	 */
	OnSingleTapListener singleTapListener;

	public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	// 动画的每一帧：0 缩放，1 滑动
	static class AnimHandler extends Handler {
		private final MultiTouchImageView view;

		AnimHandler(MultiTouchImageView view) {
			// Bound to the main looper, so animation frames and matrix changes run on the UI
			// thread.
			super(Looper.getMainLooper());
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				view.zoomRunner.run();
			} else if (msg.what == 1) {
				view.flingRunner.run();
			}
		}
	}

	// 缩放动画：每帧按时间线性逼近目标缩放值
	static class ZoomRunnable implements Runnable {
		final MultiTouchImageView imageView;
		/**
		 * Frames still queued after an animation ends or is cancelled see this flag and return.
		 */
		boolean finished = true;
		float duration = 300f;
		long startTime;
		float startScale;
		float currentScale;
		float targetScale;
		float scaleRate;
		float centerX;
		float centerY;

		ZoomRunnable(MultiTouchImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (finished) {
				return;
			}
			long elapsed = SystemClock.uptimeMillis() - startTime;
			if (elapsed < duration) {
				// Scale moves linearly with time from startScale toward targetScale.
				currentScale = startScale + scaleRate * elapsed;
				applyZoom(imageView);
				imageView.animHandler.sendEmptyMessageDelayed(0, 16);
			} else {
				// The last frame snaps to targetScale exactly, so rounding in the rate cannot
				// leave the scale slightly off.
				currentScale = targetScale;
				applyZoom(imageView);
				finished = true;
			}
		}
	}

	// 滑动动画：速度在 duration 内线性减到 0，每帧移动这段时间走过的距离
	static class FlingRunnable implements Runnable {
		private final MultiTouchImageView imageView;
		boolean finished = true;
		float velocityX;
		float velocityY;
		float duration;
		float inverseDuration;
		long startTime;
		float distanceX;
		float distanceY;
		float deltaX;
		float deltaY;

		FlingRunnable(MultiTouchImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (finished) {
				return;
			}
			// Example: with duration 500 ms, inverseDuration is 0.002, so t is 0.5 at 250 ms.
			float t = (SystemClock.uptimeMillis() - startTime) * inverseDuration;
			if (t >= 1f) {
				t = 1f;
				// Clamping t makes the last frame land exactly on the full distance.
				finished = true;
			}
			// Distance covered by time t (0..1): v * T * (t - t^2 / 2), with T in seconds.
			float covered = (t - t * t / 2f) * duration / 1000f;
			float x = velocityX * covered;
			float y = velocityY * covered;
			// deltaX and deltaY hold the move since the previous frame; applyFling adds them to
			// supportMatrix.
			deltaX = x - distanceX;
			deltaY = y - distanceY;
			distanceX = x;
			distanceY = y;
			applyFling(imageView);
			if (!finished) {
				imageView.animHandler.sendEmptyMessageDelayed(1, 16);
			}
		}
	}

	// 单击、双击缩放、拖动和滑动
	static class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final MultiTouchImageView view;

		SimpleGestureListener(MultiTouchImageView view) {
			this.view = view;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (view.singleTapListener != null) {
				view.singleTapListener.onSingleTap();
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Zoomed in goes back to the fitted size; fitted zooms to 3x around the tap.
			float target = view.getScale() > 1f ? 1f : 3f;
			startZoom(view, target, e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A drag stops any running fling; its queued frame then returns at once.
			view.flingRunner.finished = true;
			// GestureDetector reports distance as the previous position minus the current one, so
			// the negated values make the image follow the finger.
			view.supportMatrix.postTranslate(-distanceX, -distanceY);
			view.fitToBounds();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// At the fitted size fitToBounds would pull any move back, so flings start only when
			// zoomed in.
			if (view.getScale() > 1f) {
				startFling(view, velocityX, velocityY, 500f);
			}
			return true;
		}
	}

	// 双指缩放，缩放值限制在 1 到 maxScale 之间
	static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private final MultiTouchImageView view;

		ScaleListener(MultiTouchImageView view) {
			this.view = view;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = view.getScale();
			// Example: scale 4.5 with a pinch factor of 1.5 gives 6.75, which is capped at
			// maxScale 5, so the applied factor is 5 / 4.5, about 1.11; the scale never drops
			// below the fitted 1.
			float target = Math.max(1f, Math.min(scale * detector.getScaleFactor(), view.maxScale));
			float factor = target / scale;
			// Scaling around the focus point keeps the spot between the fingers in place.
			view.supportMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			view.fitToBounds();
			return true;
		}
	}
}
