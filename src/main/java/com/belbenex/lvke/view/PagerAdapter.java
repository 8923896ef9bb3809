package com.belbenex.lvke.view;

import android.view.View;

import java.util.ArrayList;

/**
 * Pages of an MViewPager: all page views up front, each bound to its data when it is about to
 * show.
 */
public abstract class PagerAdapter {
    /**
     * Set by the MViewPager this adapter is given to.
     */
    PageChangeListener changeListener;

    /**
     * One view per page, in page order.
     */
    public abstract ArrayList getViews();

    /**
     * Fills the page view with the data of page position.
     */
    public abstract void bindView(View view, int position);

    public int getCount() {
        return getViews().size();
    }

    /**
     * Lets the pager take up changed pages.
     */
    public void notifyDataSetChanged() {
        if (changeListener != null) {
            changeListener.onPageChanged();
        }
    }
}
