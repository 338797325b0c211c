/*
 * Wraps one context to give shared-preference access, theme choice, unit conversion, keyboard and
 * notification control, toasts and dialogs. Every preference call goes to the context's default
 * shared preferences and saves with apply. Dialog methods get a builder from builder(), which
 * yields null without an Activity: plain dialogs then show nothing, while showTips runs its
 * listener at once. The date picker reads its two listeners from fields that each showDatePicker
 * call clears, so they must be set after that call.
 */
package com.solsazo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.Toast;

import com.solsazo.chorechecklist.R;

/**
 * Preferences, theme and dialog helpers for one context. Dialogs need an Activity: with any other
 * context they are not shown.
 */
public class ApplicationUtility {

	public enum DialogButtonType {
		YesNo
	}

	private final Context context;
	/**
	 * Read only when the user answers the picker, not when it is shown, so a listener set after
	 * show() still takes effect.
	 */
	private OnDateSetListener onDateSetListener;
	private OnDateTimeCancelListener onDateTimeCancelListener;

	public ApplicationUtility(Context context) {
		this.context = context;
	}

	public static boolean isAndroidHoneyCombAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isAndroidIceCreamAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isAndroidOreoAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * apply updates the in-memory copy at once and writes to disk in the background, so a read
	 * right after sees the new value.
	 */
	public void savePreferences(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	public void savePreferences(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public void savePreferences(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	/**
	 * After removal, getters return their defaults again; for example, a tip key then reads true,
	 * and showTips shows that tip once more.
	 */
	public void deletePreferences(String key) {
		getPreferences().edit().remove(key).apply();
	}

	public String getText(int resourceId) {
		return context.getString(resourceId);
	}

	/**
	 * The stored colour, else the colour resource read as a string.
	 */
	public int getColor(String key, int resourceId) {
		// Color.parseColor needs a form such as #RRGGBB or #AARRGGBB, or a colour name, and throws
		// IllegalArgumentException otherwise. The default is parsed on every call, even when a
		// colour is stored.
		return getPreferences().getInt(key, Color.parseColor(context.getString(resourceId)));
	}

	public boolean isCustomTheme() {
		// A missing APP_THEME counts as the custom theme, so an install with no saved choice is
		// custom.
		return getPreferences().getString(Preferences.APP_THEME, Preferences.CUSTOM_THEME).equals(Preferences.CUSTOM_THEME);
	}

	public boolean isLightTheme() {
		return getPreferences().getString(Preferences.APP_THEME, Preferences.CUSTOM_THEME).equals(Preferences.LIGHT_THEME);
	}

	public void setActivityTheme(Activity activity) {
		// Custom and light both map to the light style. Call this before the activity sets its
		// content view, or the views already made keep the old theme.
		activity.setTheme(isCustomTheme() || isLightTheme() ? R.style.AppThemeLight : R.style.AppThemeDark);
	}

	public void setBackground(Activity activity) {
		activity.getWindow().setBackgroundDrawableResource(isCustomTheme() || isLightTheme()
				? android.R.color.background_light : android.R.color.background_dark);
	}

	public int getThemeAccentColor() {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
		return value.data;
	}

	public int getPixels(int dp) {
		// Example: 16 dp at density 2.0 gives 32.0. The cast truncates rather than rounds, so 1.5
		// px becomes 1.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public void hideSoftKeyboard(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void showSoftKeyboard(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public void clearNotification(int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	public void showToast(View view, String title, String message) {
		// An empty message shows the title alone; otherwise title and message appear on two lines.
		// message must not be null, since equals is called on it.
		Toast.makeText(context, message.equals("") ? title : title + "\n" + message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns null instead of a builder because a dialog shown from a non-Activity context has no
	 * window token to attach to. Every caller checks for null.
	 */
	private AlertDialog.Builder builder() {
		if (!(context instanceof Activity)) {
			Log.w("ApplicationUtility", "no activity to show a dialog");
			return null;
		}
		return new AlertDialog.Builder(context);
	}

	public void showAlertDialog(int messageId) {
		showAlertDialog(getText(messageId));
	}

	public void showAlertDialog(String message) {
		showAlertDialog(getText(R.string.appDisplayName), message);
	}

	public void showAlertDialog(String title, String message) {
		AlertDialog.Builder builder = builder();
		if (builder != null) {
			builder.setTitle(title).setMessage(message).setPositiveButton(R.string.labelOK, null).show();
		}
	}

	/**
	 * With setCancelable(false), back does not close the dialog, so the user must press one of the
	 * two buttons. A null listener just closes it.
	 */
	public void showAlertDialog(int titleId, int messageId, int positiveId, int negativeId,
								DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		AlertDialog.Builder builder = builder();
		if (builder != null) {
			builder.setTitle(titleId).setMessage(messageId).setCancelable(false)
					.setPositiveButton(positiveId, positive).setNegativeButton(negativeId, negative).show();
		}
	}

	public void showWarningDialog(int titleId, int messageId, DialogInterface.OnClickListener positive) {
		AlertDialog.Builder builder = builder();
		if (builder != null) {
			builder.setTitle(titleId).setMessage(messageId).setCancelable(false).setPositiveButton(R.string.labelOK, positive).show();
		}
	}

	/**
	 * No closes the dialog without a callback. The dialog stays cancelable, so back also closes it
	 * without running positive.
	 */
	public void showConfirmationDialog(int titleId, int messageId, DialogButtonType buttonType, DialogInterface.OnClickListener positive) {
		AlertDialog.Builder builder = builder();
		if (builder != null) {
			builder.setTitle(titleId).setMessage(messageId)
					.setPositiveButton(R.string.labelYes, positive).setNegativeButton(R.string.labelNo, null).show();
		}
	}

	public void showDeleteDialog(String title, String message, DialogInterface.OnClickListener positive) {
		AlertDialog.Builder builder = builder();
		if (builder != null) {
			builder.setTitle(title).setMessage(message)
					.setPositiveButton(R.string.labelDelete, positive).setNegativeButton(R.string.labelCancel, null).show();
		}
	}

	public void showPopupWindow(View anchor, String title, String text) {
		showAlertDialog(title, text);
	}

	/**
	 * Shows a tip, then runs the listener when the user continues. A tip shown once is not shown
	 * again, and the listener then runs at once.
	 */
	public void showTips(String message, final String key, final boolean showOnce, final OnContinueButtonClickListener listener) {
		AlertDialog.Builder builder = builder();
		// The tip is skipped and the listener runs right away when there is no Activity or once
		// the key reads false. Callers can therefore put their next step in the listener in every
		// case, and listener must not be null.
		if (builder == null || !getPreferences().getBoolean(key, true)) {
			listener.OnButtonClickListener();
			return;
		}
		builder.setTitle(R.string.labelTips).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.labelOK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only a show-once tip saves false; other tips keep their key true and
						// show every time.
						if (showOnce) {
							savePreferences(key, false);
						}
						listener.OnButtonClickListener();
					}
				}).show();
	}

	public void showDatePicker(DateTime date) {
		showDatePicker(date, 0);
	}

	/**
	 * The listeners are set after this call and read when the user answers.
	 */
	public void showDatePicker(DateTime date, int titleId) {
		// Clearing first stops a listener left from an earlier picker from firing for this one.
		// Callers set new listeners right after this call.
		onDateSetListener = null;
		onDateTimeCancelListener = null;
		if (!(context instanceof Activity)) {
			return;
		}
		// The picker's months run 0 to 11, and month passes to and from DateTime unchanged. The
		// values line up only if DateTime uses that same scale.
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(new DateTime(year, month, dayOfMonth));
				}
			}
		}, date.getYear(), date.getMonth(), date.getDayOfMonth());
		if (titleId != 0) {
			dialog.setTitle(titleId);
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (onDateTimeCancelListener != null) {
					onDateTimeCancelListener.onDateTimeCancel();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Replaces any earlier listener. Call it after showDatePicker, which resets this listener to
	 * null.
	 */
	public void onDateSetListener(OnDateSetListener listener) {
		onDateSetListener = listener;
	}

	public void setOnDateTimeCancelListener(OnDateTimeCancelListener listener) {
		onDateTimeCancelListener = listener;
	}
}
