package com.skyworth.framework.skysdk.jni;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the TV's virtual input device: records each call in {@link #events} (e.g. "clickKey 19") and logs it. */
public class VirtualInput {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static void record(String event) {
        events.add(event);
        System.out.println("[tv] input " + event);
    }

    public void open(String type) {
        record("open " + type);
    }

    public void close() {
        record("close");
    }

    public void pressKey(int code) {
        record("pressKey " + code);
    }

    public void releaseKey(int code) {
        record("releaseKey " + code);
    }

    public void clickKey(int code) {
        record("clickKey " + code);
    }

    public void clickButton(int code) {
        record("clickButton " + code);
    }

    public void buttonDown(int code) {
        record("buttonDown " + code);
    }

    public void buttonUp(int code) {
        record("buttonUp " + code);
    }

    public void moveMouse(float x, float y) {
        record("moveMouse " + x + " " + y);
    }

    public void rollMdlBtnDown() {
        record("rollMdlBtnDown");
    }

    public void rollMdlBtnUp() {
        record("rollMdlBtnUp");
    }

    public void touch(float[] x, float[] y, int num) {
        record("touch " + num);
    }
}
