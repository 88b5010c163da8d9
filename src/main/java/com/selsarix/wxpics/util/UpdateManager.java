/*
 * Checks a remote JSON version file, compares it with the installed package's versionCode, offers
 * or forces an update, downloads the package and hands it to the system installer once its
 * signatures match the installed app's. A check starts in checkUpdateInfo, which starts a
 * GetVersionContentRunnable thread; that thread stores the body in verContent and posts
 * GET_VERSION_OK to updateHandler, which calls handleJson on the handler's thread. handleJson
 * opens forceupdate or showNoticeDialog, whose OK button calls showDownloadDialog, then
 * downloadApk, whose thread reports DOWN_UPDATE and DOWN_OVER until installApk runs. setContext
 * must be called before checkUpdateInfo, because mContext, prefs and the callback are only set
 * there. The worker threads and the handler share progress, interceptFlag, verContent and
 * newVersionInfo.
 */
package com.selsarix.wxpics.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elraro.micromsgtvservice.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/**
	 * 下载apk保存的文件名
	 */
	private static final String saveFileName = "SkyMicroMsgService.apk";
   
	/**
	 * Fallback text for showNoticeDialog when the server gives no description.
	 */
	private static final String updateMsg = "有最新的软件包，快下载吧~";

	private static final String APK_SUFFIX = ".apk";

	private Typeface mTypeface;

	/**
	 * Message codes handled by updateHandler: 1 to 3 come from the download thread, 4 and 5 from
	 * the version fetch.
	 */
	private static final int DOWN_UPDATE = 1;

	private static final int DOWN_OVER = 2;

	private static final int DOWN_ERROR = 3;

	private static final int GET_VERSION_OK = 4;

	private static final int GET_VERSION_ERROR = 5;

	/**
	 * Stored when the app's own package cannot be looked up; handleJson stops when either side's
	 * vercode is -1, which is also AppInfo's default.
	 */
	private static final int INVALID_VERSION_CODE = -1;
	//全局版本号访问url
	private static String versionUrl = "http://update.example:8080/skymms/tv/apk/version";
	/**
	 * Null until setContext runs; the automatic branch of handleJson calls prefs.edit() without a
	 * null check.
	 */
	private SharedPreferences prefs;

	/**
	 * Implemented by the context passed to setContext, which casts it; receives true when the
	 * server vercode is above the installed one.
	 */
	public interface UpdateCallback {
		public void hasNewVersion(boolean status);
	}

	private UpdateCallback mUpdateCallback;
	/**
	 * Static and overwritten by every getInstance call.
	 */
	private static Context mActivity;
	private Context mContext;
	/**
	 * Replaced on every getInstance call, so each call yields a fresh manager rather than a shared
	 * one.
	 */
	private static UpdateManager INSTANCE = null;
	/**
	 * Null until the first showDownloadDialog; a new dialog is built on each download.
	 */
	private Dialog downloadDialog;

	/**
	 * 系统下载task thread
	 */
	private Thread downLoadThread = null;
	/**
	 * A fetch thread that is still running is interrupted before a new one starts.
	 */
	private Thread getServerAppInfoThread = null;
	/**
	 * 进度*
	 */
	private TextView updateProgress;

	/**
	 * Percentage written by the download thread and read by the handler when DOWN_UPDATE arrives,
	 * so several messages can show the same value.
	 */
	private int progress;

	/**
	 * 是否取消下载
	 */
	private boolean interceptFlag = false;

	/**
	 * Built lazily by whichever of forceupdate or showNoticeDialog runs first, then reused by
	 * both; the isShowing checks keep a second prompt from opening over the first.
	 */
	private AlertDialog noticeDialog;

	/* 是否SD卡*/
	private boolean isSDCardAvailable = false;

	/**
	 * Manual checks report fetch errors and "already up to date" with toasts; automatic checks
	 * stay silent except for the dialogs.
	 */
	private boolean isManualUpdate = false;

	private boolean fromSettings = false;
	
	/**
	 * Replaced by the fetch thread just before it posts GET_VERSION_OK; the handler then parses
	 * whatever it holds.
	 */
	StringBuilder verContent = new StringBuilder();

	private enum Dir {
		inner(1), external(2);

		private final int val;

		private Dir(int value) {
			val = value;
		}

		public int getValue() {
			return val;
		}
	}
    /**
     * Set by downloadApk before the download thread starts; the runnable reads only its apkurl.
     */
    private AppInfo newVersionInfo = new AppInfo();
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs the manager; every toast and dialog from the worker threads goes through it.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				updateProgress.setText("已完成" + progress + "%，请稍后...");
				break;
			case DOWN_OVER:
				if (downloadDialog.getWindow() != null) {
					if (downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
				}
				// Resetting the stored check time to 0 puts the next automatic check outside the
				// 12-hour window.
				restoreLastCheckDate();
				installApk();
				break;
			case DOWN_ERROR:
				showToast("下载新版本失败");
				if (downloadDialog.getWindow() != null) {
					if (downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
				}
				break;
			case GET_VERSION_OK:
				LogTrace.d(TAG, "GET_VERSION_OK verContent", verContent.toString());
				// Parsing here keeps the dialogs and toasts that handleJson opens on the handler's
				// thread.
				handleJson(verContent);
	      		break;
			case GET_VERSION_ERROR:
				showToast("获取版本信息失败");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Creates a new manager on each call and keeps the context in a static field; callers must
	 * still call setContext before checking.
	 */
	public static UpdateManager getInstance(Context activity) {
		mActivity = activity;
		INSTANCE = new UpdateManager();
		return INSTANCE;
	}

	/**
	 * 设置Context参数
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		// Throws ClassCastException if the context does not implement UpdateCallback.
		mContext = context;
		mUpdateCallback = (UpdateCallback) context;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Returns 0 when no check time has been saved or after restoreLastCheckDate.
	 */
	public long lastCheck() {
		return prefs.getLong("last_check_date", 0);
	}

	private void restoreLastCheckDate(){
		if(prefs != null){
			SharedPreferences.Editor edt = prefs.edit();
			edt.putLong("last_check_date", 0);
			edt.commit();
		}else{
			Log.w(TAG, "restore last check date failed because of prefs == null!");
		}	
	}

	private void showToast(CharSequence message) {
		Toast.makeText(mContext, String.valueOf(message), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Removes every file ending in ".apk" from the save folder, not only saveFileName; list
	 * returns null for a missing folder, so nothing happens. The TreeSet only fixes the order of
	 * deletion.
	 */
	private void deletePreviousApkFiles(Context ctx) {
		File filesDir;
		if (isSDCardAvailable)
			filesDir = new File(getExternalApkSavePath());
		else
			filesDir = new File(getApkSavePath());
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(APK_SUFFIX);
			}
		};
		String[] crFiles = filesDir.list(filter);
		if (crFiles != null && crFiles.length > 0) {
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));
			for (String fileName : sortedFiles) {
				File cr = new File(filesDir, fileName);
				if (cr != null && cr.exists()) {
					cr.delete();
				}
			}
		}
	}

	/** json */
	private void handleJson(StringBuilder jsonversion) {
		JSONObject obj = null;
		JSONObject platform_obj = null;
		final AppInfo serverAppInfo = new AppInfo();
		try {
			obj = new JSONObject(jsonversion.toString());
		} catch (JSONException e1) {
			if (isManualUpdate) {
				updateHandler.sendEmptyMessage(GET_VERSION_ERROR);
			}
			e1.printStackTrace();
			return;
		}
		if (obj != null) {
			Log.e("updatetest", Build.DEVICE);
			try {
				platform_obj = obj.getJSONObject(Build.DEVICE);
			} catch (JSONException e) {
				String detailReason = e.getMessage();
				// Only a missing device key, whose org.json message starts "No value for", leads
				// on to the "common" entry; any other failure, such as a value that is not an
				// object, ends the check.
				if (!detailReason.startsWith("No value for")) {
					if (isManualUpdate)
						updateHandler.sendEmptyMessage(GET_VERSION_ERROR);
					return;
				}
				
				platform_obj = null;
				e.printStackTrace();
			}
			if (platform_obj == null) {
				try {
					platform_obj = obj.getJSONObject("common");
					LogTrace.d(TAG, "handleJson  platform_obj", platform_obj.toString());
				} catch (JSONException e) {
					LogTrace.e(TAG, "handleJson  platform_obj", "error");
					if (isManualUpdate)
						updateHandler.sendEmptyMessage(GET_VERSION_ERROR);
					e.printStackTrace();
					return;
				}
			}
			if (platform_obj != null) {
				try {
					serverAppInfo.vername = platform_obj.getString("vername");
					serverAppInfo.vercode = platform_obj.getInt("vercode");
					serverAppInfo.apkurl = platform_obj.getString("apkurl");
					serverAppInfo.description = platform_obj.getString("description");
					serverAppInfo.apkname = platform_obj.getString("apkname");
					serverAppInfo.appname = platform_obj.getString("appname");
					serverAppInfo.minvercode = platform_obj.getInt("minvercode");
				} catch (JSONException e) {
					if (isManualUpdate)
						updateHandler.sendEmptyMessage(GET_VERSION_ERROR);
					e.printStackTrace();
					return;
				}
			}
			Log.e("updatetest", 
				    "vername = " + serverAppInfo.vername +
				    "\nvercode = " + serverAppInfo.vercode +
				    "\nminvercode = " + serverAppInfo.minvercode +
				    "\napkurl = " + serverAppInfo.apkurl +
				    "\ndescription = " + serverAppInfo.description +
				    "\napkname = " + serverAppInfo.apkname +
				    "\nappname = " + serverAppInfo.appname);
		}
		long lastCheckDate = lastCheck();
		long current = System.currentTimeMillis();
		// 12 × 60 × 60 × 1000 = 43,200,000 ms, the minimum gap between optional notices on
		// automatic checks.
		long twelveHours = 12 * 60 * 60 * 1000l;
		AppInfo currentAppInfo = getCurrentAppInfo(mContext);
		// serverAppInfo is never null here; the vercode tests catch a server value of -1 or a
		// failed lookup of the installed package.
		if (serverAppInfo == null || currentAppInfo == null
				|| serverAppInfo.vercode == -1
				|| currentAppInfo.vercode == -1) {
			return;
		}
		// The manual path ignores the 12-hour window and does not save a check time; the dialog is
		// posted to the main looper.
		if (isManualUpdate) {
			if (serverAppInfo.vercode > currentAppInfo.vercode) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						showNoticeDialog(serverAppInfo);
					}
				});
				if (mUpdateCallback != null) {
					mUpdateCallback.hasNewVersion(true);
				}
			} else {
				showToast("已经是最新版本");
				if (mUpdateCallback != null) {
					mUpdateCallback.hasNewVersion(false);
				}
			}
		} else {
			// Automatic checks force the update when the installed code is below minvercode, e.g.
			// installed 10 with minvercode 12; with minvercode 8 and vercode 12 only the optional
			// notice applies.
			if (serverAppInfo.minvercode > currentAppInfo.vercode) {
				SharedPreferences.Editor edt = prefs.edit();
				edt.putLong("last_check_date", System.currentTimeMillis());
				edt.commit();
				forceupdate(serverAppInfo);
			} else {
				if (serverAppInfo.vercode > currentAppInfo.vercode) {
					if (mUpdateCallback != null) {
						mUpdateCallback.hasNewVersion(true);
					}

					// Example: last check at time T, now T+13h, so now minus 12h is T+1h, which is
					// later than T, and the notice opens; at T+11h it does not.
					if ((current - twelveHours) > lastCheckDate) {
						showNoticeDialog(serverAppInfo);
					}
				} else {
					if (isManualUpdate) {
						showToast("已经是最新版本");
						if (mUpdateCallback != null) {
							mUpdateCallback.hasNewVersion(false);
						}
					}
				}

				// Saved after every automatic check that reaches here, whether or not a newer
				// version exists, so the optional notice opens at most once per 12 hours.
				SharedPreferences.Editor edt = prefs.edit();
				edt.putLong("last_check_date", System.currentTimeMillis());
				edt.commit();
			}
		}
	}

	private boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	private boolean isSDCardExistAndReadable() {
		return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private String getExternalApkSavePath() {
		File sdCardDir = Environment.getExternalStorageDirectory();
		String sdcardPath = sdCardDir.getAbsolutePath();
		return sdcardPath + "/skyworth/skymms";
	}

	private String getExternalApkSaveFilename() {
		return getExternalApkSavePath() + "/" + saveFileName;
	}
	
	private String getApkSavePath() {
		return mContext.getFilesDir().toString();
	}
	
	private String getApkSaveFilename() {
		return getApkSavePath() + "/" + saveFileName;
	}

	/**
	 * Starts a new fetch thread on every call after interrupting a previous one that has not
	 * terminated.
	 */
	private void getServerAppInfo(String versionUrl) {
		if (getServerAppInfoThread != null && getServerAppInfoThread.getState() != Thread.State.TERMINATED) {
		    getServerAppInfoThread.interrupt();
	    }
		getServerAppInfoThread = null;
		if (getServerAppInfoThread == null) {
			getServerAppInfoThread = new Thread(new GetVersionContentRunnable(versionUrl));
			getServerAppInfoThread.start();
		}
	}

	/**
	 * 获取软件版本号
	 * 
	 * @param context
	 * @return
	 */
	private AppInfo getCurrentAppInfo(Context context) {
		AppInfo currentAppInfo = new AppInfo();
		try {
			currentAppInfo.vercode = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			currentAppInfo.vercode = INVALID_VERSION_CODE;
			e.printStackTrace();
		}
		try {
			currentAppInfo.vername = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			currentAppInfo.vername = "";
			e.printStackTrace();
		}
		return currentAppInfo;
	}

	/**
	 * @param isManual true if check manually,otherwise false
	 */
	public void checkUpdateInfo(boolean isManual) {
		isManualUpdate = isManual;
		// The package stays in the app's own files folder even with a card mounted: on shared
		// storage another app could replace it between the signature check and the install.
		isSDCardAvailable = false;
		
		deletePreviousApkFiles(mContext);
		if (isNetworkAvailable(mContext)) {
			getServerAppInfo(versionUrl);
		} else {
			if (isManualUpdate) {
				showToast("网络异常");
				Log.d(TAG, "network unavailable!");
			}	
		}
	}

	/**
	 * Starts the shell command with Runtime.exec without waiting for it or reading its exit
	 * status; an IOException is only logged. Mode 644 makes the file readable by every user.
	 */
	private static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shown when the installed code is below minvercode; the back key cannot close it, and
	 * TYPE_SYSTEM_ALERT lets it appear over other windows from a non-activity context.
	 */
	private void forceupdate(AppInfo serverAppInfo) {
		final AppInfo newAppInfo = serverAppInfo;
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = mLayoutInflater.inflate(R.layout.update_dialog, null);
		TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
		String update_info = "<font color='#FF0000'>版本过低，请下载升级，否则可能导致无法正常使用！</font>";
		msg.setText(Html.fromHtml("新版本号:" + serverAppInfo.vername + "<br>"
				+ update_info));

		if (noticeDialog == null){
			noticeDialog = new AlertDialog.Builder(mContext).setView(view).create();
			noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		if (noticeDialog.isShowing())
			return;

		noticeDialog.setTitle("版本更新");
		Button okBtn = (Button) view.findViewById(R.id.dialog_ok);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				interceptFlag = false;
				showDownloadDialog(newAppInfo);
				noticeDialog.dismiss();
			}
		});

		Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
		cancelBtn.setText("取消升级");
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity != null) {
				}
				noticeDialog.dismiss();

				return;
			}
		});

		noticeDialog.setCancelable(false); //don't response KEYCODE_BACK

		// Setting the content here puts this view in place even when the dialog was first built by
		// showNoticeDialog.
		noticeDialog.setContentView(view);
		noticeDialog.show();
	}

	/**
	 * Optional prompt that shows the version name and either the server description or updateMsg;
	 * OK starts the download and cancel only closes the dialog.
	 */
	private void showNoticeDialog(AppInfo serverAppInfo) {

		final AppInfo newAppInfo = serverAppInfo;

		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(
				R.layout.sky_tv_chat_update_dialog_layout, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
		if (serverAppInfo.description == null
				|| TextUtils.isEmpty(serverAppInfo.description)) {
			msg.setText("新版本号:" + serverAppInfo.vername + "\n"
					+ updateMsg);
		} else {
			msg.setText("新版本号:" + serverAppInfo.vername + "\n\n新特性:"
					+ serverAppInfo.description);
		}

		if (noticeDialog == null){
			noticeDialog = new AlertDialog.Builder(mContext).setView(view).create();
			noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}	
		if (noticeDialog.isShowing())
			return;

		Button okBtn = (Button) view.findViewById(R.id.btn_ok);
		okBtn.requestFocus();
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				interceptFlag = false;
				showDownloadDialog(newAppInfo);
				noticeDialog.dismiss();
			}
		});

		Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				return;
			}
		});

		noticeDialog.show();
	}

	/**
	 * Builds a fresh progress dialog and starts the download right away; updateProgress is
	 * assigned before downloadApk, so DOWN_UPDATE always has a view to write to.
	 */
	private void showDownloadDialog(AppInfo newAppInfo) {
		downloadDialog = new Dialog(mContext, R.style.contact_custom_dialog);
		downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		downloadDialog.setCancelable(false);
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(
				R.layout.sky_tv_chat_update_progress_layout, null);

		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress);
		TextView title = (TextView) view.findViewById(R.id.title);
		updateProgress = (TextView) view.findViewById(R.id.update_msg);
		Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
		cancelBtn.requestFocus();
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadDialog.dismiss();
				// The download loop reads this flag after each write and stops without sending
				// DOWN_OVER, so nothing is installed.
				interceptFlag = true;
			}
		});
		downloadDialog.setContentView(view);
		downloadDialog.show();
		downloadApk(newAppInfo);
	}

	/**
	 * Stores the target for the runnable, interrupts any unfinished download thread and starts a
	 * new one.
	 */
	private void downloadApk(AppInfo newAppInfo) {
		newVersionInfo = newAppInfo;
		if(downLoadThread != null && (downLoadThread.getState() != Thread.State.TERMINATED))
			downLoadThread.interrupt();
		downLoadThread = null;
		if (downLoadThread == null) {
			downLoadThread = new Thread(mdownApkRunnable);
			downLoadThread.start();
		}
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new java.net.URL(newVersionInfo.apkurl);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Asking for uncompressed content makes the Content-Length match the bytes read,
				// so the percentage is meaningful; getContentLength returns -1 when the length is
				// unknown.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.connect();

				int length = conn.getContentLength();

				InputStream is = conn.getInputStream();
				File file = null;
				if (isSDCardAvailable){
					file = new File(getExternalApkSavePath());
				}else{
					file = new File(getApkSavePath());
				}	
				if (!file.exists()) {
					file.mkdirs();
				}
				String apkFile = new String();
				if (isSDCardAvailable){
					apkFile = getExternalApkSaveFilename();
				}else{
					apkFile = getApkSaveFilename();
				}		
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				while (true) {
					int numread = is.read(buf);
					count += numread;
					// Example: with a length of 2048, the first full 1024-byte read gives 1024 /
					// 2048 × 100 = 50.
					progress = (int) (((float) count / length) * 100);
					updateHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at the end of the stream; DOWN_OVER then leads the handler
					// to close the dialog and call installApk.
					if (numread <= 0) {
						updateHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}

					fos.write(buf, 0, numread);
					// A cancelled download leaves a partial file, which the next checkUpdateInfo
					// removes with the other ".apk" files.
					if (interceptFlag) {
						break;
					}
				} // end while

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				updateHandler.sendEmptyMessage(DOWN_ERROR);
				e.printStackTrace();
			} catch (IOException e) {
				updateHandler.sendEmptyMessage(DOWN_ERROR);
				e.printStackTrace();
			}
		}

	};

	/**
	 * Version record for both server and installed builds; -1 and empty strings mean a value was
	 * never filled in.
	 */
	public static class AppInfo {
		public int vercode = -1;
		public int minvercode = -1;
		public String vername = "";
		public String appname = "";
		public String apkname = "";
		public String description = "";
		public String apkurl = "";
	};

	/**
	 * Fetches the version file with a 3-second connect timeout and a 5-second read timeout and
	 * decodes it as GB2312. A failed request reports an error only on manual checks, while a read
	 * failure still posts GET_VERSION_OK with the text read so far.
	 */
	private class GetVersionContentRunnable implements Runnable {
		private String filePath;
		
		public GetVersionContentRunnable(String path) {
			Log.d(TAG, "new GetVersionContentRunnable");
			filePath = path;
		}
		
		@Override
		public void run() {
		    Log.d(TAG, "GetVersionContentRunnable run");
			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams(); 
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000); 
			HttpConnectionParams.setSoTimeout(httpParams, 5000); 
			
			HttpResponse resp = null;
			try {
				resp = client.execute(new HttpGet(filePath));
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (resp == null) {
				if (isManualUpdate) {
					updateHandler.sendEmptyMessage(GET_VERSION_ERROR);
				}
				return;
			}
			
			HttpEntity entity = resp.getEntity();
			if (entity != null) {
				InputStream is;
				try {
					is = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "GB2312"), 8192);
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					reader.close();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "error");
					}
			}
			verContent = sb;
			
		    updateHandler.sendEmptyMessage(GET_VERSION_OK);
		}
		
	}
	
	/**
	 * Synchronous form of the fetch: it blocks the calling thread for up to the timeouts and
	 * passes any failure to the caller instead of posting messages.
	 */
	public String getVerContent(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams(); 
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000); 
		HttpConnectionParams.setSoTimeout(httpParams, 5000); 

		HttpResponse resp = client.execute(new HttpGet(url));
		HttpEntity entity = resp.getEntity();
		if (entity != null) {
			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "GB2312"), 8192);
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
		}
		return sb.toString();
	}

	private class ReplaceBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = intent.getDataString();
			}
		}
	}

	/**
	 * Opens the system installer only after the file exists and its signatures match the installed
	 * app's; on a mismatch the file is deleted. FLAG_ACTIVITY_NEW_TASK is needed because mContext
	 * need not be an Activity.
	 */
	private void installApk() {
		File apkfile;
		if (isSDCardAvailable){
			chmod("644", getExternalApkSaveFilename());
			apkfile = new File(getExternalApkSaveFilename());
		}else{
			chmod("644", getApkSaveFilename());
			apkfile = new File(getApkSaveFilename());
		}	
		if (!apkfile.exists()) {
			Log.e(TAG, "没有发现正确的安装包!");
			Toast.makeText(mContext, "没有发现正确的安装包!", Toast.LENGTH_LONG).show();
			return;
		}
		if (!hasSameSignature(apkfile)) {
			Log.e(TAG, "没有发现正确的安装包!");
			Toast.makeText(mContext, "没有发现正确的安装包!", Toast.LENGTH_LONG).show();
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("SKYWORTH_HIDE_FLAG_PACKAGENAME", mContext.getPackageName());
		i.setDataAndType(
				Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, and its signature
	 * array equals the installed package's element by element in the same order; a missing
	 * installed package gives false.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

}
