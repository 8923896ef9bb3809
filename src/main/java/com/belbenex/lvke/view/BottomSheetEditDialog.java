/*
 * Bottom sheet dialog for text input. onCreate sets how the window reacts to the soft keyboard,
 * and onStart, which runs each time the dialog is shown, forces the sheet fully open.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 带输入框的底部弹窗：整个展开显示，弹出软键盘时窗口随之上移，输入框不被遮挡
 */
public class BottomSheetEditDialog extends BottomSheetDialog {

    public BottomSheetEditDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window above the keyboard, and STATE_VISIBLE asks for the
        // keyboard when the window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 不停在半展开状态，也跳过折叠状态，下滑即关闭
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
