package app.listener;

/**
 * onTextEventDetail adds a type, data and action code to the tag-only event.
 */
public interface TextEventListener{
    void onTextEvent(String tag);
    void onTextEventDetail(String type, String data, int action);
}
