/*
 * Builds the common request parameter map and loads the active user from the local database.
 */
package com.belbenex.lvke.utils;

import android.content.Context;
import android.os.Build;

import app.database.UserColumns;
import app.database.UserDao;
import app.database.UserTable;

import com.belbenex.lvke.bean.UserBean;

import java.util.HashMap;

public class RequestUtils {


    public static HashMap<String, String> buildRequestParams(Context context, UserBean currentUser) {
        HashMap<String, String> param = new HashMap<>();
        // Without a context not even app_id can be filled in, so the map comes back empty.
        if (context == null) {
            return param;
        }
        param.put("app_id", context.getPackageName());
        // With no user, the login_uid and biji_token keys are left out entirely. With a user, a
        // null field becomes an empty string.
        if (currentUser != null) {
            param.put("login_uid", (currentUser.u_id == null ? ("") : (currentUser.u_id)));
            param.put("biji_token", (currentUser.u_biji_token == null ? ("") : (currentUser.u_biji_token)));
        }
        param.put("version", "" + DensityUtils.getVersion(context));
        param.put("device", Build.MODEL);

        param.put("token", DensityUtils.getToken());
        return param;
    }


    public static UserBean loadCurrentUser(Context context) {
        UserDao databaseHelper = new UserDao(context);
        // The active user is the row whose active column equals '1'. The helper is closed before
        // the query result is returned.
        UserBean currentUser = (UserBean) databaseHelper.queryUserParcel(UserTable.tableName, null, UserColumns.active + "='1'", null);
        databaseHelper.close();
        return currentUser;
    }
}
