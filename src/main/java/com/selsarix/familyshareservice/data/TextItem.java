/*
 * Three nullable strings for one shared text. recommendDate is kept as unparsed text, so any date
 * format passes through unchanged.
 */
package com.selsarix.familyshareservice.data;

import java.io.Serializable;

/**
 * Serializable holder for one shared text entry.
 */
public class TextItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nickname;
	private String msg;
	private String recommendDate;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRecommendDate() {
		return recommendDate;
	}

	public void setRecommendDate(String recommendDate) {
		this.recommendDate = recommendDate;
	}
}
