// Stand-in for DanmakuFlameMaster's Danmakus: a list of comments.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Keeps comments in insertion order and allows duplicates, unlike the library's time-sorted set.
 */
public class Danmakus extends ArrayList<BaseDanmaku> {
}
