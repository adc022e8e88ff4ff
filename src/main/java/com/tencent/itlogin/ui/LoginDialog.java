/*
 * Builds a full-screen login dialog whose whole view tree is created in code: a logo area, a form
 * and a footer. The form first shows two choice buttons, which can be swapped for an ID field, a
 * PIN field and a submit button. Static helpers take the dialog as their first argument, so code
 * outside the instance can switch the form, hide the keyboard, show alerts or start requests.
 * Three inner AsyncTasks run DeviceManager.createRequest(...).execute() on a worker thread and
 * report to the ITLoginListener on the main thread, bracketing the work with the shared progress
 * dialog. onCreate must run before any helper touches the views, and onDetachedFromWindow restores
 * orientation and nulls the listener, context and progress dialog, so later callbacks meet nulls.
 */
package com.tencent.itlogin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.log.Logger;
import com.tencent.itlogin.network.ApiCall;
import com.tencent.itlogin.network.DeviceManager;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginListener;
import com.tencent.itlogin.sdk.ITLoginSDK;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Shows in a translucent, title-less theme and forces portrait while attached; the Context passed
 * in must be an Activity, because it is cast to one in the constructor, onCreate,
 * onDetachedFromWindow and GetCodeTask.
 */
@SuppressLint("NewApi")
public final class LoginDialog extends Dialog {
	/**
	 * Owning Activity; set to null on detach, so code that may run afterwards has to check it, as
	 * TokenLoginTask does before logging out.
	 */
	Context context;
	/**
	 * Receives success, failure and cancel callbacks; nulled on detach, and every use in this
	 * class checks it for null first.
	 */
	ITLoginListener listener;
	private String appKey;
	/**
	 * Logo drawable id from ITLoginSDK.getLoginMode(); a negative value makes onCreate look up the
	 * packaged default logo by name instead.
	 */
	private int logoResId;
	private ProgressDialog progressDialog;
	/**
	 * Kept in a field so onDetachedFromWindow can remove the same instance that onCreate
	 * registered.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private RelativeLayout logoLayout;
	private ImageView logoImage;
	ScrollView scrollView;
	EditText accountInput;
	EditText pinInput;
	Button quickLoginButton;
	Button tokenLoginButton;
	Button loginButton;
	RelativeLayout accountLayout;
	RelativeLayout pinLayout;
	RelativeLayout keyboardToggleLayout;
	RelativeLayout quickLoginLayout;
	/**
	 * Set by startAutoLogin to the ID typed when the token login starts.
	 */
	String pendingName;
	/**
	 * Filled from a successful GetCodeTask result and sent as a decimal string by startChangeName.
	 */
	int deviceId;
	boolean finished = false;
	/**
	 * True from onDetachedFromWindow until the next attach; the progress helpers and dismiss skip
	 * the progress dialog while it is set.
	 */
	private boolean detached = false;
	boolean pinMode = false;
	/**
	 * Scale relative to 320 dpi, used only for stroke and border widths; dpToPx uses the system
	 * density instead.
	 */
	float density = 1.0F;
	boolean autoLoginEnabled = false;
	/**
	 * Stays -1 until onCreate records the Activity's requested orientation, which detach puts
	 * back.
	 */
	private int savedOrientation = -1;
	/**
	 * Shared by the large quick-login button and the small quick-login link that appears in PIN
	 * mode.
	 */
	private View.OnClickListener quickLoginListener = new QuickLoginClickListener(
			this);
	private View.OnClickListener tokenLoginListener = new BackClickListener(
			this);
	/**
	 * Attached to the submit button that only becomes visible in PIN mode.
	 */
	private View.OnClickListener cancelListener = new LoginClickListener(this);
	/**
	 * Set on both the toggle button and its wrapper layout, so a tap anywhere in the wider area
	 * counts.
	 */
	private View.OnClickListener keyboardListener = new OutlookToggleClickListener(
			this);

