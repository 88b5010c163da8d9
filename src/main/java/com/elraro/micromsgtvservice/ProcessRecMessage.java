/*
 * Turns push payloads that arrive as JSON into either a stored share notification or an on-screen
 * picture prompt, and hands playback requests to CallPlayer. One shared instance comes from
 * getInstance, and its constructor queues a message on the main looper whose handler inflates the
 * reusable dialog. Later showDialog calls post to that same looper, so they run after the dialog
 * exists. showNewsDialog writes the nickName, url and picid fields, and the dialog's Sure button
 * reads url and picid to open the picture activity.
 */
package com.elraro.micromsgtvservice;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selsarix.familyshareservice.data.NotifyItem;
import com.skyworth.framework.skysdk.android.SelsarixOSTypeChecker;
import com.elraro.micromsgtvservice.aprogram.ProcessProgram;
import com.elraro.micromsgtvservice.database.DatabaseHelper;
import com.elraro.micromsgtvservice.share.AccessShareData;
import com.elraro.micromsgtvservice.util.CallPlayer;

import java.text.SimpleDateFormat;
import java.util.Map;

public class ProcessRecMessage {
    private static final String TAG = "ProcessRecMessage";
    private static ProcessRecMessage mProcessRecMessage;
    private ProcessProgram mProcessProgram;
    private Context mContext;
    /**
     * These hold the values of the most recent prompt. Each push overwrites them, so Sure always
     * opens whichever picture arrived last, even if the dialog was already on screen.
     */
    private String nickName = "";
    private String url = "";
    private String picid = "";
    private String title = "";
    
    private CallPlayer mCallPlayer;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    
    private AccessShareData mAccessShareData;
    private DatabaseHelper dbHelp;
    
    public ProcessRecMessage(Context context){
        this.mContext = context;
        // The player helper is taken from the push service instance rather than from the context
        // passed in.
        mCallPlayer = CallPlayer.getInstance(MicroMsgPushService.getInstance());
        mAccessShareData = new AccessShareData(mContext);
        dbHelp = new DatabaseHelper(mContext);
        Log.d(TAG, "thread name 111===>" + Thread.currentThread().getName());
        // mHandler's field initializer has already run before this line, even though it is
        // declared further down, because Java runs instance initializers before the constructor
        // body.
        mHandler.sendEmptyMessage(0);
    }

