// Stand-in for DanmakuFlameMaster's DanmakuSurfaceView: draws nothing, keeps and logs the comments added to it.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuSurfaceView extends View {
    /** Every comment that reached the overlay, in order. */
    public final List<BaseDanmaku> danmakus = new CopyOnWriteArrayList<>();
    private DrawHandler.Callback mCallback;
    private BaseDanmakuParser mParser;
    private long mStartTime = -1;

    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /** Parses the parser's comments, adds them, then reports prepared() at once. */
    public void prepare(BaseDanmakuParser parser) {
        mParser = parser;
        final float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(() -> density);
        for (BaseDanmaku d : parser.getDanmakus()) {
            addDanmaku(d);
        }
        if (mCallback != null) {
            mCallback.prepared();
        }
    }

    public void start() {
        mStartTime = SystemClock.uptimeMillis();
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
        System.out.println("[tv] danmaku: " + danmaku.text);
        // updateTimer fires only when a comment is added after start(), unlike the library, whose
        // draw handler reports the timer on every frame.
        if (mParser != null && mStartTime >= 0) {
            mParser.getTimer().currMillisecond = SystemClock.uptimeMillis() - mStartTime;
            if (mCallback != null) {
                mCallback.updateTimer(mParser.getTimer());
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    // Drawing controls: nothing is drawn, so these do nothing.
    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }

    public void showFPS(boolean show) {
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }
}
