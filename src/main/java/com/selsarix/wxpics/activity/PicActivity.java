/*
 * Shows a television-style paged grid of album pictures that a bound MicroMsgPushService supplies,
 * with a full-size viewer, a side popup menu, and deletion of one, selected or all pictures.
 * onCreate checks the network and binds the service. It builds a fixed 3×6 grid of reused cells
 * and then polls every 300 ms until the service has delivered pictures; after about six seconds
 * with none, it switches to a QR code screen. albumDataCB fills mTotalImgList, which holds one
 * slot per picture on the server: null placeholders are replaced page by page while the next page
 * is requested. refreshViews copies the current page's slice into mCurrImgList and binds it to
 * viewList by index. View changes from callbacks go through mHandler messages, and deletions run
 * through DeletePicUtil, whose listener either patches the lists or restarts the activity.
 */
package com.selsarix.wxpics.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsarix.wxpics.util.DeletePicUtil;
import com.selsarix.wxpics.util.HttpUtil;
import com.selsarix.wxpics.util.LogTrace;
import com.selsarix.wxpics.util.QrcodeUtils;
import com.selsarix.wxpics.util.SPUtils;
import com.selsarix.wxpics.util.UpdateManager;
import com.selsarix.wxpics.util.UpdateManager.UpdateCallback;
import com.selsarix.wxpics.widget.QIYMetroView;
import com.google.zxing.WriterException;
import com.elraro.micromsgtvservice.AccessQrcodeInfo;
import com.elraro.micromsgtvservice.MicroMsgPushService;
import com.elraro.micromsgtvservice.MicroMsgPushService.MicroMsgServiceBinder;
import com.elraro.micromsgtvservice.R;
import com.elraro.micromsgtvservice.listener.AlbumListener;
import com.elraro.micromsgtvservice.share.data.AlbumItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Receives album pages and the QR code path from the push service through AlbumListener, and an
 * update result through UpdateCallback, whose handler here does nothing.
 */
