package com.belbenex.lvke.view;

/**
 * Follows an MViewPager's scrolling: page is scrollX / page width (truncated), scrollX in px.
 */
public interface PageScrollListenerInterface {
    void onPageScrolled(int page, int scrollX);
}
