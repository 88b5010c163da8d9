/*
 * Renders a string as a 306 by 306 QR code bitmap through ImageUtil.
 */
package com.selsarix.wxpics.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.WriterException;

public class QrcodeUtils {

	private Context mContext;
	private static final String TAG = "QrcodeUtils";
	
	public QrcodeUtils(Context context) {
		mContext = context;
	}
	
	/**
	 * A WriterException from encoding is passed to the caller and is not caught here.
	 */
	public Bitmap create2DCode(String url) throws WriterException {
		return ImageUtil.createQrcodeBitmap(url, 306, 306);
	}
}
