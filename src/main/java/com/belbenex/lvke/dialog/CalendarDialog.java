/*
 * A dialog fragment that wraps a month calendar in an AlertDialog with a title and an OK button.
 * The date travels as the text year.month.day, with a 1-based month and no padding.
 * setSelectedDate seeds it before showing, and onCreateDialog parses it to preselect and scroll to
 * that day. onDateSelected rewrites it on each tap, and OK hands the current text to the
 * TextSubmitListener. Today's cell gets a drawable background.
 */
package com.belbenex.lvke.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.res.ResourcesCompat;

import app.listener.TextSubmitListener;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;

public class CalendarDialog extends AppCompatDialogFragment implements
        OnDateSelectedListener {
    private String selectedDate;                    // 选中的日期
    private String title;                           // 标题
    /**
     * Must be set through setOnConfirmSelectedDateListener before the user presses OK, since
     * onConfirmClick calls it directly.
     */
    private TextSubmitListener confirmListener;     // 结果确认回调函数

    /** 点击确定 */
    private void onConfirmClick(DialogInterface dialog, int which) {
        // Passes the preset text if no day was tapped, otherwise the last tapped day; null if
        // neither happened.
        confirmListener.onDatePicked(selectedDate);
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public String getTitle() {
        return title;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getActivity() == null) return super.onCreateDialog(savedInstanceState);

        // 设置自定义视图
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_basic_calender, null);
        MaterialCalendarView calendarView = view.findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        calendarView.addDecorator(new TodayDecorator());
        // A null or empty preset leaves the calendar on its default month with nothing selected. A
        // preset must split on dots into exactly three integer parts. Any other part count is only
        // logged, and a non-numeric part makes Integer.parseInt throw.
        if(getSelectedDate() != null && !getSelectedDate().equals("")) {
            String[] params = getSelectedDate().split("\\.");
            if(params.length == 3) {
                int year = Integer.parseInt(params[0]);
                int month = Integer.parseInt(params[1]);
                int day = Integer.parseInt(params[2]);
                // The text's month is 1-12; material-calendarview 1.x counts months from 0 (as
                // Calendar does), in CalendarDay.from and getMonth alike.
                CalendarDay selectedDate = CalendarDay.from(year, month - 1, day);
                calendarView.setSelectedDate(selectedDate);
                // setCurrentDate scrolls the view to the preset's month, so the selected day is on
                // screen when the dialog opens.
                calendarView.setCurrentDate(selectedDate);
            } else {
                Log.e("lk", "Error date formate!");
            }
        }

        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog;

        // 设置标题
        builder.setTitle(getTitle());

        // 设置布局
        builder.setView(view);

        // "确定"按钮
        builder.setPositiveButton(android.R.string.ok,
                (dialogX, which) -> onConfirmClick(dialogX, which));
        // 创建对话框
        dialog = builder.create();
        // 设置背景
        dialog.getWindow().setBackgroundDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.bg_custom_alert_dialog, null));
        setCancelable(true);
        // 显示对话框
        dialog.show();

        // 设置对话框宽度为屏幕宽度的3/4
        int dialogWidth = (int) (App.screenWidth * 3f / 4f);

        // The width is applied after show(), to the window already built; a screenWidth of 1080
        // gives 1080 * 3 / 4 = 810 pixels.
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * 记录选中的日期
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Turns the widget's 0-based month back into the 1-based text form, so month 0 becomes 1,
        // without leading zeros, matching what onCreateDialog parses. The selected flag is not
        // read, so every callback rewrites the text.
        selectedDate = date.getYear() + "." + (date.getMonth() + 1) + "." + date.getDay();
    }

    /**
     * 设置对话框用户点击确定后的操作.
     *
     * @param listener 回调类
     */
    public void setOnConfirmSelectedDateListener(TextSubmitListener listener) {
        confirmListener = listener;
    }

    /**
     * An inner class because it needs getResources() from the attached fragment; it is built only
     * inside onCreateDialog.
     */
    private class TodayDecorator implements DayViewDecorator {

        /**
         * Captured once, when the decorator is created, and compared with each day cell by equals.
         */
        private final CalendarDay today = CalendarDay.today();
        private final Drawable todayDrawable;

        TodayDecorator() {
            this.todayDrawable =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.today_circle_background, null);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return today.equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(todayDrawable);
        }
    }
}
