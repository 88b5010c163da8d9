package com.selsarix.familyshareservice.data;

import java.io.Serializable;

/**
 * Deserialized by ShareServiceApi.getUnreadCounter from the execCommand reply. Any count not set
 * stays 0.
 */
public class UnreadData implements Serializable {

	private int text_unread;
	private int image_unread;
	private int video_unread;

	public int getText_unread() {
		return text_unread;
	}

	public void setText_unread(int text_unread) {
		this.text_unread = text_unread;
	}

	public int getImage_unread() {
		return image_unread;
	}

	public void setImage_unread(int image_unread) {
		this.image_unread = image_unread;
	}

	public int getVideo_unread() {
		return video_unread;
	}

	public void setVideo_unread(int video_unread) {
		this.video_unread = video_unread;
	}
}
