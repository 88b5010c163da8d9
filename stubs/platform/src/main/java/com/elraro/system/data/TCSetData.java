package com.elraro.system.data;

/** Stand-in for the TV settings' value base type. */
public class TCSetData {
}
