/*
 * Callback contract through which album pages, with the total picture count and page number, and
 * QR-code JSON are delivered to a listener.
 */
package com.elraro.micromsgtvservice.listener;

import com.elraro.micromsgtvservice.share.data.AlbumItem;

import java.util.List;

public interface AlbumListener {
	/**
	 * 相册条目回调
	 * 
	 * @param total
	 *            图片总数
	 * @param page
	 *            当前页码
	 * @param items
	 */
	public void albumDataCB(int total, int page, List<AlbumItem> items);

	/**
	 * 二维码信息
	 * 
	 * @param qrJason
	 */
	public void qrCodeCB(String qrJason);
}
