/*
 * Reads and writes the user table through a single writable connection opened in the constructor.
 * Every method runs in its own transaction. Rows are inserted from a UserBean with bound
 * parameters. They are read back either into a UserBean with four fields filled, or by reflection
 * into a bean whose field names equal the column names. The connection stays open until close is
 * called, and no method may run after that.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import com.belbenex.lvke.bean.UserBean;

import java.lang.reflect.Field;

public class UserDao {

    private SQLiteDatabase db;

    public UserDao(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        // getWritableDatabase runs DatabaseHelper's upgrade and onOpen steps, so the user table
        // exists before any method here uses db.
        db = helper.getWritableDatabase();
    }

    /**
     * 把Cursor映射为对象
     */
    private Parcelable cursorToUser(String tableName, Cursor cursor) {
        Parcelable user = null;
        if (tableName.equals(UserTable.tableName)) {
            user = new UserBean();
        }

        // Each declared field is matched to the column of the same name, so field u_name takes
        // column u_name. A field with no such column (index -1) keeps its default, and a failing
        // set is printed and skipped.
        Field fields[] = user.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; ++i) {
            int columnIndex = cursor.getColumnIndex(fields[i].getName());
            if (columnIndex != -1) {
                try {
                    fields[i].set(user, cursor.getString(columnIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return user;
    }

    public void close() {
        db.close();
    }

    /**
     * 删除
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        db.beginTransaction();    //开始事务
        int i = -1;
        try {
            // Returns the number of rows removed, or -1 when the delete throws; the exception is
            // printed, and the transaction rolls back because it was never marked successful.
            i = db.delete(tableName, whereClause, whereArgs);
            db.setTransactionSuccessful();    //设置事务处理成功(不设置会自动回滚不提交)
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();    //处理完成
        }
        return i;
    }

    public void dropTable(String tableName) throws SQLException 
    {
        db.beginTransaction();
        try 
        {
            // Unlike delete, a failing DROP is rethrown to the caller once the transaction has
            // been ended without commit.
            String sql = "DROP TABLE IF EXISTS " + tableName;
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } 
        finally 
        {
            db.endTransaction();
        }
    }

    /**
     * 插入对象
     */
    public void insertUser(UserBean user) {
        db.beginTransaction();    //开始事务
        try {
            // A null user commits an empty transaction and writes nothing.
            if (user != null) {
                StringBuffer insertString = new StringBuffer();
                insertString.append("insert into ")
                        .append(UserTable.tableName)
                        .append(" (")
                        .append(UserColumns.userId).append(",")
                        .append(UserColumns.bijiToken).append(",")
                        .append(UserColumns.active).append(",")
                        .append(UserColumns.accessToken).append(",")
                        .append(UserColumns.phoneBind).append(",")
                        .append(UserColumns.expires).append(",")
                        .append(UserColumns.userName).append(",")
                        .append(UserColumns.avatarUrl)
                        .append(") values (?,?,?,?,?,?,?,?)");
                // The first six values pass through String.valueOf, so a null field is stored as
                // the text "null" rather than SQL NULL, while name and avatar URL may be stored as
                // NULL. A duplicate u_id is printed and the insert rolls back.
                db.execSQL(insertString.toString(), new Object[]{
                        String.valueOf(user.u_id),
                        String.valueOf(user.u_biji_token),
                        String.valueOf(user.u_active),
                        String.valueOf(user.u_access_token),
                        String.valueOf(user.u_phone_bind),
                        String.valueOf(user.u_expires),
                        user.u_name,
                        user.u_avatar_url});
            }
            db.setTransactionSuccessful();    //设置事务处理成功
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();    //处理完成
        }
    }

    /**
     * 查询 返回Parcelable
     */
    public Parcelable queryUserParcel(String tableName,
                            String[] columns, String selection, String[] selectionArgs) {
        // Maps only the first matching row and returns null when none match; query errors
        // propagate after the transaction ends.
        db.beginTransaction();
        Parcelable user = null;
        try {
            Cursor cursor = db.query(tableName, columns,
                                     selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                user = cursorToUser(tableName, cursor);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return user;
    }

    public UserBean queryUserBean(String tableName,
                              String[] columns, String selection, String[] selectionArgs) {
        db.beginTransaction();
        UserBean user = null;
        try {
            Cursor cursor = db.query(tableName, columns,
                    selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                // Only id, token, active flag and expiry are copied. If one of these columns is
                // missing from the projection, getString(-1) throws; the error is printed and null
                // is returned.
                int u_id_index = cursor.getColumnIndex(UserColumns.userId);
                int u_biji_token_index = cursor.getColumnIndex(UserColumns.bijiToken);
                int u_active_index = cursor.getColumnIndex(UserColumns.active);

                String u_id = cursor.getString(u_id_index);
                String u_biji_token = cursor.getString(u_biji_token_index);
                String u_active = cursor.getString(u_active_index);

                int u_expires_index = cursor.getColumnIndex(UserColumns.expires);
                String u_expires = cursor.getString(u_expires_index);

                user = new UserBean();
                user.u_id = u_id;
                user.u_biji_token = u_biji_token;
                user.u_active = u_active;
                user.u_expires = u_expires;
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return user;
    }

    /**
     * 更新数据表中的字段
     */
    public int updateValues(String tableName, String[] columns,
                            String[] values, String whereClause, String[] whereArgs) {
        db.beginTransaction();
        try {
            ContentValues valuesBean = new ContentValues();
            // columns and values pair by index, so values needs at least as many entries. For
            // example, {u_expires} with {"3600"} sets u_expires on each row matching whereClause.
            // The count is returned after finally ends the committed transaction.
            for (int i = 0; i < columns.length; ++i) {
                valuesBean.put(columns[i], values[i]);
            }
            int n = db.update(tableName, valuesBean, whereClause, whereArgs);
            db.setTransactionSuccessful();
            return n;
        } finally {
            db.endTransaction();
        }
    }
}
