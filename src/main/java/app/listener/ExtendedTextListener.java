package app.listener;

/**
 * Implementers must also provide both TextEventListener callbacks alongside onTagOpen.
 */
public interface ExtendedTextListener extends TextEventListener{
    void onTagOpen(String tag);
}
