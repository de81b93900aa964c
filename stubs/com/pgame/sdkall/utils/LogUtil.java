// Stand-in for the channel SDK's logger (served nowhere): writes to the Android log.
package com.pgame.sdkall.utils;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "QYSDK";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
