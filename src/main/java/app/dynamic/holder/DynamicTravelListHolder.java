/*
 * Travel list row that binds exactly as the travel holder does.
 */
package app.dynamic.holder;

import android.view.View;

public class DynamicTravelListHolder extends DynamicTravelHolder {
    public DynamicTravelListHolder(View itemView) {
        super(itemView);
    }
}
