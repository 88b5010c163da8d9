package com.elraro.framework.player.kernel.parameter;

/** Stand-in for the TV player's states (the value of its Player_State command). */
public class SkyPlayerParameter {

    public enum SkyPlayerState {
        STATE_PLAYING, STATE_INITIATIVE_EXITED, STATE_PASSIVE_EXITED
    }
}
