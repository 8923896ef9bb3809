/*
 * Carries what a permission rationale dialog needs, moves it in and out of a fragment's argument
 * Bundle, and builds the dialog from a custom layout. Both build methods take the same steps, one
 * for the framework AlertDialog and one for AndroidX: inflate, fill in the message, create, wire
 * the layout's buttons, make the background transparent, show and resize. toBundle and the Bundle
 * constructor must use the same keys, or a recreated fragment loses its settings.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;

import mehdi.sakout.fancybuttons.FancyButton;

class DialogConfig {
    String positiveButton;
    String negativeButton;
    String message;
    /**
     * Style resource id; zero or below means the builder's default theme.
     */
    int theme;
    int requestCode;
    String[] permissions;

    DialogConfig(String positiveButton,
                 String negativeButton,
                 String message,
                 int theme,
                 int requestCode,
                 String[] permissions) {
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.message = message;
        this.theme = theme;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    /**
     * Shows the dialog before returning it, so the caller gets a dialog that is already visible.
     */
    AlertDialog buildDialog(final Context context, DialogInterface.OnClickListener clickListener) {
        // Inflated with no parent because the view is attached to the dialog afterwards through
        // setView.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_alert_dialog, null);

        TextView tv_dialog_content = (AppCompatTextView) view.findViewById(R.id.tv_dialog_content);
        FancyButton fb_positive = view.findViewById(R.id.btn_positive);
        FancyButton fb_negative = view.findViewById(R.id.btn_negative);
        //设置内容
        tv_dialog_content.setText(message);
        
        AlertDialog.Builder builder = null;
        if (theme > 0) {
            builder = new AlertDialog.Builder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        //然后为了相应按钮我们得自己设置回调函数了,类似id的相关 这些需要这样弄了
        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(view);
        // The layout's buttons are ordinary views, so each click passes the matching
        // DialogInterface constant to the listener by hand and then dismisses the dialog.
        fb_positive.setOnClickListener((v) -> {
            clickListener.onClick(alertDialog,DialogInterface.BUTTON_POSITIVE);
            alertDialog.dismiss();
        });
        fb_negative.setOnClickListener((v) -> {
            clickListener.onClick(alertDialog,DialogInterface.BUTTON_NEGATIVE);
            alertDialog.dismiss();
        });
        //透明背景
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Showing comes before setLayout because the window's size is applied at show time and
        // would otherwise override the custom size.
        alertDialog.show();
        //重新设置大小
        int w = (int) (App.screenWidth * 3f / 4);
        int h = (int) (App.screenHeight / 4f);
        alertDialog.getWindow().setLayout(w,h);
        return alertDialog;
    }

    androidx.appcompat.app.AlertDialog buildAppCompatDialog(final Context context, DialogInterface.OnClickListener clickListener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_alert_dialog, null);

        TextView tv_dialog_content = (AppCompatTextView) view.findViewById(R.id.tv_dialog_content);
        FancyButton fb_positive = view.findViewById(R.id.btn_positive);
        FancyButton fb_negative = view.findViewById(R.id.btn_negative);
        //设置内容
        tv_dialog_content.setText(message);
        androidx.appcompat.app.AlertDialog.Builder builder = null;
        if (theme > 0) {
            builder = new androidx.appcompat.app.AlertDialog.Builder(context, theme);
        } else {
            builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        }
        //然后为了相应按钮我们得自己设置回调函数了,类似id的相关 这些需要这样弄了
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setView(view);
        
        // Button labels are taken from the config here.
        fb_positive.setText(positiveButton);
        fb_negative.setText(negativeButton);
        
        fb_positive.setOnClickListener((v) -> {
            clickListener.onClick(alertDialog,DialogInterface.BUTTON_POSITIVE);
            alertDialog.dismiss();
        });
        fb_negative.setOnClickListener((v) -> {
            clickListener.onClick(alertDialog,DialogInterface.BUTTON_NEGATIVE);
            alertDialog.dismiss();
        });
        //透明背景
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        alertDialog.show();
        //重新设置大小
        int w = (int) (App.screenWidth * 3f / 4);
        int h = (int) (App.screenHeight / 4f);
        alertDialog.getWindow().setLayout(w,h);
        return alertDialog;
    }

    /**
     * Keys must match the Bundle constructor below; the message goes under rationaleMsg.
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("positiveButton", positiveButton);
        bundle.putString("negativeButton", negativeButton);
        bundle.putString("rationaleMsg", message);
        bundle.putInt("theme", theme);
        bundle.putInt("requestCode", requestCode);
        bundle.putStringArray("permissions", permissions);
        return bundle;
    }

    DialogConfig(Bundle bundle) {
        positiveButton = bundle.getString("positiveButton");
        negativeButton = bundle.getString("negativeButton");
        message = bundle.getString("rationaleMsg");
        // A missing key reads as 0, which the build methods treat as the default theme.
        theme = bundle.getInt("theme");
        requestCode = bundle.getInt("requestCode");
        permissions = bundle.getStringArray("permissions");
    }
}
