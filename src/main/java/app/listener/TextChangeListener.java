package app.listener;

/**
 * Receives only a tag string, not the changed text itself.
 */
public interface TextChangeListener{
    void onTextChanged(String tag);
}
