/*
 * Checks the settings screen under Robolectric. The main menu's settings entry starts the
 * preferences activity, whose week-start checkbox writes straight to the shared preferences, and
 * one of its entries carries an intent that leads to the colour screen. The colour tests open a
 * picker dialog from a preview view, touch its saturation and value square near the corner, and
 * confirm it. They then read back what Done or Reset stored.
 */
package com.solsazo.chorechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsazo.colorpicker.ColorPickerDialog;
import com.solsazo.colorpicker.ColorPickerView;
import com.solsazo.common.ApplicationUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen and the colour screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsScreenOpensFromTheMenuAndLeadsToTheColours() throws Exception {
		// setup() takes the activity through create, start and resume, so its menu exists for the
		// click below.
		ChoreChecklistActivity main = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		MainScreenTest.clickMenu(main, R.string.labelSettings);
		// The menu click only records the started intent; building the preferences activity from
		// it shows that the intent leads to PreferencesActivity.
		Intent started = shadowOf(main).getNextStartedActivity();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
		android.preference.CheckBoxPreference weekStart = (android.preference.CheckBoxPreference) settings.findPreference(PreferencesActivity.WEEK_STARTS_ON_SUNDAY);
		weekStart.setChecked(false);
		// The default of true makes this fail unless unchecking the box wrote false to the
		// preferences.
		assertFalse(new ApplicationUtility(main).getPreferences().getBoolean(PreferencesActivity.WEEK_STARTS_ON_SUNDAY, true));
		Preference colors = null;
		// If several entries carry an intent, the loop keeps the last one.
		for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
			if (settings.getPreferenceScreen().getPreference(i).getIntent() != null) {
				colors = settings.getPreferenceScreen().getPreference(i);
			}
		}
		assertEquals(ColorPreferenceActivity.class.getName(), colors.getIntent().getComponent().getClassName());
	}

	/**
	 * Searches the view tree depth first and returns the first ColorPickerView it finds, or null
	 * when there is none.
	 */
	private static ColorPickerView findPicker(View view) {
		if (view instanceof ColorPickerView) {
			return (ColorPickerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ColorPickerView picker = findPicker(((ViewGroup) view).getChildAt(i));
				if (picker != null) {
					return picker;
				}
			}
		}
		return null;
	}

	/**
	 * Sends a down event and an up event at the same point and the same time, with no movement
	 * between them.
	 */
	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Picks white for the preview view's colour. */
	private static void pickWhite(ColorPreferenceActivity screen, int viewId) {
		screen.findViewById(viewId).performClick();
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Runs the tasks queued on the main looper before the dialog's views are searched.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		ColorPickerView picker = findPicker(dialog.getWindow().getDecorView());
		// The top left corner of the saturation and value square is white.
		float corner = 4 * screen.getResources().getDisplayMetrics().density;
		touch(picker, corner, corner);
		// The positive button hands the picked colour back to the screen.
		MainScreenTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void pickedColourIsSavedOnDoneAndResetOnReset() throws Exception {
		ColorPreferenceActivity screen = Robolectric.buildActivity(ColorPreferenceActivity.class).setup().get();
		ApplicationUtility utility = new ApplicationUtility(screen);
		pickWhite(screen, R.id.textOverdue);
		screen.findViewById(R.id.buttonDone).performClick();
		// The default of 0 makes a missing value fail this check.
		assertEquals(Color.WHITE, utility.getPreferences().getInt(PreferencesActivity.OVERDUE_TEXT_COLOR, 0));

		// On a fresh screen, Reset followed by Done must store the normal text colour, which is
		// parsed from its string resource.
		screen = Robolectric.buildActivity(ColorPreferenceActivity.class).setup().get();
		screen.findViewById(R.id.buttonReset).performClick();
		screen.findViewById(R.id.buttonDone).performClick();
		assertEquals(Color.parseColor(screen.getString(R.color.normal_text)), utility.getPreferences().getInt(PreferencesActivity.OVERDUE_TEXT_COLOR, 0));
	}

	@Test
	public void noteAndDatesFollowTheChoreTextColourWhileKeptTheSame() throws Exception {
		ColorPreferenceActivity screen = Robolectric.buildActivity(ColorPreferenceActivity.class).setup().get();
		pickWhite(screen, R.id.textChore);
		// The due-date preview follows the chore colour before anything is saved.
		assertEquals(Color.WHITE, ((android.widget.TextView) screen.findViewById(R.id.textDueDate)).getCurrentTextColor());
		screen.findViewById(R.id.buttonDone).performClick();
		// Done stores the same white as the note colour, since the note was kept matching the
		// chore text.
		assertEquals(Color.WHITE, new ApplicationUtility(screen).getPreferences().getInt(PreferencesActivity.NOTE_TEXT_COLOR, 0));
	}
}
