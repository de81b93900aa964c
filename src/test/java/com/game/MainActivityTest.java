/*
 * Robolectric tests of the main screen, driven as the page and the SDK would drive it. start
 * builds the activity on a device reporting OpenGL ES 2.0. The tests then call the engine's
 * registered page interfaces or the SDK listener directly. They check results through the stubs'
 * log lines, the root layout's images and Robolectric's shadows. Logs are only appended to, so
 * most checks look at their end.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pgame.sdkall.utils.LogUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as its launcher does, on a device that reports OpenGL ES 2.0. */
    static ActivityController<MainActivity> start() {
        ConfigurationInfo gl = new ConfigurationInfo();
        // ConfigurationInfo keeps the major version in the upper 16 bits and the minor in the
        // lower, so 0x20000 is 2.0, the engine stub's threshold.
        gl.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // setup runs create, start, postCreate and resume, so the SDK log already holds onStart
        // and onResume.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static String log(String tag) {
        // Messages for the tag, oldest first, joined by line breaks; empty when nothing was
        // logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /** What the page has received from the app. */
    static String page() {
        // Besides the "to page" lines, this also holds the engine stub's initialize, pause,
        // resume, exitGame and "no interface" lines.
        return log("EgretNativeAndroid");
    }

    static int shownImage(FrameLayout root, int index) {
        // Gives the drawable resource the image at index was loaded from; a child that is not an
        // ImageView throws ClassCastException.
        return shadowOf(((ImageView) root.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    static int drawable(MainActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    @Test
    public void appStartRunsSdkSetupAndHandsOverTheApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // The order shows the SDK's application setup runs before the application is handed to
        // RequestInctence.
        assertEquals("application setup\ninitApp com.game.GameApplication", log(LogUtil.TAG));
    }

    @Test
    public void mainScreenShowsTheGameAndInitialisesTheSdk() {
        MainActivity activity = start().get();
        FrameLayout root = activity.nativeAndroid.getRootFrameLayout();
        assertSame(root, shadowOf(activity).getContentView());
        // Index 0 is the loading image and index 1 the splash; FrameLayout draws later children on
        // top.
        assertEquals(2, root.getChildCount());
        assertEquals(drawable(activity, "load_wslxb"), shownImage(root, 0));
        assertEquals(drawable(activity, "splash_img_200"), shownImage(root, 1));
        assertTrue(activity.nativeAndroid.config.transparentGameView);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The whole list is requested with code 10086, the code the lifecycle test feeds back.
        assertEquals(10086, request.requestCode);
        assertArrayEquals(MainActivity.permissionList, request.requestedPermissions);
        assertEquals("initialize https://game-server.example/index.php/SANG/Login/wsindex?v=2&p=wslxb\n"
                + "to page init: 1\nresume", page());
    }

    @Test
    public void grantedPermissionsAreNotAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.permissionList);
        assertNull(shadowOf(start().get()).getLastRequestedPermission());
    }

    @Test
    public void deviceWithoutGlEs2GetsAToastAndNoGame() {
        // Built without start, so the test relies on Robolectric's default device reporting less
        // than 2.0.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getContentView());
        activity.nativeAndroid.callFromPage("call_login", "");
        // No content view and no registered page interface, so the page's call only logs a
        // warning.
        assertTrue(page().contains("no interface call_login"));
    }

    @Test
    public void initStateReachesThePageAndThePagesInitRemovesTheSplash() {
        MainActivity activity = start().get();
        // An SDK init code of 7 reaches the page as state 0.
        activity.mListener.onInit(7);
        assertTrue(page().endsWith("to page init: 0"));
        // The page's own init is answered with 1 and removes the splash, leaving the loading
        // image.
        activity.nativeAndroid.callFromPage("init", "");
        assertTrue(page().endsWith("to page init: 1"));
        FrameLayout root = activity.nativeAndroid.getRootFrameLayout();
        assertEquals(1, root.getChildCount());
        assertEquals(drawable(activity, "load_wslxb"), shownImage(root, 0));
    }

    @Test
    public void loginSendsTheUserAndRemovesTheLoadingImage() {
        MainActivity activity = start().get();
        activity.nativeAndroid.callFromPage("call_login", "");
        // Expected order: user id, platform user id, platform id, a ten-digit seconds timestamp,
        // then a hex sign, all separated by "|".
        assertTrue(page().matches("(?s).*to page getUserInfo: guest\\|guest\\|local\\|\\d{10}\\|[0-9a-f]+"));
        FrameLayout root = activity.nativeAndroid.getRootFrameLayout();
        // Login removes the loading image at index 0, leaving only the splash.
        assertEquals(1, root.getChildCount());
        assertEquals(drawable(activity, "splash_img_200"), shownImage(root, 0));

        // A login result that is not a CallbackInfo, with code 3, reaches the page as 0, the code
        // and the object's text.
        activity.mListener.onLogin("cancelled", 3);
        assertTrue(page().endsWith("to page getUserInfo: 0|3|cancelled"));
    }

    @Test
    public void logoutAndSwitchReloadTheGame() {
        MainActivity activity = start().get();
        for (String call : new String[]{"call_logout", "call_switch"}) {
            EgretNativeAndroid before = activity.nativeAndroid;
            // Both end in the listener's logout. The activity then replaces its engine, shows the
            // new root and registers the interfaces again, which the init below needs.
            before.callFromPage(call, "");
            assertNotSame(before, activity.nativeAndroid);
            assertSame(activity.nativeAndroid.getRootFrameLayout(), shadowOf(activity).getContentView());
            activity.nativeAndroid.callFromPage("init", "");
            assertTrue(page().endsWith("to page init: 1"));
        }
    }

    @Test
    public void quitAndBackEndTheAppOnlyWhenTheSdkExits() {
        MainActivity activity = start().get();
        // A nonzero exit code does not kill the process.
        activity.mListener.onExit(1);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

        // Back asks the SDK to exit. The stub answers 0, which is logged; then the SDK is
        // destroyed, the engine exits and the process is killed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(log(LogUtil.TAG).endsWith("exit\nexitcode:0\ndestroy"));
        assertTrue(page().endsWith("exitGame"));

        // Cleared so the next check proves call_quit kills the process on its own.
        ShadowProcess.clearKilledProcesses();
        activity.nativeAndroid.callFromPage("call_quit", "");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void payHandsEachKeyToTheSdkAndAMissingKeyIsLogged() {
        MainActivity activity = start().get();
        // Keys are unquoted and strings single-quoted. cpOrderNo becomes the order, extrasParams
        // the callback text, callbackUrl the notice and amount the money.
        activity.nativeAndroid.callFromPage("pay", "{cpOrderNo:'A1',extrasParams:'x',callbackUrl:'http://cb',"
                + "subject:'Gems',rate:10,userRoleId:'r7',userRoleName:'Mo',amount:6}");
        // Gold name, pay type 1, moreCharge 0 and the ex text come from the activity, not the
        // order.
        assertTrue(log(LogUtil.TAG).endsWith("pay order A1 product Gems money 6 rate 10 gold 元宝 role r7/Mo"
                + " notice http://cb callback x payType 1 moreCharge 0 ex ext: unpaid"));

        // This order lacks most keys, so an error is logged. The SDK still gets order A2, with the
        // missing keys keeping the first order's values.
        activity.nativeAndroid.callFromPage("pay", "{cpOrderNo:'A2',extrasParams:'y'}");
        assertTrue(log("MainActivity").endsWith("支付调用报错了"));
        assertTrue(log(LogUtil.TAG).endsWith("pay order A2 product Gems money 6 rate 10 gold 元宝 role r7/Mo"
                + " notice http://cb callback y payType 1 moreCharge 0 ex ext: unpaid"));
    }

    @Test
    public void roleInfoHandsEachKeyToTheSdkAndBadJsonHandsNull() {
        MainActivity activity = start().get();
        // Numbers become the SDK's string fields; the level-up time, ten digits, comes from the
        // activity rather than the page.
        String role = "{type:2,userRoleId:'r7',userRoleLevel:'30',serverId:'s1',userRoleName:'Mo',serverName:'East',"
                + "roleCreateTime:1700000000,userRoleBalance:50,partyRoleName:'Guild',vip:'3'}";
        activity.nativeAndroid.callFromPage("roleInfo", role);
        assertTrue(log(LogUtil.TAG).matches("(?s).*role info type 2 role r7/Mo level 30 server s1/East"
                + " created 1700000000 balance 50 party Guild vip 3 levelled \\d{10}"));

        // A non-numeric creation time makes the role report null rather than partly filled.
        activity.nativeAndroid.callFromPage("roleInfo", role.replace("1700000000", "'soon'"));
        assertTrue(log(LogUtil.TAG).endsWith("role info: none"));
    }

    @Test
    public void initCompleteRemovesTheSplash() {
        MainActivity activity = start().get();
        activity.nativeAndroid.callFromPage("call_init_complete", "");
        FrameLayout root = activity.nativeAndroid.getRootFrameLayout();
        assertEquals(1, root.getChildCount());
        assertEquals(drawable(activity, "load_wslxb"), shownImage(root, 0));
    }

    @Test
    public void lifecycleReachesTheSdkAndTheEngine() {
        ActivityController<MainActivity> controller = start();
        // The expected logs show the SDK sees every step, while the engine sees only pause and
        // resume.
        controller.pause().resume().stop().newIntent(new Intent("next"));
        controller.get().onActivityResult(5, 1, null);
        controller.get().onRequestPermissionsResult(10086, MainActivity.permissionList, new int[]{0, -1, 0, -1});
        controller.destroy();
        assertTrue(page().endsWith("resume\npause\nresume"));
        assertTrue(log(LogUtil.TAG).endsWith("onStart\nonResume\nonPause\nonResume\nonStop"
                + "\nonNewIntent Intent { act=next }\nonActivityResult 5 1\ndestroy"));
        // Only the request code and the counts, four permissions and four results, are checked
        // under the tag Java.
        assertTrue(log("Java").endsWith("resultCode:10086num:4grantResults:4"));
    }
}
