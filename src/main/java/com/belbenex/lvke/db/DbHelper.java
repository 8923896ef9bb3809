package com.belbenex.lvke.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belbenex.lvke.bean.NoPublishedDiaryBean;
import com.belbenex.lvke.bean.UserBean;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.database.DatabaseHelper;

/**
 * The older screens' access to the app's database (app.database.DatabaseHelper). A row becomes
 * the bean of its table, each field taking the column of its name: table_user gives UserBean, the
 * cached diaries NoPublishedDiaryBean. The caller closes db.
 */
public class DbHelper {

	public SQLiteDatabase db;

	public DbHelper(Context context) {
		db = new DatabaseHelper(context).getWritableDatabase();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(AccountTable.CACHE_DIARY).append("(");
		for (Field field : NoPublishedDiaryBean.class.getFields()) {
			if (field.getType() == String.class) {
				sql.append(field.getName()).append(" TEXT,");
			}
		}
		sql.append(Columns.DIARY_STATUS).append(" TEXT DEFAULT '0')");
		db.execSQL(sql.toString());
	}

	private static Class<?> beanClass(String table) {
		return AccountTable.USER.equals(table) ? UserBean.class : NoPublishedDiaryBean.class;
	}

	public ArrayList query(String table, String selection, String[] selectionArgs) {
		ArrayList list = new ArrayList();
		Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, null);
		try {
			while (cursor.moveToNext()) {
				Object bean = beanClass(table).newInstance();
				for (Field field : bean.getClass().getFields()) {
					int index = cursor.getColumnIndex(field.getName());
					if (index != -1 && field.getType() == String.class) {
						field.set(bean, cursor.getString(index));
					}
				}
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return list;
	}

	public ArrayList queryList(String table, String selection, String[] selectionArgs) {
		return query(table, selection, selectionArgs);
	}

	/**
	 * The first row that matches, or null.
	 */
	public Object queryOne(String table, String selection, String[] selectionArgs) {
		ArrayList list = query(table, selection, selectionArgs);
		return list.isEmpty() ? null : list.get(0);
	}
}
