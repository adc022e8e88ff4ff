/*
 * Static helpers that build and show custom-layout AlertDialogs and keep track of them for later
 * dismissal. Option dialogs go into a shared list that dismissAll() empties, while out-of-date
 * dialogs use a single current slot that each new one replaces and dismissCurrent() closes. Each
 * builder shows the dialog first, then swaps in its own layout, makes the background transparent,
 * dims what lies behind by half and wires the buttons, falling back to the small listener classes
 * when no listener is given. Info and phone-state dialogs are not tracked and are closed only by
 * their own button.
 */
package com.tencent.cube.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.cube.manager.FileLogger;
import com.tencent.wefpmonitor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DialogHelper {

    /**
     * Every dialog shown by showOptionDialog, kept until dismissAll() dismisses and clears them.
     */
    public static List<AlertDialog> dialogs = new ArrayList<>();

    /**
     * Single slot for showOutOfDateOptionDialog; it is not part of the dialogs list, so
     * dismissAll() leaves it open.
     */
    public static AlertDialog currentDialog = null;

    public static void showInfoDialog(
        final Context context,
        final String title,
        final String msg,
        final boolean isCenter
    ) {
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // content AlertDialog builds during show().
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.alert_info); // corresponding to a custom view
        final WindowManager.LayoutParams params = window.getAttributes();
        // An empty BitmapDrawable makes the window background transparent, so only the layout's
        // own drawing is visible.
        window.setBackgroundDrawable(new BitmapDrawable());
        params.dimAmount = 0.5f;
        window.setAttributes(params);

        final Button iknow = (Button) window.findViewById(R.id.iknow);
        final TextView info = (TextView) window.findViewById(R.id.info);
        final TextView titleText = (TextView) window.findViewById(R.id.title);
        titleText.setText(title);
        // Blank lines above and below the message pad it inside the info view.
        final String infoMsg = "\n" + msg + "\n";
        info.setText(infoMsg);
        if (isCenter) {
            info.setGravity(Gravity.CENTER);
        }
        // This button closes only this dialog; nothing tracks it elsewhere.
        iknow.setOnClickListener(new DismissDialogListener(dialog));
    }

    /**
     * Shows a two-button dialog, adds it to the shared list and returns true, or returns false
     * after logging if any step throws; a null listener makes that button dismiss every tracked
     * dialog.
     */
    public static boolean showOptionDialog(
        final Context context,
        final String title,
        final String info,
        final boolean isCenter,
        final boolean cancelable,
        final String okstring,
        final View.OnClickListener okListener,
        final String cancelstring,
        final View.OnClickListener cancelListener,
        final boolean isSupportXiaoMi,
        final boolean isType2003) {
        try {
            // The list is public and could have been set to null, so it is rebuilt before use.
            if (dialogs == null) {
                dialogs = new ArrayList<>();
            }
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            // Added before it is shown, so dismissAll() reaches it even if a later step throws.
            dialogs.add(dialog);
            dialog.setCancelable(cancelable);
            System.out.println(android.os.Build.BRAND + android.os.Build.MODEL);
            // Default window type; the branches below may override it, and isType2003 is applied
            // last.
            dialog.getWindow().setType(1999);
            // 判断是否是小米
            if (isSupportXiaoMi) {
                final Locale locale = Locale.getDefault();
                // When the model or brand matches none of these substrings the type becomes
                // TYPE_SYSTEM_ALERT; e.g. a model "SM-G9500" contains "SM" and keeps the default.
                if (!(android.os.Build.MODEL.contains("MI") || android.os.Build.MODEL.contains("红米")
                    || android.os.Build.BRAND.toUpperCase(locale).contains("XIAOMI") || android.os.Build.MODEL.contains("SM"))) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                } else {
                    dialog.getWindow().setType(1999);
                }
            }
            if (isType2003) {
                // TYPE_SYSTEM_ALERT has the value 2003 and wins over any earlier choice.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();

            final Window window = dialog.getWindow();
            window.setContentView(R.layout.alert_option); // corresponding to a custom view
            final WindowManager.LayoutParams params = window.getAttributes();
            window.setBackgroundDrawable(new BitmapDrawable());
            params.dimAmount = 0.5f;
            window.setAttributes(params);

            final Button okbutton = (Button) window.findViewById(R.id.okbutton);
            final TextView msg = (TextView) window.findViewById(R.id.info);
            final TextView titleText = (TextView) window.findViewById(R.id.title);
            titleText.setText(title);
            final String infoMsg = "\n" + info + "\n";
            msg.setText(infoMsg);
            if (isCenter) {
                msg.setGravity(Gravity.CENTER);
            }
            okbutton.setText(okstring);
            if (okListener == null) {
                // With no caller listener, OK dismisses and clears every tracked dialog, not just
                // this one; a caller listener replaces that, so dismissing becomes the caller's
                // job.
                okbutton.setOnClickListener(new ConfirmAllDialogsListener());
            } else {
                okbutton.setOnClickListener(okListener);
            }

            final Button cancelbutton = (Button) window.findViewById(R.id.cancelbutton);
            cancelbutton.setText(cancelstring);
            if (cancelListener == null) {
                cancelbutton.setOnClickListener(new CancelAllDialogsListener());
            } else {
                cancelbutton.setOnClickListener(cancelListener);
            }

            return true;
        } catch (Exception e) {
            // Failures go to the stack trace, logcat under tag "recovery" and the file log before
            // false is returned.
            e.printStackTrace();
            Log.e("recovery", String.valueOf(e.getMessage()));
            FileLogger.log("Exception 在showOptionDialog时发生 " + e.getMessage(), true);
            try {
                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Dismisses each dialog in order and then empties the list, so a second call does nothing.
     */
    public static void dismissAll() {
        for (final AlertDialog dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
    }

    /**
     * The reference stays set after dismissing, so a later call dismisses the same dialog again.
     */
    public static void dismissCurrent() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    /**
     * Same layout and window-type rules as showOptionDialog, but the dialog lives in the single
     * currentDialog slot instead of the list; any dialog already there is dismissed first.
     */
    public static boolean showOutOfDateOptionDialog(
        final Context context,
        final String title,
        final String info,
        final boolean isCenter,
        final boolean cancelable,
        final String okstring,
        final View.OnClickListener okListener,
        final String cancelstring,
        final View.OnClickListener cancelListener,
        final boolean isSupportXiaoMi,
        final boolean isType2003) {
        try {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            // The new dialog replaces the slot's old one before it is shown, so the default
            // buttons below act on whatever dialog is current when they are clicked.
            currentDialog = new AlertDialog.Builder(context).create();
            currentDialog.setCancelable(cancelable);
            System.out.println(android.os.Build.BRAND + android.os.Build.MODEL);
            currentDialog.getWindow().setType(1999);
            // 判断是否是小米
            if (isSupportXiaoMi) {
                final Locale locale = Locale.getDefault();
                if (!(android.os.Build.MODEL.contains("MI") || android.os.Build.MODEL.contains("红米")
                    || android.os.Build.BRAND.toUpperCase(locale).contains("XIAOMI") || android.os.Build.MODEL.contains("SM"))) {
                    currentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                } else {
                    currentDialog.getWindow().setType(1999);
                }
            }
            if (isType2003) {
                currentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            currentDialog.show();

            final Window window = currentDialog.getWindow();
            window.setContentView(R.layout.alert_option); // corresponding to a custom view
            final WindowManager.LayoutParams params = window.getAttributes();
            window.setBackgroundDrawable(new BitmapDrawable());
            params.dimAmount = 0.5f;
            window.setAttributes(params);

            final Button okbutton = (Button) window.findViewById(R.id.okbutton);
            final TextView msg = (TextView) window.findViewById(R.id.info);
            final TextView titleText = (TextView) window.findViewById(R.id.title);
            titleText.setText(title);
            final String infoMsg = "\n" + info + "\n";
            msg.setText(infoMsg);
            if (isCenter) {
                msg.setGravity(Gravity.CENTER);
            }
            okbutton.setText(okstring);
            if (okListener == null) {
                // Default buttons dismiss only currentDialog, leaving listed dialogs open.
                okbutton.setOnClickListener(new ConfirmOutOfDateListener());
            } else {
                okbutton.setOnClickListener(okListener);
            }

            final Button cancelbutton = (Button) window.findViewById(R.id.cancelbutton);
            cancelbutton.setText(cancelstring);
            if (cancelListener == null) {
                cancelbutton.setOnClickListener(new CancelOutOfDateListener());
            } else {
                cancelbutton.setOnClickListener(cancelListener);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("recovery", String.valueOf(e.getMessage()));
            FileLogger.log("Exception 在showOutOfDateOptionDialog时发生 " + e.getMessage(), true);
            try {
                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same steps as showInfoDialog with the read-phone-state layout and its own dismiss listener;
     * the dialog is not tracked.
     */
    public static void showPhoneStateDialog(final Context context, final String title, final String msg, final boolean isCenter) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.alert_read_phone_state); // corresponding to a custom view
        final WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawable(new BitmapDrawable());
        params.dimAmount = 0.5f;
        window.setAttributes(params);

        final Button iknow = (Button) window.findViewById(R.id.iknow);
        final TextView info = (TextView) window.findViewById(R.id.info);
        final TextView titleText = (TextView) window.findViewById(R.id.title);
        titleText.setText(title);
        final String infoMsg = "\n" + msg + "\n";
        info.setText(infoMsg);
        if (isCenter) {
            info.setGravity(Gravity.CENTER);
        }
        iknow.setOnClickListener(new DismissPhoneStateDialogListener(dialog));
    }
}
