// Stand-in for the channel SDK's request holder (served nowhere): keeps the application.
package com.pgame.sdkall.sdk.activity;

import android.app.Application;

import com.pgame.sdkall.utils.LogUtil;

public class RequestInctence {
    private static final RequestInctence instance = new RequestInctence();
    private Application app;

    public static RequestInctence getInstance() {
        return instance;
    }

    public void initApp(Application app) {
        this.app = app;
        LogUtil.log("initApp " + app.getClass().getName());
    }
}