	/**
	 * Reads title, logo and animation settings from ITLoginSDK, then maps densityDpi to density;
	 * each listed value returns at once, so only unlisted ones reach the final fallback, e.g. 480
	 * dpi gives 1.5 while 400 dpi gives 1.0.
	 */
	public LoginDialog(Context ctx, ITLoginListener listener) {
		super(ctx, android.R.style.Theme_Translucent_NoTitleBar);
		context = ctx;
		this.listener = listener;
		appKey = ITLoginSDK.getLoginTitle();
		logoResId = ITLoginSDK.getLoginMode();
		setOwnerActivity((Activity) ctx);
		// A negative flavor means no custom window animation; otherwise the value is used as the
		// animation style resource.
		if (ITLoginSDK.getLoginFlavor() >= 0) {
			getWindow().setWindowAnimations(ITLoginSDK.getLoginFlavor());
		}
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		switch (dm.densityDpi) {
		case 120:
			density = 0.375F;
			return;
		case 160:
			density = 0.5F;
			return;
		case 240:
			density = 0.75F;
			return;
		case 320:
			density = 1.0F;
			return;
		case 480:
			density = 1.5F;
			return;
		case 640:
			density = 2.0F;
			return;
		}
		density = 1.0F;
	}

	/**
	 * Ignores its argument and always reports false.
	 */
	static boolean isLoginInProgress(LoginDialog dialog) {
		return false;
	}

	/**
	 * Must run before showPinMode or startAutoLogin, which dereference the views created here;
	 * setContentView comes last, after the whole tree is built.
	 */
	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Saved before forcing portrait (1 is SCREEN_ORIENTATION_PORTRAIT) so onDetachedFromWindow
		// can restore the caller's setting.
		savedOrientation = ((Activity) context).getRequestedOrientation();
		((Activity) context).setRequestedOrientation(1);
		// 1 is FEATURE_NO_TITLE; window features must be requested before content is set, which is
		// why this comes ahead of setContentView.
		requestWindowFeature(1);
		getWindow().setFeatureDrawableAlpha(0, 1);
		// 16 is SOFT_INPUT_ADJUST_RESIZE, so the window shrinks when the keyboard opens and the
		// ScrollView can bring the form into view.
		getWindow().setSoftInputMode(16);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		// 17 is Gravity.CENTER.
		getWindow().setGravity(17);
		Context dialogContext = getContext();
		// Built from the dialog's own context so it stacks above this dialog window.
		progressDialog = new ProgressDialog(dialogContext);
		progressDialog.requestWindowFeature(1);
		progressDialog.setMessage("\u6B63\u5728\u767B\u5F55...");
		int logoId = logoResId;
		scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setFillViewport(true);
		// Registered on the ScrollView's tree observer and removed again in onDetachedFromWindow.
		layoutListener = new KeyboardLayoutListener(this);
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		RelativeLayout rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(-1, -1);
		scrollView.setLayoutParams(rootParams);
		// -1 is MATCH_PARENT; with setFillViewport(true) the root grows to at least the screen
		// height, so the footer can reach the bottom.
		scrollView.addView(rootLayout, rootParams);
		rootLayout.setOnTouchListener(new ScreenTouchListener(this));

		RelativeLayout formLayout = new RelativeLayout(context);
		// These small setId constants serve only as anchors for rule 3 (BELOW) and must stay
		// unique within this tree.
		formLayout.setId(60);

		int logoDrawableId = logoId < 0 ? getDrawableId(context, "itlogin_images_logo_mobile") : logoId;
		logoLayout = new RelativeLayout(context);
		logoLayout.setId(10);
		int logoTopMargin = dpToPx(30F);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The logo area is a third of the screen height minus 30 dp, e.g. 1920 px at density 3.0
		// gives 640 − 90 = 550 px, placed 90 px below the top.
		int logoHeight = dm.heightPixels / 3 - dpToPx(30F);
		RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(-1, logoHeight);
		logoLayoutParams.setMargins(0, logoTopMargin, 0, 0);
		rootLayout.addView(logoLayout, logoLayoutParams);
		logoImage = new ImageView(context);
		logoImage.setImageResource(logoDrawableId);
		logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logoImage.setId(11);
		RelativeLayout.LayoutParams logoImageParams = new RelativeLayout.LayoutParams(-2, -2);
		// 13 is CENTER_IN_PARENT and -1 is RelativeLayout.TRUE.
		logoImageParams.addRule(13, -1);
		logoLayout.addView(logoImage, logoImageParams);
		RelativeLayout.LayoutParams formParams = new RelativeLayout.LayoutParams(-1, -2);
		// 3 is BELOW, so the form starts under the logo area.
		formParams.addRule(3, logoLayout.getId());
		rootLayout.addView(formLayout, formParams);

