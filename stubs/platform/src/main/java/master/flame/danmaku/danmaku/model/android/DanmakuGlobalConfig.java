// Stand-in for DanmakuFlameMaster's DanmakuGlobalConfig: holds the style settings (nothing is drawn).
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {
    public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

    public int danmakuStyle;
    public float danmakuStyleSize;

    public DanmakuGlobalConfig setDanmakuStyle(int style, float size) {
        danmakuStyle = style;
        danmakuStyleSize = size;
        return this;
    }
}
