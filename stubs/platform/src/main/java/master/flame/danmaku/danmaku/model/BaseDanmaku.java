// Stand-in for DanmakuFlameMaster's BaseDanmaku: one comment's fields.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public int type;
    public String text;
    public long time;
    public Duration duration;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    public int padding;
    public int priority;
}
