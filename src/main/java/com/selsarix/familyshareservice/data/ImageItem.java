package com.selsarix.familyshareservice.data;

import java.io.Serializable;

/**
 * Serializable holder for one shared image entry. The fields are plain strings set without
 * validation, and toString prints all five.
 */
public class ImageItem implements Serializable {

	private String nickname;
	private String headimgurl;
	private String recommendId;
	private String pic;
	private String recommendDate;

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

	public String getRecommendId() {
		return recommendId;
	}

	public void setRecommendId(String recommendId) {
		this.recommendId = recommendId;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getRecommendDate() {
		return recommendDate;
	}

	public void setRecommendDate(String recommendDate) {
		this.recommendDate = recommendDate;
	}

	@Override
	public String toString() {
		return "ImageItem{" + "nickname='" + nickname + '\''
				+ ", headimgurl='" + headimgurl + '\'' + ", recommendId='"
				+ recommendId + '\'' + ", pic='" + pic + '\''
				+ ", recommendDate='" + recommendDate + '\'' + '}';
	}
}
