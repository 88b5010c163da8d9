package com.elraro.net.define;

/** Stand-in for the TV's network states (sent serialized with TC_NETWORK_BROADCAST_NET_CONNECTE_STATE_CHANGED). */
public class NetworkDefs {

    public enum NetworkState {
        CONNECT_WAN, DISCONNECT
    }
}
