/*
 * Opens the app's SQLite database at schema version 2. The user table is created in onOpen, not
 * onCreate, so it is checked for and created on every connection, whether the file is new,
 * upgraded or already current.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    public DatabaseHelper(Context context)
    {
        // Uses a fixed file name and version 2, so devices holding a lower version go through
        // onUpgrade first.
        this(context, "db_lvke.db", null, 2);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    //创建
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    //升级
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drops one older table and then calls onOpen directly so the user table exists right
        // away; the framework's own onOpen call afterwards repeats the CREATE, which IF NOT EXISTS
        // turns into a no-op.
        if ( oldVersion < newVersion)
        {
            String sql = "drop table if exists TABLE_NO_PUBLISHED_DIARY";
            db.execSQL(sql);
            
            onOpen(db);
        }
    }

    //打开
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);

        // Every column is TEXT, and u_id is UNIQUE, so inserting a second row with an existing id
        // fails with a constraint error.
        String sql = "CREATE TABLE IF NOT EXISTS " + UserTable.tableName + "(" +
                UserColumns.userId + " TEXT UNIQUE," +
                UserColumns.bijiToken + " TEXT," +
                UserColumns.active + " TEXT," +
                UserColumns.accessToken + " TEXT," +
                UserColumns.phoneBind + " TEXT," +
                UserColumns.expires + " TEXT," +
                UserColumns.userName + " TEXT," +
                UserColumns.avatarUrl + " TEXT" +
                ")";
        db.execSQL(sql);
    }

}
