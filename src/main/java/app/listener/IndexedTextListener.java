package app.listener;

/**
 * Both callbacks pass the text together with its position in the list.
 */
public interface IndexedTextListener{
    void onIndexedText(int position, String text);

    void onIndexedTextSelect(int position, String text);
}