    // Builds the dialog on the main thread
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        // msg.what is ignored, and every message rebuilds the dialog and replaces mAlertDialog and
        // its view fields.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "thread name 222===>" + Thread.currentThread().getName());
            mAlertDialog =  getAlertDialog();
        }
    };
    
    /**
     * The first call creates the instance with its context, and later calls return that same
     * instance whatever context they pass.
     */
    public static ProcessRecMessage getInstance(Context context){
        if(mProcessRecMessage == null){
            mProcessRecMessage = new ProcessRecMessage(context);
        }
        return mProcessRecMessage;
    }
    
    public void processLiveRec(String id, String programName, String type){
        mCallPlayer.callLivePlayer(id, programName, type);
    }

	/**
	 * recommendSource is passed before recommendUrl, which is the reverse of this method's
	 * parameter order.
	 */
	public void processOTTRecDirect(String recommendUrl,
			String recommendSource, String programName, String index) {
		mCallPlayer.callOTTPlayer(recommendSource, recommendUrl, programName, index);
	}

	public void processUrlCommonRec(String url, String programName, boolean isDownloadOfCommend) {
		mCallPlayer.callURLPlayer(url, programName, isDownloadOfCommend);
	}

	public void processOTTCinema(String playUrl, String resId, String title,
			String aliasName) {
		// resId goes first and playUrl second, again reordered from this method's parameters.
		mCallPlayer.callCinemaPlayer(resId, playUrl, title, aliasName, 0L, "true");
	}
	
	public void processMusicImageFromHttpServer(String imgUrl, String musicURL, String musicName){
		mCallPlayer.callMusicImagePlayer(imgUrl, musicURL, musicName);
	}
    
    /**
     * commit() writes the roomId key into the private "app_info" preferences synchronously.
     */
    private void saveRoomId(Context context, String roomId) {
        SharedPreferences pushInfo = context.getSharedPreferences("app_info",Context.MODE_PRIVATE);
        pushInfo.edit().putString("roomId", roomId).commit();
    }
    
    public void receivePushData(String data){
        Log.d(TAG,"rec data===>"+data);
        try {
            // Malformed JSON throws JSONException, which the catch below logs, and then nothing is
            // stored or shown. A null map skips both branches.
            Map<String, String> recMapData = JSON.parseObject(data, Map.class);
            
			SelsarixOSTypeChecker.CooaaMixOSScene userType = SelsarixOSTypeChecker.getSelsarixMixOSScene();
            if(recMapData!=null && (SelsarixOSTypeChecker.isCurrentChildScene()||SelsarixOSTypeChecker.isCurrentOldScene())){
			         NotifyItem mNotifyItem = new NotifyItem();
			         mNotifyItem.setType(recMapData.get("type"));
			         mNotifyItem.setOpenid(recMapData.get("openid"));
			         mNotifyItem.setNickname(recMapData.get("nickname"));
			         mNotifyItem.setHeadimgurl(recMapData.get("headimgurl"));
			         mNotifyItem.setDatetime(recMapData.get("datetime"));
			         mNotifyItem.setCity(recMapData.get("city"));
					 // The scene sets the user type first. For media_recommend the payload's own
					 // userType may replace it below.
					 if (userType.equals(SelsarixOSTypeChecker.CooaaMixOSScene.SCENE_CHILD)) {
			             mNotifyItem.setUserType("child");
			         } else if (userType.equals(SelsarixOSTypeChecker.CooaaMixOSScene.SCENE_OLD)) {
			             mNotifyItem.setUserType("old");
			         }
			         
			         if("image_recommend".equals(recMapData.get("type"))){
			             mNotifyItem.setUrl(recMapData.get("pic"));
			             showDialog(recMapData.get("nickname"),recMapData.get("pic"),recMapData.get("recommendId"));
			         }else if("media_recommend".equals(recMapData.get("type"))){
			             mNotifyItem.setId(recMapData.get("id"));
			             mNotifyItem.setUrl(recMapData.get("url"));
			             mNotifyItem.setTitle(recMapData.get("title"));
			             // For example, {"type":"media_recommend","userType":"2"} received in the
			             // child scene ends up stored as "old". Any other value keeps the scene's
			             // type.
			             if("1".equals(recMapData.get("userType"))){
			                 mNotifyItem.setUserType("child");
			             }else if("2".equals(recMapData.get("userType"))){
			                 mNotifyItem.setUserType("old");
			             }
			         }else if("msg_recommend".equals(recMapData.get("type"))){
			             mNotifyItem.setMsg(recMapData.get("msg"));
			         }
			         // Every type is stored here, including types that match none of the three
			         // cases above; those carry only the common fields.
			         mAccessShareData.notifyShareInfo(mNotifyItem, dbHelp);
            }else if(recMapData!=null){
                // Outside the child and old scenes nothing is stored. Only image_recommend, or an
                // img_type of cloud_image, shows the prompt, and any other payload is dropped.
                if(!SelsarixOSTypeChecker.isCurrentChildScene() && !SelsarixOSTypeChecker.isCurrentOldScene() 
                        && ("image_recommend".equals(recMapData.get("type")) || "cloud_image".equals(recMapData.get("img_type")))){
                    showDialog(recMapData.get("nickname"),recMapData.get("pic"),recMapData.get("recommendId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Queuing onto the main looper puts this after the constructor's build message, so mTxTitle
     * and mAlertDialog are set by the time showNewsDialog runs.
     */
    private void showDialog(final String nickName, final String url, final String picId) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){

            @Override
            public void run() {
                showNewsDialog(nickName, url, picId);
            }
            
        });
        
    }
    
    private TextView mTxTitle;
    private Button mViewNewSure,mViewNewCancel;
    private AlertDialog mAlertDialog;
    /**
     * The dialog is built once and reused, and each push changes only its title text and the
     * backing fields.
     */
    private AlertDialog getAlertDialog(){
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();  
        View layout = LayoutInflater.from(mContext).inflate(R.layout.new_msg, null);  
        mTxTitle = (TextView)layout.findViewById(R.id.tx_new_msg);
        mViewNewSure = (Button)layout.findViewById(R.id.btn_msg_sure);
        mViewNewCancel = (Button)layout.findViewById(R.id.btn_msg_cancel);
        
        alertDialog.setView(layout);
        // A system-alert window lets the dialog appear over whatever is on screen, without an
        // activity of this app in front.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        
        View.OnClickListener dialogClick = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_msg_sure:
                    	alertDialog.dismiss();
                        Intent intent = new Intent();
                        ComponentName componetName = new ComponentName("com.elraro.micromsgtvservice", "com.selsarix.wxpics.activity.PicSingleActivity");
                        intent.setComponent(componetName);
                        // NEW_TASK is needed because mContext is not necessarily an activity.
                        // CLEAR_TOP reuses an existing PicSingleActivity on top of the stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("picuri", url);
                        intent.putExtra("picid", picid);
                        mContext.startActivity(intent);
                        break;
                    case R.id.btn_msg_cancel:
                    	alertDialog.dismiss();
                        break;

                }
            
           }
       };  
       mViewNewSure.setOnClickListener(dialogClick);
       mViewNewCancel.setOnClickListener(dialogClick);
       
       Window window = alertDialog.getWindow();
       window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
       WindowManager.LayoutParams lp = window.getAttributes(); 
       lp.alpha = 0.8f;//前景透明度
       lp.gravity = Gravity.TOP;//显示位置
       window.setAttributes(lp);
       return alertDialog;   
    }
    
    private void showNewsDialog(String nickName, String url, String picid){
        this.nickName = nickName;
        this.url = url;
        this.picid = picid;
        // The nickname fills the format placeholder in the new_pic_msg string resource.
        title = String.format(mContext.getString(R.string.new_pic_msg), nickName);
        mTxTitle.setText(title);
        // If the dialog is already showing, only its title and fields change, so back-to-back
        // pushes keep one dialog open that shows the newest sender.
        if(!mAlertDialog.isShowing()){
        	mAlertDialog.show();
        }
    }
    
}
