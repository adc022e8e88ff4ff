/*
 * Shows a remote device's video on a SurfaceView scaled to fit the screen at the video's aspect
 * ratio. It turns touches on that surface into scaled records for a presenter, and it hosts a
 * draggable menu button with a default menu dialog. The surface callbacks drive the presenter in
 * order: creation subscribes, each change starts the device video, and destruction unsubscribes.
 * onPause stops the video. calcSurfaceShowSize sets the shown size and edge gaps that touch
 * scaling and menu dragging clamp against, so it needs the video info from onCreate and the views
 * from onCreateView before it runs. The presenter is injected through setPresenter and pushes
 * loading state and stats back through the contract methods.
 */
package com.tencent.cloudgamesdk.cloudplay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.cloudgamesdk.GlobalConfig;
import com.tencent.cloudgamesdk.MainHelper;
import com.tencent.wefpmonitor.R;
import com.tencent.cloudgamesdk.base.BaseFragment;
import com.tencent.cloudgamesdk.protocol.VideoInfo;
import com.tencent.cloudgamesdk.protocol.VideoShowFixedInfo;
import com.tencent.cloudgamesdk.protocol.VideoShowRealTimeInfo;
import com.tencent.cloudgamesdk.protocol.bean.DeviceBean;
import com.tencent.cloudgamesdk.protocol.bean.TouchEvtRecord;
import com.tencent.cloudgamesdk.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CloudPlayFragment extends BaseFragment implements SurfaceHolder.Callback, View.OnTouchListener, CloudPlayContract.View {
    private final static String TAG = "CloudPlayFragment";

    /**
     * Records which screen dimension the video fills: FAT when it fills the width, THIN when it
     * fills the height; only calcSurfaceShowSize writes it.
     */
    private static final int SHOW_MODE_FAT = 0;
    private static final int SHOW_MODE_THIN = 1;
    private SurfaceView mSurfaceView;
    private LinearLayout mLLInfoArea;
    private ImageView mIVMenu;
    private Bitmap menuBitmap;
    private Dialog menuDialog;

    private DeviceBean mDeviceInfo;
    private VideoInfo mVideoInfo;
    private ProgressDialog mProgressDialog;

    private int mScreenWidth;
    private int mScreenHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mCurScreenOrientation;

    private SurfaceHolder mSurfaceHolder;
    private int mShowMode = SHOW_MODE_FAT;

    /**
     * One list is reused for every surface touch and cleared at the start of each event, so the
     * same object is handed to the presenter each time with new contents.
     */
    private List<TouchEvtRecord> mTouchs = new ArrayList<>();

    CloudPlayContract.Presenter mPresenter;
    /**
     * Video width divided by height, set by calcSurfaceShowSize and used to stretch the x
     * coordinate of touch records; zero until the first layout pass.
     */
    private double widthHeightProportion = 0;
    /**
     * Pixel size of the surface after fitting the video into the screen, also the clamp bounds for
     * touches and for the menu button.
     */
    int mShowWidth;
    int mShowHeight;
    /**
     * Offset of the surface's top-left corner from the screen's, half of the unused space on each
     * axis; the menu button is kept between these and the far edges.
     */
    private int widthGap = 0;
    private int heightGap = 0;

    //Information Display
    TextView mTVFixedInfo;
    TextView mTVRealTimeInfo;
    TextView mTVDelayInfo;


    public CloudPlayFragment() {
    }

    /**
     * Device and video info travel in the arguments bundle so onCreate can read them back, but the
     * bitmap and dialog are only plain fields, so a fragment recreated from its arguments comes
     * back without them.
     */
    public static CloudPlayFragment newInstance(DeviceBean deviceInfo, VideoInfo mVideoInfo, Bitmap menuBitmap,
                                                Dialog menuDialog) {
        Bundle args = new Bundle();
        args.putParcelable(".param.device.id", deviceInfo);
        args.putParcelable(".param.video.info", mVideoInfo);
        CloudPlayFragment fragment = new CloudPlayFragment();
        fragment.setArguments(args);
        if (menuBitmap != null) {
            fragment.setMenuBitmap(menuBitmap);
        }
        if (menuDialog != null) {
            fragment.setMenuDialog(menuDialog);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and setmVideoInfo must then supply video info
        // before onActivityCreated computes the layout.
        if (getArguments() != null) {
            mDeviceInfo = getArguments().getParcelable(".param.device.id");
            mVideoInfo = getArguments().getParcelable(".param.video.info");
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//禁止旋转
    }


    //系统虚拟按键自动消失或者保持不可点击的状态
    private void hideSystemNavigationBar() {
        // API levels 12 to 18 get hide-navigation plus fullscreen, 19 and up also get immersive
        // sticky so the bars hide again after a swipe, and 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = getActivity().getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (mSurfaceView != null) {
                mSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            if (mSurfaceView != null) {
                mSurfaceView.setSystemUiVisibility(uiFlags);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cloud_play, container, false);
        mSurfaceView = (SurfaceView) view.findViewById(R.id.id_surface);
        mIVMenu = (ImageView) view.findViewById(R.id.id_iv_menu);
        mLLInfoArea = (LinearLayout) view.findViewById(R.id.id_ll_info);
        mTVFixedInfo = (TextView) view.findViewById(R.id.id_tv_fixed);
        mTVRealTimeInfo = (TextView) view.findViewById(R.id.id_tv_realtime);
        mTVDelayInfo = (TextView) view.findViewById(R.id.id_tv_sdk_delay);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Registering this fragment as the callback ties the presenter's subscribe, start and
        // unsubscribe calls to this surface's lifecycle.
        mSurfaceHolder.addCallback(this);
        mSurfaceView.setOnTouchListener(this);
        // Both z-order calls only take effect if made before the surface view is attached to its
        // window, which is why they sit here in view creation.
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.setZOrderMediaOverlay(true);

        // Runs after mIVMenu is bound; a bitmap set after this point is never shown on the button.
        configMenu();
        // In debug mode the stats panel starts visible; otherwise the layout's own visibility
        // holds until enableShowInfo changes it.
        if (GlobalConfig.isDebugMode()) {
            mLLInfoArea.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setmVideoInfo(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    public Bitmap getMenuBitmap() {
        return menuBitmap;
    }

    public void setMenuBitmap(Bitmap menuBitmap) {
        this.menuBitmap = menuBitmap;
    }

    public Dialog getMenuDialog() {
        return menuDialog;
    }

    public void setMenuDialog(Dialog menuDialog) {
        this.menuDialog = menuDialog;
    }

    private void configMenu() {
        if (menuBitmap != null) {
            mIVMenu.setImageBitmap(menuBitmap);
        }
        // Dragging moves the button with the finger, clamped to the video surface's rectangle; a
        // release within 5 px of the press on both axes counts as a click.
        mIVMenu.setOnTouchListener(new View.OnTouchListener() {
            private float mLastX;
            private float mLastY;
            private float mTouchLastX;
            private float mTouchLastY;
            private float mNewX, mNewY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Saves both the view's position and the finger's screen position at press
                        // time, so moves are applied as offsets and the button does not jump under
                        // the finger.
                        mLastX = v.getX();
                        mLastY = v.getY();
                        mTouchLastX = event.getRawX();
                        mTouchLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: a button at x 100 pressed at raw x 300 and dragged to raw x 340
                        // gets mNewX 140, which is then clamped into widthGap to widthGap +
                        // mShowWidth - button width.
                        mNewX = (mLastX + event.getRawX() - mTouchLastX);
                        mNewY = (mLastY + event.getRawY() - mTouchLastY);
                        if (mNewX < widthGap) {
                            mNewX = widthGap;
                        }
                        if (mNewX > widthGap + mShowWidth - v.getWidth()) {
                            mNewX = widthGap + mShowWidth - v.getWidth();
                        }
                        if (mNewY < heightGap) {
                            mNewY = heightGap;
                        }
                        if (mNewY > heightGap + mShowHeight - v.getHeight()) {
                            mNewY = heightGap + mShowHeight - v.getHeight();
                        }
                        ret = true;
                        // Fresh params on every move fix the button at 50 dp square and place it
                        // only by margins, replacing any rules its layout XML gave it.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                DisplayUtil.DP2PX(50), DisplayUtil.DP2PX(50)
                        );
                        layoutParams.leftMargin = (int) mNewX;
                        layoutParams.topMargin = (int) mNewY;
                        v.setLayoutParams(layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only the release point is compared with the press point, so a drag that
                        // comes back near its start still opens the menu.
                        if (Math.abs(mTouchLastX - event.getRawX()) < 5 && (Math.abs(mTouchLastY - event.getRawY())) < 5) {
                            onMenuClick();
                        }
                        ret = false;
                        break;
                    default:
                        ret = false;
                        break;
                }
                return ret;
            }
        });
    }

    /**
     * Shows the supplied dialog if there is one; otherwise it builds a default dialog once and
     * stores it in menuDialog, so later clicks reuse it.
     */
    public void onMenuClick() {
        if (menuDialog != null) {
            menuDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            String[] arrayMenu = {"home键"};
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setItems(arrayMenu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // The item index becomes the presenter button code; arrayMenu holds
                            // one entry, so only index 0 can occur.
                            mPresenter.onButtonEvent(0);
                            break;
                        default:
                            Log.w("wetest", "unknown cmd");
                            break;
                    }
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mPresenter != null) {
                    }
                    dialog.dismiss();
                    // Exit finishes the hosting activity; the presenter is then reached through
                    // onPause and surfaceDestroyed as the fragment and surface go away.
                    getActivity().finish();
                }
            });
            menuDialog = builder.create();
            menuDialog.show();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizing needs the surface view from onCreateView and the video info from onCreate, and
        // both are in place by this callback.
        calcSurfaceShowSize();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if ((mPresenter != null)) {
            // Video stops on every pause; onResume does nothing, so it restarts only when the
            // surface reports a change again.
            mPresenter.stopDeviceVideo();
        }
    }

    @Override
    public void setPresenter(CloudPlayContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoadingProgress(boolean bShow) {
        // The dialog is created on the first call and reused afterwards; it can be cancelled with
        // the back key but not by tapping outside it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("加载画面中");
            mProgressDialog.setCancelable(true);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (bShow) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showLoadingFail(String reason) {
        MainHelper.showToast(reason);

    }

    @Override
    public void enableShowInfo(boolean bEnable) {
        mLLInfoArea.setVisibility(bEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showVideoInfoFixed(final VideoShowFixedInfo info) {
        // Each text update is posted to the view's handler, so the presenter may call these
        // methods from any thread while the text is set on the UI thread.
        mTVFixedInfo.post(new Runnable() {
            @Override
            public void run() {
                String infoText = String.format(Locale.US, "宽度: %d\n高度: %d\n设备ID: %s\n设备名: %s\n",
                        info.mWidth, info.mHeight, info.mDeviceID, info.mDeviceName);
                mTVFixedInfo.setText(infoText);
            }
        });

    }

    @Override
    public void showVideoInfoRealTime(final VideoShowRealTimeInfo info) {
        mTVRealTimeInfo.post(new Runnable() {
            @Override
            public void run() {
                mTVRealTimeInfo.setText("FLOW:" + info.mFlow + "k/s");
            }
        });

        mTVFixedInfo.post(new Runnable() {
            @Override
            public void run() {
                // This writes the FPS into the fixed-info view, replacing the size and device text
                // that showVideoInfoFixed put there.
                mTVFixedInfo.setText("解码FPS:" + info.mFPS);
            }
        });

        mTVDelayInfo.post(new Runnable() {
            @Override
            public void run() {
                // Wireless delay is total minus server delay; for example, 120 ms total with 80 ms
                // server shows 40 ms.
                mTVDelayInfo.setText("总: " + info.mSDKDelay + "ms 无线: " + (info.mSDKDelay - info.mServerDelay) + "ms");
            }
        });
    }

    @Override
    public void enableShowFile(boolean bEnable, String filePath) {

    }


    @Override
    public void goBack() {
        if (mPresenter != null) {
        }
        // Finishing waits one second, and the getActivity check covers the fragment being detached
        // during that wait.
        mSurfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, 1000);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPresenter != null) {
            mPresenter.subscribe();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("wetest", "cloudplay surfacechanged");
        if (mPresenter != null) {
            // surfaceChanged fires after creation and again on every format or size change, so
            // startDeviceVideo can run more than once for one surface.
            mPresenter.startDeviceVideo(holder.getSurface(), mDeviceInfo, mVideoInfo);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("wetest", "cloudplay destroyed");
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mSurfaceView == v) {
            return onSurfaceTouchEvent(event);
        } else {
            return false;
        }

    }

    /**
     * Turns one MotionEvent into records: type 1 for a press, 0 for a release, and 3 for each
     * pointer of a move; only moves report every pointer, and others report only the pointer that
     * changed.
     */
    private boolean onSurfaceTouchEvent(MotionEvent event) {
        MotionEventCompat.getPointerId(event, MotionEventCompat.getActionIndex(event));//多点触控控制用获取指定id
        int action = MotionEventCompat.getActionMasked(event);//获取多点触控的操作类型
        int touchCount = MotionEventCompat.getPointerCount(event);
        mTouchs.clear();
        switch (action) {
            case MotionEvent.ACTION_DOWN://第一个点按下
                TouchEvtRecord tdown = processTouchEvent(event, 1, true);
                mTouchs.add(tdown);
                break;
            case MotionEvent.ACTION_POINTER_DOWN://另外的点下
                TouchEvtRecord tPdown = processTouchEvent(event, 1, true);
                mTouchs.add(tPdown);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                TouchEvtRecord tPup = processTouchEvent(event, 0, true);
                mTouchs.add(tPup);
                break;
            case MotionEvent.ACTION_UP:
                TouchEvtRecord tup = processTouchEvent(event, 0, true);
                mTouchs.add(tup);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the final pointer of a move gets last set to 1, marking the end of the
                // batch; if reading a pointer throws, the loop stops and the records gathered so
                // far are still sent.
                for (int i = 0; i < touchCount; i++) {
                    boolean is_last = i == touchCount - 1;
                    try {
                        TouchEvtRecord record = processTouchEvent(event, 3, i, is_last);
                        mTouchs.add(record);
                    } catch (Exception e) {
                        break;
                    }
                }
                break;

            default:
                break;
        }

        //调用presenter接口处理多点触控响应
        if (mPresenter != null && mTouchs.size() > 0) {
            mPresenter.onMultiTouchEvent(mTouchs);
        }
        return true;
    }

    /**
     * Passes the action index, so press and release records describe the pointer whose state
     * changed.
     */
    private TouchEvtRecord processTouchEvent(MotionEvent event, int type, boolean is_last) {
        int id = 0;
        id = MotionEventCompat.getActionIndex(event);
        return processTouchEvent(event, type, id,is_last);
    }

    private TouchEvtRecord processTouchEvent(MotionEvent event, int type,int index, boolean is_last) {
        int id = 0;
        TouchEvtRecord record = new TouchEvtRecord();
        float touchX = MotionEventCompat.getX(event, index);
        float touchY = MotionEventCompat.getY(event, index);
        record.type = type;
        if (record.type == 3) {
            record.id = event.getPointerId(index);
        } else {
            // For non-move actions the pointer index comes from the action's upper bits (shifted
            // down by 8), the same index that was passed in, and is then mapped to the pointer's
            // stable id.
            id = event.getAction() >> 8;
            record.id = event.getPointerId(id);
        }
        if (is_last) {
            record.last = 1;
        } else {
            record.last = 0;
        }

        // The touch listener sits on the surface, which is sized to the video and centered, so
        // touches arrive relative to the picture; clamping pins any outside it to its nearest edge.

        if (touchX < 0) {
            touchX = 0;
        }
        if (touchX > mShowWidth) {
            touchX = mShowWidth;
        }
        if (touchY < 0) {
            touchY = 0;
        }
        if (touchY > mShowHeight) {
            touchY = mShowHeight;
        }

        // scale the view coordinates to the remote 400-unit range
        int EMULATOR_WIDTH = 400;
        int EMULATOR_HEIGHT = 400;

        // Example: a 720x1280 video shown at 720x1280 gives a ratio of 0.5625, and a touch at
        // (360, 640) yields x = (int)(360*400*0.5625)/720 = 112 and y = 200, so x spans 0 to 225
        // while y spans 0 to 400.
        record.x = (int) (touchX * EMULATOR_WIDTH * widthHeightProportion) / mShowWidth;
        record.y = (int) (touchY * EMULATOR_HEIGHT / mShowHeight);

        return record;
    }

    private int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public void calcSurfaceShowSize(VideoInfo videoInfo) {
        // Recomputes only when the new info differs by equals, so repeated identical reports leave
        // the layout alone.
        if (!videoInfo.equals(mVideoInfo)) {
            setmVideoInfo(videoInfo);
            calcSurfaceShowSize();
        }
    }

    private void calcSurfaceShowSize() {
        mScreenWidth = DisplayUtil.SCREEN_WIDTH();
        mScreenHeight = DisplayUtil.SCREEN_HEIGHT();
        mVideoWidth = mVideoInfo.mWidth;
        mVideoHeight = mVideoInfo.mHeight;

        // Compares aspect ratios by cross-multiplying integers; a video relatively wider than the
        // screen fills the width, otherwise it fills the height.
        if (mScreenWidth * mVideoHeight <= mScreenHeight * mVideoWidth) {//横
            mShowWidth = mScreenWidth;
            mShowHeight = mShowWidth * mVideoHeight / mVideoWidth;
            mShowMode = SHOW_MODE_FAT;
        } else {//竖
            mShowHeight = mScreenHeight;
            mShowWidth = mShowHeight * mVideoWidth / mVideoHeight;
            mShowMode = SHOW_MODE_THIN;
        }

        // Half of the leftover space on each side.
        widthGap = (mScreenWidth - mShowWidth) / 2;
        heightGap = (mScreenHeight - mShowHeight) / 2;

        widthHeightProportion = 1.0f * mVideoWidth / mVideoHeight;

        Log.i("wetest", "Set Show Width " + mShowWidth + " Show Height " + mShowHeight);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mShowWidth,
                mShowHeight);
        // Centering places the surface's top-left at (widthGap, heightGap) when the parent spans
        // the screen, matching the bounds used to drag the menu button.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        mSurfaceView.setLayoutParams(lp);
    }

}
