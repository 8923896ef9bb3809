package app.listener;

/**
 * Callbacks for string events, keyed by id, tag and position, or text alone.
 */
public interface StringEventListener{
    void onIdTextEvent(int id, String name);

    void onTextIndexEvent(String tag, int position);

    void onTextAction(String name);

    void onTextDelete(String name);

    void onTextWarn(String s);
}
