/*
 * Stores each value exactly as set, so keeping the ids in agreement with url is up to the caller.
 */
package com.selsarix.familyshareservice.data;

import java.io.Serializable;

/**
 * Serializable holder for one shared video entry; albumId, tvId and vId are taken from the
 * url's query by AccessShareData.
 */
public class VideoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String albumId;
	private String tvId;
	private String vId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getTvId() {
		return tvId;
	}

	public void setTvId(String tvId) {
		this.tvId = tvId;
	}

	/**
	 * With a lowercase v after get and set, the derived JavaBeans property is vId, matching the
	 * field; getVId would give VId.
	 */
	public String getvId() {
		return vId;
	}

	public void setvId(String vId) {
		this.vId = vId;
	}
}
