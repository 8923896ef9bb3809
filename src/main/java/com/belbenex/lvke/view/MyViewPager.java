/*
 * Sets up a ViewPager with the app background color and a light-gray 4 dp gap between pages, using
 * App.density to convert dp to pixels.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;

public class MyViewPager extends ViewPager {
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.bg_color);
        setPageMargin((int) (4 * App.density));
        setPageMarginDrawable(R.color.light_gray);
    }
}
