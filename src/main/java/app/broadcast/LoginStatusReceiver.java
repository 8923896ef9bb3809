/*
 * Logs the account-changed broadcast and passes it on to a RefreshListener supplied through
 * setListener; every other action is ignored.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.listener.RefreshListener;

public class LoginStatusReceiver extends BroadcastReceiver{
    private RefreshListener listener;

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                Log.i("_NOTE DETAIL_","用户登录，检查信息");
                // With no listener set, the broadcast is only logged, so setListener has to run
                // before a refresh can happen.
                if(listener!=null){
                    listener.onRefresh();
                }
            }

    }
}
