package com.belbenex.lvke.db;

import app.database.UserColumns;

/**
 * Column names of the older screens' queries.
 */
public class Columns {
	/** '1' on the current user's row */
	public static final String USER_CURRENT = UserColumns.active;
	/** '0' while a cached diary is not sent */
	public static final String DIARY_STATUS = "diary_status";
}
