package com.elraro.media.handler;

/** Stand-in for the TV player's start paths. */
public class SkyMediaOperatePathDefs {

    public enum SkyMediaOperatePathEnum {
        PUSHBYNET
    }
}
