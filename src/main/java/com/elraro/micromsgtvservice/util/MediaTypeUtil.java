/*
 * String tags for media kinds; CallPlayer.callMusicImagePlayer compares its source argument with
 * IMAGE to choose image over music.
 */
package com.elraro.micromsgtvservice.util;

public class MediaTypeUtil {

	public static final String LIVE = "live";
	public static final String VOD = "vod";
	public static final String COMMON = "common";
	public static final String CINEMA = "cinema";
	public static final String IMAGE = "image";
}
