/*
 * Names the user table for DatabaseHelper's schema and UserDao's queries.
 */
package app.database;

public class UserTable{
    public static String tableName = "table_user";
}
