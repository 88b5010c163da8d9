package com.elraro.system.data;

/** Stand-in for the TV settings' information value. */
public class TCInfoSetData extends TCSetData {
    private final String current;

    public TCInfoSetData(String current) {
        this.current = current;
    }

    public String getCurrent() {
        return current;
    }
}
