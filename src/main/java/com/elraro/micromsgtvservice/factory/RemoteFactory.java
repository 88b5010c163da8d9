/*
 * Turns a remote-control command word into a simulated TV key press. Words from up through mute
 * are mapped to a SkyworthKey name and passed to MicroMsgPushService.util.onKeyPressed. power goes
 * to MicroMsgPushService.mSkyDEApi.onKeyDown instead. Words match only with exact case, and null
 * or any other word does nothing.
 */
package com.elraro.micromsgtvservice.factory;

import com.skyworth.framework.skycommondefine.SkyworthKeyMap;
import com.elraro.micromsgtvservice.MicroMsgPushService;

public class RemoteFactory {
	/** 操作按键 */
	public static void operateKey(String keyCode) {
		if ("up".equals(keyCode)) {
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_UP.toString());
		} else if ("down".equals(keyCode)) {
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_DOWN.toString());
		} else if ("left".equals(keyCode)) {
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_LEFT.toString());
		} else if ("right".equals(keyCode)) {
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_RIGHT.toString());
		} else if ("ok".equals(keyCode)) {
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_CENTER.toString());
		} else if ("return".equals(keyCode)) {
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_BACK.toString());
		} else if ("home".equals(keyCode)) {
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_HOME.toString());
		} else if ("menu".equals(keyCode)) {
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_MENU.toString());
		} else if ("plus".equals(keyCode)) {
			// plus and minus map to volume up and volume down.
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_VOLUME_UP.toString());
		} else if ("minus".equals(keyCode)) {
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_VOLUME_DOWN.toString());
		} else if ("mute".equals(keyCode)) {
			MicroMsgPushService.util.onKeyPressed(SkyworthKeyMap.SkyworthKey.SKY_KEY_VOLUME_MUTE.toString());
		} else if ("power".equals(keyCode)) {
			// power is sent only when mSkyDEApi is set; otherwise the command is ignored with no
			// error.
			if (MicroMsgPushService.mSkyDEApi != null) {
				MicroMsgPushService.mSkyDEApi.onKeyDown(SkyworthKeyMap.SkyworthKey.SKY_KEY_POWER.toString());
			}
		}
	}

}
