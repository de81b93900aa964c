package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pgame.sdkall.utils.LogUtil;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as its launcher does, on a device that reports OpenGL ES 2.0. */
    static MainActivity start() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /** What the page has received from the app. */
    static String page() {
        return log("EgretNativeAndroid");
    }

    static int shownImage(FrameLayout root, int index) {
        return shadowOf(((ImageView) root.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    static int drawable(MainActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    @Test
    public void appStartRunsSdkSetupAndHandsOverTheApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals("application setup\ninitApp com.game.GameApplication", log(LogUtil.TAG));
    }

    @Test
    public void mainScreenShowsTheGameAndInitialisesTheSdk() {
        MainActivity activity = start();
        FrameLayout root = activity.nativeAndroid.getRootFrameLayout();
        assertSame(root, shadowOf(activity).getContentView());
        assertEquals(2, root.getChildCount());
        assertEquals(drawable(activity, "load_wslxb"), shownImage(root, 0));
        assertEquals(drawable(activity, "splash_img_200"), shownImage(root, 1));
        assertTrue(activity.nativeAndroid.config.transparentGameView);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10086, request.requestCode);
        assertArrayEquals(MainActivity.permissionList, request.requestedPermissions);
        assertEquals("initialize https://game-server.example/index.php/SANG/Login/wsindex?v=2&p=wslxb\n"
                + "to page init: 1\nresume", page());
    }

    @Test
    public void grantedPermissionsAreNotAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.permissionList);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void deviceWithoutGlEs2GetsAToastAndNoGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getContentView());
        activity.nativeAndroid.callFromPage("call_login", "");
        assertTrue(page().contains("no interface call_login"));
    }
}
