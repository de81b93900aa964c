// Stand-in for the channel SDK's callback type (sign-in and billing, served nowhere).
package com.pgame.sdkall.listener;

public interface SDKListener {
    void onInit(int code);

    void onLogin(Object loginInfo, int code);

    void onLogout(int code);

    void onPay(int code);

    void onExit(int code);
}