		RelativeLayout footerLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(-1, -1);
		footerParams.addRule(3, formLayout.getId());
		rootLayout.addView(footerLayout, footerParams);

		SpannableString footerText = new SpannableString("Protected by ITLogin");
		int footerColor = Color.rgb(189, 193, 199);
		footerText.setSpan(new ForegroundColorSpan(footerColor), 0
				, "Protected by ITLogin".length(), 33);
		TextView footerView = new TextView(context);
		footerView.setId(12);
		footerView.setText(footerText);
		footerView.setTextSize(2, 12F);
		footerView.setMovementMethod(LinkMovementMethod.getInstance());
		int footerPadding = dpToPx(10F);
		footerView.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
		RelativeLayout.LayoutParams footerViewParams = new RelativeLayout.LayoutParams(-2, -2);
		footerViewParams.addRule(13, -1);
		// 12 is ALIGN_PARENT_BOTTOM; since the footer layout fills the remaining height, the text
		// sits at the bottom of the screen.
		footerViewParams.addRule(12, -1);
		footerViewParams.addRule(3, formLayout.getId());
		footerViewParams.setMargins(dpToPx(20F), 0, 0, dpToPx(20F));
		footerLayout.addView(footerView, footerViewParams);

		quickLoginButton = new Button(context);
		quickLoginButton.setText("\u5FEB\u901F\u767B\u5F55");
		setBackgroundCompat(quickLoginButton, createButtonBackground());
		// -1 is Color.WHITE.
		quickLoginButton.setTextColor(-1);
		quickLoginButton.setTextSize(2, 18F);
		quickLoginButton.setId(30);
		quickLoginButton.setOnClickListener(quickLoginListener);
		int buttonMargin = getHorizontalMargin();
		int quickLoginHeight = dpToPx(45F);
		RelativeLayout.LayoutParams quickLoginParams = new RelativeLayout.LayoutParams(-1, quickLoginHeight);
		// 14 is CENTER_HORIZONTAL.
		quickLoginParams.addRule(14, -1);
		quickLoginParams.setMargins(buttonMargin, 0, buttonMargin, 0);
		formLayout.addView(quickLoginButton, quickLoginParams);

		tokenLoginButton = new Button(context);
		// White fill with a blue outline that turns light grey while pressed or focused.
		setBackgroundCompat(tokenLoginButton, createStateDrawable(
				createShape(1, "#007dff", "#ffffff"),
				createShape(1, "#0077f3", "#f5f5f5")));
		tokenLoginButton.setText("Token\u767B\u5F55");
		tokenLoginButton.setTextColor(Color.rgb(0, 125, 255));
		tokenLoginButton.setTextSize(2, 18F);
		tokenLoginButton.setOnClickListener(tokenLoginListener);
		int tokenLoginHeight = dpToPx(45F);
		RelativeLayout.LayoutParams tokenLoginParams = new RelativeLayout.LayoutParams(-1, tokenLoginHeight);
		tokenLoginParams.addRule(14);
		tokenLoginParams.addRule(3, quickLoginButton.getId());
		tokenLoginParams.setMargins(buttonMargin, dpToPx(20F), buttonMargin, 0);
		formLayout.addView(tokenLoginButton, tokenLoginParams);

		int inputMargin = getHorizontalMargin();
		accountLayout = new RelativeLayout(context);
		accountLayout.setId(40);
		RelativeLayout.LayoutParams accountLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		accountLayoutParams.addRule(14);
		accountLayoutParams.setMargins(inputMargin, 0, inputMargin, 0);
		formLayout.addView(accountLayout, accountLayoutParams);

