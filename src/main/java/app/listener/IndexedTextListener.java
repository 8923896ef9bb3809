package app.listener;

/**
 * Account deletion's code step: both callbacks pass the reply's status and message.
 */
public interface IndexedTextListener{
    void onTerminateCodeSent(int status, String msg);

    void onTerminateCodeFailed(int status, String msg);
}
