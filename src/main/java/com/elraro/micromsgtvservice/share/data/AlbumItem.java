/*
 * Holds one recommended album entry as five string fields and lets it travel between Android
 * components either through Java serialization or as a Parcel. The Parcel constructor and
 * writeToParcel must handle the fields in the same order (nickname, headimgurl, recommendId, pic,
 * recommendDate), because Parcel strings are read back by position. CREATOR is what the platform
 * calls to rebuild an instance, or an empty array of them, from that stream.
 */
package com.elraro.micromsgtvservice.share.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AlbumItem implements Serializable, Parcelable {
	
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
		return "AlbumItem{" +
				"nickname='" + nickname + '\'' +
				", headimgurl='" + headimgurl + '\'' +
				", recommendId='" + recommendId + '\'' +
				", pic='" + pic + '\'' +
				", recommendDate='" + recommendDate + '\'' +
				'}';
	}
	public AlbumItem() {

	}
	
	public static final Parcelable.Creator<AlbumItem> CREATOR
	= new Parcelable.Creator<AlbumItem>() {
		public AlbumItem createFromParcel(Parcel in) {
			return new AlbumItem(in);
		}

		public AlbumItem[] newArray(int size) {
			return new AlbumItem[size];
		}
	};
	
	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; swapping two reads would
	 * silently put values in the wrong fields. A null Parcel leaves all five fields null, the same
	 * as the no-argument constructor.
	 */
	public AlbumItem(Parcel in) {
        if (in != null) {
        	nickname = in.readString();
        	headimgurl = in.readString();
        	recommendId = in.readString();
    		pic = in.readString();
    		recommendDate = in.readString();
        }
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this write order must be mirrored in the Parcel constructor above.
		dest.writeString(nickname);
		dest.writeString(headimgurl);
		dest.writeString(recommendId);
		dest.writeString(pic);
		dest.writeString(recommendDate);
	}
}
