/*
 * Column names of the user table, used by DatabaseHelper's schema and UserDao's SQL; they equal
 * UserBean's field names.
 */
package app.database;

public class UserColumns{
    public static String userId = "u_id";
    public static String bijiToken = "u_biji_token";
    public static String active = "u_active";
    public static String accessToken = "u_access_token";
    public static String phoneBind = "u_phone_bind";
    public static String expires = "u_expires";
    public static String userName = "u_name";
    public static String avatarUrl = "u_avatar_url";
}
