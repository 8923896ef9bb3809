package app.listener;

/**
 * Both callbacks pass the item's id together with its name.
 */
public interface IdNameListener {
    void onIdNameUpdate(int id, String name);

    void onIdNameRemove(int id, String name);
}
