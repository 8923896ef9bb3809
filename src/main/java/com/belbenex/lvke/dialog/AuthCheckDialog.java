/*
 * A bottom dialog that shows three checks, phone, storage and travel. Each is a row of status text
 * and an icon, and the phone and travel rows also have a loading indicator and an action button.
 * Callers show the busy state with showPhoneChecking or showTravelChecking, then report each
 * result through updateStatus, which redraws that row and records its flag. Once all three flags
 * are true, the dialog dismisses itself. Builder makes the instance, lays out its window and wires
 * the storage, reject and close buttons.
 */
package com.belbenex.lvke.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.GlideHelper;
import com.wang.avi.AVLoadingIndicatorView;

public class AuthCheckDialog extends Dialog {
    /**
     * Each flag starts false and is overwritten by every updateStatus call for its row, so a later
     * false result undoes an earlier true one.
     */
    private boolean phoneGranted = false;
    private boolean storageGranted = false;
    private boolean travelGranted = false;

    /**
     * Called at the end of every updateStatus, so the dialog closes on the call that makes the
     * last of the three flags true, whichever row that is.
     */
    private void dismissIfAllGranted() {
        if(phoneGranted && storageGranted && travelGranted) {
            dismiss();
        }
    }

    /**
     * Switches the phone row to its busy state: hides the action button and the result icon, shows
     * and starts the loading indicator, and sets gray progress text. Each view is null-checked, so
     * this does nothing before the layout is set. A later updateStatus with 1001 hides the
     * indicator and shows the icon again.
     */
    public void showPhoneChecking() {
        Button checkPhone = findViewById(R.id.btn_check_phone);
        if(checkPhone != null) checkPhone.setVisibility(View.GONE);

        AVLoadingIndicatorView phone = findViewById(R.id.anmi_check_phone);
        if(phone != null) {
            phone.setVisibility(View.VISIBLE);
            phone.show();
        }

        TextView phoneStatus = findViewById(R.id.tv_check_phone);
        ImageView phoneStatusImg = findViewById(R.id.img_check_phone);
        if(phoneStatus != null) {
            phoneStatus.setTextColor(getContext().getResources().getColor(R.color.lvke_color_gray));
            phoneStatus.setText("正在检查用户权限");
        }

        if(phoneStatusImg != null) {
            phoneStatusImg.setVisibility(View.GONE);
        }
    }