public class PicActivity extends Activity implements AlbumListener,
		UpdateCallback {
	private static final String TAG = PicActivity.class.getSimpleName();
	// message
	private static final int PICFRAME_SHOW = 0x301;
	/**
	 * Message codes 0x301 to 0x312 are only handled by mHandler; sending them lets service and
	 * delete callbacks change views on the handler's thread.
	 */
	private static final int PICFRAME_HIDE = 0x302;
	private static final int REFRESH_2_RIGHT = 0x303; // 刷新视图。从左到右
	private static final int REFRESH_2_LEFT = 0x304; // 刷新视图。从右到左
	private static final int HIDE_LEFT_ARROW = 0x305;
	private static final int HIDE_RIGHT_ARROW = 0x306;
	private static final int SHOW_LEFT_ARROW = 0x307;
	private static final int SHOW_RIGHT_ARROW = 0x308;
	private static final int HIDE_PIC_LEFT_ARROW = 0x309;
	private static final int HIDE_PIC_RIGHT_ARROW = 0x30A;
	private static final int SHOW_PIC_LEFT_ARROW = 0x30B;
	private static final int SHOW_PIC_RIGHT_ARROW = 0x30C;
	private static final int HIDE_LOADING = 0x30D;
	private static final int SHOW_DEL_FAILED = 0x30E;
	private static final int SHOW_DEL_MORE_SUCC = 0x30F;
	private static final int REFRESH_SINGLE_DEL = 0x310;
	private static final int SHOW_PICS_DEL = 0x311;
	private static final int HIDE_PICS_DEL = 0x312;
	// view
	private RelativeLayout mRlPicsView;
	private FrameLayout mQrcodeView;
	/**
	 * Holds the 18 grid cells; the focused child's index in viewList is how key handlers and menus
	 * find the current cell.
	 */
	private RelativeLayout mRlPicView;
	/**
	 * Set by qrCodeCB and handed to create2DCode when the initial poll times out; it keeps its
	 * initial value if no callback has arrived by then.
	 */
	private String mQrcodeBitmapPath = "";
	/**
	 * Cleared in onPause, or in albumDataCB once more than one page exists and the app's process
	 * is in the foreground.
	 */
	private boolean isFirstObtain = true;
	/**
	 * Makes getTodayPics request the bind code and QR code URL only on the first call that reaches
	 * the service.
	 */
	private boolean isGetQrcode = false;
	/**
	 * In delete mode the checkboxes are visible and a cell click toggles its id in mDelList
	 * instead of opening the viewer.
	 */
	private boolean isDelMode = false; // 哪种状态
	/**
	 * Decides in onDestroy whether unbindService is needed; it starts from bindService's return
	 * value and follows the connection callbacks.
	 */
	private boolean isBind = false;

	/**
	 * Null until onServiceConnected, and again after a disconnect; getTodayPics returns early
	 * while it is null.
	 */
	private MicroMsgPushService iMicroMsgService;
	/**
	 * Stored from the service on the first successful fetch, alongside the QR code URL request.
	 */
	private String mBindCode;

	private FinalBitmap finalBitmap;
	/**
	 * Has exactly total entries once page 0 arrives, with null placeholders for pages not yet
	 * received; the index is the global picture position.
	 */
	private List<AlbumItem> mTotalImgList;
	/**
	 * Holds the current page's slice, with at most pageCells entries; entry i is shown in viewList
	 * cell i.
	 */
	private List<AlbumItem> mCurrImgList;
	/**
	 * Recommend ids picked in delete mode; the same list is passed to deletePics for a type 1
	 * delete and is emptied when delete mode ends.
	 */
	private List<String> mDelList = new ArrayList<String>();
	/**
	 * Grid cells in row-major order, so index = row * COLUMN + column.
	 */
	private List<QIYMetroView> viewList = new ArrayList<QIYMetroView>();
	/**
	 * Ratio of the real screen width to 1920, used to scale the pixel layout constants below.
	 */
	private float div = 0.0f;

	// pic view
	private LayoutInflater mInflater;
	/**
	 * Full-size viewer; whether it is shown decides if the keys move through the grid or step
	 * through pictures.
	 */
	private ImageView mImgShow;
	/**
	 * Page arrows for the grid, as opposed to mImgShowArrowLeft/Right, which belong to the viewer.
	 */
	private ImageView mImgArrowLeft;
	private ImageView mImgArrowRight;
	// pics
	private TextView mTxHintGuanzhu;
	private TextView mTxHintShare;
	private TextView mTxHintWxBind;
	private ImageView mQrcodeImg;

	/**
	 * Confirm and exit buttons are only visible in delete mode; left and right keys move focus
	 * between them.
	 */
	private Button mBtnDelSure;
	private Button mBtnDelExit;
	private ImageView mImgShowArrowLeft;
	private ImageView mImgShowArrowRight;
	/**
	 * Displays "current of total" using the 1-based numbers built at the end of refreshViews.
	 */
	private TextView mTxPageIndex;
	private FrameLayout mFlShowImg;
	private RelativeLayout mRlShowImg;

	/**
	 * Grid index of the picture the single-picture menu acts on; after a delete it also tells
	 * refreshViewsAfterDel which cell to focus.
	 */
	private int delPos;
	/**
	 * Full-view decode size, half the screen width and square; it is also used for preloading so
	 * the cached entries match the viewer.
	 */
	private int disPlayWidth;
	private int disPlayHeight;
	/**
	 * Thumbnail decode size, a sixth of the screen width and square.
	 */
	private int thumbWidth;// 缩略图宽
	private int thumbHeight;// 缩略图高
	/**
	 * Set immediately before showDelConfirmDialog and read again in DeletePicLinstener when the
	 * delete result comes back.
	 */
	private int delType; // 删除类型 0单张，1n张 ,2全部
	// layout
	private FrameLayout mFlRootView; // 根view
	/**
	 * COLUMN and ROW define the fixed 6×3 grid; pageCells is their product, 18.
	 */
	private static final int COLUMN = 6;
	private static final int ROW = 3;
	/**
	 * Pixel sizes designed for a 1920-wide screen; initViewData scales them in place. For example,
	 * at 1280 px wide, 486 becomes 324 and 268 becomes 178.
	 */
	private int itemWidth = 486;
	private int itemHeight = 486;
	private int picWidth = 386;
	private int picHeight = 386;
	/**
	 * Horizontal and vertical steps between cell origins; the cells themselves are itemWidth ×
	 * itemHeight.
	 */
	private int framLeftMargin = 268;
	private int framTopMargin = 276;
	/**
	 * Zero-based current grid page; the key handlers change it before requesting a refresh.
	 */
	private int pageIndex = 0;
	private int pageCells = COLUMN * ROW;
	/**
	 * Zero-based index of the last page; -1 means no pictures, which makes refreshViews hide the
	 * grid.
	 */
	private int maxPage = -1;
	/**
	 * Picture targeted by single-picture rotate and delete; it is taken from the focused cell when
	 * the viewer menu opens.
	 */
	private AlbumItem handleItem;
	/**
	 * Loading overlay on the root frame; the delete dialog replaces it with a new one, and
	 * HIDE_LOADING removes whichever one the field holds.
	 */
	private View mViewProgress;
	/**
	 * Start time for the roughly six-second wait before the QR code screen appears.
	 */
	private long mFirstTime;

	private PopupWindow popupWindow;
	/**
	 * Gates dismissal in onMenuKey and hidePopupWindow; onDismiss clears it, and a call that finds
	 * nothing to dismiss sets it.
	 */
	private boolean isPopShowing = false;
	/**
	 * Accumulated rotation in degrees, advanced by 90 and wrapped at 360 on each rotate click.
	 */
	private int rotateDegree = 0;

	/**
	 * Created with the activity, so it runs on the main thread; all view updates triggered by
	 * callbacks are routed through it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PICFRAME_SHOW:
				mRlPicsView.setVisibility(View.VISIBLE);
				break;
			case PICFRAME_HIDE:
				mRlPicsView.setVisibility(View.GONE);
				break;
			case REFRESH_2_RIGHT:
				refreshViews(true);
				break;
			case REFRESH_2_LEFT:
				refreshViews(false);
				break;
			case HIDE_LEFT_ARROW: // 左箭头
				mImgArrowLeft.setVisibility(View.INVISIBLE);
				break;
			case HIDE_RIGHT_ARROW: // 右箭头
				mImgArrowRight.setVisibility(View.INVISIBLE);
				break;
			case SHOW_LEFT_ARROW:
				mImgArrowLeft.setVisibility(View.VISIBLE);
				break;
			case SHOW_RIGHT_ARROW:
				mImgArrowRight.setVisibility(View.VISIBLE);
				break;
			case HIDE_PIC_LEFT_ARROW:
				mImgShowArrowLeft.setVisibility(View.INVISIBLE);
				break;
			case HIDE_PIC_RIGHT_ARROW:
				mImgShowArrowRight.setVisibility(View.INVISIBLE);
				break;
			case SHOW_PIC_LEFT_ARROW:
				mImgShowArrowLeft.setVisibility(View.VISIBLE);
				break;
			case SHOW_PIC_RIGHT_ARROW:
				mImgShowArrowRight.setVisibility(View.VISIBLE);
				break;
			case HIDE_LOADING:
				mFlRootView.removeView(mViewProgress);
				break;
			case SHOW_DEL_FAILED:
				Toast.makeText(PicActivity.this, R.string.del_failed,
						Toast.LENGTH_LONG).show();
				break;
			case SHOW_DEL_MORE_SUCC:
				Toast.makeText(PicActivity.this,
						R.string.del_more_succ, Toast.LENGTH_LONG).show();
				break;
			case REFRESH_SINGLE_DEL:
				refreshViewsAfterDel(delPos);
				break;
			// Enters delete mode. The focused cell index is read first, because focusing
			// mBtnDelExit moves focus out of the grid.
			case SHOW_PICS_DEL:
				// Static flag on QIYMetroView that is set for the whole of delete mode and cleared
				// in HIDE_PICS_DEL.
				QIYMetroView.sIsHideAnim = true;
				int focusPos = viewList.indexOf(mRlPicView.getFocusedChild());
				mBtnDelSure.setVisibility(View.VISIBLE);
				mBtnDelExit.setVisibility(View.VISIBLE);
				mBtnDelExit.requestFocus();
				// Forcing the flag true makes hidePopupWindow actually dismiss a showing popup
				// instead of only setting the flag.
				isPopShowing = true;
				hidePopupWindow();
				isDelMode = true;
				// Re-binding the current page shows the checkboxes now that isDelMode is true.
				refreshViews();
				// An index of -1 means focus was not on a grid cell, so no cell gets the delete
				// highlight.
				if (focusPos != -1) {
					viewList.get(focusPos).requestFocus();
					viewList.get(focusPos)
							.setBackgroundResource(
									R.drawable.list_item_del_shadow);
				}
				break;
			// Leaves delete mode, dropping any selection, and restores normal focus styling.
			case HIDE_PICS_DEL:
				QIYMetroView.sIsHideAnim = false;
				int focusDelPos = viewList.indexOf(mRlPicView.getFocusedChild());
				mBtnDelExit.requestFocus();
				mDelList.clear();
				mBtnDelSure.setVisibility(View.GONE);
				mBtnDelExit.setVisibility(View.GONE);
				isDelMode = false;
				refreshViews();
				if (focusDelPos != -1) {
					viewList.get(focusDelPos).requestFocus();
					viewList.get(focusDelPos).setBackgroundResource(
							R.drawable.child_post_item_focus);
				} else {
					// With no grid cell focused, focus falls back to the first cell.
					viewList.get(0).requestFocus();
					viewList.get(0).setBackgroundResource(
							R.drawable.child_post_item_focus);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Attached to every popup item. MENU, LEFT or RIGHT closes a showing popup and consumes the
	 * key. Otherwise the flag is armed so the next such key closes it, and the key passes on.
	 */
	View.OnKeyListener onMenuKey = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 菜单键和左右键关闭弹出菜单
			if (keyCode == KeyEvent.KEYCODE_MENU
					|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (popupWindow != null && popupWindow.isShowing()
						&& isPopShowing) {
					popupWindow.dismiss();
					popupWindow = null;
					LogTrace.d(TAG, "onMenuKey", "isPopShowing  dismiss");
					return true;
				} else {
					isPopShowing = true;
				}
			}
			return false;

		}
	};

	/**
	 * Called by DeletePicUtil with the outcome. All view work is posted through mHandler, so it
	 * happens on the handler's thread whichever thread calls onDeleted.
	 */
	class DeletePicLinstener implements DeletePicUtil.DeletePicLinstener {
		@Override
		public void onDeleted(boolean isSucc) {
			if (isSucc) {
				switch (delType) {
				// For a single delete the lists are patched locally and maxPage is recomputed as
				// in handleImgList. For example, 37 pictures give 37 % 18 = 1 and maxPage 2, while
				// 36 give maxPage 1.
				case 0:
					mTotalImgList.remove(handleItem);
					mCurrImgList.remove(handleItem);
					int total = mTotalImgList.size();
					if (total % pageCells != 0) {
						maxPage = total / pageCells;
					} else {
						maxPage = total / pageCells - 1;
					}
					// Clamps the page after the last picture of the final page is removed; going
					// from 37 to 36 moves pageIndex from 2 to 1. With zero pictures left, both
					// become -1 and the grid is hidden.
					if (pageIndex > maxPage) {
						pageIndex = maxPage;
					}
					// The refresh is queued before HIDE_LOADING, so the overlay is removed after
					// the grid is rebuilt.
					mHandler.sendEmptyMessage(REFRESH_SINGLE_DEL);
					mHandler.sendEmptyMessage(HIDE_LOADING);
					break;
				// For multi and all deletes the lists are not patched; the activity restarts so it
				// reloads from the service.
				case 1:
				case 2:
					mHandler.sendEmptyMessage(HIDE_LOADING);
					mHandler.sendEmptyMessage(SHOW_DEL_MORE_SUCC);
					// Leaves delete mode before the restart is posted.
					mHandler.sendEmptyMessage(HIDE_PICS_DEL);
					Intent it = new Intent(PicActivity.this,
							PicActivity.class);
					mHandler.post(() -> { startActivity(it); finish(); }); // main thread: startActivity walks the views
					break;
				}
			} else {
				// On failure the lists are left untouched and only the toast and overlay removal
				// are sent.
				mHandler.sendEmptyMessage(SHOW_DEL_FAILED);
				mHandler.sendEmptyMessage(HIDE_LOADING);
			}

		}

	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isBind = true;
			// The cast works only when the service returns its MicroMsgServiceBinder, meaning it
			// runs in the same process.
			MicroMsgServiceBinder binder = (MicroMsgServiceBinder) service;
			iMicroMsgService = binder.getService();
			// Registers this activity for albumDataCB and qrCodeCB.
			iMicroMsgService.setCallBackListener(PicActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iMicroMsgService = null;
			isBind = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without a network the activity finishes before binding or inflating anything, so
		// onDestroy sees isBind false and does not unbind.
		if (!HttpUtil.getInstance(this).isNetWorkAvilable()) {
			Toast.makeText(PicActivity.this, "网络异常，请连接网络后再试",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		checkUpdate();
		AccessQrcodeInfo mAccessQrcodeInfo = new AccessQrcodeInfo(this, null);
		mAccessQrcodeInfo.accessQrcodeUrl();
		Intent intent = new Intent(this, MicroMsgPushService.class);
		// Binds through the application context; onDestroy unbinds through the same context.
		isBind = getApplicationContext().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);

		// The order matters. initViews needs the layout and the scaled sizes from initViewData,
		// and initUriData needs the finalBitmap that initViews creates.
		setContentView(R.layout.activity_pic);
		initViewData();
		initViews();
		initUriData();
		mFirstTime = System.currentTimeMillis();
		// Polls every 300 ms. Each run asks the service for page 0 again until handleImgList has
		// filled mTotalImgList.
		Runnable getTodayPicsRun = new Runnable() {

			@Override
			public void run() {
				// 加载过图就不再加载
				if (mTotalImgList != null && mTotalImgList.size() != 0) {
					mFlRootView.removeView(mViewProgress);
				} else {
					getTodayPics(0, pageCells);
					// Integer seconds must exceed 5, so the switch happens only once at least 6000
					// ms have passed; 5999 ms gives 5 and keeps polling.
					if ((System.currentTimeMillis() - mFirstTime) / 1000 > 5) {
						mFlRootView.removeView(mViewProgress);
						// Replaces the hidden grid with the QR code screen and its three
						// HTML-formatted hints.
						mRlPicsView.setVisibility(View.INVISIBLE);
						mQrcodeView.setVisibility(View.VISIBLE);
						QrcodeUtils mQrcodeUtils = new QrcodeUtils(
								PicActivity.this);
						try {
							Bitmap qrcodeBitmap = mQrcodeUtils
									.create2DCode(mQrcodeBitmapPath);
							mQrcodeImg.setImageBitmap(qrcodeBitmap);
						} catch (WriterException e) {
							e.printStackTrace();
						}
						mTxHintGuanzhu.setText(Html
								.fromHtml(getString(R.string.guanzhu_selsarix_wx)));
						mTxHintWxBind.setText(Html
								.fromHtml(getString(R.string.guanzhu_selsarix)));
						mTxHintShare.setText(Html
								.fromHtml(getString(R.string.share_selsarix)));
						Toast.makeText(PicActivity.this, R.string.pic_loading_none,
								Toast.LENGTH_LONG).show();
					} else {
						// Schedules the next poll with the same runnable.
						mHandler.postDelayed(this, 300);
					}
				}

			}
		};
		mHandler.postDelayed(getTodayPicsRun, 300);
	}

	private void initViewData() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Scales by width only. At 1280 px, div is about 0.667 and picWidth 386 becomes 257.
		div = size.x / 1920f;
		itemWidth = (int) (div * itemWidth);
		itemHeight = (int) (div * itemHeight);
		picWidth = (int) (div * picWidth);
		picHeight = (int) (div * picHeight);
		framLeftMargin = (int) (div * framLeftMargin);
		framTopMargin = (int) (div * framTopMargin);

		// The full-view decode size is half the screen width and square; for 1920 px that is 960 ×
		// 960.
		disPlayWidth = size.x / 2;
		disPlayHeight = disPlayWidth;
		// The thumbnail decode size is a sixth of the width; for 1920 px that is 320 × 320.
		thumbWidth = size.x / 6;
		thumbHeight = thumbWidth;
		LogTrace.d(TAG, "disPlayWidth", disPlayWidth + "");
		LogTrace.d(TAG, "thumbWidth", thumbWidth + "");

	}

	private void initViews() {
		mFlRootView = (FrameLayout) findViewById(R.id.rootFrame);
		mRlPicsView = (RelativeLayout) findViewById(R.id.rl_rootView);
		mRlPicView = (RelativeLayout) findViewById(R.id.picshowView);
		mImgShow = (ImageView) findViewById(R.id.showImageView);
		mImgArrowLeft = (ImageView) findViewById(R.id.img_arrow_left);
		mImgArrowRight = (ImageView) findViewById(R.id.img_arrow_right);
		mQrcodeView = (FrameLayout) findViewById(R.id.qrcode_view);
		mQrcodeImg = (ImageView) findViewById(R.id.qrcode);
		mTxHintGuanzhu = (TextView) findViewById(R.id.qrcode_hint0);
		mTxHintShare = (TextView) findViewById(R.id.qrcode_hint1);
		mTxHintWxBind = (TextView) findViewById(R.id.qrcode_hint02);
		mBtnDelSure = (Button) findViewById(R.id.tx_del_sure);
		mBtnDelExit = (Button) findViewById(R.id.tx_del_exit);
		mImgShowArrowLeft = (ImageView) findViewById(R.id.imgshow_arrow_left);
		mImgShowArrowRight = (ImageView) findViewById(R.id.imgshow_arrow_right);
		mTxPageIndex = (TextView) findViewById(R.id.tx_picpage);
		mFlShowImg = (FrameLayout) findViewById(R.id.fl_show);
		mRlShowImg = (RelativeLayout) findViewById(R.id.rl_showimg);
		// Must exist before initUriData, which may clear its cache.
		finalBitmap = FinalBitmap.create(this);
		// placeBricks sets mInflater, which the overlay inflate on the next line depends on.
		placeBricks();

		mViewProgress = mInflater.inflate(R.layout.loading_progress, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mViewProgress.setLayoutParams(params);
		// The overlay stays until the poll finds pictures or times out.
		mFlRootView.addView(mViewProgress);
		mBtnDelSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected, only a toast is shown and no dialog opens.
				if (mDelList.size() == 0) {
					Toast.makeText(PicActivity.this,
							R.string.del_pic_some_none, Toast.LENGTH_LONG)
							.show();
				} else {
					delType = 1;
					showDelConfirmDialog(delType);
				}

			}
		});
		// Only acts in delete mode; HIDE_PICS_DEL restores normal mode.
		mBtnDelExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDelMode) {
					mHandler.sendEmptyMessage(HIDE_PICS_DEL);
				}
			}
		});
	}

	private void initUriData() {
		// Resets paging and delete state and starts with an empty total list that handleImgList
		// later sizes.
		pageIndex = 0;
		isDelMode = false;
		mTotalImgList = new ArrayList<AlbumItem>();
		String spTime = (String) SPUtils.getParam(getApplicationContext(),
				"UPDATE_TIME", "");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
				Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());
		String currTime = formatter.format(curDate);
		LogTrace.d(TAG, "initUriData", "currTime:" + currTime);
		// Clears the bitmap cache once per calendar day: the stored yyyyMMdd string is compared
		// with today's. The first run stores "" as the previous value and clears.
		if (!spTime.equals(currTime)) {
			LogTrace.d(TAG, "initUriData", "clearCache");
			SPUtils.setParam(getApplicationContext(), "UPDATE_TIME", currTime);
			finalBitmap.clearCache(); // 清缓存
		}
	}

	private void getTodayPics(int page, int pageSize) {
		// Returns quietly if the service is not bound yet; the next poll asks again.
		if (iMicroMsgService == null) { // not bound yet: the next poll asks again
			return;
		}
		try {
			String mac = iMicroMsgService.getDeviceMac();
			// The answer arrives asynchronously through albumDataCB.
			iMicroMsgService.getAlbums(mac, page, pageSize);
			if (!isGetQrcode) {
				mBindCode = iMicroMsgService.getBindCode();
				iMicroMsgService.getQrcodeUrl();
				isGetQrcode = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建3*6的一堆砖
	 */
	private void placeBricks() {
		// Builds the 18 reused cells in row-major order; the cell at row 1, column 2 gets index 1
		// * 6 + 2 = 8.
		mInflater = getLayoutInflater();
		for (int row = 0; row < ROW; ++row) {
			for (int column = 0; column < COLUMN; ++column) { // column,row是逻辑坐标
				QIYMetroView view = (QIYMetroView) mInflater.inflate(
						R.layout.imageview_item, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						itemWidth * 1, itemHeight * 1);
				// Cells are positioned by margins only. At 1920 px, row 2, column 5 sits at top
				// 552 and left 1340.
				params.topMargin = framTopMargin * row;
				params.leftMargin = framLeftMargin * column;
				view.setLayoutParams(params);
				ImageView picView = (ImageView) view
						.findViewById(R.id.imageView);
				FrameLayout.LayoutParams paramsPic = new FrameLayout.LayoutParams(
						picWidth * 1, picHeight * 1);
				paramsPic.gravity = Gravity.CENTER;
				// The picture inside each cell is centred at picWidth × picHeight.
				picView.setLayoutParams(paramsPic);
				mRlPicView.addView(view);
				viewList.add(view);
			}
		}
		// The grid stays hidden until refreshViews has data to show.
		mHandler.sendEmptyMessage(PICFRAME_HIDE);
	}

	/**
	 * 刷新图片框数据
	 */
	private void refreshViews() {
		// The same list instance is kept and refilled, so the slice never outlives one refresh.
		if (mCurrImgList == null) {
			mCurrImgList = new ArrayList<AlbumItem>();
		} else {
			mCurrImgList.clear();
		}
		// maxPage stays -1 until handleImgList or a delete sets it.
		if (maxPage == -1) {
			mHandler.sendEmptyMessage(PICFRAME_HIDE);
		} else {
			mHandler.sendEmptyMessage(PICFRAME_SHOW);
			// A full page copies global indices pageIndex * 18 up to but not including (pageIndex
			// + 1) * 18; for page 1 that is 18 to 35.
			if (pageIndex < maxPage) { // 非最后一页
				for (int i = pageIndex * pageCells; i < (pageIndex + 1)
						* pageCells; i++) {
					mCurrImgList.add(mTotalImgList.get(i));
				}
				for (int i = 0; i < pageCells; i++) {
					final AlbumItem info = mCurrImgList.get(i);
					QIYMetroView view = viewList.get(i);
					final ImageView picView = (ImageView) view
							.findViewById(R.id.imageView);
					view.setVisibility(View.VISIBLE);
					// Resets any focus or delete highlight left from the previous page.
					view.setBackgroundResource(R.drawable.list_item_shadow);
					picView.setVisibility(View.VISIBLE);

					final CheckBox ckBox = (CheckBox) view
							.findViewById(R.id.ck_ck_item);
					// In delete mode, each checkbox reflects whether the cell's recommend id is in
					// mDelList, so selections survive page turns.
					if (isDelMode) {
						ckBox.setVisibility(View.VISIBLE);
						if (mDelList.contains(info.getRecommendId())) {
							ckBox.setChecked(true);
						} else {
							ckBox.setChecked(false);
						}
					} else {
						ckBox.setVisibility(View.GONE);
					}
					// A null placeholder from a page not yet loaded gets an empty URL.
					String imageUrl = info == null ? "" : info.getPic();
					finalBitmap.display(picView, imageUrl, thumbWidth,
							thumbHeight);
					

					// Each refresh replaces the cell's listener, so it always captures the item
					// and checkbox bound in this pass.
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (isDelMode) { // dellist
								if (mDelList.contains(info.getRecommendId())) {
									ckBox.setChecked(false);
									mDelList.remove(info.getRecommendId());
								} else {
									ckBox.setChecked(true);
									mDelList.add(info.getRecommendId());
								}
							} else { // show
								// Opens the viewer on this picture, sets its arrows, and warms the
								// cache for its neighbours.
								decideShowPicArrow(info);
								mImgShow.setVisibility(View.VISIBLE);
								mFlShowImg.setVisibility(View.VISIBLE);
								finalBitmap.display(mImgShow, info.getPic(),
										disPlayWidth, disPlayHeight);
								preLoadNextShowView(info);
							}
						}
					});
				}
			} else if (pageIndex == maxPage) { // 最后一页，要去掉其他的图片
				for (int i = pageIndex * pageCells; i < mTotalImgList.size(); i++) {
					mCurrImgList.add(mTotalImgList.get(i));
				}
				for (int i = 0; i < mCurrImgList.size(); i++) {
					final AlbumItem info = mCurrImgList.get(i);
					QIYMetroView view = viewList.get(i);
					final ImageView picView = (ImageView) view
							.findViewById(R.id.imageView);
					view.setVisibility(View.VISIBLE);
					picView.setVisibility(View.VISIBLE);

					final CheckBox ckBox = (CheckBox) view
							.findViewById(R.id.ck_ck_item);
					if (isDelMode) {
						ckBox.setVisibility(View.VISIBLE);
						if (mDelList.contains(info.getRecommendId())) {
							ckBox.setChecked(true);
						} else {
							ckBox.setChecked(false);
						}
					} else {
						ckBox.setVisibility(View.GONE);
					}
					String picUrl = info == null ? "" : info.getPic();
					finalBitmap.display(picView, picUrl, thumbWidth,
							thumbHeight);
					
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (isDelMode) { // dellist
								if (mDelList.contains(info.getRecommendId())) {
									mDelList.remove(info.getRecommendId());
									ckBox.setChecked(false);
								} else {
									mDelList.add(info.getRecommendId());
									ckBox.setChecked(true);
								}
							} else { // show
								decideShowPicArrow(info);
								mImgShow.setVisibility(View.VISIBLE);
								mFlShowImg.setVisibility(View.VISIBLE);
								finalBitmap.display(mImgShow, info.getPic(),
										disPlayWidth, disPlayHeight);
								preLoadNextShowView(info);
							}

						}
					});
				}
				// Hides unused cells, here cells 4 to 17, and clears their background so no
				// highlight remains.
				for (int i = mCurrImgList.size(); i < pageCells; i++) { // 去掉其他图
					QIYMetroView view = viewList.get(i);
					ImageView picView = (ImageView) view
							.findViewById(R.id.imageView);
					CheckBox ckBox = (CheckBox) view
							.findViewById(R.id.ck_ck_item);
					picView.setVisibility(View.INVISIBLE);
					ckBox.setVisibility(View.INVISIBLE);
					view.setVisibility(View.INVISIBLE);
					view.setBackgroundResource(0);
				}
			}
			// The first page hides the left arrow and the last page hides the right arrow; a
			// single page hides both.
			if (pageIndex < maxPage) { // 最后一页除外
				if (pageIndex == 0) {
					mHandler.sendEmptyMessage(HIDE_LEFT_ARROW);
					mHandler.sendEmptyMessage(SHOW_RIGHT_ARROW);
				} else {
					mHandler.sendEmptyMessage(SHOW_LEFT_ARROW);
					mHandler.sendEmptyMessage(SHOW_RIGHT_ARROW);
				}
			} else if (pageIndex == maxPage) {
				if (pageIndex == 0) { // 同页
					mHandler.sendEmptyMessage(HIDE_LEFT_ARROW);
					mHandler.sendEmptyMessage(HIDE_RIGHT_ARROW);
				} else {
					mHandler.sendEmptyMessage(HIDE_RIGHT_ARROW);
					mHandler.sendEmptyMessage(SHOW_LEFT_ARROW);
				}
			}
			// The label uses 1-based numbers: pageIndex 1 with maxPage 2 shows 2 of 3.
			int currIndex = pageIndex + 1;
			int totalPage = maxPage + 1;
			// The local String pageIndex hides the int field for the rest of this block; the
			// numbers were already copied into currIndex and totalPage.
			String pageIndex = getResources().getString(R.string.pic_page);
			pageIndex = String.format(pageIndex, currIndex, totalPage);
			mTxPageIndex.setText(pageIndex);
		}
	}

	private void preLoadNextShowView(AlbumItem info) {
		// indexOf matches with equals. An item not in the list gives -1, in which case only index
		// 0 is preloaded.
		int currIndex = mTotalImgList.indexOf(info);
		LogTrace.e(TAG, "hrw", "preLoadNextShowView currIndex:" + currIndex);
		// Decodes the next and previous pictures into throwaway ImageViews at viewer size, so
		// stepping to them hits the cache. An item at index 17 preloads 18 and 16.
		if (mTotalImgList.size() > currIndex + 1) {
			AlbumItem nextInfo = mTotalImgList.get(currIndex + 1);
			if (nextInfo != null) {
				LogTrace.e(TAG, "hrw",
						"preLoadNextShowView nextInfo:" + nextInfo.getPic());
				finalBitmap.display(new ImageView(this), nextInfo.getPic(),
						disPlayWidth, disPlayHeight); // 预加载图片
			}
		}
		if (currIndex - 1 >= 0) {
			AlbumItem preInfo = mTotalImgList.get(currIndex - 1);
			if (preInfo != null) {
				LogTrace.e(TAG, "hrw",
						"preLoadNextShowView preInfo:" + preInfo.getPic());
				finalBitmap.display(new ImageView(this), preInfo.getPic(),
						disPlayWidth, disPlayHeight); // 预加载图片
			}
		}
	}

	/**
	 * 翻页，刷新图片框数据
	 * true:从左到右
	 */
	private void refreshViews(boolean isLeft2Right) {
		// Rebinds the new page first, so mCurrImgList reflects it before cells are focused.
		refreshViews();
		if (isLeft2Right) { // 从左到右，默认全选中第一页
			viewList.get(0).requestFocus();
			if (isDelMode) {
				viewList.get(0).setBackgroundResource(
						R.drawable.list_item_del_shadow);
			} else {
				viewList.get(0).setBackgroundResource(
						R.drawable.child_post_item_focus);
			}
			// If the viewer is open while paging right, it moves on to the first picture of the
			// new page.
			if (mImgShow.isShown()) {
				decideShowPicArrow(mCurrImgList.get(0));
				AlbumItem info = mCurrImgList.get(0);
				String picUrl = info == null ? "" : info.getPic();
				finalBitmap.display(mImgShow, picUrl, disPlayWidth,
						disPlayHeight);
				preLoadNextShowView(mCurrImgList.get(0));
			}
		} else {
			// Paging left in the viewer lands on the last picture of the new page, for example
			// cell 17 for a full page. In grid mode, focus goes to the first cell.
			int target = mCurrImgList.size() - 1;
			if (mImgShow.isShown()) {
				viewList.get(target).requestFocus();
				viewList.get(target).setBackgroundResource(
						R.drawable.child_post_item_focus);
				decideShowPicArrow(mCurrImgList.get(target));
				finalBitmap.display(mImgShow, mCurrImgList.get(target)
						.getPic(), disPlayWidth, disPlayHeight);
				preLoadNextShowView(mCurrImgList.get(target));
			} else {
				viewList.get(0).requestFocus();
				if (isDelMode) {
					viewList.get(0).setBackgroundResource(
							R.drawable.list_item_del_shadow);
				} else {
					viewList.get(0).setBackgroundResource(
							R.drawable.child_post_item_focus);
				}
			}

		}
	}

	private void refreshViewsAfterDel(int delPos) {
		// The delPos parameter hides the field until it is written back below.
		refreshViews();
		LogTrace.d(TAG, "refreshViewsAfterDel delPos:", "" + delPos);
		// Skips focus handling when the page became empty or the position is unknown.
		if (delPos != -1 && !mCurrImgList.isEmpty()) {
			int target = mCurrImgList.size() - 1;
			LogTrace.d(TAG, "refresh_del targ:", "" + target);
			// Clamps the focus to the last remaining cell. Deleting index 4 of 5 leaves target 3,
			// so focus moves to 3. Deleting index 2 of 5 keeps 2, which now shows the picture that
			// shifted into that slot.
			if (delPos + 1 > target) {
				delPos = target;
			}
			this.delPos = delPos;
			decideShowPicArrow(mCurrImgList.get(delPos));
			viewList.get(delPos).requestFocus();
			if (!isDelMode) {
				viewList.get(delPos).setBackgroundResource(
						R.drawable.child_post_item_focus);
			}
			// An open viewer switches to the picture now in that cell and makes it the new
			// handleItem.
			if (mImgShow.isShown()) {
				handleItem = mCurrImgList.get(delPos);
				String picUrl = handleItem == null ? "" : handleItem.getPic();
				finalBitmap.display(mImgShow, picUrl, disPlayWidth,
						disPlayHeight);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean handled = true;
		LogTrace.d(TAG, "onKeyDown", "action:" + keyEvent.getAction());
		// Only key-down events are routed to the custom handlers; anything unhandled falls through
		// to super.onKeyDown.
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return clickLeftKey();
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return clickRightKey();
			// In the grid, breaking out lets default focus navigation move between rows; with the
			// viewer open the key is consumed.
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (!mImgShow.isShown()) {
					int downPos = viewList.indexOf(mRlPicView
							.getFocusedChild());
					// The row is position / COLUMN; rows 0 and 1 map one row down, so cell 7
					// becomes 13.
					if (downPos / COLUMN == 0 || downPos / COLUMN == 1) {
						downPos += COLUMN;
					}
					if (mImgShow.isShown()
							&& downPos <= pageCells - 1
							&& downPos < mCurrImgList.size()) {
						finalBitmap.display(mImgShow, mCurrImgList.get(downPos)
								.getPic(), disPlayWidth, disPlayHeight);
						decideShowPicArrow(mCurrImgList.get(downPos));
					}
					break;
				} else {
					return true;
				}
			case KeyEvent.KEYCODE_DPAD_UP:
				if (!mImgShow.isShown()) {
					int upPos = viewList.indexOf(mRlPicView.getFocusedChild());
					if (upPos / COLUMN == 1 || upPos / COLUMN == 2) {
						upPos -= COLUMN;
					}
					if (mImgShow.isShown()
							&& upPos >= 0
							&& upPos < mCurrImgList.size()) {
						finalBitmap.display(mImgShow, mCurrImgList.get(upPos)
								.getPic(), disPlayWidth, disPlayHeight);
						decideShowPicArrow(mCurrImgList.get(upPos));
					}
					break;
				} else {
					return true;
				}
			// The viewer gets the single-picture menu. The grid gets the delete menu only when the
			// page has pictures and delete mode is off; otherwise the key falls through.
			case KeyEvent.KEYCODE_MENU:
				if (mImgShow.isShown()) {
					showSinglePopupWindow(mImgShow);
					return true;
				} else {
					if (mCurrImgList != null && mCurrImgList.size() > 0
							&& !isDelMode) {
						showSinglePopupWindow(mRlPicsView);
						return true;
					}
				}
				break;
			// BACK closes the viewer first, then leaves delete mode, and only then gets default
			// handling.
			case KeyEvent.KEYCODE_BACK:
				if (mImgShow.isShown()) {
					mImgShow.setVisibility(View.INVISIBLE);
					mFlShowImg.setVisibility(View.INVISIBLE);
					return true;
				} else if (isDelMode) {
					mHandler.sendEmptyMessage(HIDE_PICS_DEL);
					return true;
				}
				break;
			}
		}
		handled = super.onKeyDown(keyCode, keyEvent);
		return handled;
	}

	private void preloadPics(final int pageIndex) {
		// Issues the same service request as the initial fetch, for a later page.
		getTodayPics(pageIndex, pageCells);
	}

	private boolean clickRightKey() {
		LogTrace.d(TAG, "clickRightKey", "right key");
		boolean handled = false;
		// In delete mode, RIGHT moves focus from the confirm button to the exit button.
		if (isDelMode && mBtnDelSure.isFocused()) {
			mBtnDelExit.requestFocus();
			handled = true;
		} else {
			// The result is -1 when focus is not on a grid cell.
			int rightPos = viewList.indexOf(mRlPicView.getFocusedChild());
			if (!mImgShow.isShown()) {
				// The rightmost column is where (position + 1) % 6 == 0, which means cells 5, 11
				// and 17.
				if ((rightPos + 1) % COLUMN == 0) { // 要滚动
					if (pageIndex < maxPage) { // 非最后一页
						// The page index advances at once, but the rebind waits until the
						// slide-out animation ends, and the slide-in starts after the refresh is
						// queued.
						pageIndex++;
						Animation animOut = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.slide_out_left);
						animOut.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								mHandler.sendEmptyMessage(REFRESH_2_RIGHT);
								Animation animIn = AnimationUtils
										.loadAnimation(
												getApplicationContext(),
												R.anim.slide_in_right);
								mRlPicView.startAnimation(animIn);
							}
						});
						mRlPicView.startAnimation(animOut);
						handled = true;
					} else if (pageIndex == maxPage) { // 是最后一页
						// On the last page the key is left unhandled, so default navigation
						// applies.
						handled = false;
					}
				}
			} else { // show
				if (pageIndex < maxPage) { // 非最后一页
					// From the last cell (17) of a non-last page, the viewer advances to the next
					// page; REFRESH_2_RIGHT then shows that page's first picture.
					if (rightPos + 1 == COLUMN * ROW) { // 到最后一张了并且不是最后一页，要向右翻
						pageIndex++;
						mHandler.sendEmptyMessage(REFRESH_2_RIGHT);
					} else {
						rightPos++;
						viewList.get(rightPos).requestFocus();
						finalBitmap.display(mImgShow,
								mCurrImgList.get(rightPos).getPic(),
								disPlayWidth, disPlayHeight);
						decideShowPicArrow(mCurrImgList.get(rightPos));
						preLoadNextShowView(mCurrImgList.get(rightPos));
					}
				} else if (pageIndex == maxPage) { // 是最后一页
					// On the last page the viewer stops at the final picture rather than wrapping
					// around.
					if (rightPos < mCurrImgList.size() - 1) {
						rightPos++;
					} else {
						rightPos = mCurrImgList.size() - 1;
					}
					viewList.get(rightPos).requestFocus();
					finalBitmap.display(mImgShow,
							mCurrImgList.get(rightPos).getPic(), disPlayWidth,
							disPlayHeight);
					decideShowPicArrow(mCurrImgList.get(rightPos));
					preLoadNextShowView(mCurrImgList.get(rightPos));
				}
				handled = true;
			}

		}
		return handled;
	}

	private boolean clickLeftKey() {
		boolean handled = false;
		LogTrace.d(TAG, "clickLeftKey", "left key");
		// In delete mode, LEFT moves focus from the exit button to the confirm button.
		if (isDelMode && mBtnDelExit.isFocused()) {
			mBtnDelSure.requestFocus();
			handled = true;
		} else {
			int leftPos = viewList.indexOf(mRlPicView.getFocusedChild());
			if (!mImgShow.isShown()) { // 网格
				// The leftmost column is where position % 6 == 0, which means cells 0, 6 and 12.
				if (leftPos % COLUMN == 0) { // 要滚动
					if (pageIndex > 0) { // 非第一页
						// Mirrors the right-key case: the index changes now and the rebind happens
						// after the slide-out animation.
						pageIndex--;
						Animation animOut = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.slide_out_right);
						animOut.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								mHandler.sendEmptyMessage(REFRESH_2_LEFT);
								Animation animIn = AnimationUtils
										.loadAnimation(
												getApplicationContext(),
												R.anim.slide_in_left);
								mRlPicView.startAnimation(animIn);
							}
						});
						mRlPicView.startAnimation(animOut);
						handled = true;
					} else if (pageIndex == 0) { // 是第一页
						handled = false;
					}
				} else { // 选择视图
					// A non-edge column is left unhandled, so default focus navigation moves left.
					handled = false;
				}
			} else { // 大图
				if (pageIndex > 0) { // 非第一页
					// From cell 0 of a later page, the viewer goes back a page; REFRESH_2_LEFT
					// focuses and shows the last cell.
					if (leftPos - 1 < 0) { // 到第一张了并且不是第一页，要向左翻
						pageIndex--;
						mHandler.sendEmptyMessage(REFRESH_2_LEFT);
					} else {
						leftPos--;
						viewList.get(leftPos).requestFocus();
						finalBitmap.display(mImgShow,
								mCurrImgList.get(leftPos).getPic(),
								disPlayWidth, disPlayHeight);
						decideShowPicArrow(mCurrImgList.get(leftPos));
						preLoadNextShowView(mCurrImgList.get(leftPos));
					}
				} else if (pageIndex == 0) { // 是第一页
					// On the first page the viewer stays at cell 0 instead of going further back.
					if (leftPos - 1 >= 0) {
						leftPos--;
					} else {
						leftPos = 0;
					}
					viewList.get(leftPos).requestFocus();
					finalBitmap.display(mImgShow,
							mCurrImgList.get(leftPos).getPic(), disPlayWidth,
							disPlayHeight);
					decideShowPicArrow(mCurrImgList.get(leftPos));
					preLoadNextShowView(mCurrImgList.get(leftPos));
				}
				handled = true;
			}
		}
		return handled;
	}

	private void decideShowPicArrow(AlbumItem info) {
		// Hides the viewer's left arrow for the first picture overall and the right arrow for the
		// last, comparing by picture URL.
		if (info != null) {
			// Expects mTotalImgList to be non-empty with entry 0 loaded.
			if (mTotalImgList.get(0).getPic().equals(info.getPic())) {
				mHandler.sendEmptyMessage(HIDE_PIC_LEFT_ARROW);
			} else {
				mHandler.sendEmptyMessage(SHOW_PIC_LEFT_ARROW);
			}
			// While the final entry is still a null placeholder, the right arrow's state is left
			// as it was.
			if (mTotalImgList.get(mTotalImgList.size() - 1) != null) {
				if (mTotalImgList.get(mTotalImgList.size() - 1).getPic()
						.equals(info.getPic())) {
					mHandler.sendEmptyMessage(HIDE_PIC_RIGHT_ARROW);
				} else {
					mHandler.sendEmptyMessage(SHOW_PIC_RIGHT_ARROW);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only if the earlier bind succeeded or the connection is still counted as bound.
		if (isBind) {
			getApplicationContext().unbindService(serviceConnection);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen clears the flag that albumDataCB otherwise clears.
		isFirstObtain = false;
	}

	/**
	 * 判断是否在顶层活动
	 */
	private boolean isRootActivity() {
		// Checks whether the app's own process is currently in the foreground.
		return isTopActivity(getApplicationContext(), getPackageName());
	}

	/**
	 * 判断packageName是否在顶层活动
	 */
	private boolean isTopActivity(Context context, String packageName) {
		boolean result = false;
		ActivityManager am = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am
				.getRunningAppProcesses();
		// Returns true on the first process that is in the foreground and whose name equals the
		// package name; otherwise it returns false.
		if (list.size() != 0) {
			for (ActivityManager.RunningAppProcessInfo process : list) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.processName.equals(packageName)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private void showSinglePopupWindow(final View view) {
		View contentView;
		// Chooses between two menus: with the viewer open, rotate or delete this picture;
		// otherwise, delete selected or delete all.
		if (mImgShow.isShown()) {
			contentView = LayoutInflater.from(PicActivity.this).inflate(
					R.layout.popup_menu_custom, null);
			final Matrix matrix = new Matrix();
			TextView imgRotate = (TextView) contentView
					.findViewById(R.id.menu_rotate);
			TextView imgDel = (TextView) contentView
					.findViewById(R.id.menu_del);
			// The target is taken from the focused grid cell, which the viewer keys keep in step
			// with the shown picture.
			delPos = viewList.indexOf(mRlPicView.getFocusedChild());
			handleItem = mCurrImgList.get(delPos);
			imgRotate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rotates the disk-cached bitmap decoded at the viewer's size. Each click
					// rotates the cached original by the accumulated angle, so successive clicks
					// give 90, 180, 270, then 0 degrees.
					String bitmapKey = handleItem.getPic();
					BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
					displayConfig.setBitmapWidth(mImgShow.getWidth());
					displayConfig.setBitmapHeight(mImgShow.getHeight());
					Bitmap bitmap = finalBitmap.getBitmapFromDiskCache(
							bitmapKey, displayConfig);
					// 图片尚未缓存时无法旋转
					if (bitmap == null) {
						// If the picture is not in the disk cache yet, the click does nothing.
						return;
					}
					rotateDegree = (rotateDegree + 90) % 360;
					matrix.setRotate(rotateDegree);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					mImgShow.setImageBitmap(bitmap);
				}
			});
			imgRotate.setOnKeyListener(onMenuKey);
			imgDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delType = 0;
					// Opens the confirmation for a single delete; handleItem already holds the
					// target.
					showDelConfirmDialog(delType);
				}
			});
			imgDel.setOnKeyListener(onMenuKey);

		} else {
			contentView = LayoutInflater.from(PicActivity.this).inflate(
					R.layout.popup_menu_picslist, null);
			TextView imgDelSome = (TextView) contentView
					.findViewById(R.id.menu_del_some);
			TextView imgDelAll = (TextView) contentView
					.findViewById(R.id.menu_del_all);
			imgDelSome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete mode is entered through the handler, which also closes this popup.
					mHandler.sendEmptyMessage(SHOW_PICS_DEL);
				}
			});
			imgDelSome.setOnKeyListener(onMenuKey);
			imgDelAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the menu before the confirmation dialog for deleting everything
					// appears.
					hidePopupWindow();
					delType = 2;
					showDelConfirmDialog(delType);
				}
			});
			imgDelAll.setOnKeyListener(onMenuKey);
		}
		// 设置好参数之后再show
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, true);
		// The popup is focusable, set in the constructor, so its items receive keys. It spans the
		// full height, wraps its width, sits at the top-left, and has a translucent dark
		// background.
		popupWindow.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.popmenu_anim_style);
		// Clearing the flag on any dismissal means the next hidePopupWindow only re-arms it.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				LogTrace.d(TAG, "popupWindow", "onDismiss");
				isPopShowing = false;
			}
		});
		popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	private void hidePopupWindow() {
		// Dismisses only when the popup is showing and the flag is set; otherwise it just sets the
		// flag, so a later call can dismiss.
		if (popupWindow != null && popupWindow.isShowing() && isPopShowing) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			isPopShowing = true;
		}
	}

	private void showDelConfirmDialog(final int type) {
		View layout = getLayoutInflater().inflate(R.layout.new_msg, null);

		TextView mTxTitle = (TextView) layout.findViewById(R.id.tx_new_msg);
		// The title text depends on the delete type: 0 single, 1 selected, 2 all.
		switch (type) {
		case 0:
			mTxTitle.setText(R.string.del_pic_confirm_hint_single);
			break;
		case 1:
			mTxTitle.setText(R.string.del_pic_confirm_hint_some);
			break;
		case 2:
			mTxTitle.setText(R.string.del_pic_confirm_hint_all);
			break;
		}
		Button mViewNewSure = (Button) layout.findViewById(R.id.btn_msg_sure);
		Button mViewNewCancel = (Button) layout
				.findViewById(R.id.btn_msg_cancel);
		final AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).setView(layout)
				.create();
		OnClickListener dialogClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_msg_sure:
					// Replaces mViewProgress with a new "deleting" overlay, so the HIDE_LOADING
					// sent from DeletePicLinstener removes this one.
					mViewProgress = mInflater.inflate(R.layout.loading_progress,
							null);
					((TextView) mViewProgress.findViewById(R.id.txt_loading)).setText(R.string.del_ing);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					mViewProgress.setLayoutParams(params);
					mFlRootView.addView(mViewProgress);
					alertDialog.dismiss();
					DeletePicLinstener deletePicLinstener = new DeletePicLinstener();
					DeletePicUtil delUtil = new DeletePicUtil(PicActivity.this,
							deletePicLinstener);
					switch (type) {
					case 0:
						// A single delete wraps handleItem's id in a one-element list.
						String recommendId = handleItem.getRecommendId();
						List<String> mList = new ArrayList<String>();
						mList.add(recommendId);
						delUtil.deletePics(mList);
						break;
					case 1: // some
						for (String str : mDelList) {
							LogTrace.d(TAG, "mTxDeleteSome str:", str);
						}
						// Passes the live selection list; HIDE_PICS_DEL clears it after a
						// successful delete.
						delUtil.deletePics(mDelList); // 开始删除
						break;
					case 2: // all
						delUtil.deleteAllPics();
						break;
					}
					break; 
				case R.id.btn_msg_cancel:
					alertDialog.dismiss();
					break;
				}
			}
		};

		mViewNewSure.setOnClickListener(dialogClick);
		mViewNewCancel.setOnClickListener(dialogClick);

		Window window = alertDialog.getWindow();
		// The dialog window gets the system alert type, and alpha 0.6 makes the whole dialog
		// translucent.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.6f;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	public void albumDataCB(int total, int page, List<AlbumItem> items) {
		// Merges the page into mTotalImgList before any flag checks.
		handleImgList(total, page, items);
		// The first-fetch flag is cleared only when there is more than one page (total > 18) and
		// the app's process is in the foreground.
		if (isFirstObtain && total > pageCells) {
			if (isRootActivity()) {
				isFirstObtain = false;
			}
		}
	}

	@Override
	public void qrCodeCB(String qrCode) {
		// Kept for the QR code screen that the poll shows on timeout.
		mQrcodeBitmapPath = qrCode;
	}

	private void checkUpdate() {
		UpdateManager updateManager = UpdateManager.getInstance(this);
		updateManager.setContext(this);
		long lastCheckDate = updateManager.lastCheck();
		long current = System.currentTimeMillis();
		// Twelve hours is 43,200,000 ms, which fits in an int. A check runs only if the last one
		// is older than that, for example 13 hours ago.
		long twelveHours = 1000 * 3600 * 12;
		if (current - twelveHours > lastCheckDate) {
			updateManager.checkUpdateInfo(false);
		}
	}

	@Override
	public void hasNewVersion(boolean isNew) {
	}

	/**
	 * True while later pages are being fetched in the background; it stops those pages from
	 * triggering a refresh that would move focus.
	 */
	boolean isPreLoad = false;

	/**
	 * 处理获取到的图片数据并预加载图片。
	 */
	private void handleImgList(int total, int pageIndex, List<AlbumItem> mList) {
		// A zero total leaves the list and maxPage unchanged, so the poll keeps asking.
		if (total == 0) {
			return;
		}
		LogTrace.d(TAG, "handleImgList", "total:" + total + ";pageIndex:"
				+ pageIndex + ";mList.size:" + mList.size());

		// Page 0 resets the list to total placeholders, for example 40 nulls. Later pages only
		// fill their own range.
		if (pageIndex == 0) { // 填充null对象
			mTotalImgList.clear();
			for (int i = 0; i < total; i++) {
				mTotalImgList.add(null);
			}
		}

		// With 40 pictures, 40 % 18 = 4, so maxPage is 2; with 36 it is 36 / 18 - 1 = 1.
		if (total % pageCells != 0) {
			maxPage = total / pageCells; // 最大页数
		} else {
			maxPage = (total / pageCells) - 1; // 最大页数
		}
		int pos;
		// pos is the exclusive end index of this page. With 40 pictures and page 2, pos = 36 + 4 =
		// 40; with 36 pictures and page 1, pos = 36; a non-last page 0 gives 18.
		if (pageIndex == maxPage) {
			if (total % pageCells == 0 && total == (pageIndex + 1) * pageCells) { // 刚好整数页
				pos = (pageIndex + 1) * pageCells;
			} else { // 非刚好整数页
				pos = pageCells * pageIndex + total % pageCells; // 最后一页数目
			}
		} else {
			pos = (pageIndex + 1) * pageCells;
		}
		LogTrace.d(TAG, "handleImgList", "pos:" + pos);
		ImageView mTempImg = new ImageView(this);
		// mList is indexed relative to the page start, so it must hold pos - pageIndex * 18 items.
		for (int i = pageIndex * pageCells; i < pos; i++) {// 替换掉null对象
			AlbumItem item = mList
					.get(i - pageCells * pageIndex);
			mTotalImgList.set(i, item); // 填充每一页
			// One temporary ImageView is reused to push every picture into the cache at viewer
			// size.
			finalBitmap.display(mTempImg, item.getPic(), disPlayWidth, disPlayHeight); //预加载
		}
		// Only a fetch that is not part of the background chain refreshes the grid and focuses the
		// first cell.
		if (!isPreLoad) { // 预加载数据不需要刷新界面
			mHandler.sendEmptyMessage(REFRESH_2_RIGHT);
		}
		if (mTotalImgList.contains(null)) { // 继续加载
			isPreLoad = true;
			// The next page is where the first placeholder lies; with 40 pictures, after page 0
			// the first null is at 18, which is page 1. It is requested only if it directly
			// follows this page, so pages load one after another.
			int nextPage = mTotalImgList.indexOf(null) / pageCells;
			LogTrace.d(TAG, "handleImgList", "PreLoad nextPage:" + nextPage);
			if (pageIndex + 1 == nextPage) {
				preloadPics(nextPage);
			}
		} else {
			// Every slot is now filled, so the next fetch, such as a fresh page 0, refreshes the
			// grid again.
			isPreLoad = false;
			LogTrace.d(TAG, "handleImgList", "PreLoad over");
		}
	}

}
