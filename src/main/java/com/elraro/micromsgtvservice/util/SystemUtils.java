/*
 * Provides static and singleton helpers for a TV service: device identity (MAC, device type and
 * name, user ID), network checks, download paths and display metrics. Persistent values (user ID,
 * bind code, push ID) all live in the private "app_info" SharedPreferences file, each under its
 * own key. Device type and name come from a TCSystemService injected through setTCSystemService;
 * until it is set, those lookups fall back to empty or default values. The user ID is fetched over
 * HTTP only when no stored value exists, and is cached after a successful parse.
 */
package com.elraro.micromsgtvservice.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.skyworth.framework.skysdk.properties.SkySystemProperties;
import com.elraro.micromsgtvservice.http.HttpClientUtil;
import com.elraro.system.api.TCSystemService;
import com.elraro.system.data.TCInfoSetData;
import com.elraro.system.data.TCSetData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.apache.http4.conn.util.InetAddressUtils;

/**
 * 获取系统相关属性
 * 
 */
public class SystemUtils {
    private static final String TAG = "SystemUtils";
    public static final String GET_QRCODE_COMMAND = "com.elraro.micromsgtvservice.getqrcode";
    public static final String BROADCAST_QRCODE_COMMAND = "broadcast_qrcode_command";
    private static final String GET_USERID_URL = "http://service.example/Framework/tvos/index.php?_r=base/user/userAction/getAdminUserId&mac=%s&_s=&ws=&_new=&";
    public static final String GET_BINDCODE_COMMAND_FROM_SHARE = "get_bindcode_command_from_share";
    public static final String SEND_BIND_CODE = "SEND_BIND_CODE";
    public static final String pushNotify_TextType = "msg_recommend";
    public static final String pushNotify_ImageType = "image_recommend";
    public static final String pushNotify_VideoType = "media_recommend";
    /**
     * Created lazily by getInstance with no locking, so callers share one instance per process.
     */
    private static SystemUtils mSystemUtils;
    /**
     * Stays null until setTCSystemService is called; getSetKey then returns "" for every key.
     */
    private TCSystemService mTCSystemService ;
    public static boolean isFromCinema = false; // 从电影院来的标签
    public static boolean isIQiyiSource = false; // 判断是否为爱奇艺来源
    public static boolean isInUserMode = false;
    
    public static SystemUtils getInstance(){
    	if(mSystemUtils == null){
    		mSystemUtils = new SystemUtils();
    	}
    	return mSystemUtils;
    }
    
	public void setTCSystemService(TCSystemService mTCSystemService) {
		this.mTCSystemService = mTCSystemService;
	}


    /**
     * 获取本机mac地址，
     * @return
     */
    public String getLocalMacAddress() {
    	// The MAC comes from a system property rather than a network interface; colons are
    	// stripped and the result is lower-cased, so "AA:BB:CC" becomes "aabbcc".
    	String mac = SkySystemProperties.getProperty("third.get.mac");
    	
        if ( mac.contains(":")) {
        	mac = mac.replaceAll(":", "");
		}
        return mac.toLowerCase(Locale.ENGLISH);
    }

    private String getMacFromFile() {
        // Takes only the first line of the interface's address file, stripped of colons; returns
        // null if the file is empty or cannot be read.
        List<String> mResult = readFileLines("/sys/class/net/wlan0/address");
        String mac = null;
        for (int i = 0; i < mResult.size(); i++) {
            mac = mResult.get(i).replace(":", "").trim();
            break;
        }
        return mac;
    }

