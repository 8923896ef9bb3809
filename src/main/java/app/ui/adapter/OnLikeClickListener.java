/*
 * Callback for like taps, giving the view, item and position.
 */
package app.ui.adapter;

import android.view.View;

public interface OnLikeClickListener {
    void onLikeClick(View view, Object obj, int position);
}
