package com.belbenex.lvke.db;

import app.database.UserTable;

/**
 * Table names of the older screens. Their users are the current version's (app.database): the
 * accounts on this device are the rows of table_user, the current user the active one. Their own
 * table, the cached diaries, lives in the same database.
 */
public class AccountTable {
	public static final String USER = UserTable.tableName;
	public static final String TABLE_NAME = UserTable.tableName;
	public static final String CACHE_DIARY = "table_cache_diary";
}
