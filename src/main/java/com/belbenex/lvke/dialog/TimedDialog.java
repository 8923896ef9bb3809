/*
 * Shows a titleless, transparent-background dialog from a caller-chosen layout, with a message in
 * tv_content and a seconds countdown in tv_progress_timer if the layout has one. The constructor
 * builds one CountDownTimer that ticks every 1000 ms; show builds the dialog and starts that
 * timer, and the timer's onFinish cancels the dialog through dismissSafely. setContentText can
 * change the message before or after show.
 */
package com.belbenex.lvke.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belbenex.lvke.R;

public class TimedDialog {
	class DialogCountdownTimer extends CountDownTimer{

		private DialogCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			dismissSafely();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining milliseconds are floored to whole seconds, so 4999 ms displays "(4)".
			int timer = (int) Math.floor(millisUntilFinished / 1000f);
			Log.d("__Tick___", millisUntilFinished+"");
			// Reads the outer contentView set by show(); the null check lets layouts without a
			// timer view still count down and close.
			TextView countdownView = contentView.findViewById(R.id.tv_progress_timer);
			if (countdownView != null) {
				countdownView.setText("("+timer +")");
			}
		}
	}

	private Dialog dialog;
	private final Activity activity;
	private final DialogCountdownTimer timer;
	private String text;
	private View contentView;
	/**
	 * The only constructor replaces this default with contentViewId.
	 */
	private int layoutId = R.layout.content_view1;

	public TimedDialog(Activity activity, String text, long timeout, int contentViewId) {
		this.activity = activity;
		this.text = text;
		timer =  new DialogCountdownTimer(timeout, 1000);
		this.layoutId = contentViewId;
	}

	/**
	 * Closes the dialog only while it is showing and its owning activity is neither finishing nor
	 * destroyed; any exception is logged rather than thrown.
	 */
	public void dismissSafely() {
		try {
			if (dialog != null && dialog.isShowing()) {
				// A dialog built with a theme gets a ContextWrapper around the activity, so the
				// base context is checked for the activity state.
				Context baseContext = ((ContextWrapper) dialog.getContext()).getBaseContext();

				if (baseContext instanceof Activity) {
					if (((Activity) baseContext).isFinishing() || ((Activity) baseContext).isDestroyed()) {
						return;
					}
				}
				dialog.cancel();
			}
		} catch (Exception exception) {
			Log.e("__cancel Dialog_",exception.getMessage());
		}
	}

	/**
	 * The text is stored so that a later show() uses it, and it is pushed to the live view only if
	 * show() has already inflated one.
	 */
	public void setContentText(String text) {
		this.text = text;
		if (contentView != null) {
			TextView textView = contentView.findViewById(R.id.tv_content);
			if (textView != null) {
				textView.setText(text);
			}
		}
	}

	@SuppressLint("InflateParams")
	public void show() {
		dialog = new Dialog(activity, R.style.My_Theme_Dialog);
		dialog.setCanceledOnTouchOutside(true);
		// Coming last, this leaves the dialog non-cancelable for the back key; closing happens
		// through the timer or dismissSafely.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Window features must be requested before setContentView below, or the platform
			// throws.
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}

		contentView = LayoutInflater.from(activity.getApplicationContext())
			.inflate(layoutId, null);
		TextView textView = contentView.findViewById(R.id.tv_content);
		// Unlike setContentText, this does not null-check, so the layout must contain tv_content.
		textView.setText(text);

		dialog.setContentView(contentView);
		dialog.show();
		// Each call creates a new dialog but restarts the same timer instance built in the
		// constructor.
		timer.start();

	}
}
