package app.listener;

/**
 * 文本提交监听接口
 */
public interface TextSubmitListener {
    /**
     * Receives the submitted text; the parameter is named comment.
     */
    void onTextSubmit(String comment);
}
