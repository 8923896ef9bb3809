/*
 * Closes the login screen when the current account changes. It runs the base user-change handling
 * first, then finishes LoginActivity only for the currentAccountChanged action.
 */
package com.belbenex.lvke.activity.login;

import android.content.Context;
import android.content.Intent;

import app.base.BaseActivity;
import app.broadcast.BroadcastActions;

class FinishReceiver extends BaseActivity.UserChangeReceiver {
    final LoginActivity loginActivity;

    FinishReceiver(LoginActivity loginActivity) {
        // A qualified super call binds this inner-class receiver to the given activity instance.
        loginActivity.super();
        this.loginActivity = loginActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
            loginActivity.finish();
        }
    }
}
