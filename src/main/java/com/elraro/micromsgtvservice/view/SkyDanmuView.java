/*
 * Shows scrolling on-screen comments ("danmaku") over a TV screen as a single FrameLayout that
 * wraps a DanmakuSurfaceView. The constructor scales a 1920x1080 layout to the display width,
 * prepares the surface with an empty parser and starts playback once the library reports it is
 * prepared. After that, add pushes individual right-to-left comments with random palette colours,
 * and the lifecycle methods forward to the surface view.
 */
package com.elraro.micromsgtvservice.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import com.skyworth.framework.skysdk.android.SkySystemUtil;

import java.io.InputStream;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public class SkyDanmuView extends FrameLayout {
	/**
	 * Built on the first getView call; the context from that first call is kept and later contexts
	 * are ignored.
	 */
	private static SkyDanmuView instance = null;
	private BaseDanmakuParser mParser;
	private DanmakuSurfaceView mDanmakuView;
	private Context mContext;
	private static final String TAG = "SkyDanmuView";
	private float resolutionDiv;
	/**
	 * Palette used by randomRGB; each entry must be a hex string that Color.parseColor accepts.
	 */
	private String[] mColors = new String[] {"#f30505","#2d07f1","#f00690","#06bb0a","#20df9e","#e6f40b","#2fced8"};
	
	private SkyDanmuView(Context context) {
		super(context);
		mContext = context;
		int width = SkySystemUtil.getDisplayWidth(null);
		// Other widths scale in proportion, e.g. 3840 gives 0.5; these three set their own divisor.
		// For example, 1280 gives 1.5, so the view is 1280x720.
		resolutionDiv = 1920f / width;
		if(width == 1920){
			resolutionDiv = 1.0f;
		}
		if(width == 1366){
			resolutionDiv = 1.4f;
		}
		if(width == 1280){
			resolutionDiv = 1.5f;
		}
		FrameLayout.LayoutParams lp = new LayoutParams((int)(1920/resolutionDiv), (int)(1080/resolutionDiv));
		this.setLayoutParams(lp);
		mDanmakuView = new DanmakuSurfaceView(context);
		// The comment surface is 100 pixels shorter than the frame, e.g. 980 at width 1920 or 671
		// at width 1366, leaving a strip at the bottom free of comments.
		FrameLayout.LayoutParams layoutParams = new LayoutParams((int)(1920/resolutionDiv), (int)(1080/resolutionDiv -100));
		mDanmakuView.setLayoutParams(layoutParams);

		// The style is set on the library's shared DEFAULT config object rather than on a new
		// instance.
		DanmakuGlobalConfig danmakuGlobalConfig = DanmakuGlobalConfig.DEFAULT;
		danmakuGlobalConfig.setDanmakuStyle(2, 3);
		if (mDanmakuView != null) {
			// A null stream gives an empty parser, so no comments are preloaded and items appear
			// only through add.
			mParser = createParser(null);
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void prepared() {
					// Playback starts asynchronously once preparation finishes, not directly after
					// prepare returns.
					mDanmakuView.start();
				}
			});
			mDanmakuView.prepare(mParser);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(false);
		}
		addView(mDanmakuView);
	}

	public static SkyDanmuView getView(Context context) {
		if (instance == null) {
			instance = new SkyDanmuView(context);
		}
		return instance;
	}

	// 实例化弹幕解析器
	private BaseDanmakuParser createParser(InputStream stream) {
		if (stream == null) {
			return new BaseDanmakuParser() {
				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}
		ILoader loader = DanmakuLoaderFactory
				.create(DanmakuLoaderFactory.TAG_BILI);
		try {
			// A load failure is only printed; parsing still proceeds with whatever data source the
			// loader holds.
			loader.load(stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;
	}

	public void release() {
		mDanmakuView.release();
	}

	public void pause() {
		mDanmakuView.pause();
	}

	public void hide() {
		mDanmakuView.hide();
	}

	public void resume() {
		mDanmakuView.resume();
	}

	public void show() {
		mDanmakuView.show();
	}

	/**
	 * Synchronized so that concurrent callers build and add items one at a time; the parser timer
	 * it reads is driven by the prepared view.
	 */
	public synchronized  void add(String content) {
		Log.d(TAG, "content is===>"+content);
		try {
			BaseDanmaku danmaku = DanmakuFactory.createDanmaku(
					BaseDanmaku.TYPE_SCROLL_RL, mDanmakuView.getWidth(), mDanmakuView.getHeight(), 1.0f);
			danmaku.text = content;
			danmaku.padding = 5;
			danmaku.priority = 1;
			// Scheduling 100 ms past the current timer makes the item enter almost immediately.
			danmaku.time = mParser.getTimer().currMillisecond + 100;
			// Text size scales with screen density, e.g. density 1.0 gives 20 and density 2.0
			// gives 70.
			danmaku.textSize = 50 * (mParser.getDisplayer().getDensity() - 0.6f);
			danmaku.textColor = Color.parseColor(randomRGB());
			danmaku.textShadowColor = Color.TRANSPARENT;
			danmaku.borderColor = Color.TRANSPARENT;
			Duration duration = new Duration(2000000);
			// The large base duration is scaled by the 0.01 factor to set how long the item stays
			// on screen.
			duration.setFactor(0.01f);
			danmaku.duration = duration;
			mDanmakuView.addDanmaku(danmaku);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 随机生成RGB颜色
	 * @return
	 */
	private  String randomRGB() {
		// Picks one of the seven palette entries uniformly, using a fresh Random on each call.
		Random ran = new Random();  
		int index = ran.nextInt(mColors.length);
		return mColors[index];  
	}
}
