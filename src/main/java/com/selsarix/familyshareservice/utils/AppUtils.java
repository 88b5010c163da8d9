package com.selsarix.familyshareservice.utils;

/**
 * Command names below are appended to the ShareServiceApi command prefix, so each must match the
 * receiving service's name exactly, spelling included.
 */
public class AppUtils {
	/**
	 * user type
	 */
	public final static String USER_TYPE_NORMAL = "normal";
	public final static String USER_TYPE_OLD = "old";
	public final static String USER_TYPE_CHILD = "child";

	/**
	 * This prefix targets a different service than the ShareServiceApi prefix.
	 */
	public final static String notifyCommandReg = "elraro://com.elraro.movieplatform/com.elraro.movieplatform.service.MovieService?cmd=";
	/**
	 * Same value as NOTITY_A_SHARE_INFO below.
	 */
	public final static String notifyCommand = "NOTITY_A_SHARE_INFO";

	/**
	 * media types: text / image / video
	 */
	public final static String MEDIA_TYPE_TEXT = "msg_recommend";
	public final static String MEDIA_TYPE_IMAGE = "image_recommend";
	public final static String MEDIA_TYPE_VIDEO = "media_recommend";

	/**
	 * FOR CMD
	 */
	public final static String ENTRY_USER_MODE = "ENTRY_USER_MODE";
	public final static String GET_VIDEO_INFO = "GET_VIDEO_INFO";
	public final static String GET_IMAGE_INFO = "GET_IMAGE_INFO";
	public final static String GET_TEXT_INFO = "GET_TEXT_INFO";
	public final static String GET_UNREAD_COUNTER = "GET_UNREAD_COUNTER";
	public final static String NOTITY_A_SHARE_INFO = "NOTITY_A_SHARE_INFO";
	public final static String CLEAR_UNREAD_MSG = "CLEAR_UNREAD_MSG";
	public final static String GET_BIND_CODE = "GET_BIND_CODE";
	public final static String GET_DEVICE_ID = "GET_DEVICE_ID";
	public final static String REC_DANMU_MSG = "REC_DANMU_MSG";

	/**
	 * Returned by getBindCode when no reply is read.
	 */
	public final static String UN_GET_BINDCODE_ID = "获取绑定码失败！";
}
