package app.listener;

/**
 * Implementers must also provide both TextEventListener callbacks alongside onTextExtra.
 */
public interface ExtendedTextListener extends TextEventListener{
    void onTextExtra(String data);
}
