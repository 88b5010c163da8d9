// Stand-in for DanmakuFlameMaster's DanmakuFactory: makes an empty comment of a type (sizes matter only for drawing).
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    public static BaseDanmaku createDanmaku(int type, float viewWidth, float viewHeight, float sizeFactor) {
        // The duration stays null here, unlike the library.
        BaseDanmaku d = new BaseDanmaku();
        d.type = type;
        return d;
    }
}