    private List<String> readFileLines(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        List<String> mResult = new ArrayList<String>();
        try {
            // Read errors are printed and whatever lines were read so far are returned, so callers
            // get an empty list rather than an exception.
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                mResult.add(tempString);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return mResult;
    }

    public String getUserID(Context context, String mac) {
        SharedPreferences pushInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // "000000" is the marker for "no stored ID"; any other stored value is parsed directly
        // without a network call.
        String userIdString = pushInfo.getString("uid", "000000");
        long userID = 1;
        if (!"000000".equals(userIdString)) {
            userID = Long.parseLong(userIdString);
        } else {
            String url = String.format(GET_USERID_URL, mac);
            String response = HttpClientUtil.sendGetRequest(url);
            if (response != null) {
                try {
                    // The first and last characters of the response are dropped before parsing, so
                    // a response like "[42]" yields 42. If parsing fails, nothing is saved, the
                    // result stays "1", and the next call requests again.
                    userID = Long.parseLong(response.substring(1, response.length() - 1));
                    saveUserID(context, userID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return (String.valueOf(userID));
    }

    private void saveUserID(Context context, long userID) {
        SharedPreferences pushInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // commit writes synchronously, so the ID is on disk before getUserID returns.
        pushInfo.edit().putString("uid", String.valueOf(userID)).commit();
    }

    public static void saveBindCode(Context context, String bindCode) {
        SharedPreferences pushInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // The bind code is stored under the key "appInfo" in the same preferences file that holds
        // the user ID and push ID.
        pushInfo.edit().putString("appInfo", bindCode).commit();
    }

    public static String getBindCode(Context context) {
        SharedPreferences pushInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        return pushInfo.getString("appInfo", "绑定码异常");
    }

    public String getDevType() {
    	// Joins the TYPE setting and the MAC with a hyphen, e.g. TYPE "X" and MAC "aabbcc" give
    	// "X-aabbcc"; an unset service yields "-aabbcc".
    	String devType = getSetKey("TYPE");
        if (devType == null) {
            devType = "";
        } 
        return devType + "-" + getLocalMacAddress();
    }
    
    public String getDevName() {
    	String devName = getSetKey("TVNAME");
		// An empty or missing TVNAME falls back to the default room name.
		if (TextUtils.isEmpty(devName)) {
			devName = "客厅";
		}
		return devName;
    }
    
    private String getSetKey(String key){
    	
    	String returnValue = "";
    	TCSetData tcSetData = null;
    	if(mTCSystemService  !=  null){
    		tcSetData = mTCSystemService.getSetData(key); 
    	}
    	if (tcSetData != null) {
    		// The returned set data is cast to TCInfoSetData, and its current value is used as the
    		// setting's string.
    		TCInfoSetData tcInfoSetData = (TCInfoSetData) tcSetData;
    		if (tcInfoSetData != null) {
    			//返回设置类型
    			returnValue = tcInfoSetData.getCurrent();
    		}
    	}
    	return returnValue;
    }

    public static String byte2hex(byte[] b) {
        StringBuffer hs = new StringBuffer(b.length);
        String stmp = "";
        int len = b.length;
        for (int n = 0; n < len; n++) {
            // Masking with 0xFF turns negative bytes into 0–255, and single digits are
            // zero-padded, so byte -1 gives "ff" and byte 10 gives "0a".
            stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1)
                hs = hs.append("0").append(stmp);
            else
                hs = hs.append(stmp);
        }
        return String.valueOf(hs);

    }
    
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order; it
            // returns null when none exists or the interfaces cannot be listed.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress=inetAddress.getHostAddress().toString();
                        if(InetAddressUtils.isIPv4Address(ipaddress)){
                        	return ipaddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }
    public static String getDownLoadPath(Context context,String filename){
    	String path = "";
    	String foldFileName = "tvPie";
		boolean sdCardExist = Environment
		.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// With mounted external storage, files go into a "tvPie" folder at its root, which is
		// created on first use.
		if(sdCardExist){
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
			File ff = new File(sdPath+foldFileName);
			if(!ff.exists()){
				ff.mkdir();
			}
			path = ff.getAbsolutePath()+File.separator+filename;
		}else{
			// Otherwise the app's internal files directory is used, and substring(1) removes the
			// leading separator, so the returned path has no leading slash.
			path = new StringBuilder(context.getFilesDir()
					.getAbsolutePath()).append(File.separator)
					.append(filename).toString().substring(1);
		}
		return path;
    }
    
    public static boolean accessNetworkState(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ethernet = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		// Checks only whether Wi-Fi or Ethernet is available, not whether either is actually
		// connected.
		if (wifiNetwork.isAvailable() || ethernet.isAvailable()) {
			return true;
		}
		return false;
	}
	
	public static DisplayMetrics getMetrics(Activity ac){
		DisplayMetrics outMetrics = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}
	
	public static String formatMac(String mac){
		// A null MAC is returned unchanged; otherwise every colon is removed.
		if(mac != null && mac.contains(":")){
			mac = mac.replace(":", "");
		}
		return mac;
	}
	

	/**  
	 * 取得推送id
	 * @param context
	 * @return
	 */
	public static String getPushId(Context context) {
        SharedPreferences pushInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // An empty string means no push ID has been saved yet.
        return pushInfo.getString("pushId", "");
    }
	
	/**
	 * 保存推送id
	 * @param context
	 * @param pushId
	 */
	public static void savePushId(Context context , String pushId){
		SharedPreferences pushInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        pushInfo.edit().putString("pushId", pushId).commit();
	}
}
