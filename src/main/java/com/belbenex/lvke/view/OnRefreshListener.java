package com.belbenex.lvke.view;

/**
 * A pull on a PullRefreshBaseView: true for the header (reload), false for the footer (next page).
 */
public interface OnRefreshListener {
	void onRefresh(boolean isHeader);
}
