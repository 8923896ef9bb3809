package com.belbenex.lvke.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.belbenex.lvke.R;
import com.belbenex.lvke.view.BottomSheetEditDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Show the export range dialog
 */
public class ExportDateDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private DateConfirmListener callback;

    private TimePickerView timePicker;
    private LinearLayout timePickerLayout;

    /**
     * Stays null until the onTimeSelect callback formats a date. Confirm is refused while it is null or
     * empty.
     */
    private String selectedTime;
    private String defaultTime;
    private String title;

    private void applyDefaultTime(Calendar calendar) {
        // The same pattern and locale as the callback's formatter, so selectedTime and defaultTime
        // can be compared as plain strings.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        if (defaultTime == null) return;
        try {
            // If parsing fails, the calendar keeps the current time as its starting point.
            calendar.setTime(df.parse(defaultTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        if(getContext() == null) return;
        Calendar calendar = Calendar.getInstance();

        applyDefaultTime(calendar);

        // 时间选择器 ，自定义布局
        TimePickerBuilder builder = new TimePickerBuilder(getContext(),
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Uses the "yyyy-MM-dd HH:mm" format promised by DateConfirmListener; a
                        // picked time at 09:05 gives "... 09:05".
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                        selectedTime = df.format(date);
                        Log.d("回调获取设置的日期", date.toString());
                    }
                });
        builder.setType(new boolean[]{true, true, true, true, true, false});
        builder.isDialog(false);
        builder.setDecorView(timePickerLayout);
        builder.setOutSideCancelable(false);
        builder.isCyclic(false);
        builder.setContentTextSize(16);
        builder.setDividerColor(getResources().getColor(R.color.bottom));
        builder.setLineSpacingMultiplier(2f);
        builder.setBgColor(getContext().getResources().getColor(R.color.white));
        builder.setDate(calendar);
        builder.setLabel("年", "月", "日", "时", "分", "");
        builder.isCenterLabel(true);

        // timePickerLayout is passed in via setDecorView, so it must be assigned before this method runs.
        timePicker = builder.build();
        timePicker.setKeyBackCancelable(false);
        timePicker.show(false);
    }

    /**
     * A callback model of the date dialog to notify the activity which is responsible for the result.
     */
    public interface DateConfirmListener {
        /**
         * The callback method to notify the activity.
         * @param dateTime date-time in string formate "yyyy-MM-dd HH:mm"
         */
        void onDateConfirmed(String dateTime);
    }

    /**
     * Any component which is going to use this dialog fragment has to set the callback.
     * @param callback The callback to notify the requester.
     */
    public void setCallback(DateConfirmListener callback) {
        this.callback = callback;
    }

    /**
     * Set the default time.
     * @param defaultTime date-time in String "yyyy-MM-dd HH:mm"
     */
    public void setDefaultTime(String defaultTime) {
        this.defaultTime = defaultTime;
    }

    /**
     * Set the title.
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(timePicker != null) timePicker.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_quit:
                dismiss();
                break;
            case R.id.bt_confirm:
                timePicker.returnData();
                // The empty check comes before equals so that a null selectedTime never gets
                // dereferenced.
                if("".equals(selectedTime) || selectedTime == null) {
                    Toast.makeText(getContext(), "还未选择其他日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Picking the same time as the default is treated like picking nothing: the
                // callback is not called and the dialog stays open.
                if(selectedTime.equals(defaultTime)) {
                    Toast.makeText(getContext(), "还未选择其他日期", Toast.LENGTH_SHORT).show();
                } else {
                    // callback must have been set through setCallback before confirm is pressed.
                    callback.onDateConfirmed(selectedTime);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getContext() == null) return super.onCreateDialog(savedInstanceState);

        return new BottomSheetEditDialog(getContext(), R.style.BottomSheetEdit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_export_date, container, false);
        FancyButton quitBt = view.findViewById(R.id.bt_quit);
        FancyButton confirmBt = view.findViewById(R.id.bt_confirm);
        TextView curTime = view.findViewById(R.id.tv_beijing_time);

        timePickerLayout = view.findViewById(R.id.ll_time_picker);

        ((TextView) view.findViewById(R.id.tv_timepicker_title)).setText(title);

        quitBt.setOnClickListener(this);
        confirmBt.setOnClickListener(this);

        curTime.setText(defaultTime);

        // Runs after timePickerLayout is assigned, because initTimePicker hands that layout to the
        // builder.
        initTimePicker();

        return view;
    }
}