		accountInput = new EditText(context);
		accountInput.setSingleLine(true);
		accountInput.setHint("\u82F1\u6587ID");
		accountInput.setTextColor(Color.rgb(148, 156, 168));
		accountInput.setTextSize(2, 15F);
		accountInput.setHintTextColor(Color.rgb(148, 156, 168));
		accountInput.setId(41);
		// The EditText's default left padding is reused on every side except the right, which is
		// zeroed; the PIN field copies the same values.
		int inputPadding = accountInput.getPaddingLeft();
		// Layer 0 is a white box, layer 1 a solid grey box with no stroke, layer 2 another white
		// box; the grey of layer 1 is what shows as the line.
		Drawable[] layers = {
				createShape(1, "#ffffff", "#ffffff"),
				createShape(0, null, "#6e7781"),
				createShape(0, null, "#ffffff") };
		LayerDrawable accountBackground = new LayerDrawable(layers);
		// Scaled by the custom density and clamped to at least 1 px, e.g. density 0.375 truncates
		// to 0 and becomes 1, 1.5 truncates to 1, 2.0 gives 2.
		int borderInset = (int) (1.0F * density);
		if (borderInset <= 0) {
			borderInset = 1;
		}
		// Top layer is inset on all sides but the bottom, leaving an underline
		accountBackground.setLayerInset(2, borderInset, borderInset, borderInset, 0);
		setBackgroundCompat(accountInput, accountBackground);
		accountInput.setPadding(inputPadding, inputPadding, 0, inputPadding);
		int accountInputHeight = dpToPx(50F);
		RelativeLayout.LayoutParams accountInputParams = new RelativeLayout.LayoutParams(-1, accountInputHeight);
		accountInputParams.addRule(14, -1);
		accountLayout.addView(accountInput, accountInputParams);
		// 8 is View.GONE; the ID row stays hidden until showPinMode.
		accountLayout.setVisibility(8);

		pinLayout = new RelativeLayout(context);
		pinLayout.setId(42);
		RelativeLayout.LayoutParams pinLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		pinLayoutParams.addRule(14);
		pinLayoutParams.addRule(3, accountLayout.getId());
		pinLayoutParams.setMargins(inputMargin, 0, inputMargin, 0);
		formLayout.addView(pinLayout, pinLayoutParams);
		pinLayout.setVisibility(8);

		pinInput = new EditText(context);
		pinInput.setSingleLine(true);
		pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// 18 is TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD, giving a numeric keypad with
		// masked digits.
		pinInput.setInputType(18);
		pinInput.setHint("PIN+TOKEN");
		pinInput.setTextColor(Color.rgb(148, 156, 168));
		pinInput.setHintTextColor(Color.rgb(148, 156, 168));
		pinInput.setTextSize(2, 15F);
		pinInput.setId(43);
		pinInput.setPadding(inputPadding, inputPadding, 0, inputPadding);
		setBackgroundCompat(pinInput, createShape(1, "#6e7781", "#ffffff"));
		int pinInputHeight = dpToPx(50F);
		RelativeLayout.LayoutParams pinInputParams = new RelativeLayout.LayoutParams(-1, pinInputHeight);
		pinInputParams.addRule(14, -1);
		pinLayout.addView(pinInput, pinInputParams);

		keyboardToggleLayout = new RelativeLayout(context);
		int toggleLayoutWidth = dpToPx(40F);
		RelativeLayout.LayoutParams toggleLayoutParams = new RelativeLayout.LayoutParams(toggleLayoutWidth, -2);
		// 11 is ALIGN_PARENT_RIGHT and 15 CENTER_VERTICAL, placing the toggle at the right end
		// inside the PIN row.
		toggleLayoutParams.addRule(11);
		toggleLayoutParams.addRule(15);
		Button keyboardToggleButton = new Button(context);
		int normalIconId = getDrawableId(context, "itlogin_icon_keyboard_normal");
		int downIconId = getDrawableId(context, "itlogin_icon_keyboard_down");
		setBackgroundCompat(keyboardToggleButton, createStateDrawable(
				normalIconId == -1 ? null : context.getResources().getDrawable(normalIconId),
				downIconId == -1 ? null : context.getResources().getDrawable(downIconId)));
		int toggleButtonWidth = dpToPx(30F);
		int toggleButtonHeight = dpToPx(30F);
		RelativeLayout.LayoutParams toggleButtonParams = new RelativeLayout.LayoutParams(toggleButtonWidth, toggleButtonHeight);
		toggleButtonParams.addRule(15);
		toggleButtonParams.addRule(11);
		toggleButtonParams.setMargins(0, 0, dpToPx(10F), 0);
		keyboardToggleLayout.addView(keyboardToggleButton, toggleButtonParams);
		pinLayout.addView(keyboardToggleLayout, toggleLayoutParams);
		// An alpha of 77 out of 255 leaves the keyboard icon at about 30% opacity.
		keyboardToggleButton.getBackground().setAlpha(77);
		// Stays hidden; showPinMode reveals it only when LoginConfig.outlookLoginEnabled is set.
		keyboardToggleLayout.setVisibility(8);
		keyboardToggleButton.setOnClickListener(keyboardListener);
		keyboardToggleLayout.setOnClickListener(keyboardListener);

