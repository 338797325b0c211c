/*
 * Each test writes the Home list, builds the main screen, taps a chore row's checked view and then
 * reads the saved file text to see how progress, due dates and finished dates changed. Group 0
 * child 0 is Make the bed; group 1 child 0 is Vacuum, due ten days ago. Rows come straight from
 * the adapter, so no layout pass is needed. Dialogs are answered through MainScreenTest's helpers,
 * which idle the main looper so that the file is written before it is read.
 */
package com.solsazo.chorechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Checking chores off and on in the main screen's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckOffTest {
	private ChoreChecklistActivity activity;

	@Before
	public void setUp() throws Exception {
		TestLists.write("Home", TestLists.HOME);
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
	}

	/**
	 * Asks the adapter for a new child view with nothing to recycle, so the row reflects the data
	 * at the time of the call.
	 */
	private View choreRow(int group, int child) {
		ExpandableListView routines = activity.findViewById(R.id.routineListView);
		return routines.getExpandableListAdapter().getChildView(group, child, false, null, routines);
	}

	/**
	 * Passes an earlier row as the view to reuse, as a scrolling list would.
	 */
	private View choreRow(int group, int child, View recycled) {
		ExpandableListView routines = activity.findViewById(R.id.routineListView);
		return routines.getExpandableListAdapter().getChildView(group, child, false, recycled, routines);
	}

	/**
	 * Clicks the checked text view inside the row, which starts the check-off handling.
	 */
	private void tap(View row) {
		row.findViewById(R.id.choreCheckedTextView).performClick();
	}

	@Test
	public void dailyChoreIsDoneAtOnceAndUncheckedWithoutAsking() throws Exception {
		View row = choreRow(0, 0);
		tap(row);
		// The daily chore is written at full progress with no dialog in between.
		assertTrue(TestLists.read("Home").contains("progress='100'"));
		tap(row);
		// Tapping again writes progress 0 and a due date of today.
		assertTrue(TestLists.read("Home").contains("name='Make the bed' dueDate='" + TestLists.daysFromToday(0) + "' progress='0'"));
	}

	@Test
	public void lateChoreAsksForTheDateAndWhetherToSkipToTheNextCycle() throws Exception {
		View row = choreRow(1, 0);
		// Overdue chores are drawn in the overdue colour.
		assertEquals(new ApplicationUtility(activity).getColor(PreferencesActivity.OVERDUE_COLOR, R.color.overdue_text),
				((ColorDrawable) row.findViewById(R.id.taskLinearLayout).getBackground()).getColor());
		// A late chore first opens a date picker; its positive button accepts the date it shows,
		// today.
		tap(row);
		MainScreenTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// After the date, a second dialog asks about completing after the due date.
		assertEquals(activity.getString(R.string.messageCompleteChoreAfterDueDate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		MainScreenTest.answer(null, DialogInterface.BUTTON_POSITIVE);
		String file = TestLists.read("Home");
		// The due date four days ahead matches stepping the weekly due date until it passes today:
		// -10, then -3, then 4.
		assertTrue(file.contains("finishedDate='" + TestLists.daysFromToday(0) + "' dueDate='" + TestLists.daysFromToday(4) + "' progress='100'"));

		// Unchecking asks first, then brings the old dates back.
		tap(row);
		MainScreenTest.answer(null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestLists.read("Home").contains("name='Vacuum' dueDate='" + TestLists.daysFromToday(-10) + "' progress='0'"));
	}

	@Test
	public void completionDateInTheFutureIsRefused() throws Exception {
		View row = choreRow(1, 0);
		tap(row);
		// The picker is the latest dialog; updateDate moves it to tomorrow before OK is pressed.
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		DateTime tomorrow = DateTime.tomorrow();
		picker.updateDate(tomorrow.getYear(), tomorrow.getMonth(), tomorrow.getDayOfMonth());
		MainScreenTest.click(picker, DialogInterface.BUTTON_POSITIVE);
		// A future date brings up this warning rather than a save.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.messageFinishedDateWarning), shadowOf(warning).getMessage());
		// The file still ends with Vacuum at progress 0, so nothing was saved, and the row stays
		// unchecked.
		assertTrue(TestLists.read("Home").contains("progress='0'/></routine></choreChecklist>"));
		assertFalse(((CheckedTextView) row.findViewById(R.id.choreCheckedTextView)).isChecked());
	}

	@Test
	public void choreWithADateRangeIsDueAgainOnePeriodLater() throws Exception {
		// Gives Vacuum a due date of today, a start date 30 days back and an end date 60 days
		// ahead, then rebuilds the screen so that it loads the changed file.
		TestLists.write("Home", TestLists.HOME.replace("dueDate='" + TestLists.daysFromToday(-10) + "'", "dueDate='" + TestLists.daysFromToday(0)
				+ "' startDate='" + TestLists.daysFromToday(-30) + "' endDate='" + TestLists.daysFromToday(60) + "'"));
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		tap(choreRow(1, 0));
		// Accepting today in the picker saves progress 100 with the due date one week on: 0 + 7.
		MainScreenTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestLists.read("Home").contains("dueDate='" + TestLists.daysFromToday(7) + "' progress='100'"));
	}

	@Test
	public void rowLeftFromTheSortModeCanBeCheckedAgain() throws Exception {
		ApplicationUtility utility = new ApplicationUtility(activity);
		// Manual sorting must be enabled and the sort mode turned on for rows to hide their check
		// view.
		utility.savePreferences(PreferencesActivity.ENABLE_MANUAL_SORTING, true);
		utility.savePreferences(PreferencesActivity.MANUAL_SORT_MODE, true);
		View row = choreRow(0, 0);
		assertEquals(View.GONE, row.findViewById(R.id.choreCheckedTextView).getVisibility());
		utility.savePreferences(PreferencesActivity.MANUAL_SORT_MODE, false);
		// The row that was hidden is passed back in for reuse, so the adapter must set the view
		// visible again on reuse, not only on new rows.
		row = choreRow(0, 0, row);
		assertEquals(View.VISIBLE, row.findViewById(R.id.choreCheckedTextView).getVisibility());
	}
}
