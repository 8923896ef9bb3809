package app.listener;

/**
 * 文本提交监听接口
 */
public interface TextSubmitListener {
    /**
     * Receives the date picked in the calendar.
     */
    void onDatePicked(String date);
}
