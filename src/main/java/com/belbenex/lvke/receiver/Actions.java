package com.belbenex.lvke.receiver;

import app.broadcast.BroadcastActions;

/**
 * Broadcast actions of the older screens; where the current version sends the same news, its
 * action (app.broadcast.BroadcastActions) is used, so both hear each other.
 */
public class Actions {
	public static final String ACTION_ACCOUNT_CHANGED = BroadcastActions.currentAccountChanged;
	public static final String REFRESH_COMMENT = BroadcastActions.refreshComment;
	public static final String UPDATE_DIARY = BroadcastActions.updateDiarybean;
	public static final String DIARY_CHANGED = BroadcastActions.updateDiarybean;
	public static final String ACTION_REFRESH = "com.belbenex.lvke.ACTION_REFRESH";
}
