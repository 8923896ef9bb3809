package app.listener;

/**
 * Taps in the dynamics list: follow a user from a row, open a travel's unread notes, an author,
 * a note or a travel.
 */
public interface StringEventListener{
    void onFollowClick(int index, String uid);

    void onTravelMessageOpen(String travelId, int messageId);

    void onAuthorOpen(String uid);

    void onNoteOpen(String noteId);

    void onTravelOpen(String travelId);
}
