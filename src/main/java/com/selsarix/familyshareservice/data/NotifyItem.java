/*
 * Plain serializable record of one share notice: the sharer's details, the shared item, the time
 * and the scene in userType. Every field is a String that stays null until set. The class has no
 * logic, so the sender decides every value, including an empty or missing one.
 */
package com.selsarix.familyshareservice.data;

import java.io.Serializable;

/**
 * Serializable notice of one share push in the child or old scene, broadcast as
 * NOTITY_A_SHARE_INFO and counted as unread.
 */
public class NotifyItem implements Serializable {

	/**
	 * Under Java serialization, changing this value makes notices written with the old value fail
	 * to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String openid;
	private String nickname;
	private String headimgurl;
	private String datetime;
	private String city;
	/**
	 * Holds the scene as text; in the old scene a pushed picture notice carries old here.
	 */
	private String userType;
	private String id;
	private String url;
	private String title;
	private String msg;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
