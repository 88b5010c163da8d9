// Stand-in for DanmakuFlameMaster's Duration: a base duration in ms scaled by a factor.
package master.flame.danmaku.danmaku.model;

public class Duration {
    private final long initial;
    public long value;

    public Duration(long initialDuration) {
        initial = initialDuration;
        value = initialDuration;
    }

    public void setFactor(float factor) {
        value = (long) (initial * factor);
    }
}
