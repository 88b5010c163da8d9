// Stand-in for DanmakuFlameMaster's IDisplayer: only the screen density is used.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    float getDensity();
}
