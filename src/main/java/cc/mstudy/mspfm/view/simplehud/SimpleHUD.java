/*
 * Shows a single app-wide dialog for loading, error, success and info messages. Every show call
 * first dismisses the current dialog, then builds a new one only if the given context is usable,
 * and shows it. The error, success and info forms also schedule an automatic dismiss, after 2000
 * ms by default. The dialog and its context live in static fields shared by all callers, and a
 * background timer plus a handler close a dialog later only if it is still the current one.
 */
package cc.mstudy.mspfm.view.simplehud;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import cc.mstudy.mspfm.R;

public class SimpleHUD {
	private static SimpleHUDDialog mDialog;

	protected static final int MSG_WHAT_DISMISS_DIALOG = 0;

	private static Context mContext;

	private static final int DEFUALT_DISMISS_AFTER_TIME = 2000;

	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * the timed dismiss runs on that thread.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj holds the dialog captured when the timer started, and it is compared by
			// reference with the dialog that is current now.
			if (msg.what == MSG_WHAT_DISMISS_DIALOG && msg.obj == mDialog) {
				dismiss();
			}
		}
	};

	public static void showLoadingMessage(Context ctx, String message,
			boolean cancelable) {
		// The loading dialog gets no timer; it stays until dismiss is called or, when cancelable,
		// until the user cancels it.
		dismiss();
		setDialog(ctx, message, R.drawable.simplehud_spinner, cancelable);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	

	public static void showErrorMessage(Context ctx, String errMessage) {
		showErrorMessage(ctx, errMessage, DEFUALT_DISMISS_AFTER_TIME);
	}
	public static void showErrorMessage(Context ctx, String errMessage,long delayTime) {
		dismiss();
		setDialog(ctx, errMessage, R.drawable.simplehud_error, true);
		if (mDialog != null) {
			mDialog.show();
			dismissAfter(delayTime);
		}
	}

	/**
	 * This affects only the current dialog; the next show call replaces mDialog, so the listener
	 * must be set again after each show.
	 */
	public static void setDissmissListener(DialogInterface.OnDismissListener listener) {
		if (mDialog != null) {
			mDialog.setOnDismissListener(listener);
		}
	}

	public static void showSuccessMessage(Context ctx, String successMessage) {
		showSuccessMessage(ctx, successMessage, DEFUALT_DISMISS_AFTER_TIME);
	}

	public static void showSuccessMessage(Context ctx, String successMessage,
			int delayTime) {
		dismiss();
		setDialog(ctx, successMessage, R.drawable.simplehud_success, true);
		if (mDialog != null) {
			mDialog.show();
			dismissAfter(delayTime);
		}
	}
	
	public static void showInfoMessage(Context ctx, String msg) {
		showInfoMessage(ctx, msg, DEFUALT_DISMISS_AFTER_TIME);
	}

	public static void showInfoMessage(Context ctx, String msg, int delayTime) {
		dismiss();
		setDialog(ctx, msg, R.drawable.simplehud_info, true);
		if (mDialog != null) {
			mDialog.show();
			dismissAfter(delayTime);
		}
	}

	private static void setDialog(Context ctx, String message, int imageId,
			boolean cancelable) {
		mContext = ctx;
		// With a null context or a finishing Activity, mDialog stays null because dismiss already
		// cleared it, and the callers then skip show.
		if (!isContextValid()) {
			return;
		}
		mDialog = SimpleHUDDialog.createDialog(ctx);
		mDialog.setMessage(message);
		mDialog.setImage(ctx, imageId);
		// Touches outside the dialog never cancel it; cancelable controls only cancelling with the
		// back key.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(cancelable);
	}

	public static void dismiss() {
		// The dialog is closed only if it is still showing and its context is usable, but both
		// fields are cleared in every case so the next call starts fresh.
		if (isContextValid() && mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mContext = null;
	}

	/**
	 * Sleeps on a new thread, then posts the dismiss to the handler. It dismisses the dialog that
	 * is current now, and nothing if a newer one has replaced it by then.
	 */
	private static void dismissAfter(final long ms) {
		final SimpleHUDDialog dialog = mDialog;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(ms);
					handler.sendMessage(handler.obtainMessage(MSG_WHAT_DISMISS_DIALOG, dialog));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static boolean isContextValid() {
		boolean isValid = true;
		// Any non-Activity context counts as valid; an Activity counts as valid until it is
		// finishing.
		if (mContext == null) {
			isValid = false;
		} else {
			if (mContext instanceof Activity) {
				Activity act = ((Activity) mContext);
				if (act.isFinishing()) {
					isValid = false;
				}
			}
		}
		return isValid;
	}
}
