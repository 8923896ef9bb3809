/*
 * A bottom dialog that reports an upload, with tips and info text, a progress bar, and two buttons
 * whose visibility callers toggle. Builder creates it, sizes the window to a third of the screen,
 * wires the two button listeners and installs a key listener. The overridden setCancelable keeps a
 * copy of the flag for that key listener, so a long back press reaches CancelCallback only while
 * normal cancelling is off.
 */
package com.belbenex.lvke.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbenex.lvke.R;

public class UploadProgressDialog extends Dialog {
    private CancelCallback cancelCallback;
    /**
     * A mirror of the flag last passed to setCancelable, since Dialog has no public getter for it;
     * the Builder constructor sets it to true.
     */
    private boolean cancelable;

    /**
     * These setters look up views without null checks, so they work only after the content view is
     * set, which the Builder constructor does.
     */
    public void setUploadTips(String tips) {
        TextView textView = findViewById(R.id.upload_tips);
        textView.setText(tips);
    }

    public void setUploadInfo(String info) {
        TextView textView = findViewById(R.id.upload_info);
        textView.setText(info);
    }

    /**
     * The value goes straight to ProgressBar, which limits it to the bar's range.
     */
    public void setUploadProgress(int progress) {
        ProgressBar progressBar = findViewById(R.id.progress);
        progressBar.setProgress(progress);
    }

    /**
     * GONE also frees the button's space in the layout, unlike INVISIBLE.
     */
    public void setAddTextButtonVisible(boolean visible) {
        if(visible) {
            findViewById(R.id.btn_add_text).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_add_text).setVisibility(View.GONE);
        }
    }

    public void setCheckPhoneButtonVisible(boolean visible) {
        if(visible) {
            findViewById(R.id.btn_check_phone).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_check_phone).setVisibility(View.GONE);
        }
    }
    
    public void setCancelCallback(CancelCallback callback) {
        cancelCallback = callback;
    }

    /**
     * Also updates the mirrored field, so the key listener sees the current setting.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
    }

    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Private, so instances come only from Builder.
     */
    private UploadProgressDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public static class Builder {
        UploadProgressDialog dialog;
        private View.OnClickListener checkPhoneListener;
        private View.OnClickListener addTextListener;

        /**
         * context must be an Activity, since it is cast to reach the display. The width fills the
         * screen and the height is a third of the real display height; 2340 / 3 gives 780 pixels,
         * with integer division dropping any remainder.
         */
        public Builder(Context context) {
            dialog = new UploadProgressDialog(context, R.style.DialogFromBottom);
            View dialogView = View.inflate(context, R.layout.dialog_upload_process, null);
            Window window = dialog.getWindow();
            dialog.setContentView(dialogView);
            if(window != null) {
                // 设置窗口参数
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.Alpha_01_10);
                window.setBackgroundDrawable(new ColorDrawable(0x00000000));
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                Point size = new Point();
                ((Activity)context).getWindowManager().getDefaultDisplay().getRealSize(size);
                lp.height = size.y / 3;  // 高度为屏幕高度的1/3
                window.setAttributes(lp);
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        /**
         * The listeners are read here once, so set them on the Builder first; each call returns
         * the same instance.
         */
        public UploadProgressDialog create() {
            // These tags differ from the one AuthCheckDialog sets on its button with the same id,
            // so a listener can tell the two apart through getTag().
            dialog.findViewById(R.id.btn_check_phone).setTag("UploadProcessDialog");
            dialog.findViewById(R.id.btn_check_phone).setOnClickListener(checkPhoneListener);
            dialog.findViewById(R.id.btn_add_text).setTag("UploadProcessDialog");
            dialog.findViewById(R.id.btn_add_text).setOnClickListener(addTextListener);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // isLongPress is true on the repeated down event sent while the back key is
                    // held, so a short press never reaches the callback; returning true consumes
                    // the event.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (event.isLongPress()) {
                            // A long back press only reaches cancelCallback while the dialog is
                            // shown, not cancelable and has one. Otherwise false is returned and the
                            // normal back handling applies.
                            if (Builder.this.dialog.isShowing() && !Builder.this.dialog.cancelable
                                    && Builder.this.dialog.cancelCallback != null) {
                                Builder.this.dialog.cancelCallback.onCancel();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            return dialog;
        }

        /**
         * Both setters return the Builder for chaining and take effect only if called before
         * create().
         */
        public Builder setAddTextListener(View.OnClickListener addTextListener) {
            this.addTextListener = addTextListener;
            return this;
        }

        public Builder setCheckPhoneListener(View.OnClickListener checkPhoneListener) {
            this.checkPhoneListener = checkPhoneListener;
            return this;
        }
    }
}
