/*
 * Collects dialog settings in a Builder and turns them into an AlertDialog that build() creates
 * and shows at once. The setters only store values and nothing reaches the platform builder until
 * build(), so their call order does not matter, and each build() makes a new dialog from the
 * current values.
 */
package com.belbenex.lvke.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * 确认对话框：标题、说明、可选图标，以及确定/取消两个按钮
 */
public class CustomAlertDialog {

    public static class Builder {

        private final Context context;
        private String title;
        private String content;
        private Drawable icon;
        private int iconResId;
        /**
         * Defaults to true, so a tap outside the dialog closes it unless
         * setCanceledOnTouchOutside(false) is called.
         */
        private boolean canceledOnTouchOutside = true;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * 对话框的说明文字
         */
        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Icon and icon resource exclude each other: setting one clears the other, so the later
         * call wins.
         */
        public void setIcon(Drawable icon) {
            this.icon = icon;
            this.iconResId = 0;
        }

        public void setIconResource(int resId) {
            this.iconResId = resId;
            this.icon = null;
        }

        public void setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
        }

        /**
         * The dialog is dismissed after the listener runs; a null listener only dismisses it.
         */
        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
        }

        /**
         * 创建并显示对话框
         */
        public AlertDialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(content);
            // A resource id is checked first; with neither set the dialog has no icon.
            if (iconResId != 0) {
                builder.setIcon(iconResId);
            } else if (icon != null) {
                builder.setIcon(icon);
            }
            // A button appears only when its text was set; a listener given with null text is
            // ignored.
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            AlertDialog dialog = builder.create();
            // Applied to the created dialog, since AlertDialog.Builder has no setter for it.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            return dialog;
        }
    }
}
