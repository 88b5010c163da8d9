/*
 * Runs a background TV service on the SkyService IPC framework that registers the device, keeps a
 * bind code and a QR code URL, and answers commands from other apps. onCmdConnectorInit drives
 * startup in order: init sets the static instance and processors, then come push registration, a
 * background registration loop, an HTTP server started with retries, a full-screen danmu overlay
 * when online, a user-mode receiver, and finally the share-data database. onHandler dispatches
 * incoming commands by name. Bind-code and QR-code requests finish on other threads and come back
 * through notifyBindCode and notifyQrcodeUrl, which forward the result to other apps and broadcast
 * it.
 */
package com.elraro.micromsgtvservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.selsarix.wxpics.util.UpdateManager;
import com.skyworth.framework.skysdk.ipc.SkyApplication;
import com.skyworth.framework.skysdk.ipc.SkyCmdURI;
import com.skyworth.framework.skysdk.ipc.SkyService;
import com.skyworth.framework.skysdk.properties.SkySystemProperties;
import com.skyworth.framework.skysdk.push.SkyPush;
import com.skyworth.framework.skysdk.util.SkyData;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.de.api.SkyDEApi;
import com.elraro.framework.player.define.SkyPlayerCmd;
import com.elraro.framework.player.kernel.parameter.SkyPlayerParameter;
import com.elraro.micromsgtvservice.aprogram.ProcessProgram;
import com.elraro.micromsgtvservice.database.DatabaseHelper;
import com.elraro.micromsgtvservice.listener.AlbumListener;
import com.elraro.micromsgtvservice.register.RegisterTV2Server;
import com.elraro.micromsgtvservice.server.AndroidServer;
import com.elraro.micromsgtvservice.server.NanoHTTPD;
import com.elraro.micromsgtvservice.share.AccessShareData;
import com.elraro.micromsgtvservice.share.data.AlbumItem;
import com.elraro.micromsgtvservice.util.InputProcessorUtil;
import com.elraro.micromsgtvservice.util.SystemUtils;
import com.elraro.micromsgtvservice.view.SkyDanmuView;
import com.elraro.net.api.NetApiForCommon;
import com.elraro.net.define.NetworkDefs;
import com.elraro.system.api.TCSystemService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public class MicroMsgPushService extends SkyService implements RegisterTV2Server.registerBindCodeInterface, NotifyQrcodeUrlLinstener, UpdateManager.UpdateCallback {

    private static final String TAG = "MicroMsgPushService";

    //server push id
    private final static String appid = "YOUR_PUSH_APP_ID";
    private final static String token = "YOUR_PUSH_TOKEN";

    /**
     * GET_BINDCODE_COMMAND, GET_BINDCODE_COMMAND_FROM_SHARE and GET_BIND_CODE all lead to the same
     * bind-code branch in onHandler.
     */
    private final static String GET_BINDCODE_COMMAND = "com.elraro.micromsgtvservice.getbindcode";
    private static final String GET_QRCODE_COMMAND = "com.elraro.micromsgtvservice.getqrcode";
    private static final String GET_BINDCODE_COMMAND_FROM_SHARE = "get_bindcode_command_from_share";

    /**
     * Set in init, not in the constructor, so it stays null until onCmdConnectorInit has run. The
     * registration threads pass getInstance() as the bind-code callback.
     */
    public static MicroMsgPushService instance = null;

    public static InputProcessorUtil util;

    /**
     * Set to true and saved to preferences by init. The network-change branch of onHandler
     * re-registers only while this is false.
     */
    public static boolean isFirstReg = false;
    public static boolean isRegisterPushSuccess = false;

    /**
     * Guards createDanmuView so that the overlay view is added to the WindowManager at most once
     * from either call site.
     */
    public static boolean isAddWindowManage = false;

    public static SkyDEApi mSkyDEApi;
    public TCSystemService mTCSystemService;
    public SystemUtils mSystemUtils;
    private RegisterTV2Server registerTV;

    public final static String GET_BIND_CODE = "GET_BIND_CODE";

    private SkyDanmuView mSkyDanmuView;
    private DanmakuSurfaceView mDanmakuView;

    /**
     * Holds the result of the latest registerDEService attempt; register keeps retrying until it
     * becomes true.
     */
    private boolean isResigter = false;

    private NanoHTTPD server;
    private boolean isServerStart = false;

    public MicroMsgPushService() {
        util = InputProcessorUtil.getInstance();
    }

    public static MicroMsgPushService getInstance() {
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {

        // The handler is installed before super.onCreate, so a crash during framework setup is
        // also logged and ends the process.
        exceptionHandler();

        super.onCreate();
    }

    public boolean isConnectionInternet() {
        NetApiForCommon netCommonApi = new NetApiForCommon(this);
        return netCommonApi.isConnect();
    }

    /**
     * Returns the reply bytes for commands that produce one and null for all others. recData is
     * built only when a payload is present.
     */
    @Override
    public byte[] onHandler(String fromtarget, String cmd, byte[] seriObj) {
        Log.d(TAG, "onHandler cmd===>" + cmd);
        byte[] ret = null;
        SkyData recData = null;
        if (null != seriObj) {
            recData = new SkyData(seriObj);
        }
        // Starts a new bind-server registration in the background but replies at once with the
        // code already stored. Any new code arrives later through notifyBindCode.
        if (cmd.equals(GET_BINDCODE_COMMAND) || cmd.equals(GET_BINDCODE_COMMAND_FROM_SHARE) || cmd.equals(GET_BIND_CODE)) {
            new Thread() {
                @Override
                public void run() {
                    registerTV = new RegisterTV2Server(MicroMsgPushService.this);
                    registerTV.register2BindServer(MicroMsgPushService.getInstance());
                }
            }.start();
            ret = SystemUtils.getBindCode(this).getBytes();
        } else if (cmd.equals(SkyPlayerCmd.InfoEnum.Player_State.toString())) {
            SkyPlayerParameter.SkyPlayerState state = SkyPlayerParameter.SkyPlayerState.valueOf(new SkyData(seriObj).getString("value"));
            // Only an exit of the player, whether initiated or passive, removes the play program
            // stored for the current openId.
            if (SkyPlayerParameter.SkyPlayerState.STATE_INITIATIVE_EXITED == state
                    || SkyPlayerParameter.SkyPlayerState.STATE_PASSIVE_EXITED == state) {
                mProcessProgram.delUserPlayProgram(getOpenId());
            }
        } else if (cmd.equals(GET_QRCODE_COMMAND)) {
            // The URL is not returned here; it is delivered asynchronously to notifyQrcodeUrl,
            // because this service is passed as the listener.
            AccessQrcodeInfo mAccessQrcodeInfo = new AccessQrcodeInfo(this, this);
            mAccessQrcodeInfo.accessQrcodeUrl();
        } else if (cmd.equals("TC_NETWORK_BROADCAST_NET_CONNECTE_STATE_CHANGED")) {
            NetworkDefs.NetworkState netState = SkyObjectByteSerialzie.toObject(seriObj,
                    NetworkDefs.NetworkState.class);
            // Only a WAN connection triggers registration and, if it is not yet shown, the
            // overlay.
            if (netState == NetworkDefs.NetworkState.CONNECT_WAN) {
                if (!isFirstReg) {
                    register();
                    if (!isAddWindowManage)
                        createDanmuView();
                }
            }
        } else if ("GET_UNREAD_COUNTER".equals(cmd)) {
            // The share-data commands rely on mAccessShareData and dbHelp, which createDatabase
            // sets up at the very end of onCmdConnectorInit.
            ret = mAccessShareData.getUnreadData(recData.getString("userType"), dbHelp);
        } else if ("CLEAR_UNREAD_MSG".equals(cmd)) {
            mAccessShareData.clearUnread(recData.getString("userType"), recData.getString("type"), dbHelp);
        } else if ("GET_DEVICE_ID".equals(cmd)) {
            ret = mAccessShareData.getDeviceIDFromSys();
        } else if ("GET_IMAGE_INFO".equals(cmd)) {
            // Paged query results are turned into bytes with SkyObjectByteSerialzie for the
            // caller.
            ret = SkyObjectByteSerialzie.toBytes(mAccessShareData.getShareImages(recData.getString("mac"), recData.getInt("page"), recData.getInt("pageSize")));
        } else if ("GET_VIDEO_INFO".equals(cmd)) {
            ret = SkyObjectByteSerialzie.toBytes(mAccessShareData.getShareVideos(recData.getString("userType"), recData.getString("mac"), recData.getInt("page"), recData.getInt("pageSize")));
        } else if ("GET_TEXT_INFO".equals(cmd)) {
            ret = SkyObjectByteSerialzie.toBytes(mAccessShareData.getShareTexts(recData.getString("mac"), recData.getInt("page"), recData.getInt("pageSize")));
        }
        return ret;
    }

    @Override
    public void hasNewVersion(boolean hasUpdate) {

    }


    private ProcessProgram mProcessProgram;
    private ProcessRecMessage mProcessRecMessage;

    /**
     * Updates SystemUtils.isInUserMode: "normal" clears it, "old" or "child" sets it, and any
     * other value leaves it unchanged.
     */
    private BroadcastReceiver userModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("userType");
            Log.d(TAG, "user type has changed, entry mode is ==" + type);
            if("normal".equals(type)) {
                SystemUtils.isInUserMode = false;
            } else if("old".equals(type) || "child".equals(type)) {
                SystemUtils.isInUserMode = true;
            }
        }
    };

    @Override
    public void onResult(String fromtarget, String target, byte[] seriObj) {
    }

    @Override
    public byte[] requestPause(String fromtarget, String target, byte[] seriObj) {
        return null;
    }

    @Override
    public byte[] requestResume(String fromtarget, String target, byte[] seriObj) {
        return null;
    }

    @Override
    public byte[] requestRelease(String fromtarget, String target, byte[] seriObj) {
        return null;
    }

    @Override
    public byte[] requestStartToVisible(String fromtarget, String target, byte[] seriObj) {
        return null;
    }

    @Override
    public byte[] requestStartToForground(String fromtarget, String target, byte[] seriObj) {
        return null;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return myBinder;
    }

    /**
     * Runs on its own thread. It waits 3 s, then calls registerDEService every 30 s with no retry
     * limit until it succeeds. After that it asks the bind server for a code only when the stored
     * code is not 6 to 20 digits.
     */
    public void register() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                registerTV = new RegisterTV2Server(MicroMsgPushService.this);
                do {
                    isResigter = registerTV.registerDEService();
                    Log.d(TAG, "isResigter is===>" + isResigter);
                    if (!isResigter) {
                        try {
                            Thread.sleep(30 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } while (!isResigter);
                String bindCode = SystemUtils.getBindCode(MicroMsgPushService.this);
                Log.d(TAG, "bindCode in system===>" + bindCode);
                // Example: a stored code "12345" fails the pattern and triggers
                // register2BindServer, while "123456" passes and no request is made.
                String regEx = "[0-9]{6,20}";
                if (!bindCode.matches(regEx)) {
                    registerTV.register2BindServer(MicroMsgPushService.getInstance());
                }
            }
        };
        t.start();
    }

    private void register2PushServer() {
        //启动 推送
        SkyPush.registID(this, appid, token);
    }

    /**
     * The same binder instance is returned to every client that binds.
     */
    private MicroMsgServiceBinder myBinder = new MicroMsgServiceBinder();


    /**
     * Must run first in onCmdConnectorInit, because it publishes instance and creates the
     * mProcessProgram that onHandler uses. At startup it also clears any play program left stored
     * for the current openId.
     */
    private void init() {
        instance = this;
        isFirstReg = true;
        mTCSystemService = new TCSystemService(this);
        mSkyDEApi = new SkyDEApi(this);

        SharedPreferences pushInfo = getSharedPreferences("app_info",
                Context.MODE_PRIVATE);
        // commit writes the flag synchronously, so it is on disk before init goes on.
        pushInfo.edit().putBoolean("isFirstReg", isFirstReg).commit();

        mSystemUtils = SystemUtils.getInstance();
        mSystemUtils.setTCSystemService(mTCSystemService);

        mProcessProgram = new ProcessProgram(getApplicationContext());
        mProcessRecMessage = new ProcessRecMessage(getApplicationContext());

        mProcessProgram.delUserPlayProgram(getOpenId());
    }

    /**
     * Tries to start the server up to three times and sleeps 30 s after each failed attempt. Any
     * exception ends the attempts and is only printed.
     */
    private void startHttpServer() {
        new Thread() {

            int count = 0;

            public void run() {
                super.run();

                try {
                    server = AndroidServer.getIntance(MicroMsgPushService.this);
                    Log.i(TAG, "server = " + server);
                    do {
                        isServerStart = server.start();
                        count++;
                        if (!isServerStart) {
                            Thread.sleep(30 * 1000);
                        }
                    } while (!isServerStart && count<3);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("server start异常:" + e);
                }
            }

            ;
        }.start();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /**
     * Covers the whole screen with a transparent TYPE_TOAST window. The not-focusable,
     * not-touch-modal and not-touchable flags let key and touch input pass through to whatever
     * lies underneath.
     */
    private void createDanmuView() {
        mSkyDanmuView = SkyDanmuView.getView(this);
        WindowManager mWindowManager = (WindowManager) getApplication()
                .getSystemService(getApplication().WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        wmParams.gravity = Gravity.FILL;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowManager.addView(mSkyDanmuView, wmParams);
        isAddWindowManage = true;
    }

    /**
     * Replaces the process-wide uncaught-exception handler. It logs the exception and its full
     * stack trace under the "crashlog" tag and then kills the service's own process.
     */
    public void exceptionHandler() {

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Writer result = new StringWriter();
                PrintWriter printWriter = new PrintWriter(result);
                ex.printStackTrace(printWriter);
                String stacktrace = result.toString();
                Log.e("crashlog", "exception_____" + ex.toString() + "  " + stacktrace);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * 微信消息，未读
     */
    private AccessShareData mAccessShareData;
    private DatabaseHelper dbHelp;

    /**
     * Called last in onCmdConnectorInit, so share commands that arrive earlier find these fields
     * still null.
     */
    private void createDatabase() {
        dbHelp = new DatabaseHelper(this);
        mAccessShareData = new AccessShareData(this);
    }

    /**
     * Startup sequence run once the command connector is ready. Registration and the HTTP server
     * run on their own threads, so this method returns before either has finished.
     */
    @Override
    public void onCmdConnectorInit() {
        Log.d(TAG, "===>onCmdConnectorInit");
        init();
        register2PushServer();
        register();
        startHttpServer();
        // The overlay is created here only when already online; otherwise the network-change
        // branch in onHandler can add it later.
        if (isConnectionInternet() && !isAddWindowManage) {
            createDanmuView();
        }
        IntentFilter intentFilter = new IntentFilter("com.elraro.usermode");
        registerReceiver(userModeReceiver, intentFilter);

        createDatabase();
    }

    @Override
    public String getCmdClassName() {
        return getClass().getName();
    }

    /**
     * Expects a response of the form "digits:digits". Example: "12345678:1234" matches, and
     * "12345678" is saved and sent on. A null or non-matching value is replaced by a fixed error
     * message, which is sent in the same way.
     */
    @Override
    public void notifyBindCode(String bindCode) {
        Log.d(TAG, "bind code===>" + bindCode);
        String response = bindCode;
        String regEx = "[0-9]{6,20}:[0-9]{4,10}";
        if (response == null || !response.matches(regEx)) {
            response = "网络异常，请稍微再试!";
        } else {
            try {
                response = response.split(":")[0];
                SystemUtils.saveBindCode(this, response);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        try {
            // The same bytes go both to the tip activity as a direct command and to every listener
            // of the SEND_BIND_CODE broadcast.
            SkyCmdURI uri = new SkyCmdURI(
                    "elraro://com.skyworth.micromsg.tip/com.skyworth.micromsg.TipActivity?cmd=BINDCODE");
            SkyApplication.getApplication().sendCommand(this, uri, response.getBytes());

            SkyCmdURI uriBroadcast = SkyCmdURI.generalBroadcastCmdUri("SEND_BIND_CODE");
            SkyApplication.getApplication().broadcastCmd(this, uriBroadcast, response.getBytes());
            Log.i(TAG, "code response= " + response);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }


    /**
     * 监听回调使用
     */
    private AlbumListener mAlbumListener;

    /**
     * The registered AlbumListener, if any, gets the URL first; then it is forwarded to the QR
     * code app.
     */
    @Override
    public void notifyQrcodeUrl(String url) {
        Log.i(TAG, "code url= " + url);
        if (mAlbumListener != null)
            mAlbumListener.qrCodeCB(url);

        String QRCODE_COMMAD = "com.elraro.qrcode.getqrcode";
        String BROADCAST_QRCODE_COMMAND = "broadcast_qrcode_command";

        try {

            SkyCmdURI uri = new SkyCmdURI(
                    "elraro://com.elraro.qrcode/com.elraro.qrcode.SkyQrcode?cmd=" + QRCODE_COMMAD);
            // The direct command carries the URL's raw string bytes, while the broadcast below
            // carries it serialized by SkyObjectByteSerialzie, so receivers must decode the two
            // differently.
            SkyApplication.getApplication().sendCommand(this, uri, url.getBytes());

            SkyCmdURI uriBroadcast = SkyCmdURI.generalBroadcastCmdUri(BROADCAST_QRCODE_COMMAND);
            SkyApplication.getApplication().broadcastCmd(this, uriBroadcast,
                    SkyObjectByteSerialzie.toBytes(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the response on a background thread and parses it on the main thread as JSON with a
     * "total" count and a "list" of AlbumItem. A null response produces no callback. Any parse
     * failure reports total 0, page 0 and a null list.
     */
    public void getAlbums(final String mac, final int page, final int pageSize) throws RemoteException {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                return mAccessShareData.getResponse(mac, page, pageSize);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                try {
                    if (s != null) {
                        Map mapResult = JSON.parseObject(s, Map.class);
                        String total = mapResult.get("total").toString();
                        List<AlbumItem> items = JSON.parseArray(mapResult.get("list").toString(), AlbumItem.class);

                        mAlbumListener.albumDataCB(Integer.valueOf(total), page, items);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mAlbumListener.albumDataCB(0, 0, null);
                }
            }
        }.execute();
    }

    /**
     * Reads the MAC from a system property and removes the colons, so "AA:BB:CC" becomes "AABBCC".
     * A null property is returned as null.
     */
    public String getDeviceMac() {
        String mac = SkySystemProperties.getProperty("third.get.mac");
        if (mac != null && mac.contains(":")) {
            mac = mac.replace(":", "");
        }
        return mac;
    }

    public void getQrcodeUrl() throws RemoteException {
        AccessQrcodeInfo mAccessQrcodeInfo = new AccessQrcodeInfo(this, this);
        mAccessQrcodeInfo.accessQrcodeUrl();
    }

    public String getBindCode() throws RemoteException {
        return SystemUtils.getBindCode(this);
    }

    public void deleteItem(String url) throws RemoteException {

    }

    /**
     * getService gives clients direct access to this service and replaces mAccessShareData with a
     * new instance each time it is called.
     */
    public class MicroMsgServiceBinder extends Binder {

        // 返回本地服务
        public MicroMsgPushService getService() {
            mAccessShareData = new AccessShareData(MicroMsgPushService.this);
            return MicroMsgPushService.this;
        }
    }

    /**
     * Sets the single listener that notifyQrcodeUrl and getAlbums report to; a later call replaces
     * the earlier one.
     */
    public void setCallBackListener(AlbumListener mAlbumListener) {
        this.mAlbumListener = mAlbumListener;
    }

    /**
     * Reads the openId from the same "app_info" preferences that init writes, falling back to a
     * fixed default when none is stored.
     */
    private String getOpenId() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                "app_info", Context.MODE_PRIVATE);
        return sharedPreferences.getString("openId", "000000");
    }

}
