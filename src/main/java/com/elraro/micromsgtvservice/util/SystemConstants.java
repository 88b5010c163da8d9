/*
 * Lowercase names for remote-control commands, namely navigation, ok, return, power, plus and
 * minus, mute, home and menu, kept as string constants in an interface.
 */
package com.elraro.micromsgtvservice.util;

public interface SystemConstants {

	public static final String MUTE= "mute";
	public static final String HOME= "home";
	public static final String MENU= "menu";
	public static final String OK= "ok";
	public static final String UP= "up";
	public static final String DOWN= "down";
	public static final String LEFT= "left";
	public static final String RIGHT= "right";
	public static final String RETURN= "return";
	public static final String POWER= "power";
	public static final String PLUS= "plus";
	public static final String MINUS= "minus";
}