		loginButton = new Button(context);
		loginButton.setId(61);
		loginButton.setVisibility(8);
		setBackgroundCompat(loginButton, createButtonBackground());
		loginButton.setTextColor(-1);
		loginButton.setTextSize(2, 18F);
		loginButton.setOnClickListener(cancelListener);
		int loginButtonHeight = dpToPx(45F);
		RelativeLayout.LayoutParams loginButtonParams = new RelativeLayout.LayoutParams(-1, loginButtonHeight);
		loginButtonParams.addRule(14);
		loginButtonParams.addRule(3, pinLayout.getId());
		int loginTopMargin = dpToPx(10F);
		// 60 dp below the submit button keeps room between it and the quick-login link.
		int loginBottomMargin = dpToPx(60F);
		loginButtonParams.setMargins(getHorizontalMargin(), loginTopMargin
		, getHorizontalMargin(), loginBottomMargin);
		formLayout.addView(loginButton, loginButtonParams);

		quickLoginLayout = new RelativeLayout(context);
		int linkPadding = dpToPx(20F);
		// 20 dp horizontal padding and half of that vertically.
		quickLoginLayout.setPadding(linkPadding, linkPadding / 2, linkPadding,
				linkPadding / 2);
		RelativeLayout.LayoutParams quickLoginLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		quickLoginLayoutParams.addRule(14, -1);
		quickLoginLayoutParams.addRule(3, loginButton.getId());
		formLayout.addView(quickLoginLayout, quickLoginLayoutParams);
		GradientDrawable linkBackground = createShape(1, "#007dff", "#ffffff");
		// The radius is set on this one shape only, since createShape returns a new drawable on
		// each call.
		linkBackground.setCornerRadius(dpToPx(5F));
		setBackgroundCompat(quickLoginLayout, linkBackground);
		TextView linkText = new TextView(context);
		linkText.setText("\u5FEB\u901F\u767B\u5F55");
		linkText.setSingleLine(true);
		linkText.setTextColor(Color.rgb(0, 125, 255));
		linkText.setTextSize(2, 14F);
		quickLoginLayout.setOnClickListener(quickLoginListener);
		RelativeLayout.LayoutParams linkTextParams = new RelativeLayout.LayoutParams(-2, -2);
		linkTextParams.addRule(15, -1);
		quickLoginLayout.addView(linkText, linkTextParams);

