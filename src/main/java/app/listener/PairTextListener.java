package app.listener;

/**
 * onPairChange passes two strings; onPairEvent passes an int first instead.
 */
public interface PairTextListener {
    void onPairChange(String first, String second);

    void onPairEvent(int first, String second);
}
