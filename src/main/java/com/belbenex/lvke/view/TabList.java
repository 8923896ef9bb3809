package com.belbenex.lvke.view;

/**
 * An adapter that wants to know when its PullRefreshBaseView scrolls (AbsListView's scroll states).
 */
public interface TabList {
	void setScrollState(int scrollState);
}
