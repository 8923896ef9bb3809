package com.belbenex.lvke.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.a_2;
import razerdp.util.animation.b_2;
import razerdp.util.animation.d_2;

/**
 * 隐私协议弹窗
 */
public class PrivacyProtocolWindow extends BasePopupWindow {
    public PrivacyProtocolWindow(Context context) {
        super(context);
        // Three quarters of App.screenWidth, truncated to int. For example, 1080 gives 810.
        b0((int) (App.screenWidth * 3.0f / 4.0f));
    }

    @Override
    public View C() {
        return k(R.layout.layout_privacy_protocol_dialog);
    }

    @Override
    protected Animation D() {
        // D and H build from the same d_2.t value and differ only in the final call, c() here
        // versus e() in H.
        a_2 builder = b_2.a();
        builder.b(d_2.t);
        return ((b_2.a_2) builder).c();
    }

    @Override
    protected Animation H() {
        a_2 builder = b_2.a();
        builder.b(d_2.t);
        return ((b_2.a_2) builder).e();
    }
}
