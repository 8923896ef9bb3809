/*
 * Shows a dialog for entering a remark name for one friend and passes the trimmed text, with that
 * friend, to a MarkFriendListener. Callers set the user and listener before showing.
 * onCreateDialog inflates the layout once, shows the friend's username as the hint and sizes the
 * window, while onCreate schedules the keyboard to open. Dismissing through the overridden dismiss
 * also hides the keyboard.
 */
package com.belbenex.lvke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkUser;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 好友备注弹窗，输入备注信息即可完成备注
 */
public class MarkFriendDialog extends DialogFragment {
    private LkUser user;
    private MarkFriendListener listener;

    /**
     * Inflated once in onCreateDialog and kept; focusInput and dismiss find the input field
     * through it.
     */
    private View contentView;

    /** 聚焦输入框并打开键盘 */
    private void focusInput() {
        EditText inputMark = contentView.findViewById(R.id.et_mark_content);
        toggleKeyboard(inputMark, true);
    }

    /**
     * 点击确定备注按钮
     * @param et 输入框
     * @param dialog 对话框
     * @param v 被点击的确定按钮
     */
    private void onConfirmClick(EditText et, AlertDialog dialog, View v) {
        // The text is trimmed, so "  best friend " is passed as "best friend", and an empty field
        // is passed as an empty string.
        String markName = et.getText().toString().trim();
        // The user comes from setUser, not from the dialog's views, so it must be set before
        // confirming.
        listener.onMarkConfirm(getUser(), markName);
        dialog.dismiss();
    }

    /**
     * 显示/隐藏键盘
     * @param editText 输入框
     * @param visible 是否显示键盘
     */
    private void toggleKeyboard(EditText editText, boolean visible) {
        // Returns without doing anything when the fragment has no activity to supply the input
        // method service.
        if (getActivity() == null) return;
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            if (visible) {
                manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public LkUser getUser() {
        return user;
    }

    public void setUser(LkUser user) {
        this.user = user;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Hides the keyboard after the dialog closes, using the input field's window token.
        EditText inputMark = contentView.findViewById(R.id.et_mark_content);
        toggleKeyboard(inputMark, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // After the base setup, focusInput is posted with a 300 ms delay so that it runs once
        // onCreateDialog has normally filled contentView.
        super.onCreate(savedInstanceState);
        // 弹出键盘
        new Handler().postDelayed(this::focusInput, 300);
    }

    @NonNull @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // No activity means no context for the builder, so the base dialog is returned without
        // this layout.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // 1.构建dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 2.对话框的布局
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.layout_mark_friend_dialog, null);
        }

        builder.setView(contentView);
        // 3.设置完后再创建dialog
        AlertDialog dialog = builder.create();
        // 4.初始化控件
        EditText markInput = contentView.findViewById(R.id.et_mark_content);
        FancyButton positiveBtn = contentView.findViewById(R.id.btn_positive_make_content);
        FancyButton negativeBtn = contentView.findViewById(R.id.btn_negative_make_content);

        // 5.编辑框的判断
        markInput.setHint(getUser().getUsername());
        markInput.setFocusable(true);
        markInput.setFocusableInTouchMode(true);
        markInput.requestFocus();

        // 5.设置monitor
        positiveBtn.setOnClickListener(view -> onConfirmClick(markInput, dialog, view));
        // Cancel closes the AlertDialog without calling the listener.
        negativeBtn.setOnClickListener(view -> dialog.dismiss());

        // 设置自定义dialog的尺寸及背景
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent); // 去除自带板子的背景
        setCancelable(false); // 设置不能通过外部区域取消dialog
        dialog.show(); // show显示才能设置dialog的布局属性

        // The width is three quarters of App.screenWidth, so 1080 gives 810 pixels, and the height
        // wraps the content.
        int width = (int) (App.screenWidth * 3.0f / 4.0f);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * 设置确认备注栏目监听器
     * @param listener 确认备注的好友及输入的备注信息，可以通过{@link #setUser}方法设置要备注的好友
     */
    public void setConfirmMarkFriendListener(MarkFriendListener listener) {
        this.listener = listener;
    }

    public interface MarkFriendListener {
        void onMarkConfirm(LkUser user, String name);
    }
}
