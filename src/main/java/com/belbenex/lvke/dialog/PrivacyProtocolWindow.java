/*
 * Shows the privacy protocol layout in a popup from the BasePopupWindow library. The popup is
 * sized to three quarters of the screen width and slides in from the bottom when shown and
 * dismissed.
 */
package com.belbenex.lvke.dialog;

import android.content.Context;
import android.view.animation.Animation;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationApi;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

/**
 * 隐私协议弹窗
 */
public class PrivacyProtocolWindow extends BasePopupWindow {
    public PrivacyProtocolWindow(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.layout_privacy_protocol_dialog));
        // A screen width of 1080 pixels gives a popup 810 pixels wide.
        setWidth((int) (App.screenWidth * 3.0f / 4.0f));
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        // Both animations build from TranslationConfig.FROM_BOTTOM and differ only in the final
        // call, toDismiss() here versus toShow() below.
        AnimationApi builder = AnimationHelper.asAnimation();
        builder.withTranslation(TranslationConfig.FROM_BOTTOM);
        return ((AnimationHelper.AnimationBuilder) builder).toDismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // A new animation is built from AnimationHelper on each call.
        AnimationApi builder = AnimationHelper.asAnimation();
        builder.withTranslation(TranslationConfig.FROM_BOTTOM);
        return ((AnimationHelper.AnimationBuilder) builder).toShow();
    }
}
