/*
 * FrameLayout tile for focus-driven TV grids that wraps one content view and reacts to focus
 * changes. On focus it scales up to 1.12 over 80 ms around its centre, swaps to the focus
 * background and brings itself to the front. On losing focus it scales back over 110 ms and
 * returns to the shadow background. The static sIsHideAnim flag switches every instance to a mode
 * without scaling. The sized constructors set centred w by h layout params and the focus listener.
 * The XML constructors build params from width and height while both are still 0.
 */
package com.selsarix.wxpics.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.selsarix.wxpics.util.LogTrace;
import com.elraro.micromsgtvservice.R;

/**
 *自适应缩放View
 *
 */
public class QIYMetroView extends FrameLayout implements View.OnFocusChangeListener{

	private int x_position = 0;
	private int y_position = 0;

	/**
	 * Static, so changing it affects every tile, including those already on screen, from their
	 * next focus change.
	 */
	public static boolean sIsHideAnim = false;//为false时，点亮有动画，为true时，点亮放入原点

	/**
	 * Stay 0 unless init runs, which only the sized constructors do.
	 */
	protected int width = 0;
	protected int height = 0;

	protected ScaleAnimation acquireFocusAnim;
	protected ScaleAnimation releaseFocusAnim;
	protected ScaleAnimation initFocusAnim;


	protected View content;

	private Context mContext;

	/**
	 * @param context 上下文
	 * @param w 包括加上焦点框的宽
	 * @param h 包括加上焦点框的高
	 */
	public QIYMetroView(Context context, int w, int h) {
		super(context);
		// Only this constructor enables focus in touch mode and long clicks; the others just set
		// focusable.
		setFocusableInTouchMode(true);
		setLongClickable(true);

		init(w, h);
		initAnim();
	}

	public QIYMetroView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		// width and height are still 0 here, so these params are 0 by 0 until something replaces
		// them.
		FrameLayout.LayoutParams this_p = new FrameLayout.LayoutParams(width, height);
		this_p.gravity = Gravity.CENTER;
		setLayoutParams(this_p);

		setFocusable(true);
		setOnFocusChangeListener(this);
		initAnim();

	}

	public QIYMetroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		FrameLayout.LayoutParams this_p = new FrameLayout.LayoutParams(width, height);
		this_p.gravity = Gravity.CENTER;
		setLayoutParams(this_p);

		setFocusable(true);
		setOnFocusChangeListener(this);
		initAnim();

	}

	/**
	 * @param context 上下文
	 * @param v  传进来的外观
	 * @param w 包括边框的宽
	 * @param h 包括边框的高
	 */
	public QIYMetroView(Context context, View v, int w, int h) {
		super(context);

		init(w, h);
		initAnim();
		// Runs after init so the content is centred inside the w by h frame, with realW and realH
		// set to the same w and h.
		setViewContent(v, w, h);
	}

	private void initAnim() {
		// fillAfter keeps the 1.12 scale once the animation ends; for example, a 200 px tile draws
		// at 224 px while its layout bounds stay 200 px.
		acquireFocusAnim = new ScaleAnimation(1.0f, 1.12f, 1.0f, 1.12f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		acquireFocusAnim.setFillAfter(true);
		acquireFocusAnim.setDuration(80);
		releaseFocusAnim = new ScaleAnimation(1.12f, 1.0f, 1.12f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		releaseFocusAnim.setFillAfter(true);
		releaseFocusAnim.setDuration(110);

		// An identity scale with fillAfter false, used to replace any held enlarged transform so
		// the tile draws at normal size again.
		initFocusAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		initFocusAnim.setFillAfter(false);
		initFocusAnim.setDuration(10);
	}

	/**
	 * content is null until setViewContent has run, so calling this earlier throws.
	 */
	public View findContentViewById(int id) {
		return content.findViewById(id);
	}

	private void init(int w, int h) {

		width = w;
		height = h;
		LogTrace.e("sjy", "init","width:" + width);
		LogTrace.e("sjy", "init","height:" + height);
		FrameLayout.LayoutParams this_p = new FrameLayout.LayoutParams(width,height);
		this_p.gravity = Gravity.CENTER;
		setLayoutParams(this_p);

		setFocusable(true);
		setOnFocusChangeListener(this);
	}

	//这个方法可以外部调用， 给这个框添加 外观
	public void setViewContent(View v, int realW, int realH) {

		// Clears previous children, so the frame holds only the latest content view.
		removeAllViews();
		FrameLayout.LayoutParams content_params = new FrameLayout.LayoutParams(realW, realH);
		content_params.gravity = Gravity.CENTER;
		content = v;
		content.setLayoutParams(content_params);
		addView(content, content_params);
	}

	protected void setItemClickEvent(Context context) {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogTrace.e("sjy", "setOnClickListener","onClick");
			}
		});

		// Returning true consumes ACTION_DOWN before the view's own onTouchEvent sees it; every
		// other action returns false and falls through.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				return e.getAction() == MotionEvent.ACTION_DOWN;
			}
		});
	}



	public void unFocused() {
		// Both branches set the same shadow background; only the animation differs, a 110 ms
		// shrink normally or the identity reset in hide mode.
		if (!sIsHideAnim) {
			startAnimation(releaseFocusAnim);
			setBackgroundResource(R.drawable.list_item_shadow);
		} else {
			startAnimation(initFocusAnim);
			setBackgroundResource(R.drawable.list_item_shadow);
		}

	}

	public void focused() {
		// In hide mode no animation starts, so the tile changes background and z-order without
		// scaling.
		if (!sIsHideAnim)  {
			startAnimation(acquireFocusAnim);
			setBackgroundResource(R.drawable.child_post_item_focus);
			// Raised above its siblings so the enlarged tile is not drawn under its neighbours.
			bringToFront();
		} else {
			setBackgroundResource(R.drawable.list_item_del_shadow);
			bringToFront();
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus) //获取焦点
		{
			focused();
		} else {

			unFocused();

		}
	}


}
