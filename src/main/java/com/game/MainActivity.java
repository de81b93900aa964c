/*
 * Hosts an Egret native runtime that loads the H5 game from a remote page and connects it to the
 * QY SDK for init, login, logout, account switch, payment, role reporting and exit. Calls from the
 * game arrive through named external interfaces registered in setExternalInterfaces, and each one
 * forwards to a call_* method that invokes QYManager. SDK results come back through mListener,
 * which pushes plain strings into the game with callEgretNative. Two splash images cover the game
 * view until the game reports init or completion, or a login succeeds. Lifecycle events are passed
 * on to the SDK, and pause and resume also go to the engine, while JavaScript errors are reported
 * over HTTP on background threads.
 */
package com.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.pgame.sdkall.QYManager;
import com.pgame.sdkall.entity.CallbackInfo;
import com.pgame.sdkall.entity.QYPayInfo;
import com.pgame.sdkall.entity.RoleInfos;
import com.pgame.sdkall.entity.SdkInitInfo;
import com.pgame.sdkall.listener.SDKListener;
import com.pgame.sdkall.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Checked in onCreate, and if any one is missing the whole list is requested in a single
     * request. The answer is only logged in onRequestPermissionsResult, so startup goes on without
     * waiting for the user.
     */
    static String[] permissionList = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.SYSTEM_ALERT_WINDOW,Manifest.permission.BLUETOOTH};
    static int permissionRequestCode = 10086;

    private final String TAG = "MainActivity";

    private ImageView loadImg;
    private ImageView backImg;
    private final int NORMAL = 0;
    private final int SWITCH_ACCOUNT = 1;
    private final int LOGOUT = 2;

    protected EgretNativeAndroid nativeAndroid;
    protected String tmpToken = "";

    /**
     * Set by onInit when the SDK reports code 0. initSdk skips SDK init while this is true, and
     * call_init reports it to the game as "1" or "0".
     */
    boolean isInited = false;
    /**
     * While true, call_login does not start an SDK login. It starts false.
     */
    boolean isSwitchAccount = false;

    protected String jsErrMsg = "";
    protected Runnable httpThread = null;
    protected Handler handler = null;

    /**
     * Interface names shared with the H5 side, which must use the same strings. Some are used in
     * both directions: INIT is received from the game and also sent back to it.
     */
    protected final String CALL_LOGIN = "call_login";
    protected final String CALL_LOGOUT = "call_logout";
    protected final String CALL_PAY = "call_pay";

    protected final String CALL_NATIVE = "call_native";
    protected final String CALL_INIT_COMPLETE = "call_init_complete";

    protected final String GET_USER_INFO = "getUserInfo";

    protected final String RELOAD = "reload";
    protected final String INIT = "init";
    /**
     * Suffix of the loading drawable name, so onCreate looks up "load_wslxb".
     */
    protected final String game_type = "wslxb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays true only if every entry in permissionList is already granted.
        Boolean isAllGranted = true;

        // 判断是否所有的权限都已经授予了
        for (int i = 0; i < permissionList.length; i++) {
            int isGranted = ContextCompat.checkSelfPermission(this, permissionList[i]);
            if (isGranted != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }

        if (!isAllGranted) {
            // 一次请求多个权限, 如果有权限没有被授予的话
            ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode);
        }
        backImg = new ImageView(this);
        backImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Drawables are looked up by name at runtime, and getIdentifier returns 0 when no drawable
        // has that name.
        backImg.setImageResource(getResources().getIdentifier("splash_img_200", "drawable", this.getPackageName()));

        loadImg = new ImageView(this);
        loadImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadImg.setImageResource(getResources().getIdentifier("load_" + game_type, "drawable", this.getPackageName()));

        // Has to run before the images are added, because it creates nativeAndroid and the root
        // layout they are added to.
        createEgret();
        // backImg is appended on top of the layout, while loadImg is inserted at index 0, beneath
        // everything already there.
        nativeAndroid.getRootFrameLayout().addView(backImg);
        nativeAndroid.getRootFrameLayout().addView(loadImg,0);

        // SDK init starts only after the engine exists, because mListener calls into
        // nativeAndroid.
        initSdk();
    }

    /**
     * Builds the engine, registers the H5 interfaces, then loads the game page, and on success
     * makes the engine layout the content view. onLogout calls it again to restart the game.
     */
    protected void createEgret(){
        nativeAndroid = new EgretNativeAndroid(this);

        // Returns with nativeAndroid created but not initialized, so no content view is set,
        // though onCreate still adds the splash images to its layout.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }


        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.transparentGameView = true;


        // Registered before initialize starts loading the page.
        setExternalInterfaces();

        /**
         * Set your bin-release web resource
         */
        String initUrl = "https://game-server.example/index.php/SANG/Login/wsindex?v=2&p=wslxb";
        // When initialize returns false, no content view is set and the error reporting and
        // @onJSError hook are never set up.
        if (nativeAndroid.initialize(initUrl)) {
            setContentView(nativeAndroid.getRootFrameLayout());
            // httpThread must exist before the @onJSError hook can fire, since that callback
            // starts a thread running it.
            initHttp();

            nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface(){

                @Override
                public void callback(String msg) {
                    jsErrMsg = msg;
                    // Each reported JS error starts its own thread, so the blocking network call
                    // stays off the calling thread.
                    new Thread(httpThread).start() ;
                }
            });
        }
    }

    private void initHttp(){
        httpThread  = new Runnable(){
            public void run() {
                sendJsErrorMessage(jsErrMsg);
            }
        };
    }

    /**
     * Prefixes the message, turns spaces into "||" and newlines into "|||", percent-encodes the
     * result and sends it as the data query parameter of a GET. For "a b\nc" the text becomes
     * "Native||get||onJSError||message:||a||b|||c" before encoding. Blocks on the network, so it
     * is run from httpThread.
     */
    protected void sendJsErrorMessage(String errorMsg){
        String result = "Native get onJSError message: ";
        result += errorMsg;

        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://game-server.example/index.php/AWY/Report/error_report/?data="
                    + stringToUnicode(result.replaceAll(" ","||").replaceAll("\\n","|||")));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            //设置连接超时
            conn.setConnectTimeout(5000);
            // Asking for the response code sends the GET; the body is not read. The 5000 ms
            // timeout covers connecting only, since no read timeout is set.
            conn.connect();
            conn.getResponseCode();
            if (conn==null) {
                return;
            }
        }catch (Exception e){
            // Any failure, such as a timeout or an unreachable host, is only logged, and there is
            // no retry.
            Log.e("onJSError",""+e);
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String stringToUnicode(String string) {

        String encodedString = "";
        // The text is percent-encoded so that it stays one whole query value. If encoding throws,
        // the empty string is returned and the report goes out with an empty data parameter.
        try {
            encodedString = URLEncoder.encode(string, "UTF-8");
        }catch (Exception e) {
            Log.i("URLDecoder",""+e);
        }
        return encodedString;
    }


    /**
     * Each callback passes the raw message on. call_login, call_logout, call_switch and call_quit
     * ignore it, while pay and roleInfo parse it as JSON.
     */
    protected void setExternalInterfaces(){
        // These are for receiving message from H5
        nativeAndroid.setExternalInterface(INIT, new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                call_init();
            }
        });

        nativeAndroid.setExternalInterface(CALL_LOGIN, new INativePlayer.INativeInterface(){

            @Override
            public void callback(String message) {
                call_login(message);
            }
        });

        nativeAndroid.setExternalInterface(CALL_LOGOUT, new INativePlayer.INativeInterface(){

            @Override
            public void callback(String message) {
                call_logout(message);
            }
        });

        nativeAndroid.setExternalInterface("call_switch", new INativePlayer.INativeInterface(){

            @Override
            public void callback(String message) {
                call_switch(message);
            }
        });

        nativeAndroid.setExternalInterface("call_quit", new INativePlayer.INativeInterface(){

            @Override
            public void callback(String message) {
                call_quit(message);
            }
        });

        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                call_pay(message);
            }
        });

        nativeAndroid.setExternalInterface("roleInfo", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                // isSaveTime is false here, and gameSubmitInfo does not read it.
                gameSubmitInfo(message, false);
            }
        });

        nativeAndroid.setExternalInterface(CALL_INIT_COMPLETE, new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                // Sent by the game once its own init is done, which removes the backImg splash.
                egretComplete();
            }
        });
    }


    /**
     * funName must match an interface the H5 side listens on, and message is delivered as a plain
     * string.
     */
    protected void callEgretNative(String funName, String message) {
        nativeAndroid.callExternalInterface(funName, message);
    }


    private boolean checkIsReload(){
        return false;
    }

    /**
     * Called after a successful login, taking away the loading image.
     */
    protected void removeLoadBg(){
        nativeAndroid.getRootFrameLayout().removeView(loadImg);
    }




    /**
     * Receives SDK results. Code 0 is treated as success in every branch, and whatever the game
     * needs is forwarded as a string.
     */
    SDKListener mListener = new SDKListener() {
        @Override
        public void onInit(int code) {
            if(code == 0){
                isInited = true;
                // The game gets "1" for code 0 and "0" for any other code. call_init sends the
                // same values on request, so asking before the SDK answers yields "0".
                callEgretNative(INIT,"1");
            }else{
                callEgretNative(INIT,"0");
            }
        }

        @Override
        public void onLogin(Object loginInfo, int code) {
            if (code == 0) {
                CallbackInfo callbackInfo = (CallbackInfo) loginInfo;

                // Fields are joined with '|' in the order userId, platformUserId, platfromId,
                // timestamp, sign, and the game must split them in that order.
                callEgretNative(GET_USER_INFO, callbackInfo.userId+
                        "|"
                        +callbackInfo.platformUserId
                        +"|"
                        +callbackInfo.platfromId
                        +"|"
                        +callbackInfo.timestamp
                        +"|"
                        +callbackInfo.sign);
                removeLoadBg();
            } else {
                // Failures also go to getUserInfo, marked by a leading "0" field: code 3 with info
                // "x" sends "0|3|x". loginInfo must be non-null here, since toString is called on
                // it.
                callEgretNative(GET_USER_INFO, "0|"+code+"|"+loginInfo.toString());
            }
        }

        @Override
        public void onLogout(int code) {
            if(code == 0){
                // Exits the old engine, then builds a fresh EgretNativeAndroid and content view.
                // backImg and loadImg are not re-added to the new layout.
                nativeAndroid.exitGame();
                createEgret();
            }
        }

        @Override
        public void onPay(int code) {
        }

        @Override
        public void onExit(int code) {
            // On code 0 the SDK is torn down, the engine stopped and the process killed, so
            // nothing runs after this. Any other code leaves the app running.
            LogUtil.log("exitcode:"+code);
            if (code == 0) {
                QYManager.getInstace().sdkDestroy();
                nativeAndroid.exitGame();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    /**
     * Guarded by isInited, so a call after a successful init does nothing. The result arrives
     * later through mListener.
     */
    protected void initSdk(){
        android.util.Log.i(TAG, "sdkinit start");

        if(!isInited){
            SdkInitInfo initInfo = new SdkInitInfo();
            initInfo.setmCtx(this);
            QYManager.getInstace().init(initInfo, mListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        QYManager.getInstace().onStart(this);
        android.util.Log.i(TAG, "MianActivity onStart");
    }

    /**
     * The engine and the SDK are paused together, while onStart and onStop reach only the SDK.
     */
    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        QYManager.getInstace().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        QYManager.getInstace().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QYManager.getInstace().onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QYManager.getInstace().onNewIntent(this, intent);
    }
    /**
     * Only logs the grant results, and the activity carries on whether or not the permissions were
     * given.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0 ; i< grantResults.length ; i++){
            Log.d("Java","grant value:"+grantResults[i]);
        }
        Log.d("Java","----------------------> resultCode:"+requestCode+"num:"+permissions.length+"grantResults:"+grantResults.length);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QYManager.getInstace().onActivityResult(this, requestCode, resultCode, data);
    }
    /**
     * Tears down the SDK, which onExit may already have done before killing the process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYManager.getInstace().sdkDestroy();
    }

    /**
     * Back never closes the activity directly: it asks the SDK to exit, and the process ends only
     * if onExit then reports code 0.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            QYManager.getInstace().sdkExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends call_logout to the game, the same name the game uses to ask native code for a logout.
     */
    protected void reLoad() {
        callEgretNative(CALL_LOGOUT, "");
    }

    protected void egretComplete(){
        nativeAndroid.getRootFrameLayout().removeView(backImg);
    }

    /**
     * Removes backImg, then sends tmpToken to the game as user info.
     */
    protected void callNativeLogin(){
        egretComplete();
        callEgretNative(GET_USER_INFO, tmpToken);
    }

    /**
     * Answers the game's init request with the current SDK state, so a game that loads after
     * onInit still learns the result. It also removes backImg.
     */
    protected void call_init() {
        egretComplete();

        if(isInited){
            callEgretNative(INIT,"1");
        }else {
            callEgretNative(INIT,"0");
        }
    }

    protected void enterServerList(){
    }

    protected void call_login(String data){
        if(!isSwitchAccount){
            QYManager.getInstace().login();
        }
    }

    protected void call_logout(String data){
        QYManager.getInstace().logout();
    }

    /**
     * Role JSON is parsed and handed to the SDK, and when parsing fails, getRoleInfo returns null
     * and that null is what gets passed on.
     */
    protected void gameSubmitInfo(String roleInfo, boolean isSaveTime){
        QYManager.getInstace().sdkRoleInfo(getRoleInfo(roleInfo));
    }

    /**
     * Reads fixed keys, and any missing key or wrong type throws JSONException and yields null.
     * roleCreateTime and userRoleBalance must be ints and are stored as strings. The level-up time
     * is the current time in whole seconds, so 12345678 ms gives "12345".
     */
    private RoleInfos getRoleInfo(String command){
        RoleInfos roleInfo = null;
        try {
            Log.i(TAG,command);
            JSONObject jObj = new JSONObject(command);
            roleInfo = new RoleInfos();
            roleInfo.setInfoType(jObj.getInt("type"));
            roleInfo.setRoleId(jObj.getString("userRoleId"));
            roleInfo.setRoleLevel(jObj.getString("userRoleLevel"));
            roleInfo.setServerId(jObj.getString("serverId"));
            roleInfo.setRoleName(jObj.getString("userRoleName"));
            roleInfo.setServerName(jObj.getString("serverName"));
            roleInfo.setCreateRoleTime("" + jObj.getInt("roleCreateTime"));
            roleInfo.setBalance("" + jObj.getInt("userRoleBalance"));
            roleInfo.setPartyName(jObj.getString("partyRoleName"));
            roleInfo.setVip(jObj.getString("vip"));
            roleInfo.setRoleUpLevelTime("" + System.currentTimeMillis() / 1000);
            Log.i(TAG,"submit role info");
        }catch (JSONException e){
            Log.i(TAG,"submit role info Exception");
            e.printStackTrace();
            roleInfo = null;
        }
        return roleInfo;
    }

    /**
     * One instance shared by every payment. getPayInfo overwrites its fields and returns this same
     * object each time.
     */
    QYPayInfo paymentInfo = new QYPayInfo();

    /**
     * On JSONException, fields set before the failing key hold the new values, later ones keep
     * those from the previous payment, and the object is still returned to call_pay.
     */
    private QYPayInfo getPayInfo(String command){
        try {
            JSONObject jObj = new JSONObject(command);
            Log.i(TAG,jObj.getString("cpOrderNo"));
            paymentInfo.setCallBackStr(jObj.getString("extrasParams"));
            paymentInfo.setCpOrderId(jObj.getString("cpOrderNo"));
            paymentInfo.setGameGold("元宝");
            paymentInfo.setMoreCharge(0);
            paymentInfo.setNoticeUrl(jObj.getString("callbackUrl"));
            paymentInfo.setPayType(1);
            paymentInfo.setProductName(jObj.getString("subject"));
            paymentInfo.setRate(jObj.getInt("rate"));
            paymentInfo.setRoleId(jObj.getString("userRoleId"));
            paymentInfo.setRoleName(jObj.getString("userRoleName"));
            paymentInfo.setMoney(jObj.getInt("amount"));
            paymentInfo.setExStr("ext");
        }catch (JSONException e){
            Log.i(TAG,"支付调用报错了");
            e.printStackTrace();
        }
        return paymentInfo;
    }

    protected void call_switch(String data){
        QYManager.getInstace().sdkSwitchUser();
    }

    /**
     * Makes the same SDK exit request as the Back key.
     */
    protected void call_quit(String data){
        QYManager.getInstace().sdkExit();
    }

    /**
     * Fills the shared paymentInfo from the JSON and starts an SDK payment, while onPay does
     * nothing with the result.
     */
    protected void call_pay(String data){
        QYManager.getInstace().pay(getPayInfo(data));
    }
}
