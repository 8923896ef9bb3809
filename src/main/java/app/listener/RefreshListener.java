/*
 * Declares a single callback, onRefresh, that takes no arguments.
 */
package app.listener;

public interface RefreshListener{
    void onRefresh();
}