    /**
     * Same busy state as showPhoneChecking, for the travel row; a later updateStatus with 1004
     * ends it.
     */
    public void showTravelChecking() {
        Button checkTravel = findViewById(R.id.btn_create_travel);
        if(checkTravel != null) checkTravel.setVisibility(View.GONE);

        TextView travelStatus = findViewById(R.id.tv_create_travel);
        ImageView travelStatusImg = findViewById(R.id.img_create_travel);
        AVLoadingIndicatorView travel = findViewById(R.id.anmi_check_travel);
        if(travel != null) {
            travel.setVisibility(View.VISIBLE);
            travel.show();
        }

        if(travelStatus != null) {
            travelStatus.setTextColor(getContext().getResources().getColor(R.color.lvke_color_gray));
            travelStatus.setText("正在检查游记状态");
        }

        if(travelStatusImg != null) {
            travelStatusImg.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the phone button with the given text; a null listener keeps whatever click listener
     * the button already has rather than clearing it.
     */
    public void setPhoneButton(String btnText, View.OnClickListener listener) {
        Button checkPhoneBt = findViewById(R.id.btn_check_phone);

        if(checkPhoneBt == null) return;

        checkPhoneBt.setText(btnText);
        checkPhoneBt.setVisibility(View.VISIBLE);
        if(listener != null) {
            checkPhoneBt.setOnClickListener(listener);
        }
    }

    /**
     * Same as setPhoneButton, for the travel button, with the same null-listener rule.
     */
    public void setTravelButton(String btnText, View.OnClickListener listener) {
        Button createTravelBt = findViewById(R.id.btn_create_travel);

        if(createTravelBt == null) return;

        createTravelBt.setText(btnText);
        createTravelBt.setVisibility(View.VISIBLE);
        if(listener != null) {
            createTravelBt.setOnClickListener(listener);
        }
    }

    /**
     * Redraws one row from a result and stores its flag: 1002 drives the storage row, 1001 the
     * phone row and 1004 the travel row. Any other value changes nothing but still runs the
     * dismiss check. text is shown only for phone and travel, since storage uses fixed messages.
     * isRetry is read only for a failed travel check. Unlike the show methods, these views are
     * used without null checks, so the layout must already be set, which the Builder constructor
     * does.
     */
    public void updateStatus(int statusType, boolean isChecked, int isRetry, String text) {
        // Success icon by default; each failure branch switches to the unconfirm icon before it is
        // loaded into the row's image.
        int imgId = R.drawable.src_confirm;
        switch (statusType) {
            case 1002:
                storageGranted = isChecked;
                TextView storageCheck = findViewById(R.id.tv_check_setting_storage);
                ImageView storageCheckImg = findViewById(R.id.img_check_setting_storage);
                if (isChecked) {
                    // On success the settings and reject buttons are hidden; on failure both are
                    // shown so the user can act on the storage row.
                    findViewById(R.id.btn_check_setting_storage).setVisibility(View.GONE);
                    findViewById(R.id.btn_reject_setting_storage).setVisibility(View.GONE);
                    storageCheck.setText("可以访问相册");
                    storageCheck.setTextColor(getContext().getResources().getColor(R.color.lvke_color_gray));
                } else {
                    storageCheck.setText("旅刻APP需要使用存储权限\n以选择照片上传");
                    storageCheck.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                    imgId = R.drawable.src_unconfirm;
                    findViewById(R.id.btn_check_setting_storage).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_reject_setting_storage).setVisibility(View.VISIBLE);
                }
                GlideHelper.getRequestManager(getContext().getApplicationContext()).load(imgId).into(storageCheckImg);
                break;
            case 1001:
                phoneGranted = isChecked;
                TextView phoneTextView = findViewById(R.id.tv_check_phone);
                ImageView phoneImg = findViewById(R.id.img_check_phone);
                AVLoadingIndicatorView phoneAnim = findViewById(R.id.anmi_check_phone);
                phoneTextView.setText(text);
                if(isChecked) {
                    phoneTextView.setTextColor(getContext().getResources().getColor(R.color.lvke_color_gray));
                    findViewById(R.id.btn_check_phone).setVisibility(View.GONE);
                } else {
                    phoneTextView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                    imgId = R.drawable.src_unconfirm;
                }
                GlideHelper.getRequestManager(getContext().getApplicationContext()).load(imgId).into(phoneImg);
                phoneImg.setVisibility(View.VISIBLE);
                // Ends the busy state started by showPhoneChecking; the result icon made visible
                // just above takes the indicator's place.
                phoneAnim.hide();
                break;
            case 1004:
                travelGranted = isChecked;
                TextView travelText = findViewById(R.id.tv_create_travel);
                ImageView travelImg = findViewById(R.id.img_create_travel);
                AVLoadingIndicatorView travelAnim = findViewById(R.id.anmi_check_travel);
                travelText.setText(text);
                if(isChecked) {
                    findViewById(R.id.btn_create_travel).setVisibility(View.GONE);
                    travelText.setTextColor(getContext().getResources().getColor(R.color.lvke_color_gray));
                } else {
                    travelText.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                    // Only isRetry equal to 1 reveals the travel button again; any other value
                    // leaves its visibility as it was, for example hidden after
                    // showTravelChecking.
                    if (isRetry == 1) {
                        findViewById(R.id.btn_create_travel).setVisibility(View.VISIBLE);
                    }
                    imgId = R.drawable.src_unconfirm;
                }
                GlideHelper.getRequestManager(getContext().getApplicationContext()).load(imgId).into(travelImg);
                travelAnim.hide();
                travelImg.setVisibility(View.VISIBLE);
                break;
        }
        dismissIfAllGranted();
    }

    /**
     * Private, so instances come only from Builder, which also inflates the layout and sizes the
     * window.
     */
    private AuthCheckDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public static class Builder {
        private final AuthCheckDialog dialog;
        private View.OnClickListener storageListener;

        /**
         * context must be an Activity, because it is cast to reach the window manager. The content
         * view is set before the window attributes are changed. The height is the display's real
         * size, which includes system decorations, so with a MATCH_PARENT width the window spans
         * the full screen.
         */
        public Builder(Context context) {
            dialog = new AuthCheckDialog(context, R.style.DialogFromBottom);
            View dialogView = View.inflate(context, R.layout.dialog_check_auth_for_upload, null);
            Window window = dialog.getWindow();
            dialog.setContentView(dialogView);
            if(window != null) {
                // 设置窗口参数
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.Alpha_01_10);
                // Fully transparent window background, so only the inflated layout's own drawing
                // shows.
                window.setBackgroundDrawable(new ColorDrawable(0x00000000));
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                Point size = new Point();
                ((Activity)context).getWindowManager().getDefaultDisplay().getRealSize(size);
                lp.height = size.y;
                window.setAttributes(lp);
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
            // Back presses and outside taps both close the dialog, whatever the three flags hold.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        private void onRejectClick(View view) {
            dialog.dismiss();
        }

        private void onCloseClick(View view) {
            dialog.dismiss();
        }

        /**
         * Reads storageListener once, so setStorageListener must be called before this. The reject
         * and close buttons both just dismiss. Each call returns the same instance.
         */
        public AuthCheckDialog create() {
            // The tag differs from the one UploadProgressDialog gives its button with the same id,
            // so a listener can tell the two apart through getTag().
            dialog.findViewById(R.id.btn_check_phone).setTag("AuthCheckForUploadDialog");
            dialog.findViewById(R.id.btn_check_setting_storage).setOnClickListener(storageListener);
            dialog.findViewById(R.id.btn_reject_setting_storage).setOnClickListener((view) -> {onRejectClick(view);});
            dialog.findViewById(R.id.btn_close_dialog).setOnClickListener((view) -> {onCloseClick(view);});
            return dialog;
        }

        public Builder setStorageListener(View.OnClickListener storageListener) {
            this.storageListener = storageListener;
            return this;
        }
    }
}
