package com.belbenex.lvke.utils;

import android.content.Context;

import com.belbenex.lvke.bean.UserBean;

import app.database.UserColumns;
import app.database.UserDao;
import app.database.UserTable;

/**
 * 登录/注册成功后保存用户
 */
public class UserInfoUtils {

    /**
     * Makes the given user the only active one: every stored user is set inactive, an older row
     * of the same uid is replaced, and the user is inserted with u_active "1".
     */
    public static void saveUser(Context context, UserBean user) {
        user.u_active = "1";
        UserDao dao = new UserDao(context);
        dao.updateValues(UserTable.tableName,
                new String[]{UserColumns.active},
                new String[]{"0"}, null, null);
        dao.delete(UserTable.tableName, UserColumns.userId + "=?", new String[]{user.u_id});
        dao.insertUser(user);
        dao.close();
    }
}
