/*
 * Builds a SkyMediaItem for one kind of playback request (live channel, OTT episode, cinema
 * stream, plain URL, music or image) and hands it to callPlayer. callPlayer wraps the item in a
 * one-item play list and starts the system online player through SkyMediaApi. The public call
 * methods differ only in which item fields and extra keys they set. The constructor stores its
 * listener in a static field, so each new construction replaces it for every instance; getInstance
 * creates the shared instance on its first call and ignores the listener argument after that.
 * callPlayer needs SkyContext.context and MicroMsgPushService.instance to be set before it runs.
 */
package com.elraro.micromsgtvservice.util;

import android.util.Log;

import com.skyworth.framework.skysdk.ipc.SkyApplication;
import com.skyworth.framework.skysdk.ipc.SkyContext;
import com.elraro.media.api.SkyMediaApi;
import com.elraro.media.api.SkyMediaApiParam;
import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.handler.SkyMediaOperatePathDefs;
import com.elraro.micromsgtvservice.MicroMsgPushService;

public class CallPlayer {

	private static String TAG = "CallPlayers";

	private static SkyApplication.SkyCmdConnectorListener mListener;

	private static CallPlayer instance = null;

	public static CallPlayer getInstance(SkyApplication.SkyCmdConnectorListener listener) {
		if (instance == null)
			instance = new CallPlayer(listener);
		return instance;
	}

	public CallPlayer(SkyApplication.SkyCmdConnectorListener listener) {
		mListener = listener;
	}


	/**
	 * call livePlayer
	 * @param serverSession
	 * @param iptvid
	 * @param name
	 */
	public void callLivePlayer(String serverSession, String iptvid, String name) {
		Log.d(TAG, "===>callLivePlayer");
		
		SkyMediaItem mediaItem = new SkyMediaItem();
		mediaItem.id = iptvid;
		mediaItem.name = name;
		// No url is set on a live item, so the channel is identified only by id and name, with
		// parsing turned on.
		mediaItem.setNeedParse(true);
		mediaItem.extra.put("cinema", "true");
		mediaItem.extra.put("need_history", "false");
		mediaItem.type = SkyMediaItem.SkyMediaType.LIVE;

		callPlayer(mediaItem);
	}


	/**
	 * call vodPlayer
	 * @param projectOttId
	 * @param url
	 * @param projectOttName
	 * @param episodeId
	 */
	public void callOTTPlayer(String projectOttId, String url, String projectOttName,
			String episodeId) {
		SkyMediaItem mediaItem = new SkyMediaItem();
		mediaItem.extra.put("child_id", episodeId);
		mediaItem.extra.put("phone", "true");
		mediaItem.extra.put("need_history", "false");
		// When SystemUtils.isIQiyiSource is set, the id is prefixed and url_type is marked iqiyi;
		// for example, id 123 becomes "_yinhe_123". Otherwise the id is passed through unchanged.
		if (SystemUtils.isIQiyiSource) {
			mediaItem.id = "_yinhe_" + projectOttId;
			mediaItem.extra.put("url_type", "iqiyi");
		} else {
			mediaItem.id = projectOttId;
		}
		mediaItem.name = projectOttName;
		mediaItem.type = SkyMediaItem.SkyMediaType.MOVIE;

		callPlayer(mediaItem);
	}

	/**
	 * call vodPlayer
	 * @param projectOttId
	 * @param url
	 * @param projectOttName
	 * @param episodeId
	 * @param seekTime
	 * @param urlType
	 */
	public void callCinemaPlayer(String projectOttId, String url, String projectOttName,
			String episodeId, long seekTime, String urlType) {
		SkyMediaItem mediaItem = new SkyMediaItem();
		mediaItem.id = projectOttId;
		mediaItem.url = url;
		mediaItem.extra.put("child_id", episodeId);
		// The urlType argument is stored under the "cinema" extra, and seekTime is stored as its
		// decimal string; for example, 90000 becomes "90000".
		mediaItem.extra.put("cinema", urlType);
		mediaItem.extra.put("position", String.valueOf(seekTime));
		mediaItem.extra.put("phone", "true");
		mediaItem.name = projectOttName;
		mediaItem.type = SkyMediaItem.SkyMediaType.MOVIE;

		callPlayer(mediaItem);
	}

	/**
	 * call urlPlayer
	 * @param mUrl   address
	 * @param mName  name
	 * @param isNeedParse  whether the url needs to be parsed
	 */
	public void callURLPlayer(String mUrl, String mName, boolean isNeedParse) {
		SkyMediaItem mediaItem = new SkyMediaItem();
		mediaItem.setNeedParse(isNeedParse);
		mediaItem.url = mUrl;
		mediaItem.name = mName;
		mediaItem.type = SkyMediaItem.SkyMediaType.MOVIE;
		mediaItem.extra.put("need_history", "false");

		callPlayer(mediaItem);
	}
	
	/**   
	 * @param mUrl   address
	 * @param mName  name
	 * @param mSource  "image" for images, anything else plays as music
	 */
	public void callMusicImagePlayer(String mUrl, String mName, String mSource) {
		Log.d(TAG, "===>callMusicImagePlayer");

		SkyMediaItem mediaItem = new SkyMediaItem();
		mediaItem.url = mUrl;
		mediaItem.name = mName;

		// Only an exact, case-sensitive match with MediaTypeUtil.IMAGE ("image") selects the image
		// type. Any other value plays as music with parsing turned off, and a null mSource throws
		// NullPointerException here.
		if (mSource.equals(MediaTypeUtil.IMAGE)) {
			mediaItem.type = SkyMediaItem.SkyMediaType.IMAGE;
		} else {
			mediaItem.type = SkyMediaItem.SkyMediaType.MUSIC;
			mediaItem.setNeedParse(false);
		}
		callPlayer(mediaItem);
	}

	/**
	 * Starts the system online player with the given item as a one-entry play list.
	 * @param mediaItem
	 */
	public void callPlayer(SkyMediaItem mediaItem) {
		Log.d(TAG, "===>callPlayer to system player");
		SkyMediaItem[] skyItems = { mediaItem };
		SkyMediaApiParam startParam = new SkyMediaApiParam();
		// The list always holds just this one item, and start index 0 makes it the item that
		// plays.
		startParam.setPlayList(skyItems, 0);
		// Passes this app's package name to the player as the caller that started it.
		startParam.setStartAppCaller(SkyContext.context.getPackageName(), true);
		startParam.setOperatePath(SkyMediaOperatePathDefs.SkyMediaOperatePathEnum.PUSHBYNET);
		Log.d(TAG, "MicroMsgPushService instance===>" + MicroMsgPushService.instance);
		// MicroMsgPushService.instance is the context given to SkyMediaApi. It is logged just
		// above, so a null service shows up in the log before this call.
		SkyMediaApi.getInstance(MicroMsgPushService.instance).startOnlinePlayer(startParam);
	}
}
