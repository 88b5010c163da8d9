/*
 * Full-screen start screen that shows the app version and a web home page and starts background
 * work on its first resume. When the network is reachable at that point, it starts
 * MicroMsgPushService, gets the shared HttpDownloadUtil and runs UpdateSplashImageThread. That
 * thread compares the splash version saved in SharedPreferences with the online one and downloads
 * a new splash image when they differ. The mHandlerUpdata handler builds an upgrade dialog on
 * message 0 and shows it only when mNeedGrade is set. Its install button opens downloadPath in the
 * package installer only after hasSameSignature confirms the package name and signatures match the
 * installed app.
 */
package com.elraro.micromsgtvservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elraro.micromsgtvservice.http.HttpClientUtil;
import com.elraro.micromsgtvservice.util.HttpDownloadUtil;
import com.elraro.micromsgtvservice.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class MainActivity extends Activity implements
		HttpDownloadUtil.DownLoadCompletedListener {

	private static final String TAG = "MainActivity";

	private final static String APK_DOWNLOAD_ADDR = "http://files.apkstore.example/nj_apk/MicroMsgTVService.apk";

	private final static String VERSION_URL = "http://files.apkstore.example/nj_apk/sky_version.properties";

	private final static String IMAGE_VERSION_URL = "http://files.apkstore.example/nj_apk/image_version.properties";

	private final static String IMAGE_DOWNLOAD_URL = "http://files.apkstore.example/nj_apk/splash.png";

	private static final String HOME_PAGE_URL = "http://portal.tvhome.example/apk_index.html";

	final private String downloadApkName = "MicroMsgTVService.apk";
	private static final String splashImageName = "splash.png";
	private AlertDialog mUpdateComformDialog = null;
	private String downloadPath;
	/**
	 * Gates whether the upgrade dialog is shown; it starts false, and the dialog is still built on
	 * message 0 when it is false.
	 */
	private boolean mNeedGrade;
	/**
	 * Set in onCreate and cleared on the first onResume, so initRelatedService runs at most once
	 * per activity instance.
	 */
	private boolean mIsFirst;

	private HttpDownloadUtil mHttpDownloadUtil;
	private TextView versionText;
	private WebView mHomeWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		versionText = (TextView) findViewById(R.id.version);
		// Fills the label with the installed versionName, or an empty string when it can't be
		// read.
		versionText.setText(String.format("版本号：%s", getAppVersionName(this)));
		mIsFirst = true;
		initWebView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mIsFirst) {
			mIsFirst = false;

			// The network is checked only on this first resume; if it is down then, the push
			// service and the splash update are not started for this activity instance.
			if (SystemUtils.accessNetworkState(this)) {
				initRelatedService();
			}
		}
	}

	private void initRelatedService() {
		startPushService();
		// The download helper is fetched once and reused; UpdateSplashImageThread relies on it
		// being set before that thread starts.
		if (mHttpDownloadUtil == null) {
			mHttpDownloadUtil = HttpDownloadUtil
					.getIntance(MainActivity.this);
		}
		UpdateSplashImageThread imageThread = new UpdateSplashImageThread();
		imageThread.start();
	}

	/**
	 * Looks up the fixed package name, not the context's own, and returns "" when the name is
	 * empty or the lookup throws.
	 */
	private String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(
					"com.elraro.micromsgtvservice", 0);
			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandlerUpdata = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "download apk completed and show upgrade dialog");
			switch (msg.what) {
			// Only what == 0 is handled, and any other message is ignored.
			case 0: {
				mUpdateComformDialog = new AlertDialog.Builder(
						MainActivity.this).setTitle("新版本提醒")
						.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mUpdateComformDialog.cancel();
							}
						}).setPositiveButton("升级", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Refuses to launch the installer when the downloaded archive's
								// package name or signatures differ from the installed app's.
								if (!hasSameSignature(downloadPath)) {
									Log.w(TAG, "downloaded apk signature does not match installed package");
									mUpdateComformDialog.cancel();
									return;
								}
								// ACTION_VIEW with the package-archive MIME type hands the file at
								// downloadPath to the system installer.
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setDataAndType(
										Uri.fromFile(new File(downloadPath)),
										"application/vnd.android.package-archive");
								startActivity(i);
							}
						}).create();

				if (mNeedGrade) {
					mUpdateComformDialog.show();
				}
				break;
			}
			}
		}

	};

	class UpdateSplashImageThread extends Thread {

		@Override
		public void run() {
			String downImagePath = SystemUtils.getDownLoadPath(
					getApplicationContext(), splashImageName);
			String versionSplashOnline = HttpClientUtil.getVersion(IMAGE_VERSION_URL);
			Log.d(TAG, "versionSplashOnline is===>" + versionSplashOnline);

			SharedPreferences versionInfo = getSharedPreferences("app_info", Context.MODE_PRIVATE);
			// With no stored value, a fixed default version is compared, so the first run
			// downloads unless the online version equals that default.
			String localSplahVersion = versionInfo.getString("splash_version", "2014-09-29");
			Log.d(TAG, "localSplashVersion is===>" + localSplahVersion);

			// The new version is saved before the download, so if downloadFile throws, the image
			// is not fetched again until the online version changes.
			if (!localSplahVersion.equals(versionSplashOnline)) {
				try {
					versionInfo.edit()
							.putString("splash_version", versionSplashOnline)
							.commit();
					mHttpDownloadUtil.downloadFile(IMAGE_DOWNLOAD_URL,
							downImagePath, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

	/**
	 * Returns true only when the archive can be parsed, both signature arrays exist, the package
	 * names match and Arrays.equals finds the signatures equal in the same order; any exception
	 * also gives false.
	 */
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null) {
				return false;
			}
			return installedInfo.packageName.equals(archiveInfo.packageName)
					&& Arrays.equals(archiveInfo.signatures,
							installedInfo.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void initWebView() {
		mHomeWebView = (WebView) findViewById(R.id.home_page);
		// Overview mode lets the page zoom out to fit its content width in the view.
		mHomeWebView.getSettings().setLoadWithOverviewMode(true);
		mHomeWebView.loadUrl(HOME_PAGE_URL);
	}

	private void startPushService() {
		Intent intent = new Intent();
		intent.setClass(this, MicroMsgPushService.class);
		startService(intent);
	}

	/**
	 * Only logs; nothing here reacts to the completed download.
	 */
	@Override
	public void downLoadCompleted() {
		Log.i(TAG, "===>MainActivity new version APK downLoadCompleted");
	}

}
