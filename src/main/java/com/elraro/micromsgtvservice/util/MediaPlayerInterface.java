/*
 * Abstract base that holds a connector listener and exposes it through getConnectorListener to
 * code in the same package.
 */
package com.elraro.micromsgtvservice.util;

import com.skyworth.framework.skysdk.ipc.SkyApplication;

public abstract class MediaPlayerInterface {

	SkyApplication.SkyCmdConnectorListener listener;
	
	SkyApplication.SkyCmdConnectorListener getConnectorListener() {
		return listener;
	}
	
}
