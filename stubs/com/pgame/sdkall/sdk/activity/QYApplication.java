// Stand-in for the channel SDK's application class (served nowhere): its setup only logs.
package com.pgame.sdkall.sdk.activity;

import android.app.Application;

import com.pgame.sdkall.utils.LogUtil;

public class QYApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log("application setup");
    }
}
