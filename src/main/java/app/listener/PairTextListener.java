package app.listener;

/**
 * Account deletion's init step: the bound phone and the contract, or the failure's code and message.
 */
public interface PairTextListener {
    void onInitSucceeded(String phone, String contract);

    void onInitFailed(int code, String msg);
}
