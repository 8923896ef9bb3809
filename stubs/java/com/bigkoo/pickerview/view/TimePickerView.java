// Stand-in for Android-PickerView's TimePickerView: one WheelView per field chosen by setType
// (year 1900-2100, month, day, hour, minute, second) in a horizontal row, shown inside the decor
// view (or a Dialog); returnData() hands the picked date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final WheelView[] wheels = new WheelView[6];
    private final ViewGroup rootView;
    private Dialog dialog;
    private boolean keyBackCancelable = true;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;

        // Only the wheels are built, with no title bar or Cancel and Confirm buttons as in the
        // library, so the caller must call returnData itself to deliver a date.
        LinearLayout wheelsLayout = new LinearLayout(options.context);
        wheelsLayout.setOrientation(LinearLayout.HORIZONTAL);
        wheelsLayout.setBackgroundColor(options.bgColor);

        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) {
                continue;
            }
            WheelView wheel = new WheelView(options.context);
            // Every day wheel lists 1 to 31 whatever the month. The library shortens the day wheel
            // to the month's length as year and month change; here an impossible day such as 31 in
            // April is only clamped in returnData.
            wheel.setAdapter(new ArrayWheelAdapter<>(rangeOf(i)));
            wheel.setCyclic(options.cyclic);
            wheel.setTextSize(options.contentTextSize);
            wheel.setDividerColor(options.dividerColor);
            wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
            wheel.setLabel(options.labels[i]);
            wheel.isCenterLabel(options.centerLabel);
            wheel.setCurrentItem(date.get(FIELDS[i]) - firstValueOf(i));
            wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            wheels[i] = wheel;
        }

        if (options.dialog) {
            rootView = wheelsLayout;
        } else {
            // 外层铺满 decorView；允许点外部取消时，点空白处收起
            FrameLayout outer = new FrameLayout(options.context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            outer.addView(wheelsLayout, params);
            if (options.outSideCancelable) {
                outer.setOnClickListener(v -> dismiss());
            }
            rootView = outer;
        }
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && keyBackCancelable && isShowing()) {
                dismiss();
                return true;
            }
            return false;
        });
    }

    private static int firstValueOf(int field) {
        if (field == 0) return START_YEAR;
        if (field == 2) return 1;
        return 0;
    }

    private static List<Integer> rangeOf(int field) {
        int first = firstValueOf(field);
        int last;
        switch (field) {
            case 0: last = END_YEAR; break;
            case 1: last = 11; break;
            case 2: last = 31; break;
            case 3: last = 23; break;
            default: last = 59; break;
        }
        List<Integer> values = new ArrayList<>();
        for (int v = first; v <= last; v++) {
            // 月份显示为 1-12
            values.add(field == 1 ? v + 1 : v);
        }
        return values;
    }

    public void setKeyBackCancelable(boolean cancelable) {
        this.keyBackCancelable = cancelable;
    }

    public boolean isShowing() {
        if (options.dialog) {
            return dialog != null && dialog.isShowing();
        }
        return rootView.getParent() != null;
    }

    /**
     * withAnim is ignored and the picker appears at once, while the library slides it in when
     * withAnim is true.
     */
    public void show(boolean withAnim) {
        if (isShowing()) {
            return;
        }
        if (options.dialog) {
            dialog = new Dialog(options.context);
            dialog.setContentView(rootView);
            dialog.setCancelable(keyBackCancelable);
            dialog.setCanceledOnTouchOutside(options.outSideCancelable);
            dialog.show();
        } else {
            options.decorView.addView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rootView.requestFocus();
        }
    }

    public void dismiss() {
        if (options.dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** 按各轮当前值组成日期交给 OnTimeSelectListener；日超过当月天数时取当月最后一天 */
    public void returnData() {
        Calendar calendar = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            int value = wheels[i] != null ? wheels[i].getCurrentItem() + firstValueOf(i) : calendar.get(FIELDS[i]);
            if (i == 2) {
                day = wheels[i] != null ? value : day;
                continue;
            }
            calendar.set(FIELDS[i], value);
        }
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (options.listener != null) {
            options.listener.onTimeSelect(calendar.getTime(), rootView);
        }
    }
}
