package com.belbenex.lvke.view;

/**
 * A PullRefreshBaseView's top menu: shown by a short pull at the top, hidden by scrolling on.
 */
public interface OnRollTopMenuListener {
	void showMenu();

	void hideMenu();
}
