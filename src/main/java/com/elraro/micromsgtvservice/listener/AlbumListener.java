package com.elraro.micromsgtvservice.listener;

import com.elraro.micromsgtvservice.share.data.AlbumItem;

import java.util.List;

public interface AlbumListener {
	/**
	 * 相册条目回调
	 * 
	 * @param pageNum
	 *            当前页码
	 * @param pageCount
	 *            总页码
	 * @param list
	 */
	public void albumDataCB(int pageNum, int pageCount, List<AlbumItem> list);

	/**
	 * 二维码信息
	 * 
	 * @param qrJason
	 */
	public void qrCodeCB(String qrJason);
}
