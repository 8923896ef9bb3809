package app.listener;

/**
 * Receives the id of the note tapped.
 */
public interface TextChangeListener{
    void onNoteOpen(String noteId);
}
