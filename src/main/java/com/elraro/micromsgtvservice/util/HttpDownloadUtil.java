package com.elraro.micromsgtvservice.util;

import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * file and fileSize are static, so they hold the values of the most recent download across all
 * instances.
 */
public class HttpDownloadUtil {
	private static File file;
	private static long fileSize = 0;
	private static final String TAG = HttpDownloadUtil.class.getSimpleName();
	private static HttpDownloadUtil httpDownloadUtil;
	private DownLoadCompletedListener listener;
	
	public interface DownLoadCompletedListener {
		public void downLoadCompleted();
	}
	
	/**
	 * The listener is fixed by the first call. Later calls return the same object with the
	 * original listener.
	 */
	public static HttpDownloadUtil getIntance(DownLoadCompletedListener listener) {
		if (httpDownloadUtil == null) {
			httpDownloadUtil = new HttpDownloadUtil(listener);
		}
		return httpDownloadUtil;
	}
	
	public HttpDownloadUtil(DownLoadCompletedListener listener){
		if(listener!=null) {
			this.listener = listener;
		}
	}
	
	/**
	 * file download
	 * @param urlStr   file url address
	 * @param savePath  local path to save the file to
	 * @param isNeedCallback whether to notify the listener when done
	 * @throws IOException
	 */
	public  void downloadFile(String urlStr, String savePath, boolean isNeedCallback) throws IOException {
		Log.d(TAG, "===>downloadFile");
		// Only network URLs are fetched. Any other string is only logged and nothing is written.
		if(URLUtil.isNetworkUrl(urlStr)){
			URL myURL = new URL(urlStr);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length. The value is only
			// logged.
			fileSize = conn.getContentLength();
			Log.d(TAG, "<----fileSize is ---->"+fileSize);
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			file = new File(savePath);
			// Whatever exists at savePath, whether a file or a directory tree, is removed first so
			// the copy starts from an empty file.
			deleteFile(file);   // if file is exsist, delete the file 
			
			boolean isCreateFileSuccess = file.createNewFile();
			Log.d(TAG, "<----isCreateFileSuccess is ---->"+isCreateFileSuccess);
			FileOutputStream outputStream = new FileOutputStream(file);
			
			byte[] buffer = new byte[2048];  // buffer bytes  2K
			int writeBuffer = -1;
			while((writeBuffer = is.read(buffer))  != -1) {
				outputStream.write(buffer, 0, writeBuffer);
			}
			
			outputStream.flush();  // output to file

			outputStream.close();
			// The listener is notified only after the output stream is closed, so the file is
			// complete by then.
			if(listener != null && isNeedCallback) {
				listener.downLoadCompleted();
			}
			try {
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			Log.d(TAG, "<----url is error---->");
		}
	}

	/**
	 * Deletes recursively: a directory's contents are removed before the directory itself, because
	 * File.delete fails on a non-empty directory.
	 */
	public static void deleteFile(File file) {
		Log.d(TAG, "deleteFile() -------------");
		if (file.exists()) {// determine whether to delete the file exists
			if (file.isFile()) {// whether it is a file, or delete the file,
				// then, delete the file
				try {
					file.delete();
				} catch (Exception e) {

					e.printStackTrace();

				}
			} else if (file.isDirectory()) {// if they are catalog
				// first file in directory
				File files[] = file.listFiles();// declare a file list of file directory
				for (int i = 0; i < files.length; i++) {// to traverse all of files of this directory
					deleteFile(files[i]);// recursive deleted contents of this directory
				}
			}
			file.delete();// delete the directory		
		} else {
			System.out.println("文件不存在！" + "\n");
		}
	}

}
