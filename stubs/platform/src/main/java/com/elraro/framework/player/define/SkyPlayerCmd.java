package com.elraro.framework.player.define;

/** Stand-in for the TV player's command names. */
public class SkyPlayerCmd {

    public enum InfoEnum {
        Player_State
    }
}
