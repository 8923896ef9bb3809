/*
 * Travel card row that binds exactly as the travel holder does.
 */
package app.dynamic.holder;

import android.view.View;

public class DynamicTravelCardHolder extends DynamicTravelHolder {
    public DynamicTravelCardHolder(View itemView) {
        super(itemView);
    }
}
