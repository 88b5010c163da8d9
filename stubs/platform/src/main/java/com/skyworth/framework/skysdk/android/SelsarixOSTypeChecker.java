package com.skyworth.framework.skysdk.android;

/**
 * Stand-in for the TV's OS type and scene checker, read from JVM system properties:
 * "selsarix.mixed" (true/false, default false) and "selsarix.scene" (normal/child/old, default normal).
 */
public class SelsarixOSTypeChecker {

    public enum CooaaMixOSScene {
        SCENE_NORMAL, SCENE_CHILD, SCENE_OLD
    }

    public static boolean isMixedSelsarixOSType() {
        return Boolean.getBoolean("selsarix.mixed");
    }

    public static CooaaMixOSScene getSelsarixMixOSScene() {
        return CooaaMixOSScene.valueOf("SCENE_" + System.getProperty("selsarix.scene", "normal").toUpperCase());
    }

    public static boolean isCurrentChildScene() {
        return getSelsarixMixOSScene() == CooaaMixOSScene.SCENE_CHILD;
    }

    public static boolean isCurrentOldScene() {
        return getSelsarixMixOSScene() == CooaaMixOSScene.SCENE_OLD;
    }
}
