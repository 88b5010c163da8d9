package com.skyworth.framework.skycommondefine;

import android.view.KeyEvent;

/** Stand-in for the TV's key map: each SkyworthKey's key_value() is its Android key code. */
public class SkyworthKeyMap {

    public enum SkyworthKey {
        SKY_KEY_UP(KeyEvent.KEYCODE_DPAD_UP),
        SKY_KEY_DOWN(KeyEvent.KEYCODE_DPAD_DOWN),
        SKY_KEY_LEFT(KeyEvent.KEYCODE_DPAD_LEFT),
        SKY_KEY_RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT),
        SKY_KEY_CENTER(KeyEvent.KEYCODE_DPAD_CENTER),
        SKY_KEY_BACK(KeyEvent.KEYCODE_BACK),
        SKY_KEY_HOME(KeyEvent.KEYCODE_HOME),
        SKY_KEY_MENU(KeyEvent.KEYCODE_MENU),
        SKY_KEY_VOLUME_UP(KeyEvent.KEYCODE_VOLUME_UP),
        SKY_KEY_VOLUME_DOWN(KeyEvent.KEYCODE_VOLUME_DOWN),
        SKY_KEY_VOLUME_MUTE(KeyEvent.KEYCODE_VOLUME_MUTE),
        SKY_KEY_POWER(KeyEvent.KEYCODE_POWER);

        private final int code;

        SkyworthKey(int code) {
            this.code = code;
        }

        public int key_value() {
            return code;
        }
    }
}
