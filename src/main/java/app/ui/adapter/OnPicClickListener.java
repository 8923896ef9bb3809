/*
 * Callback for a picture tap, receiving only the tapped view.
 */
package app.ui.adapter;

import android.view.View;

public interface OnPicClickListener {
    void onOpenPicClick(View view);
}
