/*
 * Callback interface passing a single selected position as an int.
 */
package app.ui.adapter;

public interface OnPositionSelectedListener {
    void onPositionSelected(int position);
}
