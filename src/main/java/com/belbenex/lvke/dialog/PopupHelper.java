/*
 * Positions a PopupWindow beside an anchor view, placing it below the anchor when there is room
 * and above it otherwise, and shows the matching one of two arrow images. Callers set the public
 * fields anchorView, arrowAbove, arrowBelow and context before calling show, and keep the result
 * of createPopup in popupWindow so that dismiss can close it. show passes its view argument as the
 * anchor and the anchorView field as the content to measure, then shifts the result left by a
 * fixed or screen-relative offset.
 */
package com.belbenex.lvke.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

public class PopupHelper {
	private boolean fullScreen;

	public PopupWindow popupWindow;
	public View anchorView;
	public ImageView arrowAbove;
	public ImageView arrowBelow;
	public Context context;

	/**
	 * Returns the {x, y} screen position. Space below is screenHeight minus the anchor's top minus
	 * its height; for example, a 1920 px screen with the anchor at y 1700 and 100 px tall leaves
	 * 120 px, so 300 px of content goes above at y 1700 - 300 - 10 = 1390.
	 */
	private int[] computeLocation(View anchorView, View contentView) {
		int[] location = new int[2];
		int[] anchorLocation = new int[2];
		anchorView.getLocationOnScreen(anchorLocation);


		int anchorHeight = anchorView.getHeight();
		int screenHeight = getScreenHeight(anchorView.getContext());
		int screenWidth = getScreenWidth(anchorView.getContext());
		// MeasureSpec.UNSPECIFIED passed as the whole spec means unspecified mode with size 0, so
		// the view reports the size it wants.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int contentHeight = contentView.getMeasuredHeight();
		int contentWidth = contentView.getMeasuredWidth();
		boolean isNotEnough = screenHeight - anchorLocation[1] - anchorHeight < contentHeight;
		if (isNotEnough) {
			location[0] = screenWidth - contentWidth;
			// Both branches align the content's right edge with the screen's right edge; only y
			// and the arrow choice differ.
			location[1] = anchorLocation[1] - contentHeight - 10;
			arrowAbove.setVisibility(View.VISIBLE);
			arrowBelow.setVisibility(View.GONE);
		} else {

			location[0] = screenWidth - contentWidth;
			// Below the anchor, the popup starts 10 px above the anchor's bottom edge, so the two
			// overlap slightly.
			location[1] = anchorHeight + anchorLocation[1] -10;
			arrowBelow.setVisibility(View.VISIBLE);
			arrowAbove.setVisibility(View.GONE);
		}

		return location;
	}

	private int getScreenHeight(@NonNull Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	private int getScreenWidth(@NonNull Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	private boolean isFullScreen(){
		return fullScreen;
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * The popup is focusable and wraps its content, and it has no background drawable; the touch
	 * interceptor never consumes events, as the comment inside explains.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public PopupWindow createPopup(View contentView) {
		PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor((v, event) -> {
			return false;
			// 这里如果返回true的话，touch事件将被拦截
			// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
		});
		popupWindow.setBackgroundDrawable(null);
		return popupWindow;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void show(View v, PopupWindow popupWindow) {
		int[] location = computeLocation(v, anchorView);
		// The shift is 20 px in full-screen mode, otherwise two thirds of the screen width; for
		// example, at 1080 px wide x becomes 1080 - contentWidth - 720.
		int offsetX =  isFullScreen() ? 20 : getScreenWidth(context) *2/3;

		location[0] = location[0] - offsetX;
		popupWindow.showAtLocation(v, Gravity.START| Gravity.TOP, location[0], location[1]);
	}
}
