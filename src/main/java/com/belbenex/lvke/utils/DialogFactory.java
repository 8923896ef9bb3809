/*
 * Builds the app's dialogs in code or from a layout. Report and progress dialogs are shown before
 * they are returned; share and comment dialogs come back unshown and anchored to the bottom of the
 * screen by placeAtBottom, so the caller wires up their buttons by id and then calls show(). Each
 * call makes a new Dialog bound to the given context.
 */
package com.belbenex.lvke.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belbenex.lvke.R;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 常用对话框
 */
public class DialogFactory {

    /**
     * 举报理由；the server receives the row index as the report tag.
     */
    private static final String[] REPORT_REASONS = new String[]{"垃圾广告", "敏感信息", "淫秽色情", "暴力内容"};

    /**
     * 举报对话框，已显示。The reasons are in the ListView R.id.lv_content; the caller sets its
     * item click listener and dismisses the dialog.
     */
    public static Dialog createReportDialog(Context context, String title) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        ListView listView = new ListView(context);
        // The fixed id lets the caller find the list with dialog.findViewById and attach its click
        // listener; the clicked position indexes REPORT_REASONS.
        listView.setId(R.id.lv_content);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, REPORT_REASONS));
        dialog.setContentView(listView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * 分享对话框（未显示），底部两个按钮：R.id.share_wechat 微信好友，R.id.share_timeline 朋友圈
     */
    public static Dialog createShareDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView, so this call has to come first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = DensityUtils.dpToPx(activity, 16);
        layout.setPadding(padding, padding, padding, padding);

        FancyButton wechat = new FancyButton(activity);
        wechat.setId(R.id.share_wechat);
        wechat.setText("微信好友");
        FancyButton timeline = new FancyButton(activity);
        timeline.setId(R.id.share_timeline);
        timeline.setText("朋友圈");
        int height = DensityUtils.dpToPx(activity, 48);
        // Width 0 with weight 1 splits the row evenly, so each button takes half of the width left
        // inside the padding.
        layout.addView(wechat, new LinearLayout.LayoutParams(0, height, 1));
        layout.addView(timeline, new LinearLayout.LayoutParams(0, height, 1));

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        // Only sets the window's gravity and size; the dialog is not shown yet, so the caller
        // still calls show().
        placeAtBottom(dialog);
        return dialog;
    }

    /**
     * 评论输入框（未显示）：R.layout.send_comment_dialog，输入框 R.id.et_content，发送 R.id.bt_send。
     * It sits at the bottom and brings up the keyboard when shown.
     */
    public static Dialog createCommentDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.send_comment_dialog);
        dialog.setCanceledOnTouchOutside(true);
        placeAtBottom(dialog);
        // STATE_VISIBLE opens the keyboard when the dialog takes focus, and ADJUST_RESIZE shrinks
        // the window so the input box stays above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    /**
     * 进度对话框，已显示；the caller dismisses it.
     */
    @SuppressWarnings("deprecation")
    public static Dialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back cancels the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    // 全宽，贴在屏幕底部
    private static void placeAtBottom(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // MATCH_PARENT stretches the dialog from edge to edge; WRAP_CONTENT keeps its height to
        // its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
