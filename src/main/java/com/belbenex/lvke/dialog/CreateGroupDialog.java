/*
 * Shows a dialog for editing a friend group's name and reports the result to a
 * CreateGroupListener. Callers set the group and listener before showing. onCreateDialog inflates
 * the layout once, fills in the current name and sizes the window, while onCreate schedules the
 * keyboard to open shortly after. Confirm trims the text and passes it with the group id, and
 * dismissing the fragment through dismiss() also hides the keyboard.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkFriendGroupBean;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 分组名称弹窗，输入分组名称进行确认
 */
public class CreateGroupDialog extends DialogFragment {
    private LkFriendGroupBean group;
    private CreateGroupListener listener;
    /**
     * Inflated once in onCreateDialog and reused; focusInput and dismiss look up the input field
     * through it.
     */
    private View contentView;

    /** 聚焦输入框并打开键盘 */
    private void focusInput() {
        EditText inputMark = contentView.findViewById(R.id.et_create_group_name);
        toggleKeyboard(inputMark, true);
    }

    /**
     * 点击确定按钮
     * @param et 输入框
     * @param dialog 对话框
     * @param v 被点击的确定按钮
     */
    private void onConfirmClick(EditText et, AlertDialog dialog, View v) {
        // Leading and trailing spaces are dropped, so "  Family " becomes "Family", and blank
        // input is passed as an empty string.
        String groupName = et.getText().toString().trim();
        // Both the listener and the group must be set; the group id comes from the stored group,
        // not from the input.
        listener.onCreateGroup(getGroup().getGroupId(), groupName);
        dialog.dismiss();
    }

    /**
     * 显示/隐藏键盘
     * @param editText 输入框
     * @param visible 是否显示键盘
     */
    private void toggleKeyboard(EditText editText, boolean visible) {
        // Without an attached activity there is no input method service to ask, so nothing
        // happens.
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

    public LkFriendGroupBean getGroup() {
        return group;
    }

    public void setGroup(LkFriendGroupBean group) {
        this.group = group;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The keyboard is hidden after the dialog is dismissed, using the input field's window
        // token.
        EditText inputMark = contentView.findViewById(R.id.et_create_group_name);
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
        // With no activity there is no context for the builder, so the base dialog is returned
        // without any of this setup.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // 1.构建dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 2.对话框的布局
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.layout_create_group_dialog, null);
        }

        builder.setView(contentView);
        // 3.设置完后再创建dialog
        AlertDialog dialog = builder.create();
        // 4.初始化控件
        EditText markInput = contentView.findViewById(R.id.et_create_group_name);
        AppCompatTextView title = contentView.findViewById(R.id.tv_title_create_group);
        FancyButton positiveBtn = contentView.findViewById(R.id.btn_positive_create_group);
        FancyButton negativeBtn = contentView.findViewById(R.id.btn_negative_create_group);

        // 5.编辑框的判断
        markInput.setText(getGroup().getGroupName());
        // Making the field focusable and requesting focus lets the delayed showSoftInput call
        // attach the keyboard to it.
        markInput.setFocusable(true);
        markInput.setFocusableInTouchMode(true);
        markInput.requestFocus();

        // 设置编辑状态标题
        title.setText("编辑分组");

        // 5.设置监听器
        positiveBtn.setOnClickListener(view -> onConfirmClick(markInput, dialog, view));
        // Cancel closes the AlertDialog directly without calling the listener.
        negativeBtn.setOnClickListener(view -> dialog.dismiss());

        // 设置自定义dialog的尺寸及背景
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent); // 去除自带板子的背景
        setCancelable(false); // 设置不能通过外部区域取消dialog
        dialog.show(); // show显示才能设置dialog的布局属性

        // The window takes three quarters of the screen width, so an App.screenWidth of 1080 gives
        // 810 pixels, while the height wraps the content.
        int width = (int) (App.screenWidth * 3.0f / 4.0f);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * 设置确认分组名称的监听器
     * @param listener 接收分组id及输入的分组名称，可以通过{@link #setGroup(LkFriendGroupBean)} 方法设置当前展示分组
     */
    public void setConfirmMarkFriendListener(CreateGroupListener listener) {
        this.listener = listener;
    }

    public interface CreateGroupListener {
        void onCreateGroup(String groupId, String newGroupName);
    }
}
