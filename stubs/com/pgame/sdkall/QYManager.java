// Stand-in for the channel SDK (sign-in and billing, served nowhere): sign-in gives a local guest,
// payment answers unpaid, role reports are logged, and the rest answers as the SDK would.
package com.pgame.sdkall;

import android.app.Activity;
import android.content.Intent;

import com.pgame.sdkall.entity.CallbackInfo;
import com.pgame.sdkall.entity.QYPayInfo;
import com.pgame.sdkall.entity.RoleInfos;
import com.pgame.sdkall.entity.SdkInitInfo;
import com.pgame.sdkall.listener.SDKListener;
import com.pgame.sdkall.utils.LogUtil;

public class QYManager {
    private static final QYManager instance = new QYManager();
    private SDKListener listener;

    public static QYManager getInstace() {
        return instance;
    }

    public void init(SdkInitInfo initInfo, SDKListener listener) {
        this.listener = listener;
        LogUtil.log("init");
        listener.onInit(0);
    }

    public void login() {
        CallbackInfo info = new CallbackInfo();
        info.userId = "guest";
        info.platformUserId = "guest";
        info.platfromId = "local";
        info.timestamp = System.currentTimeMillis() / 1000;
        info.sign = Integer.toHexString((info.userId + info.timestamp).hashCode());
        listener.onLogin(info, 0);
    }

    public void logout() {
        LogUtil.log("logout");
        listener.onLogout(0);
    }

    public void sdkSwitchUser() {
        LogUtil.log("switch user");
        listener.onLogout(0);
    }

    public void pay(QYPayInfo payInfo) {
        LogUtil.log("pay " + payInfo + ": unpaid");
        listener.onPay(1);
    }

    public void sdkRoleInfo(RoleInfos roleInfo) {
        LogUtil.log(roleInfo == null ? "role info: none" : "role info " + roleInfo);
    }

    public void sdkExit() {
        LogUtil.log("exit");
        listener.onExit(0);
    }

    public void sdkDestroy() {
        LogUtil.log("destroy");
    }

    public void onStart(Activity activity) {
        LogUtil.log("onStart");
    }

    public void onPause(Activity activity) {
        LogUtil.log("onPause");
    }

    public void onResume(Activity activity) {
        LogUtil.log("onResume");
    }

    public void onStop(Activity activity) {
        LogUtil.log("onStop");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        LogUtil.log("onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.log("onActivityResult " + requestCode + " " + resultCode);
    }
}
