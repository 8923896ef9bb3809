package app.listener;

/**
 * A tap on a list item's author passes the uid; a tap on the item passes its id, title and type
 * (2 is a topic).
 */
public interface TextEventListener{
    void onAuthorOpen(String uid);
    void onTravelOpen(String id, String title, int type);
}
