package com.belbenex.lvke.utils;

import android.content.Context;

import com.belbenex.lvke.bean.UserBean;

import app.database.UserColumns;
import app.database.UserDao;
import app.database.UserTable;

/**
 * 当前登录用户的读取：表 table_user 中 u_active 为 '1' 的那一行
 */
public class UserStorage {

    /**
     * Returns null when nobody is logged in.
     */
    public static UserBean getLoginUser(Context context) {
        UserDao dao = new UserDao(context);
        UserBean user = (UserBean) dao.queryUserParcel(UserTable.tableName, null,
                UserColumns.active + "=?", new String[]{"1"});
        dao.close();
        return user;
    }
}
