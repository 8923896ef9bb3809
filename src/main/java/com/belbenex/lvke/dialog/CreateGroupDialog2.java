/*
 * Shows a dialog in which the user types a group name, and on confirm hands the trimmed name, with
 * the friendUid and groupId set beforehand, to the registered CreateGroupListener. onCreateDialog
 * inflates the layout once into contentView, wires the two buttons and sizes the window to three
 * quarters of App.screenWidth. onCreate schedules a delayed call that shows the soft keyboard for
 * the name field, and dismiss hides it again; both read contentView, so they rely on
 * onCreateDialog having run. The listener must be registered before the user confirms, because
 * onConfirmClicked calls it without a check.
 */
package com.belbenex.lvke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;

import mehdi.sakout.fancybuttons.FancyButton;

public class CreateGroupDialog2 extends DialogFragment {
	private String friendUid;
	private String groupId;

	private CreateGroupListener listener;
	private View contentView;

	/**
	 * Runs 300 ms after onCreate, by which time onCreateDialog is expected to have filled
	 * contentView.
	 */
	private void focusNameInput() {
		EditText nameInput = contentView.findViewById(R.id.et_create_group_name);
		toggleKeyboard(nameInput, true);
	}


	private void onConfirmClicked(EditText text, AlertDialog dialog, View view){
		String name =  text.getText().toString().trim();
		// Whitespace-only input trims to "" and takes the toast branch, so the dialog stays open
		// and the listener is not called.
		if (!"".equals(name)) {
			// Passes the typed name, then the stored friendUid and groupId, which stay
			// null if their setters were never called.
			listener.onCreateGroup(name, getFriendUid(), getGroupId());
			dialog.dismiss();
		} else {
			Toast.makeText(getContext(), "分组名称不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns without doing anything when the fragment has no activity or the input method service
	 * is unavailable.
	 */
	private void toggleKeyboard(EditText input, boolean visible) {
		if (getActivity() == null) {
			return;
		}
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
			Context.INPUT_METHOD_SERVICE);

		if (inputManager == null) {
			return;
		}

		if (visible) {
			inputManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		} else {
			inputManager.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public String getFriendUid() {
		return friendUid;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setFriendUid(String friendUid) {
		this.friendUid = friendUid;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * The keyboard is hidden after super.dismiss() through the cached contentView, so this assumes
	 * onCreateDialog has already inflated it.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		EditText nameInput = contentView.findViewById(R.id.et_create_group_name);
		toggleKeyboard(nameInput, false);
	}// end of dismiss()


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-argument Handler posts to the current thread's looper; the delay gives the dialog
		// window time to appear before the keyboard is requested.
		new Handler().postDelayed(this::focusNameInput, 300);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		// Without an activity there is no inflater or builder, so a plain dialog with none of this
		// layout or wiring is returned.
		if (getActivity() == null) {
			return super.onCreateDialog(savedInstanceState);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// The view is inflated only once and reused if onCreateDialog runs again for this
		// fragment.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.layout_create_group_dialog, null);
		}

		builder.setView(contentView);

		AlertDialog dialog = builder.create();

		EditText nameInput = contentView.findViewById(R.id.et_create_group_name);
		AppCompatTextView titleText = contentView.findViewById(R.id.tv_title_create_group);
		FancyButton okBtn = contentView.findViewById(R.id.btn_positive_create_group);
		FancyButton cancelBtn = contentView.findViewById(R.id.btn_negative_create_group);

		// Focus is requested here so that the delayed showSoftInput call has a focused target.
		nameInput.setFocusable(true);
		nameInput.setFocusableInTouchMode(true);
		nameInput.requestFocus();
		titleText.setText("新建分组");

		okBtn.setOnClickListener(v -> onConfirmClicked(nameInput, dialog, v));
		// Cancel closes the dialog without calling the listener.
		cancelBtn.setOnClickListener(v -> dialog.dismiss());

		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		// With the fragment non-cancelable, the back key and outside touches do not close it, so
		// only the two buttons do.
		setCancelable(false);
		dialog.show();

		// The layout is set after show(); for example, a screen width of 1080 gives 810 px wide,
		// with the height wrapping the content.
		int width = (int) (App.screenWidth * 3f / 4f);
		Window window = dialog.getWindow();
		window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}


	//~~~~~~~~~~~~~~~~LISTENER~~~~~~~~~~~~~~~~~~~~~~

	public interface CreateGroupListener {
		/**
		 * Arguments in order: the trimmed input (the new group's name), the stored friend uid,
		 * then the stored group id.
		 */
		void onCreateGroup(String groupName, String friendUid, String groupId);
	}

	/**
	 * Required before confirm: the confirm path calls the listener directly.
	 */
	public void setConfirmCreateNewGroupListener(CreateGroupListener listener) {
		this.listener = listener;
	}
}// end of class
