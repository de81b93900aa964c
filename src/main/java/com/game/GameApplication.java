/*
 * Runs the base QYApplication setup, then passes itself to RequestInctence for app-wide SDK
 * initialization before any activity is created.
 */
package com.game;

import android.util.Log;

import com.pgame.sdkall.sdk.activity.QYApplication;
import com.pgame.sdkall.sdk.activity.RequestInctence;

public class GameApplication extends QYApplication {

        @Override
        public void onCreate() {
            super.onCreate();
            RequestInctence.getInstance().initApp(GameApplication.this);
            Log.e("MyApplication", "=========>>onCreate()");
        }
    }