		// Starting state: choice buttons VISIBLE (0), form rows and submit button GONE, and the
		// link INVISIBLE (4), so it keeps its space and the layout does not shift.
		pinMode = false;
		quickLoginButton.setVisibility(0);
		tokenLoginButton.setVisibility(0);
		accountLayout.setVisibility(8);
		pinLayout.setVisibility(8);
		loginButton.setVisibility(8);
		quickLoginLayout.setVisibility(4);
		setContentView(scrollView);
	}

	/**
	 * Does not call super, so Back does not close the dialog by itself; it only reports
	 * cancellation, and closing is left to the listener.
	 */
	@Override
	public final void onBackPressed() {
		Logger.appendBuffer("onBackPressed");
		if (listener != null) {
			listener.onLoginCancel();
		}
	}

	/**
	 * Clears detached; the progress helpers also need progressDialog non-null, which only onCreate
	 * sets.
	 */
	@Override
	public final void onAttachedToWindow() {
		detached = false;
		super.onAttachedToWindow();
	}

	/**
	 * Restoring orientation has to happen before context is nulled, because it goes through
	 * context; the listener and progress dialog are dropped so late task callbacks skip them.
	 */
	@Override
	public final void onDetachedFromWindow() {
		scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		detached = true;
		listener = null;
		((Activity) context).setRequestedOrientation(savedOrientation);
		context = null;
		progressDialog = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Closes the progress dialog first, when still attached and showing, so it is not left over
	 * the Activity after this dialog goes.
	 */
	@Override
	public final void dismiss() {
		if (!detached && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.dismiss();
	}

	/**
	 * 10 dp, used on both sides of every button and input row.
	 */
	private int getHorizontalMargin() {
		return dpToPx(10F);
	}

	// Switches from the login choice buttons to the ID + PIN form
	static void showPinMode(LoginDialog dialog) {
		dialog.pinMode = false;
		dialog.quickLoginButton.setVisibility(8);
		dialog.tokenLoginButton.setVisibility(8);
		dialog.accountLayout.setVisibility(0);
		dialog.pinLayout.setVisibility(0);
		dialog.loginButton.setVisibility(0);
		dialog.loginButton.setText("\u767B\u5F55");
		// The quick-login link changes from INVISIBLE to VISIBLE, so the user can return to the
		// choice buttons.
		dialog.quickLoginLayout.setVisibility(0);
		if (LoginConfig.outlookLoginEnabled) {
			dialog.keyboardToggleLayout.setVisibility(0);
		}
	}

	/**
	 * Only reads the flag.
	 */
	static boolean isAutoLoginEnabled(LoginDialog dialog) {
		return dialog.autoLoginEnabled;
	}

	// Outlook-password login: the typed ID and Outlook password go to the token login
	static void startAutoLogin(LoginDialog dialog) {
		// The typed ID is saved in pendingName, then sent with the PIN field text as the two
		// request parameters, ID first.
		dialog.pendingName = dialog.accountInput.getText().toString();
		// The byte argument only selects the package-visible constructor and is ignored.
		dialog.new TokenLoginTask(dialog.getContext(), (byte) 0).execute(new String[] {
				dialog.pendingName, dialog.pinInput.getText().toString() });
	}

	/**
	 * The second request parameter is deviceId, as stored by GetCodeTask on a successful code
	 * request, turned into a decimal string.
	 */
	static void startChangeName(LoginDialog dialog) {
		dialog.new ChangeNameTask(dialog.getContext(), (byte) 0)
				.execute(new String[] { ((EditText) null).getText().toString(),
						String.valueOf(dialog.deviceId) });
	}

	/**
	 * Does nothing when detached, when progressDialog was dropped, or when it is already showing,
	 * so several tasks can call it without stacking dialogs.
	 */
	public final void showProgress() {
		if (!detached && progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Has the same detached and null guards as showProgress, but no isShowing check.
	 */
	public final void hideProgress() {
		if (!detached && progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Looks up a drawable by name in the host app's package; getIdentifier returns 0 when no such
	 * resource exists.
	 */
	private static int getDrawableId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "drawable",
				ctx.getPackageName());
	}

	/**
	 * Goes through the owner's context, so it needs to run before detach nulls it; the view only
	 * supplies the window token.
	 */
	static void hideKeyboard(LoginDialog dialog, View view) {
		((InputMethodManager) dialog.context.getSystemService("input_method"))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Built on the view's context; the single button runs DismissDialogListener with this dialog.
	 */
	static void showAlert(LoginDialog dialog, View view, String message) {
		new AlertDialog.Builder(view.getContext()).setTitle("\u63D0\u793A").setMessage(message)
				.setPositiveButton("\u662F", new DismissDialogListener(dialog)).show();
	}

	/**
	 * Solid blue with a blue outline normally, plain light grey without a stroke while pressed or
	 * focused.
	 */
	private StateListDrawable createButtonBackground() {
		return createStateDrawable(createShape(1, "#007dff", "#007dff"),
				createShape(0, null, "#f5f5f5"));
	}

	/**
	 * A null or empty fill leaves the shape unfilled, and the stroke colour is parsed only when
	 * strokeWidth > 0. Because density is truncated to int before multiplying, density 0.5 gives 0
	 * and falls back to the raw width, while 2.0 turns width 1 into 2.
	 */
	private GradientDrawable createShape(int strokeWidth, String strokeColor, String fillColor) {
		GradientDrawable shape = new GradientDrawable();
		if (fillColor != null && fillColor.length() > 0) {
			shape.setColor(Color.parseColor(fillColor));
		}
		if (strokeWidth > 0) {
			int scaledWidth = (int) density * strokeWidth;
			shape.setStroke(scaledWidth > 0 ? scaledWidth : strokeWidth, Color.parseColor(strokeColor));
		}
		return shape;
	}

	/**
	 * StateListDrawable picks the first matching entry, so pressed-and-enabled and focused both
	 * map to the pressed drawable, and the empty state set, which matches everything, has to be
	 * added last as the fallback.
	 */
	private static StateListDrawable createStateDrawable(Drawable normalDrawable,
			Drawable pressedDrawable) {
		StateListDrawable statelistdrawable = new StateListDrawable();
		int pressedState = android.R.attr.state_pressed;
		int enabledState = android.R.attr.state_enabled;
		statelistdrawable.addState(new int[] { pressedState, enabledState }, pressedDrawable);
		statelistdrawable.addState(
				new int[] { android.R.attr.state_focused }, pressedDrawable);
		statelistdrawable.addState(
				new int[0], normalDrawable);
		return statelistdrawable;
	}

	/**
	 * Passes the owner's context, so callers check it for non-null first, as TokenLoginTask does.
	 */
	static void logout(LoginDialog dialog) {
		ITLoginSDK.logout(dialog.context);
	}

	/**
	 * setBackground exists from API 16; older versions use setBackgroundDrawable, which does the
	 * same job.
	 */
	private static void setBackgroundCompat(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
			return;
		} else {
			view.setBackground(drawable);
			return;
		}
	}

	/**
	 * Uses the system density and rounds half up, e.g. 45 dp at density 2.75 is 123.75 + 0.5,
	 * which truncates to 124 px; needs context, which is null after detach.
	 */
	private int dpToPx(float f) {
		return (int) (context.getResources().getDisplayMetrics().density * f + 0.5F);
	}

	/**
	 * Requests a code in the background. On status 0 it saves the device id and starts a
	 * custom-scheme VIEW intent carrying the code, waiting for a result under
	 * LoginConfig.requestCode; any other status goes to onLoginFailure.
	 */
	final class GetCodeTask extends AsyncTask {

		private LoginDialog owner;
		/**
		 * Held until onPostExecute clears it; it must be an Activity, because the intent is
		 * started with startActivityForResult.
		 */
		private Context context;

		private GetCodeTask(Context ctx) {
			super();
			owner = LoginDialog.this;
			context = ctx;
		}

		/**
		 * The byte argument only selects this constructor and is ignored.
		 */
		GetCodeTask(Context ctx, byte byte0) {
			this(ctx);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// The cast works only when execute was given a String[], as the callers in this class
			// do.
			return requestCode((String[]) params);
		}

		@Override
		protected final void onPostExecute(Object obj) {
			ITLoginError result = (ITLoginError) obj;
			owner.hideProgress();
			if (result.getStatus_id() == 0) {
				owner.deviceId = result.getDevice_id();
				// Without a context no intent can be started, so success is then silent.
				if (context != null) {
					Uri uri = Uri.parse("itlogin-moa:");
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					intent.putExtra("Code", result.getKey());
					// The same value is sent as an extra and used as the request code, so the
					// result can be matched to this launch.
					intent.putExtra("requestCode", LoginConfig.requestCode);
					((Activity) context).startActivityForResult(intent,
							LoginConfig.requestCode);
				}
			} else if (owner.listener != null) {
				owner.listener.onLoginFailure(result);
			}
			context = null;
		}

		@Override
		protected final void onPreExecute() {
			owner.showProgress();
			super.onPreExecute();
		}

		/**
		 * Starts from an empty ITLoginError so something is always returned; timeouts and I/O
		 * errors set status -2 with a fixed message, while NameNotFoundException leaves the
		 * default object as it is.
		 */
		private ITLoginError requestCode(String... params) {
			ITLoginError loginError = new ITLoginError();
			try {
				loginError = DeviceManager.createRequest(
						"https://sso.example/get_code", context, params).execute();
			} catch (SocketTimeoutException sockettimeoutexception) {
				// This catch has to precede the IOException one, because SocketTimeoutException is
				// its subclass and Java rejects a catch that can never be reached.
				sockettimeoutexception.printStackTrace();
				loginError.setStatus_id(-2);
				loginError.setMsg("\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38");
			} catch (PackageManager.NameNotFoundException namenotfoundexception) {
				namenotfoundexception.printStackTrace();
			} catch (IOException ioexception) {
				loginError.setStatus_id(-2);
				loginError.setMsg("\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38");
				ioexception.printStackTrace();
			}
			return loginError;
		}
	}

	/**
	 * Sends the ID and PIN for token login. A status from 0 to 99 counts as success and closes the
	 * dialog; anything else reports failure and logs out.
	 */
	final class TokenLoginTask extends AsyncTask {

		private LoginDialog owner;
		private Context context;

		private TokenLoginTask(Context ctx) {
			super();
			owner = LoginDialog.this;
			context = ctx;
		}

		TokenLoginTask(Context ctx, byte byte0) {
			this(ctx);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			Logger.appendBuffer("token login startLoading!");
			owner.showProgress();
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return requestTokenLogin((String[]) params);
		}

		@Override
		protected final void onPostExecute(Object obj) {
			ITLoginError result = (ITLoginError) obj;
			owner.hideProgress();
			Logger.appendBuffer("token login stopLoading!");
			int status = result.getStatus_id();
			Logger.appendBuffer("ITLoginTask stopLoading state:" + status);
			// e.g. status 0 or 42 succeeds, while -2 from a network error, or 100 and above,
			// fails.
			if (status < 100 && status >= 0) {
				if (owner.listener != null) {
					owner.listener.onLoginSuccess();
				}
				// onLoginSuccess runs before dismiss, since the detach that follows dismiss nulls
				// listener.
				owner.dismiss();
			} else {
				if (owner.listener != null) {
					owner.listener.onLoginFailure(result);
				}
				Logger.appendBuffer("ITLoginTask onLoginFailure:" + status + ":"
						+ result.getMsg());
				// Falls back to the dialog's own context when detach has already cleared the
				// owner's.
				if (owner.context != null) {
					LoginDialog.logout(owner);
				} else {
					ITLoginSDK.logout(owner.getContext());
				}
			}
			context = null;
		}

		/**
		 * Unlike the other tasks, this one also clears its context on the worker thread once the
		 * request returns; onPostExecute clears it again.
		 */
		private ITLoginError requestTokenLogin(String... params) {
			ITLoginError loginError = new ITLoginError();
			try {
				ApiCall apicall = DeviceManager.createRequest("https://mdm.example/api/user/token_login.php",
						context, params);
				Logger.appendBuffer("token login start connect()");
				loginError = apicall.execute();
			} catch (SocketTimeoutException sockettimeoutexception) {
				sockettimeoutexception.printStackTrace();
				Logger.appendBuffer("ITLoginTask token login exception1:" + sockettimeoutexception);
				loginError.setStatus_id(-2);
				loginError.setMsg("\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38");
			} catch (PackageManager.NameNotFoundException namenotfoundexception) {
				namenotfoundexception.printStackTrace();
				Logger.appendBuffer("ITLoginTask token login exception2:" + namenotfoundexception);
			} catch (IOException ioexception) {
				Logger.appendBuffer("ITLoginTask token login exception3:" + ioexception);
				loginError.setStatus_id(-2);
				loginError.setMsg("\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38");
				ioexception.printStackTrace();
			}
			context = null;
			return loginError;
		}
	}

	/**
	 * Posts a rename request with the two given strings; onPostExecute does not read the returned
	 * ITLoginError, reports success to the listener and dismisses the dialog.
	 */
	final class ChangeNameTask extends AsyncTask {

		private LoginDialog owner;
		private Context context;

		/**
		 * Maps errors the same way as GetCodeTask.requestCode: -2 with a fixed message for
		 * timeouts and I/O errors, the default object for NameNotFoundException.
		 */
		private ITLoginError requestChangeName(String... params) {
			ITLoginError loginError = new ITLoginError();
			try {
				loginError = DeviceManager.createRequest("https://mdm.example/api/device/change_other_name.php",
						context, params).execute();
			} catch (SocketTimeoutException sockettimeoutexception) {
				sockettimeoutexception.printStackTrace();
				loginError.setStatus_id(-2);
				loginError.setMsg("\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38");
			} catch (PackageManager.NameNotFoundException namenotfoundexception) {
				namenotfoundexception.printStackTrace();
			} catch (IOException ioexception) {
				loginError.setStatus_id(-2);
				loginError.setMsg("\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38");
				ioexception.printStackTrace();
			}
			return loginError;
		}

		private ChangeNameTask(Context ctx) {
			super();
			owner = LoginDialog.this;
			context = ctx;
		}

		/**
		 * The byte argument only selects this constructor and is ignored.
		 */
		ChangeNameTask(Context ctx, byte byte0) {
			this(ctx);
		}

		@Override
		protected final void onPostExecute(Object obj) {
			if (owner.listener != null) {
				owner.listener.onLoginSuccess();
			}
			context = null;
			if (owner != null) {
				owner.dismiss();
			}
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// Like the other tasks, the params must arrive as a String[] for the cast to succeed.
			return requestChangeName((String[]) params);
		}
	}
}
