/*
 * Runs a remote-control screen that sends the user's touches to a target device as touch messages
 * over a network client and manages the on-screen controls around it. onCreate reads the intent
 * extras, configures and connects the client, and computes the scale and letterbox offsets that
 * transformPoint later uses to map each touch into the target's coordinate space. onTouch maps
 * Android pointer indices to remote ids through pointerIndexMap, which it keeps between events.
 * Custom tag buttons are kept in ctrButtons, and onConfigurationChanged moves them when the
 * display rotates. A full wake lock is taken in onCreate and onResume and dropped in onPause and
 * onDestroy.
 */
package com.tencent.wetestcontroller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;
import com.tencent.wetest.common.ui.CTRButton;
import com.tencent.wetestcontroller.net.NettyClient;
import com.tencent.wetestcontroller.widget.TouchPanelView;
import com.tencent.wetestcontroller.widget.VideoPanelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as its own touch listener for both panels and as the listener for the popup menu.
 * Most other click and touch handling is delegated to small listener classes that receive this
 * activity.
 */
public class ControllerActivity extends android.support.v7.app.AppCompatActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, PopupMenu.OnMenuItemClickListener, SurfaceHolder.Callback,
		View.OnTouchListener {

	/**
	 * Set in onCreate from the Configuration, then overwritten from the display rotation by
	 * updateOrientation, and updated again in onConfigurationChanged; the guide methods read it to
	 * choose landscape finger images and positions.
	 */
	public enum ScreenOrientation {
		Portrait, Land
	};

	private ScreenOrientation orientation;
	private final String tag = "controller";

	public final byte modeNone = 0;
	public final byte modeTouch = 1;
	public final byte modeVideo = 2;
	public final byte modeTest = 3;
	public final byte modeGuide = 4;

	public final byte stateIdle = 0;
	public final byte stateActive = 1;

	LinearLayout toolsLayout;
	RelativeLayout remoteLayout;

	RelativeLayout bottomLayout;
	LinearLayout bottomBar;
	View toolView;

	AlertDialog clearDialog;
	AlertDialog exitDialog;

	private AlertDialog.Builder exitDialogBuilder;
	private AlertDialog.Builder clearDialogBuilder;

	CTRButton editButton;
	List<CTRButton> ctrButtons;

	ImageView bottomCtrButton;

	private Button tagButton;

	ProgressDialog progressDialog;

	TouchPanelView touchPanel;
	VideoPanelView videoPanel;
	private Button editModeButton;
	/**
	 * Display rotation value (0 to 3) as returned by Display.getRotation; transformPoint and the
	 * tag button remapping switch on it.
	 */
	int rotation;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Replaced in onCreate by the "deviceId" intent extra, which has its own default.
	 */
	int deviceId = 10857;
	int testId = 0;
	boolean playVideo = false;
	boolean inEditMode;
	private ImageView longPressImage;
	private Button testButton;
	private Button exitButton;
	/**
	 * Maps an Android pointer index to the pointer id sent to the remote device. There are 15
	 * slots; resetPointerIndexMap makes it the identity, and onTouch shifts entries as extra
	 * fingers go down and up.
	 */
	int[] pointerIndexMap;
	NettyClient client = null;

	/**
	 * Target device resolution, replaced in onCreate by the "width" and "height" string extras. If
	 * parsing fails these defaults stay; if only height fails, the parsed width is kept with the
	 * default height.
	 */
	int width = 1152;
	int height = 1920;
	/**
	 * Optional auth key from the "key" extra; its bytes are passed to the client before it
	 * connects.
	 */
	private String key = null;
	/**
	 * scale, offsetX and offsetY are written only by updateScreenSize and read by transformPoint;
	 * the offsets are the letterbox margins on the local screen.
	 */
	float scale;
	int offsetX;
	int offsetY;
	/**
	 * Local screen size normalised so width is never larger than height, whatever the current
	 * rotation.
	 */
	int virtualWidth;
	int virtualHeight;

	Handler handler;

	boolean tagMode;

	/**
	 * Holds the remote pointer id given to the most recent extra finger in ACTION_POINTER_DOWN,
	 * not a count of pointers.
	 */
	int lastPointerCount = 0;

	boolean initialized;
	boolean ctrVisible;
	/**
	 * Set true by initGuide during onCreate. Being a boxed Boolean, it must be set before
	 * onMenuItemClick, showPopup or onKeyDown read it, or unboxing throws.
	 */
	Boolean guideShowing;

	TextView explainText;

	private LinearLayout screenCapLayout;

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

	RelativeLayout guideLayout;
	Button guideOkButton;

	/**
	 * Per-control click counters. onCreate seeds each key with 0, and every increment reads the
	 * current value with get().intValue(), so a key must be seeded before its first increment.
	 */
	HashMap<String, Integer> clickCounts;

	private boolean guideOkClicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, hence before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_controller);
		acquireWakeLock();

		this.initialized = false;
		this.bottomLayout = ((RelativeLayout) findViewById(R.id.bottom_layout));
		this.tagButton = (Button) findViewById(R.id.btn_tag);
		tagButton.setOnClickListener(new TagToggleListener(this));

		this.bottomBar = ((LinearLayout) findViewById(R.id.bottom_bar));

		ctrButtons = new ArrayList<CTRButton>();

		// This local hides the field rotation and holds a Configuration orientation, not a display
		// rotation. The field is set from the display rotation just below.
		int rotation = 0;
		// Configuration orientation is 1 for portrait and 2 for landscape; it is not a display
		// rotation.
		rotation = getResources().getConfiguration().orientation;
		this.rotation = getWindowManager().getDefaultDisplay().getRotation();
		// This first value is only temporary: updateOrientation below replaces it from the display
		// rotation.
		this.orientation = (rotation == Configuration.ORIENTATION_LANDSCAPE ? ScreenOrientation.Land
				: ScreenOrientation.Portrait);

		this.touchPanel = (TouchPanelView) findViewById(R.id.touchpanel);
		this.touchPanel.setOnTouchListener(this);

		this.videoPanel = (VideoPanelView) findViewById(R.id.videopanel);
		this.videoPanel.setOnTouchListener(this);

		exitButton = (Button) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new MenuClickListener(this));

		// Fifteen slots; onTouch writes at index pointerCount - 1, so the map covers up to fifteen
		// simultaneous pointers.
		pointerIndexMap = new int[15];
		resetPointerIndexMap();

		Intent intent = getIntent();
		// A "response" extra other than 0, including a missing extra (default -1), closes the
		// screen. finish only schedules teardown, so the rest of onCreate still runs, including
		// the client connect.
		int scanResult = intent.getIntExtra("response", -1);

		if (scanResult != 0) {
			Toast.makeText(getApplicationContext(), "Scan Fail", Toast.LENGTH_SHORT).show();
			finish();
		}

		this.playVideo = intent.getBooleanExtra("playvideo", false);

		Log.i("wetest", "playVideo: " + playVideo);

		this.surfaceView = (SurfaceView) this.findViewById(R.id.surface_test);

		// Without video the touch panel stays visible. With video only the surface view is shown;
		// the video panel is hidden in both branches, yet onTouch and onResume still route to it
		// when playVideo is true.
		if (!playVideo) {
			this.videoPanel.setVisibility(View.GONE);
			this.surfaceView.setVisibility(View.GONE);
		} else {
			this.touchPanel.setVisibility(View.GONE);
			this.videoPanel.setVisibility(View.GONE);
			this.surfaceView.setVisibility(View.VISIBLE);
		}

		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);
		this.surfaceHolder
				.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		this.deviceId = intent.getIntExtra("deviceId", 10957);
		try {
			this.width = Integer.parseInt(intent.getStringExtra("width"));
			this.height = Integer.parseInt(intent.getStringExtra("height"));
		} catch (Exception e) {
			WeTestLogger.error("ControllerActivity Exception : " + e.toString());
		}
		this.testId = intent.getIntExtra("testId", 0);

		// The video panel receives the device id through its port field.
		this.videoPanel.port = this.deviceId;

		this.editModeButton = ((Button) findViewById(R.id.btn_edit));
		this.editModeButton.setOnClickListener(new EditModeEnterClickListener(this));

		// The device id, activity reference and auth key are all set on the client before connect,
		// so they are in place when the connection starts.
		this.client = new NettyClient();
		this.client.setDeviceId(this.deviceId);
		this.client.setActivity(this);
		this.key = intent.getStringExtra("key");
		if(this.key != null){
			this.client.setAuthKey(this.key.getBytes());
		}
		this.client.connect();

		// Needs both this.rotation and touchPanel, which are set above.
		updateOrientation();

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage("连接中...");
		// Exposed through getHandler for code outside this class.
		this.handler = new ControllerHandler(this);

		this.toolsLayout = ((LinearLayout) findViewById(R.id.tools));
		this.toolsLayout.setVisibility(View.GONE);

		this.remoteLayout = ((RelativeLayout) findViewById(R.id.remote_layout));
		this.longPressImage = ((ImageView) findViewById(R.id.test_btnd));
		this.longPressImage.setOnLongClickListener(new NoOpLongClickListener(this));

		// Clears any click listener on the remote area; touches there go to remoteTouchListener
		// instead.
		this.remoteLayout.setOnClickListener(null);
		this.remoteLayout.setOnTouchListener(this.remoteTouchListener);
		this.longPressImage
				.setOnTouchListener(this.testButtonTouchListener);

		this.testButton = (Button) findViewById(R.id.test_btn);
		this.testButton.setVisibility(View.GONE);
		this.testButton.setOnClickListener(new PanelShowClickListener(this));

		LinearLayout tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
		tagLayout.setVisibility(View.GONE);

		// "主界面"button, "返回"button, "菜单"button listener
		((LinearLayout) findViewById(R.id.home_layout))
				.setOnClickListener(new HomeButtonListener(this));

		((LinearLayout) findViewById(R.id.back_layout))
				.setOnClickListener(new BackButtonListener(this));

		((LinearLayout) findViewById(R.id.menu_layout))
				.setOnClickListener(new MenuButtonListener(this));

		clearDialogBuilder = new AlertDialog.Builder(this);
		clearDialogBuilder.setTitle(getResources()
				.getString(R.string.confirm));
		clearDialogBuilder
				.setMessage(getResources().getString(R.string.ctr_clear));
		clearDialogBuilder.setPositiveButton(
				getResources().getString(R.string.btnOK),
				new ClearTagsListener(this));
		clearDialogBuilder.setNegativeButton(
				getResources().getString(R.string.cancel), null);
		// LAST_SUB_WINDOW is set as the window type for this dialog, and the exit dialog below
		// gets the same type.
		this.clearDialog = clearDialogBuilder.create();
		this.clearDialog.getWindow().setType(
				WindowManager.LayoutParams.LAST_SUB_WINDOW);

		Button clearTags = (Button) findViewById(R.id.btn_clear);
		clearTags.setOnClickListener(new OpenDialogListener(this));

		this.bottomCtrButton = ((ImageView) findViewById(R.id.bottom_ctr_btn));
		// The toggle icon matches the bottom bar's current visibility: ctr_show when it is shown,
		// ctr_hide otherwise.
		if (this.bottomBar.isShown()) {
			bottomCtrButton.setBackgroundDrawable(getResources().getDrawable(
					R.mipmap.ctr_show));
		} else {
			bottomCtrButton.setBackgroundDrawable(getResources().getDrawable(
					R.mipmap.ctr_hide));
		}
		bottomCtrButton.setOnClickListener(new ToggleViewListener(this));
		bottomCtrButton.setOnTouchListener(this.buttonTouchListener);

		exitDialogBuilder = new AlertDialog.Builder(this);
		exitDialogBuilder.setTitle(getResources().getString(
				R.string.confirm));
		exitDialogBuilder.setMessage(getResources().getString(
				R.string.ctr_exit));
		exitDialogBuilder.setPositiveButton(
				getResources().getString(R.string.btnOK),
				new ExitConfirmListener(this));
		exitDialogBuilder.setNegativeButton(
				getResources().getString(R.string.cancel), null);
		this.exitDialog = exitDialogBuilder.create();
		this.exitDialog.getWindow().setType(
				WindowManager.LayoutParams.LAST_SUB_WINDOW);

		// Must run after touchPanel is found, because it writes the panel's altOffsetX and
		// altOffsetY.
		updateScreenSize(false);

		// Uses remoteLayout, bottomCtrButton and touchPanel, so it must follow their lookups.
		initGuide();

		this.screenCapLayout = ((LinearLayout) findViewById(R.id.tev_cloud_screen_cap));
		this.screenCapLayout
				.setOnClickListener(new CaptureImageListener(this));

		clickCounts = new HashMap<String, Integer>();

		clickCounts.put("backBtn", 0);
		clickCounts.put("homeBtn", 0);
		clickCounts.put("menuBtn", 0);
		clickCounts.put("moreBtn", 0);
		clickCounts.put("editBtn", 0);
		clickCounts.put("customBtn", 0);
		clickCounts.put("customEditBtn", 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
	}

	/**
	 * These listener fields are initialised before onCreate runs; each receives this activity and
	 * reads its state only when an event arrives.
	 */
	private View.OnTouchListener buttonTouchListener = new FloatDragListener(this);

	private View.OnTouchListener remoteTouchListener = new TouchResetListener(this);

	private View.OnTouchListener testButtonTouchListener = new TagTouchListener(this);

	private View.OnTouchListener editTouchListener = new CtrButtonTouchListener(this);

	private View.OnTouchListener panelTouchListener = new CtrEditDragListener(this);

	private View.OnTouchListener overlayTouchListener = new CtrEditMoveListener(this);

	private String videoPath = "";

	/**
	 * Returns false and ignores the item while the guide is showing. Both menu items switch to
	 * edit mode, hiding the touch panel and bottom layout and showing every tag's remove icon. The
	 * custom item does this only while fewer than 6 tags exist; at 6 or more it hides the tools
	 * and shows a tip instead. An unknown item id returns false.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (guideShowing) {
			return false;
		}
		boolean flag = false;
		switch (item.getItemId()) {
		case R.id.menu_btn_edit:
			this.clickCounts.put("editBtn",
					this.clickCounts.get("editBtn").intValue() + 1);
			this.inEditMode = true;
			this.touchPanel.setVisibility(View.GONE);
			this.bottomBar.setVisibility(View.VISIBLE);
			this.bottomLayout.setVisibility(View.GONE);
			this.toolsLayout.setVisibility(View.VISIBLE);
			for (CTRButton localCTRButton1 : this.ctrButtons) {
				localCTRButton1.setImageResource(R.mipmap.btn_ctr_edit);
				localCTRButton1.getParentView().findViewById(R.id.ctr_remove)
						.setVisibility(View.VISIBLE);
			}
			flag = true;
			break;
		case R.id.menu_btn_custom:
			this.clickCounts.put("customBtn",
					this.clickCounts.get("customBtn").intValue() + 1);
			if (this.ctrButtons.size() >= 6) {
				this.toolsLayout.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "  "
						+ getResources().getString(R.string.add_tag_tip) + "  ",
						Toast.LENGTH_SHORT).show();
				flag = true;
				break;
			}
			this.inEditMode = true;
			this.touchPanel.setVisibility(View.GONE);
			this.bottomBar.setVisibility(View.VISIBLE);
			this.bottomLayout.setVisibility(View.GONE);
			this.toolsLayout.setVisibility(View.VISIBLE);
			for (CTRButton localCTRButton2 : this.ctrButtons) {
				localCTRButton2.setImageResource(R.mipmap.btn_ctr_edit);
				localCTRButton2.getParentView().findViewById(R.id.ctr_remove)
						.setVisibility(View.VISIBLE);
			}
			flag = true;
			break;
		}
		return flag;
	}

	/**
	 * If the guide is up it is first dismissed by clicking its OK button, then the "more" menu is
	 * inflated with this activity as its item listener.
	 */
	public void showPopup(View v) {
		if (guideShowing) {
			guideOkButton.performClick();
		}
		this.clickCounts.put("moreBtn",
				this.clickCounts.get("moreBtn").intValue() + 1);
		PopupMenu localPopupMenu = new PopupMenu(this, v);
		localPopupMenu.getMenuInflater().inflate(R.menu.menu_more,
				localPopupMenu.getMenu());
		localPopupMenu.setOnMenuItemClickListener(this);
		localPopupMenu.show();
	}

	/**
	 * Adds a new tag button. It is inflated from ctr_tool, appended to ctrButtons and added to
	 * remoteLayout. When 6 tags already exist it only shows a tip and returns, leaving the touch
	 * panel and bottom bar hidden.
	 */
	public void enterCustomEditMode() {
		this.clickCounts.put("customEditBtn",
				this.clickCounts.get("customEditBtn").intValue() + 1);
		this.touchPanel.setVisibility(View.GONE);
		this.bottomBar.setVisibility(View.GONE);
		if (this.ctrButtons.size() >= 6) {
			this.toolsLayout.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "   "
					+ getResources().getString(R.string.add_tag_tip) + "  ",
					Toast.LENGTH_LONG).show();
			return;
		}
		for (CTRButton localCTRButton1 : this.ctrButtons) {
			localCTRButton1.setImageResource(R.mipmap.btn_ctr_edit);
			localCTRButton1.getParentView().findViewById(R.id.ctr_remove)
					.setVisibility(View.VISIBLE);
		}
		this.toolView = LayoutInflater.from(this).inflate(R.layout.ctr_tool,
				null);
		this.editButton = ((CTRButton) this.toolView
				.findViewById(R.id.ctr_edit_btn));
		// Records the rotation in effect when the tag was created; onConfigurationChanged later
		// maps the tag from this rotation to the new one.
		this.editButton.setCtrRotation(getWindowManager().getDefaultDisplay()
				.getRotation());
		this.editButton.setParentView(this.toolView);
		this.editButton.setOnClickListener(null);
		this.editButton.setImageResource(R.mipmap.btn_ctr_edit);
		this.editButton.setOnTouchListener(this.editTouchListener);
		Rect localRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		int top = localRect.top;
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The new tag starts with zero width and height, so nothing of it is visible until its
		// layout is changed.
		localLayoutParams.setMargins(0, 0, 0, 0);
		localLayoutParams.width = 0;
		localLayoutParams.height = 0;
		this.toolView.setLayoutParams(localLayoutParams);
		this.remoteLayout.addView(this.toolView, localLayoutParams);
		this.ctrButtons.add(this.editButton);
		// The list id is the tag's position in ctrButtons; for example, the third tag added gets
		// id 2.
		this.editButton.setListId(-1 + this.ctrButtons.size());
		CTRButton localImageView1 = (CTRButton) this.toolView
				.findViewById(R.id.ctr_remove);
		localImageView1.setParentView(this.toolView);
		localImageView1.setEditBtn(this.editButton);
		localImageView1.setVisibility(View.VISIBLE);
		// The remove icon is linked to this edit button through setEditBtn and gets its own
		// TagRemoveListener.
		localImageView1.setOnClickListener(new TagRemoveListener(this,
				localImageView1));
		this.toolsLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Identity map: slot i holds i, so each local pointer index is sent unchanged until extra
	 * fingers go down and up.
	 */
	private void resetPointerIndexMap() {
		for (int i = 0; i < 15; i++) {
			this.pointerIndexMap[i] = i;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The first sendTouchEvent argument follows the action: 1 for down, 0 for up, 3 for move.
		int actionID = event.getAction() & MotionEvent.ACTION_MASK;
		// Pressure is truncated to an int, so a typical reading such as 0.6 becomes 0 and is then
		// raised to 1; the remote side therefore usually gets 1.
		int pressure = (int) event.getPressure();
		int pointerCount = event.getPointerCount();
		if (pressure == 0) {
			pressure = 1;
		}
		float x = event.getRawX();
		float y = event.getRawY();
		float touchX = event.getX();
		float touchY = event.getY();

		// Any touch leaves edit mode and puts every tag back to its normal image.
		if (this.inEditMode) {
			this.inEditMode = false;
			for (CTRButton localCTRButton : this.ctrButtons) {
				localCTRButton.setImageResource(R.mipmap.btn_ctr_normal);
			}
		}
		// A virtualHeight of 0 means the screen size was never computed, so it is done on the
		// first touch.
		if (virtualHeight == 0) {
			updateScreenSize(false);
		}
		// The visible panel also gets the event, so it can react locally as well as the event
		// being forwarded.
		if (!playVideo) {
			this.touchPanel.onTouch(v, event);
		} else {
			this.videoPanel.onTouch(v, event);
		}
		this.checkGuideTimeout();

		boolean ret = true;

		switch (actionID) {
		// The first finger is always sent with remote id 0, whatever the map holds.
		case MotionEvent.ACTION_DOWN:
			int actionIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			Point point = transformPoint(touchX, touchY);
			try {
				this.client.sendTouchEvent(1, 0, pressure, point.x,
						point.y, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Last finger lifted. This is the only place the final sendTouchEvent argument is 1, and the
		// map goes back to the identity.
		case MotionEvent.ACTION_UP:
			point = transformPoint(touchX, touchY);
			actionIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			try {
				this.client.sendTouchEvent(0,
						pointerIndexMap[actionIndex], pressure, point.x,
						point.y, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			resetPointerIndexMap();
			break;
		// Every current pointer is sent with its Android pointer id rather than the mapped id.
		// Coordinates are truncated to whole pixels before transformPoint. An exception stops the
		// loop, so the remaining pointers of that event are not sent.
		case MotionEvent.ACTION_MOVE:
			int pointerIndex = 0;
			while (pointerIndex < pointerCount) {
				try {
					int kPointerID = event.getPointerId(pointerIndex);
					point = transformPoint((int)event.getX(pointerIndex), (int)event.getY(pointerIndex));
					int pressure_temp = (int)event.getPressure(pointerIndex);
					if(pressure_temp==0){
						pressure_temp=1;
					}
					this.client.sendTouchEvent(3, kPointerID, pressure_temp,
							point.x, point.y, 0);
					pointerIndex ++;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			break;
		// Sends the lifted finger's mapped id, then shifts the later entries one slot left.
		// Example: map [0,1,2] with three fingers, index 1 lifts: id 1 is sent and the map becomes
		// [0,2,2]. Returning false leaves the event unconsumed.
		case MotionEvent.ACTION_POINTER_UP:
			actionIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			point = transformPoint(event.getX(actionIndex), event.getY(actionIndex));
			try {
				this.client.sendTouchEvent(0,
						pointerIndexMap[actionIndex], pressure, point.x,
						point.y, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int j = actionIndex; j < event.getPointerCount() - 1; j++) {
				pointerIndexMap[j] = pointerIndexMap[(j + 1)];
			}
			ret = false;
			break;
		// If the new finger's index equals the id held in the previous last slot, the new last
		// slot gets that index plus one. Example: map [0,2,2], two fingers down, a third arrives
		// at index 2: map[1] is 2, so map[2] becomes 3 and id 3 is sent. Otherwise later entries
		// shift right and the slot takes its own index; with an identity map a second finger at
		// index 1 keeps id 1.
		case MotionEvent.ACTION_POINTER_DOWN:
			actionIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			point = transformPoint(
					event.getX(actionIndex), event.getY(actionIndex));
			if (actionIndex == pointerIndexMap[event.getPointerCount() - 2]) {
				pointerIndexMap[event.getPointerCount() - 1] = actionIndex + 1;
				lastPointerCount = pointerIndexMap[event.getPointerCount() - 1];
			} else {
				for (int j = event.getPointerCount() - 1; j > actionIndex; j--) {
					pointerIndexMap[j] = pointerIndexMap[j - 1];
				}
				pointerIndexMap[actionIndex] = actionIndex;
				lastPointerCount = pointerIndexMap[actionIndex];
			}
			try {
				this.client.sendTouchEvent(1,
						pointerIndexMap[actionIndex], pressure, point.x,
						point.y, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog and is consumed, so only the dialog's OK finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Any visible guide is dismissed first, so the exit dialog is not covered by it.
			if (guideShowing) {
				guideOkButton.performClick();
			}
			this.exitDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean volumeDownPressed = false;

	@Override
	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
		switch (paramInt) {
		default:
			break;
		// Volume-down key-ups are consumed here, so they never reach the system volume handling.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			this.volumeDownPressed = false;
			return true;
		}
		return super.onKeyUp(paramInt, paramKeyEvent);
	}

	/**
	 * Maps a local touch to target coordinates. In rotations 1 and 3 the axes are swapped: x
	 * becomes virtualWidth - y and y becomes x. The letterbox offsets are then removed, the result
	 * is scaled, and both values are clamped, y to 0..400 and x to 0..the_x_max.
	 */
	public Point transformPoint(float x, float y) {
		float x_real = 0, y_real = 0;

		switch (rotation) {
			case 1:
				x_real = virtualWidth - y;
				y_real = x;
				break;
			case 3:
				x_real = virtualWidth - y;
				y_real = x;
				break;
			default:
				x_real = x;
				y_real = y;
				break;
		}

		x_real = (x_real - offsetX);
		y_real = (y_real - offsetY);

		int x_scaled = (int) (x_real * scale);
		int y_scaled = (int) (y_real * scale);

		WeTestLogger.debug("target time : " + (float) width / height
				+ " resolution : ( " + width + "," + height + ")");
		// Integer steps: for 1152x1920, 1152*600/1920 = 360, rounding down to a multiple of 4
		// keeps 360, and multiplying by 2/3 gives 240. So x stays within 0..240 while y stays
		// within 0..400, matching the 0.6 aspect ratio.
		int the_x_max = width * 600 / height / 4 * 4;
		the_x_max *= 2f / 3;

		WeTestLogger.debug("handle transformPoint x_real=" + x_scaled + " the max="
				+ the_x_max);
		if (x_scaled < 0) {
			x_scaled = 0;
		} else if (x_scaled > the_x_max) {
			WeTestLogger.debug("x_real is : " + the_x_max);
			x_scaled = the_x_max;
		}

		if (y_scaled < 0) {
			y_scaled = 0;
		} else if (y_scaled > 400) {
			y_scaled = 400;
		}

		return new Point(x_scaled, y_scaled);
	}

	/**
	 * onCreate already holds the lock, so on first start it is not taken twice here; after onPause
	 * has released it and set it to null, it is taken again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (this.wakeLock == null) {
			acquireWakeLock();
		}
		if (playVideo) {
			this.videoPanel.startStreaming();
		} else {
			this.touchPanel.start();
		}
	}

	/**
	 * Stops the active panel, frees any media player, closes the client and drops the wake lock.
	 * Only onCreate calls connect on the client.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (playVideo) {
			this.videoPanel.stopStreaming();
		} else {
			this.touchPanel.stop();
		}

		if (this.mediaPlayer != null) {
			if (this.mediaPlayer.isPlaying())
				this.mediaPlayer.stop();
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}

		this.client.close();
		releaseWakeLock();
	}

	/**
	 * Rebuilds layout for the new rotation. It repositions the floating toggle button, refreshes
	 * this.rotation, moves every tag, then updates the orientation, the panel mode and the guide.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		this.touchPanel.setLayoutParams(localLayoutParams1);

		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		WindowManager localWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display localDisplay = localWindowManager.getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);

		// The toggle is placed at half the screen width, 320 px plus its own height above the
		// bottom. On a 1080x1920 screen with a 100 px button, the margins are (540, 1500).
		int k = localDisplayMetrics.widthPixels / 2;
		int m = localDisplayMetrics.heightPixels - 160
				- this.bottomCtrButton.getHeight() - 160;

		localLayoutParams2.setMargins(k, m, 0, 0);
		localLayoutParams2.width = this.bottomCtrButton.getWidth();
		localLayoutParams2.height = this.bottomCtrButton.getHeight();
		this.bottomCtrButton.setLayoutParams(localLayoutParams2);
		this.rotation = getWindowManager().getDefaultDisplay().getRotation();
		for (CTRButton localCTRButton : this.ctrButtons) {
			RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// (d1, d2) is the tag's centre, using the margin and size recorded for it. Each case
			// keeps the margins when the rotation is unchanged, swaps width and height for a
			// quarter turn, and rebuilds the margins from the centre so the tag keeps its spot on
			// the physical screen.
			int d1 = localCTRButton.getMarX() + localCTRButton.getrWidth() / 2;
			int d2 = localCTRButton.getMarY() + localCTRButton.getrHeight() / 2;
			// longer and shorter side of the screen
			int longSide = this.screenHeight > this.screenWidth ? this.screenHeight : this.screenWidth;
			int shortSide = this.screenHeight > this.screenWidth ? this.screenWidth : this.screenHeight;
			switch (localCTRButton.getCtrRotation()) {
			case 0:
				switch (this.rotation) {
				case 0:
					localLayoutParams3.width = localCTRButton.getrWidth();
					localLayoutParams3.height = localCTRButton.getrHeight();
					localLayoutParams3.setMargins(localCTRButton.getMarX(),
							localCTRButton.getMarY(), 0, 0);
					break;
				// Example: on a 1080x1920 screen, a 80x40 tag at margins (100, 200) has centre
				// (140, 220). After this turn it becomes 40x80 with margins (220-20, 1080-140-40)
				// = (200, 900).
				case 1: {
					int top = shortSide - d1;
					localLayoutParams3.width = localCTRButton.getrHeight();
					localLayoutParams3.height = localCTRButton.getrWidth();
					localLayoutParams3.setMargins(d2
							- localCTRButton.getrHeight() / 2, top
							- localCTRButton.getrWidth() / 2, 0, 0);
					break;
				}
				case 2: {
					int left = shortSide - d1;
					int top = longSide - d2;
					localLayoutParams3.width = localCTRButton.getrWidth();
					localLayoutParams3.height = localCTRButton.getrHeight();
					localLayoutParams3.setMargins(left
							- localCTRButton.getrWidth() / 2, top
							- localCTRButton.getrHeight() / 2, 0, 0);
					break;
				}
				// top is d1 capped at shortSide, then half the tag's width is subtracted.
				case 3: {
					int top = shortSide;
					if (d1 <= top)
						top = d1;
					int left = longSide - d2;
					localLayoutParams3.width = localCTRButton.getrHeight();
					localLayoutParams3.height = localCTRButton.getrWidth();
					localLayoutParams3.setMargins(left
							- localCTRButton.getrHeight() / 2, top
							- localCTRButton.getrWidth() / 2, 0, 0);
					break;
				}
				default:
					break;
				}
				break;
			case 1:
				switch (this.rotation) {
				case 0: {
					int top = longSide;
					int left = shortSide - d2;
					if (d1 <= top)
						top = d1;
					localLayoutParams3.width = localCTRButton.getrHeight();
					localLayoutParams3.height = localCTRButton.getrWidth();
					localLayoutParams3.setMargins(left
							- localCTRButton.getrHeight() / 2, top
							- localCTRButton.getrWidth() / 2, 0, 0);
					break;
				}
				case 1:
					localLayoutParams3.width = localCTRButton.getrWidth();
					localLayoutParams3.height = localCTRButton.getrHeight();
					localLayoutParams3.setMargins(localCTRButton.getMarX(),
							localCTRButton.getMarY(), 0, 0);
					break;
				case 2: {
					int top = longSide - d1;
					localLayoutParams3.width = localCTRButton.getrHeight();
					localLayoutParams3.height = localCTRButton.getrWidth();
					localLayoutParams3.setMargins(d2
							- localCTRButton.getrHeight() / 2, top
							- localCTRButton.getrWidth() / 2, 0, 0);
					break;
				}
				case 3: {
					int left = longSide - d1;
					int top = shortSide - d2;
					localLayoutParams3.width = localCTRButton.getrWidth();
					localLayoutParams3.height = localCTRButton.getrHeight();
					localLayoutParams3.setMargins(left
							- localCTRButton.getrWidth() / 2, top
							- localCTRButton.getrHeight() / 2, 0, 0);
					break;
				}
				default:
					break;
				}
				break;
			case 2:
				switch (this.rotation) {
				case 0: {
					int left = shortSide - d1;
					int top = longSide - d2;
					localLayoutParams3.width = localCTRButton.getrWidth();
					localLayoutParams3.height = localCTRButton.getrHeight();
					localLayoutParams3.setMargins(left
							- localCTRButton.getrWidth() / 2, top
							- localCTRButton.getrHeight() / 2, 0, 0);
					break;
				}
				case 1: {
					int left = longSide - d2;
					int top = d1;
					if (top > shortSide)
						top = shortSide;
					localLayoutParams3.width = localCTRButton.getrHeight();
					localLayoutParams3.height = localCTRButton.getrWidth();
					localLayoutParams3.setMargins(left
							- localCTRButton.getrHeight() / 2, top
							- localCTRButton.getrWidth() / 2, 0, 0);
					break;
				}
				case 2:
					localLayoutParams3.width = localCTRButton.getrWidth();
					localLayoutParams3.height = localCTRButton.getrHeight();
					localLayoutParams3.setMargins(localCTRButton.getMarX(),
							localCTRButton.getMarY(), 0, 0);
					break;
				case 3: {
					int top = shortSide - d1;
					localLayoutParams3.width = localCTRButton.getrHeight();
					localLayoutParams3.height = localCTRButton.getrWidth();
					localLayoutParams3.setMargins(d2
							- localCTRButton.getrHeight() / 2, top
							- localCTRButton.getrWidth() / 2, 0, 0);
					break;
				}
				default:
					break;
				}
				break;
			case 3:
				switch (this.rotation) {
				case 0: {
					int top = longSide - d1;
					localLayoutParams3.width = localCTRButton.getrHeight();
					localLayoutParams3.height = localCTRButton.getrWidth();
					localLayoutParams3.setMargins(d2
							- localCTRButton.getrHeight() / 2, top
							- localCTRButton.getrWidth() / 2, 0, 0);
					break;
				}
				case 1: {
					int left = longSide - d1;
					int top = shortSide - d2;
					localLayoutParams3.width = localCTRButton.getrWidth();
					localLayoutParams3.height = localCTRButton.getrHeight();
					localLayoutParams3.setMargins(left
							- localCTRButton.getrWidth() / 2, top
							- localCTRButton.getrHeight() / 2, 0, 0);
					break;
				}
				case 2: {
					int top = longSide;
					int left = shortSide - d2;
					if (d1 <= top)
						top = d1;
					localLayoutParams3.width = localCTRButton.getrHeight();
					localLayoutParams3.height = localCTRButton.getrWidth();
					localLayoutParams3.setMargins(left
							- localCTRButton.getrHeight() / 2, top
							- localCTRButton.getrWidth() / 2, 0, 0);
					break;
				}
				case 3:
					localLayoutParams3.width = localCTRButton.getrWidth();
					localLayoutParams3.height = localCTRButton.getrHeight();
					localLayoutParams3.setMargins(localCTRButton.getMarX(),
							localCTRButton.getMarY(), 0, 0);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// The layout goes on the tag's parent view, the inflated tool view, and the button
			// itself fills that parent.
			localCTRButton.getParentView().setLayoutParams(localLayoutParams3);
			localCTRButton
					.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		// Only a landscape change recomputes the screen size; a portrait change keeps the previous
		// scale and offsets.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.orientation = ScreenOrientation.Portrait;
			this.touchPanel.setLandscape(false);
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.orientation = ScreenOrientation.Land;
			this.touchPanel.setLandscape(true);
			updateScreenSize(true);
		}
		adjustGuideLayout(newConfig);
	}

	/**
	 * Reads the display size, orders it so virtualWidth is the shorter side whichever branch runs,
	 * and letterboxes the target aspect ratio inside it. Example: target 1152x1920 on a 1080x1920
	 * screen: 0.6 >= 0.5625, so offsetX = 0 and offsetY = (1920 - 1080*1920/1152)/2 = (1920 -
	 * 1800)/2 = 60. scale is then 400/1800, so local (540, 960) maps to about (120, 200) before
	 * truncation.
	 */
	void updateScreenSize(boolean rotation) {
		this.screenHeight = getResources().getDisplayMetrics().heightPixels;
		this.screenWidth = getResources().getDisplayMetrics().widthPixels;

		if (!rotation) {
			this.virtualHeight = this.screenHeight;
			this.virtualWidth = this.screenWidth;
		} else {
			this.virtualHeight = this.screenWidth;
			this.virtualWidth = this.screenHeight;
		}

		WeTestLogger.debug("device vir width is : " + virtualWidth + " height is : " + virtualHeight);

		if (virtualWidth > virtualHeight) {
			int temp = virtualWidth;
			virtualWidth = virtualHeight;
			virtualHeight = temp;
		}

		if ((float) width / height >= (float) virtualWidth / virtualHeight) {
			offsetX = 0;
			offsetY = (virtualHeight - virtualWidth * height / width) / 2;
		} else {
			offsetX = (virtualWidth - virtualHeight * width / height) / 2;
			offsetY = 0;
		}

		touchPanel.altOffsetX = offsetX;
		touchPanel.altOffsetY = offsetY;

		// Scale maps the letterboxed content height to the target's 400-unit height;
		// transformPoint uses the same factor for x.
		scale = 400f / (virtualHeight - offsetY * 2);
	}

	/**
	 * Rotations 1 and 3 are treated as landscape; 0, 2 and any other value as portrait.
	 */
	void updateOrientation() {
		if (rotation == 1 || rotation == 3) {
			this.orientation = ScreenOrientation.Land;

			this.touchPanel.setLandscape(true);
		} else {
			this.orientation = ScreenOrientation.Portrait;
			this.touchPanel.setLandscape(false);
		}
	}

	public void showErrorAndFinish(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		finish();
	}

	public Handler getHandler() {
		return handler;
	}

	private long lastTouchTime = 0;
	private boolean touchActive = false;
	private int guideStep = -1;

	/**
	 * Each call records a touch time for the 5 second timeout. The guide is redrawn only when mode
	 * differs from the current step: all fingers are hidden, then step 0 to 3 is shown. Any other
	 * mode only hides the guide.
	 */
	final void showGuideForMode(int kEventType, int kPointerID, int mode) {
		touchActive = true;
		lastTouchTime = System.currentTimeMillis();

		if (mode == guideStep)
			return;

		guideStep = mode;

		hideGuide();

		switch(mode) {
		case 0:
			showGuideTap();
			break;
		case 1:
			showGuideSwipe();
			break;
		case 2:
			showGuideHold();
			break;
		case 3:
			showGuideLastStep();
			break;
		default:
			hideGuide();
			break;
		}
	}

	/**
	 * Compares the event's getX/getY against the view's on-screen rectangle, with points on the
	 * edges counted as inside.
	 */
	boolean isInsideView(View view, MotionEvent ev) {
		int[] locations = new int[2];
		view.getLocationOnScreen(locations);

		float viewX = locations[0];
		float viewY = locations[1];
		int w = view.getWidth();
		int h = view.getHeight();

		if (ev.getX() < viewX
				|| ev.getX() > (viewX + w)
				|| ev.getY() < viewY
				|| ev.getY() > (viewY + h)) {
			return false;
		}
		return true;
	}

	/**
	 * Runs on every touch. Once more than 5000 ms have passed since the last showGuideForMode, the
	 * guide is hidden. guideStep is not reset, so a later call with the same mode does not show it
	 * again.
	 */
	private void checkGuideTimeout() {
		if (touchActive && System.currentTimeMillis() - lastTouchTime > 5000) {
			hideGuide();
			touchActive = false;
		}
	}

	private void showGuideTap() {
		ImageView finger = (ImageView) findViewById(R.id.finger_0);
		RelativeLayout guideLayout = (RelativeLayout) findViewById(R.id.newguide_wrap_layout);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.finger_scale);
		finger.startAnimation(a);
		finger.setVisibility(View.VISIBLE);
		guideLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Both fingers share one animation instance, so they animate together. In landscape finger_1
	 * is moved to the bottom-right; adjustGuideLayout moves it back when the device returns to
	 * portrait.
	 */
	private void showGuideSwipe() {
		ImageView finger1 = (ImageView) findViewById(R.id.finger_1);
		ImageView finger2 = (ImageView) findViewById(R.id.finger_2);
		RelativeLayout guideLayout = (RelativeLayout) findViewById(R.id.newguide_wrap_layout);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.finger_scale);
		finger1.startAnimation(a);
		finger2.startAnimation(a);

		if (orientation == ScreenOrientation.Land) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) finger1
					.getLayoutParams();

			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

			finger1.setLayoutParams(lp);
		}

		finger1.setVisibility(View.VISIBLE);
		finger2.setVisibility(View.VISIBLE);
		guideLayout.setVisibility(View.VISIBLE);
	}

	private void showGuideHold() {
		ImageView finger = (ImageView) findViewById(R.id.finger_3);
		RelativeLayout guideLayout = (RelativeLayout) findViewById(R.id.newguide_wrap_layout);

		if (orientation == ScreenOrientation.Land) {
			finger.setBackgroundResource(R.mipmap.bottomlandscape);
		}

		Animation a = AnimationUtils.loadAnimation(this, R.anim.finger_scale);
		finger.startAnimation(a);
		finger.setVisibility(View.VISIBLE);
		guideLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Same finger as the tap step, but the wrapper also gets a GuideTouchListener that holds this
	 * finger and the layout.
	 */
	private void showGuideLastStep() {
		ImageView finger = (ImageView) findViewById(R.id.finger_0);
		RelativeLayout guideLayout = (RelativeLayout) findViewById(R.id.newguide_wrap_layout);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.finger_scale);
		finger.startAnimation(a);
		finger.setVisibility(View.VISIBLE);
		guideLayout.setVisibility(View.VISIBLE);

		guideLayout.setOnTouchListener(new GuideTouchListener(this, finger,
				guideLayout));
	}

	/**
	 * Only the swipe step (1) and the hold step (2) have layout that depends on orientation; the
	 * other steps need nothing here.
	 */
	private void adjustGuideLayout(Configuration config) {
		if (guideStep == 1) {
			ImageView finger = (ImageView) findViewById(R.id.finger_1);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) finger
					.getLayoutParams();

			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);

				finger.setLayoutParams(lp);
			} else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

				finger.setLayoutParams(lp);
			}
		} else if (guideStep == 2) {
			ImageView finger = (ImageView) findViewById(R.id.finger_3);
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				finger.setBackgroundResource(R.mipmap.bottom);
			} else {
				finger.setBackgroundResource(R.mipmap.bottomlandscape);
			}
		}
	}

	/**
	 * Clears the animation and hides all four fingers and the wrapper, whichever step was showing.
	 */
	private void hideGuide() {
		ImageView finger1 = (ImageView) findViewById(R.id.finger_0);
		ImageView finger2 = (ImageView) findViewById(R.id.finger_1);
		ImageView finger3 = (ImageView) findViewById(R.id.finger_2);
		ImageView finger4 = (ImageView) findViewById(R.id.finger_3);
		RelativeLayout guideLayout = (RelativeLayout) findViewById(R.id.newguide_wrap_layout);
		finger1.clearAnimation();
		finger1.setVisibility(View.GONE);
		finger2.clearAnimation();
		finger2.setVisibility(View.GONE);
		finger3.clearAnimation();
		finger3.setVisibility(View.GONE);
		finger4.clearAnimation();
		finger4.setVisibility(View.GONE);
		guideLayout.setVisibility(View.GONE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * Playback starts only when the player reports a non-zero video size; the surface is fixed to
	 * that size first.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		this.videoWidth = this.mediaPlayer.getVideoWidth();
		this.videoHeight = this.mediaPlayer.getVideoHeight();
		if ((this.videoWidth != 0) && (this.videoHeight != 0)) {
			this.surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
			this.mediaPlayer.start();
		}
	}

	private MediaPlayer mediaPlayer = null;
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private int videoWidth = 0;
	private int videoHeight = 0;

	/**
	 * Marks the guide as showing, greys the remote area and hides the toggle, explanation and
	 * touch panel. guideOkClicked is cleared just before it is checked, so the OK button's
	 * EditModeExitClickListener always runs at once here.
	 */
	private void initGuide(){
		this.remoteLayout.setBackgroundColor(Color.parseColor("#CDC9C9"));
		this.bottomCtrButton.setVisibility(View.GONE);
		this.guideShowing = true;
		this.explainText = ((TextView) findViewById(R.id.ctr_explain));
		this.explainText.setVisibility(View.GONE);
		this.touchPanel.setVisibility(View.GONE);

		this.guideLayout = ((RelativeLayout) findViewById(R.id.btn_guide_layout));

		this.guideOkClicked = false;
		this.guideOkButton = ((Button) findViewById(R.id.btn_guide_ok));
		this.guideOkButton.setOnClickListener(new EditModeExitClickListener(this));

		if (!this.guideOkClicked)
			guideOkButton.performClick();
	}

	/**
	 * Takes a full wake lock that also turns the screen on. The lock is created once and reused.
	 * It is taken in onCreate and onResume, and released in onPause and onDestroy. Always returns 0.0.
	 */
	public double acquireWakeLock() {
		if (this.powerManager == null) {
			this.powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		}
		if (this.wakeLock == null) {
			this.wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "wetest");
		}
		this.wakeLock.acquire();

		return 0.0D;
	}

	/**
	 * Releases the lock if one is held and always sets the field to null, so the next onResume
	 * takes a fresh lock. Any exception from release is logged and not rethrown. Always returns
	 * 0.0.
	 */
	public double releaseWakeLock() {
		try {
			if (this.wakeLock != null) {
				this.wakeLock.release();
			}
			this.wakeLock = null;
		} catch (Exception e) {
			WeTestLogger.error("handleScreenOff Exception : " + e.toString());
		}

		return 0.0D;
	}
}
