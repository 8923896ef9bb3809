package app.listener;

/**
 * Account deletion's confirm step: both callbacks pass the reply's status and message.
 */
public interface IdNameListener {
    void onConfirmSucceeded(int status, String msg);

    void onConfirmFailed(int status, String msg);
}
