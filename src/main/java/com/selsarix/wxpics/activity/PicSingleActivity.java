package com.selsarix.wxpics.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selsarix.wxpics.util.DeletePicUtil;
import com.selsarix.wxpics.util.LogTrace;
import com.selsarix.wxpics.util.UpdateManager;
import com.elraro.micromsgtvservice.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Viewer for one shared picture, opened with the extras "picuri" (the image to show) and "picid"
 * (the id sent for deletion). The Menu key opens a popup with rotate and delete.
 */
public class PicSingleActivity extends Activity implements UpdateManager.UpdateCallback {

    private static final String TAG = PicSingleActivity.class.getSimpleName();

    private PopupWindow popupWindow;
    private FrameLayout mFl;
    private ImageView mImg;
    private View mViewProgress;
    private FinalBitmap finalBitmap;
    private String uri;
    private String picId;
    /**
     * Set by the popup key listener and cleared on dismiss. A key closes the popup only once this
     * is true.
     */
    private boolean isPopShowing = false;
    /**
     * Cumulative rotation, always one of 0, 90, 180 or 270.
     */
    private int rotateDegree = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_singlepic);
        mFl = (FrameLayout) findViewById(R.id.rootFrame);
        mImg = (ImageView) findViewById(R.id.singleImgView);
        finalBitmap = FinalBitmap.create(this);
        checkUpdate();
        Intent it = getIntent();
        uri = it.getStringExtra("picuri");
        picId = it.getStringExtra("picid");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTrace.d(TAG, "onResume", "uri:" + uri);
        LogTrace.d(TAG, "onResume", "picid:" + picId);
        // Loading happens here rather than in onCreate, so a picture delivered through onNewIntent
        // is shown when the activity returns to the front. An empty or missing uri leaves the view
        // as it was.
        if (!TextUtils.isEmpty(uri)) {
            mImg.setVisibility(View.VISIBLE);
            finalBitmap.display(mImg, uri);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the fields change here; the new picture is displayed at the following onResume.
        uri = intent.getStringExtra("picuri");
        picId = intent.getStringExtra("picid");
        rotateDegree = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        LogTrace.d(TAG, "onKeyDown", "onKeyDown");
        // Only the press opens the popup, not the release, so one Menu press opens it once.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            LogTrace.d(TAG, "onKeyDown", "ACTION_DOWN");
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    LogTrace.d(TAG, "onKeyDown", "KEYCODE_MENU");
                    showPopupWindow(mImg);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * 显示遥控器 menu 弹窗
     */
    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(PicSingleActivity.this).inflate(R.layout.popup_menu_custom, null);
        Matrix matrix = new Matrix();//图像旋转
        TextView imgRotate = (TextView) contentView.findViewById(R.id.menu_rotate);
        TextView imgDel = (TextView) contentView.findViewById(R.id.menu_del);

        // The cache key is captured when the popup is built, so a later onNewIntent does not
        // change what this popup rotates.
        final String bitmapKey = uri;
        imgRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation always starts from the cached original at the view's size, not from the
                // shown bitmap, so each press sets an absolute angle. For example, three presses
                // give 270 and a fourth returns to 0.
                BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
                displayConfig.setBitmapWidth(mImg.getWidth());
                displayConfig.setBitmapHeight(mImg.getHeight());
                Bitmap bitmap = finalBitmap.getBitmapFromDiskCache(bitmapKey, displayConfig);
                if (bitmap == null) { // not loaded (yet): nothing to rotate
                    return;
                }
                rotateDegree = (rotateDegree + 90) % 360;
                matrix.setRotate(rotateDegree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                mImg.setImageBitmap(bitmap);
            }
        });
        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelConfirmDialog();
            }
        });
        imgDel.setOnKeyListener(onMenuKey);
        imgRotate.setOnKeyListener(onMenuKey);

        // The final true makes the popup focusable so its items receive remote keys. The height
        // fills the screen and the width fits the items.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // Black background with alpha 0xb0, which is 176 of 255.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.popmenu_anim_style);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopShowing = false;
            }
        });
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    private void checkUpdate() {
        UpdateManager updateManager = UpdateManager.getInstance(this);
        updateManager.setContext(this);
        long lastCheckDate = updateManager.lastCheck();
        long current = System.currentTimeMillis();
        // 1000 * 60 * 60 * 12 = 43,200,000 ms, or twelve hours. An update check runs only when the
        // last one is older than that.
        long twelveHours = 1000l * 60 * 60 * 12;
        if ((current - twelveHours) > lastCheckDate) {
            updateManager.checkUpdateInfo(false);
        }
    }

    /**
     * Nothing is done with the update result.
     */
    @Override
    public void hasNewVersion(boolean has) {

    }

    /**
     * 删除提示dialog
     */
    private void showDelConfirmDialog() {
        // Both buttons share one listener that switches on the view id.
        View layout = getLayoutInflater().inflate(R.layout.new_msg, null);
        TextView text_msg = (TextView) layout.findViewById(R.id.tx_new_msg);
        text_msg.setText(R.string.del_pic_confirm_hint_single);
        Button mViewNewSure = (Button) layout
                .findViewById(R.id.btn_msg_sure);
        Button mViewNewCancel = (Button) layout
                .findViewById(R.id.btn_msg_cancel);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(layout).create();
        View.OnClickListener dialogClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_msg_sure:
                        // 删除图片
                        mViewProgress = getLayoutInflater().inflate(R.layout.loading_progress, null);
                        TextView progressText = (TextView) mViewProgress.findViewById(R.id.txt_loading);
                        progressText.setText(R.string.del_ing);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        mViewProgress.setLayoutParams(params);
                        mFl.addView(mViewProgress);
                        alertDialog.dismiss();
                        DeletePicLinstener deletePicLinstener = new DeletePicLinstener();
                        DeletePicUtil delUtil = new DeletePicUtil(PicSingleActivity.this, deletePicLinstener);
                        List<String> mList = new ArrayList<String>();
                        LogTrace.d(TAG, "delete", "picid:" + picId);
                        // The delete request is a one-element list holding the current picId.
                        mList.add(picId);
                        delUtil.deletePics(mList);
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
        // Adding a TYPE_SYSTEM_ALERT window requires the system alert window permission.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 0.6 makes the whole dialog window partly transparent.
        lp.alpha = 0.6f;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        alertDialog.show();
    }

    // 删除结果回调，切回主线程更新界面
    class DeletePicLinstener implements DeletePicUtil.DeletePicLinstener {
        @Override
        public void onDeleted(final boolean isSucc) {
            // On success the popup is closed if it is showing, and then the activity finishes.
            // On failure the viewer stays open.
            if (isSucc) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mFl.removeView(mViewProgress);
                        Toast.makeText(PicSingleActivity.this, R.string.del_more_succ, Toast.LENGTH_LONG).show();
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        finish();
                    }
                });
            } else {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mFl.removeView(mViewProgress);
                        Toast.makeText(PicSingleActivity.this, R.string.del_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Shared by both popup items. The first Menu, Left or Right event only arms isPopShowing and
     * passes the key on by returning false; the next such event dismisses the popup and consumes
     * the key. The action is not checked, so press and release both count, and the release of the
     * Menu press that opened the popup can arm it.
     */
    View.OnKeyListener onMenuKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (popupWindow != null && popupWindow.isShowing() && isPopShowing) {
                        popupWindow.dismiss();
                        // Dropping the reference lets the next Menu press build a fresh popup.
                        popupWindow = null;
                        return true;
                    } else {
                        isPopShowing = true;
                    }
            }
            return false;
        }
    };
}
