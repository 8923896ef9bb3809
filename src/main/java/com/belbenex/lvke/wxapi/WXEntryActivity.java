/*
 * Receives WeChat's reply to the app's SendAuth login request and passes the result on as a
 * broadcast. onCreate and onNewIntent hand the incoming intent to IWXAPI.handleIntent, which calls
 * back onReq or onResp on this activity. onResp sends loginByWx with a UserBean carrying the
 * returned code, or loginByWxFailed. Each callback ends with finish(), so this screen closes
 * straight away.
 */
package com.belbenex.lvke.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.utils.AppConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.broadcast.BroadcastActions;

/**
 * 微信回调页：微信授权（SendAuth）的结果以广播交给 LoginActivity —— 成功时 loginByWx 带着
 * UserBean（u_access_token 为微信给的 code），否则 loginByWxFailed。其他回调只关闭本页。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, false);
        // 不是微信发来的 intent 时 handleIntent 返回 false，直接关闭
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so that a later getIntent() returns this reply rather than the
        // one that created the activity.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXEntry", "type " + resp.getType() + ", errCode " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Intent intent;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                UserBean user = new UserBean();
                // The cast is valid only because the type was checked as COMMAND_SENDAUTH above.
                // Only the code is filled in; every other UserBean field keeps its default.
                user.u_access_token = ((SendAuth.Resp) resp).code;
                intent = new Intent(BroadcastActions.loginByWx);
                intent.putExtra("UserBean", user);
            } else {
                // Any errCode other than ERR_OK ends up here with no extras, so the receiver only
                // learns that the WeChat login failed.
                intent = new Intent(BroadcastActions.loginByWxFailed);
            }
            // 只发给本应用（LoginActivity 的接收者不导出）
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // Non-auth responses send no broadcast; they only close the page.
        finish();
    }
}
