/*
 * Drives the main screen through its options menu, routine context menus, dialogs and the
 * activities it starts, and checks the results in saved list files, preferences, alarms and views.
 * setUp writes Home and builds the screen; tests that need a different file rewrite it and build a
 * new activity. The static helpers clickMenu, answer and click are also used by the other test
 * classes. startedForResult and handBack replay the start-for-result round trip and share the
 * started field, so each handBack follows the intent that was taken last.
 */
package com.solsazo.chorechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the main screen does, run through its menu, rows and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Kept so a test can fetch the current activity again after the screen is recreated.
	 */
	private ActivityController<ChoreChecklistActivity> controller;
	private ChoreChecklistActivity activity;

	@Before
	public void setUp() throws Exception {
		TestLists.write("Home", TestLists.HOME);
		controller = Robolectric.buildActivity(ChoreChecklistActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Fills a RoboMenu through onCreateOptionsMenu and selects the first item whose title equals
	 * the string; throws AssertionError when none matches, so a renamed label fails the test.
	 */
	static void clickMenu(Activity activity, int titleId) {
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(activity.getString(titleId))) {
				activity.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + activity.getString(titleId));
	}

	/**
	 * Answers the latest dialog; non-null text goes into its simpleEditText first, so text works
	 * only with dialogs built on that layout.
	 */
	static void answer(String text, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((EditText) dialog.findViewById(R.id.simpleEditText)).setText(text);
		}
		click(dialog, button);
	}

	/** Presses a dialog button; its listener runs from the main looper. */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the queued work so that the listener's results, such as saved files or new dialogs,
		// exist before the next step.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Intent of the last activity started for a result; handBack needs it to route the result.
	 */
	private Intent started;

	/** Runs the activity that the main screen started for a result. */
	private <T extends Activity> T startedForResult(Class<T> type) {
		// Each call takes one pending start from the shadow and checks its target class before
		// building the activity.
		started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Hands the finished activity's result back to the main screen. */
	private void handBack(Activity finished) {
		// A result counts only once the activity has called finish.
		assertTrue(finished.isFinishing());
		// Delivers the finished activity's result code and data to the main screen, matched by the
		// intent that started it.
		shadowOf(activity).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	@Test
	public void newListIsSavedWithItsFirstRoutine() throws Exception {
		clickMenu(activity, R.string.labelNewList);
		answer("Garden", DialogInterface.BUTTON_POSITIVE);
		// A new list becomes the one selected in the spinner.
		assertEquals("Garden", ((Spinner) activity.findViewById(R.id.listSpinner)).getSelectedItem());

		clickMenu(activity, R.string.labelNewRoutine);
		RoutineDetailActivity detail = startedForResult(RoutineDetailActivity.class);
		((EditText) detail.findViewById(R.id.EditTextName)).setText("Spring");
		// The two buttons swap roles on this platform: the right one saves.
		detail.findViewById(R.id.ButtonCancel).performClick();
		handBack(detail);
		// The first routine of the new list is written with its widget and always-expand flags
		// set.
		assertTrue(TestLists.read("Garden").contains("name='Spring' showInWidget='true' alwaysExpand='true'"));
	}

	@Test
	public void switchingListsShowsTheOtherList() throws Exception {
		// A second file whose routine is renamed Office; Home is selected at start and Work sits
		// at position 1.
		TestLists.write("Work", TestLists.HOME.replace("name='Daily'", "name='Office'"));
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		Spinner lists = activity.findViewById(R.id.listSpinner);
		assertEquals("Home", lists.getSelectedItem());
		// The selection listener runs through the looper, so it is idled before the adapter is
		// read.
		lists.setSelection(1);
		ShadowLooper.idleMainLooper();
		ExpandableListView routines = activity.findViewById(R.id.routineListView);
		assertEquals("Office", ((Routine) routines.getExpandableListAdapter().getGroup(0)).getName());
	}

	/**
	 * Builds a routine's header view, expanded, straight from the adapter.
	 */
	private View groupView(int group) {
		ExpandableListView routines = activity.findViewById(R.id.routineListView);
		return routines.getExpandableListAdapter().getGroupView(group, true, null, routines);
	}

	/** Long-presses a routine row and picks an entry of its context menu. */
	private void longPressRoutine(int group, int titleId) {
		// Turns the group index into a flat position and then into an index among the attached
		// rows, since getChildAt counts from the first visible one.
		ExpandableListView routines = activity.findViewById(R.id.routineListView);
		int position = routines.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		View row = routines.getChildAt(position - routines.getFirstVisiblePosition());
		routines.showContextMenuForChild(row);
		// The context menu shows as a dialog listing MenuItems; the item with the matching title
		// is clicked and the looper idled.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (((android.view.MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().equals(activity.getString(titleId))) {
				shadowOf(menu).clickOnItem(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no context menu item " + activity.getString(titleId));
	}

	@Test
	public void editedRoutineIsSavedWithItsMassChange() throws Exception {
		// Vacuum reminds at 8:00 and Home is a reminder list.
		TestLists.write("Home", TestLists.HOME.replace("name='Vacuum'", "name='Vacuum' reminderEnabled='true' reminderHour='8' reminderMinute='0'"));
		// Home is stored as a reminder list, so saving the routine schedules the chore's alarm.
		new ApplicationUtility(activity).savePreferences(PreferencesActivity.SELECTED_LISTS_FOR_REMINDER, "Home");
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		longPressRoutine(1, R.string.labelEditRoutine);
		// The intent is taken directly so that the editor can be built with recreate() below.
		started = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A turn of the screen makes the editor again from its saved state.
		RoutineDetailActivity detail = Robolectric.buildActivity(RoutineDetailActivity.class, started).setup().recreate().get();
		((EditText) detail.findViewById(R.id.EditTextName)).setText("Every week");
		// Months count from 0, so this picks Jan 5, 2030.
		pickDate(detail, R.id.DateButtonDue, new DateTime(2030, 0, 5));
		detail.findViewById(R.id.ButtonCancel).performClick();
		// The mass change asks first.
		answer(null, DialogInterface.BUTTON_POSITIVE);
		handBack(detail);
		String file = TestLists.read("Home");
		assertTrue(file.contains("name='Every week'"));
		// Vacuum keeps its name and takes the picked date in the LongDate form.
		assertTrue(file.contains("name='Vacuum'") && file.contains("dueDate='Jan 5, 2030"));
		// Its reminder moves with it.
		java.util.List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// One alarm: Vacuum's reminder at 8:00 on Jan 5, 2030, built from its reminder hour and
		// minute.
		assertEquals(1, alarms.size());
		assertEquals(new DateTime(2030, 0, 5, 8, 0, 0).getDate().getTime(), alarms.get(0).triggerAtTime);
	}

	@Test
	public void newFrequencyCountsForTheDueDatesOfTheSameSave() throws Exception {
		// With calculateFromDueDate false, the next due date counts from the completion date.
		TestLists.write("Home", TestLists.HOME.replace("name='Vacuum'", "name='Vacuum' calculateFromDueDate='false'"));
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		longPressRoutine(1, R.string.labelEditRoutine);
		started = shadowOf(activity).getNextStartedActivityForResult().intent;
		// On a device the editor gets copies of the routine and its chores.
		Parcel parcel = Parcel.obtain();
		// Writing the intent to a Parcel and reading it back hands the editor new objects rather
		// than the main screen's own.
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		RoutineDetailActivity detail = Robolectric.buildActivity(RoutineDetailActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		((EditText) detail.findViewById(R.id.EditTextFrequency)).setText("2");
		DateTime yesterday = DateTime.today();
		yesterday.addDays(-1);
		// Completion yesterday plus a frequency of two weeks gives -1 + 14 = 13 days from today.
		pickDate(detail, R.id.DateButtonFinished, yesterday);
		detail.findViewById(R.id.ButtonCancel).performClick();
		answer(null, DialogInterface.BUTTON_POSITIVE);
		handBack(detail);
		// Two weeks after the completion date, not one.
		assertTrue(TestLists.read("Home").contains("dueDate='" + TestLists.daysFromToday(13) + "'"));
	}

	/**
	 * Opens the picker from its button, sets the date and presses OK through click so that the
	 * listener runs.
	 */
	private void pickDate(RoutineDetailActivity detail, int buttonId, DateTime date) {
		detail.findViewById(buttonId).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.updateDate(date.getYear(), date.getMonth(), date.getDayOfMonth());
		click(picker, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void routineSavedWithNoneAfterADeclinedSaveHasNoFrequency() throws Exception {
		longPressRoutine(1, R.string.labelEditRoutine);
		RoutineDetailActivity detail = startedForResult(RoutineDetailActivity.class);
		((EditText) detail.findViewById(R.id.EditTextFrequency)).setText("3");
		pickDate(detail, R.id.DateButtonDue, new DateTime(2030, 0, 5));
		detail.findViewById(R.id.ButtonCancel).performClick();
		// The first save is declined, which leaves the editor open with frequency 3 and the new
		// date.
		answer(null, DialogInterface.BUTTON_NEGATIVE);
		((android.widget.RadioButton) detail.findViewById(R.id.RadioButtonNone)).setChecked(true);
		detail.findViewById(R.id.ButtonCancel).performClick();
		answer(null, DialogInterface.BUTTON_POSITIVE);
		handBack(detail);
		// After choosing None, the routine tag goes straight from its name to showInWidget, so no
		// frequency attributes are written.
		assertTrue(TestLists.read("Home").contains("<routine id='r2' name='Weekly' showInWidget"));
	}

	@Test
	public void dayOfWeekRuleTakesThePlaceOfAPickedDueDate() throws Exception {
		// Adds a monthly routine, r3, with one chore; it becomes group 2.
		TestLists.write("Home", TestLists.HOME.replace("</choreChecklist>", "<routine id='r3' name='Monthly' frequencyNumber='1' "
				+ "frequencyType='Monthly'><chore id='c5' name='Filters' progress='0'/></routine></choreChecklist>"));
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		// A due date is picked first and the day-of-week rule is turned on after it.
		longPressRoutine(2, R.string.labelEditRoutine);
		RoutineDetailActivity detail = startedForResult(RoutineDetailActivity.class);
		pickDate(detail, R.id.DateButtonDue, new DateTime(2030, 0, 5));
		((android.widget.CheckBox) detail.findViewById(R.id.radioButtonDayOfWeek)).setChecked(true);
		detail.findViewById(R.id.ButtonCancel).performClick();
		answer(null, DialogInterface.BUTTON_POSITIVE);
		handBack(detail);
		String file = TestLists.read("Home");
		// The rule is saved as a week number, and the picked date appears nowhere in the file.
		assertTrue(file.contains("weekNumber='1'"));
		assertFalse(file.contains("Jan 5, 2030"));
	}

	@Test
	public void storedCalculationChoiceIsTakenOnce() throws Exception {
		// A stored app-wide calculateFromDueDate value is applied to the chores on the next start.
		new ApplicationUtility(activity).savePreferences("calculateFromDueDate", false);
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		assertFalse(vacuum().isCalculateFromDueDate());
		// Then the key is removed, so the value is applied only once.
		assertFalse(new ApplicationUtility(activity).getPreferences().contains("calculateFromDueDate"));
	}

	@Test
	public void deletedRoutineLeavesTheFile() throws Exception {
		// Deleting Daily leaves Weekly at group 0, so the same index deletes it next.
		longPressRoutine(0, R.string.labelDeleteRoutine);
		answer(null, DialogInterface.BUTTON_POSITIVE);
		assertFalse(TestLists.read("Home").contains("name='Daily'"));
		// The list's file goes with its last routine.
		longPressRoutine(0, R.string.labelDeleteRoutine);
		answer(null, DialogInterface.BUTTON_POSITIVE);
		// With no routine left, the list file is deleted and the screen shows no groups.
		assertFalse(TestLists.file("Home").exists());
		assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.routineListView)).getExpandableListAdapter().getGroupCount());
	}

	/**
	 * Counts the attached rows whose due-date view exists and is visible.
	 */
	private int shownDueDates() {
		ExpandableListView routines = activity.findViewById(R.id.routineListView);
		int shown = 0;
		for (int i = 0; i < routines.getChildCount(); i++) {
			View dueDate = routines.getChildAt(i).findViewById(R.id.dueDateTextView);
			shown += dueDate != null && dueDate.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void changedSettingsAndColoursShowOnReturnFromTheSettings() throws Exception {
		// At start, one attached row shows a due date.
		assertEquals(1, shownDueDates());
		clickMenu(activity, R.string.labelSettings);
		// Due dates are turned off and a red spinner colour is saved, then the settings screen
		// finishes.
		PreferencesActivity settings = startedForResult(PreferencesActivity.class);
		((CheckBoxPreference) settings.findPreference(PreferencesActivity.SHOW_DUEDATE)).setChecked(false);
		// As the colour screen's Done saves a colour.
		new ApplicationUtility(settings).savePreferences(PreferencesActivity.LIST_SPINNER_COLOR, Color.RED);
		settings.finish();
		handBack(settings);
		// Returning from the settings recreates the screen, so the activity is fetched again from
		// the controller.
		ShadowLooper.idleMainLooper();
		activity = controller.get();
		assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.listSpinner).getBackground()).getColor());
		assertEquals(0, shownDueDates());
	}

	@Test
	public void choreAddedFromTheRoutineRowIsSavedWithItsReminder() throws Exception {
		// The add icon on the Weekly header opens the new-chore dialog.
		groupView(1).findViewById(R.id.imageViewAdd).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.choreNameEditText)).setText("Mop");
		((android.widget.CheckBox) dialog.findViewById(R.id.reminderCheckBox)).setChecked(true);
		((Spinner) dialog.findViewById(R.id.durationSpinner)).setSelection(1);
		// Duration position 1 is saved as reminderDuration='10'.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		String file = TestLists.read("Home");
		// A weekly chore without a due date is saved as due at 0 + 7 days.
		assertTrue(file.contains("name='Mop'") && file.contains("reminderDuration='10'"));
		// A weekly chore without a due date is due a week from today.
		assertTrue(file.contains("dueDate='" + TestLists.daysFromToday(7)));

		// The same name again is refused.
		groupView(1).findViewById(R.id.imageViewAdd).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.choreNameEditText)).setText("mop ");
		// "mop " is refused, so names are compared ignoring case and trailing spaces.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.messageDuplicateChores), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Opens the locations screen from the menu and builds it from the started intent.
	 */
	private AttributeList openLocations() {
		clickMenu(activity, R.string.labelLocations);
		return startedForResult(AttributeList.class);
	}

	/**
	 * Vacuum, read from the adapter so that it reflects the list as loaded.
	 */
	private Chore vacuum() {
		ExpandableListView routines = activity.findViewById(R.id.routineListView);
		return (Chore) routines.getExpandableListAdapter().getChild(1, 0);
	}

	@Test
	public void locationsAreSavedAndDeletedFromTheLists() throws Exception {
		TestLists.write("Home", TestLists.HOME.replace("name='Vacuum'", "name='Vacuum' location='Kitchen'"));
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		AttributeList locations = openLocations();
		// Each location is typed into the edit field and added with the Add button.
		for (String name : new String[] {"Kitchen", "Garage"}) {
			((EditText) locations.findViewById(R.id.attributeEditText)).setText(name);
			locations.findViewById(R.id.addButton).performClick();
		}
		locations.finish();
		handBack(locations);
		// Vacuum's stored location matches the new entry on the way back.
		assertEquals("Kitchen", vacuum().getLocation().getName());

		// Rows: the empty "no location" one, Garage, Kitchen; the first has no Delete.
		locations = openLocations();
		ListView rows = locations.findViewById(R.id.attributeListView);
		// Deletes row 2 and then row 1, so the earlier row keeps its position; populateItems lays
		// the rows out for getChildAt.
		for (int row = 2; row > 0; row--) {
			shadowOf(rows).populateItems();
			rows.showContextMenuForChild(rows.getChildAt(row));
			// Item 1 of the row's context menu is Delete; its confirmation is answered next.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			answer(null, DialogInterface.BUTTON_POSITIVE);
		}
		locations.finish();
		handBack(locations);
		// Only the empty entry is left in system_location.xml, and Vacuum's location is cleared in
		// both the file and memory.
		String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "system_location.xml").toPath()));
		assertTrue(saved.contains("name=''") && !saved.contains("Garage") && !saved.contains("Kitchen"));
		assertTrue(TestLists.read("Home").contains("location=''"));
		assertEquals("", vacuum().getLocation().getName());
	}

	@Test
	public void renamedLocationIsWrittenEncodedAndTheListStillLoads() throws Exception {
		// The locations file holds an entry with its apostrophe escaped, in the form
		// Utility.HtmlEncode writes.
		Files.write(new File(activity.getFilesDir(), "system_location.xml").toPath(), "<locationList><item name=''/><item name='Gran&#39;s attic'/></locationList>".getBytes());
		TestLists.write("Home", TestLists.HOME.replace("name='Vacuum'", "name='Vacuum' location='Loft'"));
		// As the rename dialog of the locations screen does.
		new DataHelper(activity).updateExistingList("Loft", new Attribute("Gran's attic"), Attribute.ATTRIBUTE_LOCATION);
		// The list file gets the new name with the apostrophe escaped as &#39;.
		assertTrue(TestLists.read("Home").contains("location='Gran&#39;s attic'"));
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		// A new build of the screen decodes it back to the plain name.
		assertEquals("Gran's attic", vacuum().getLocation().getName());
	}

	@Test
	public void listsChosenForTheWidgetsAreStoredAndTheWidgetsRefreshed() throws Exception {
		// The first item, Home, is checked in the multi-choice dialog, and OK stores it.
		clickMenu(activity, R.string.labelChooseListsForWidgets);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Home", new ApplicationUtility(activity).getPreferences().getString(PreferencesActivity.SELECTED_LISTS_FOR_WIDGETVIEW, ""));
		// The last broadcast sent is the widget refresh.
		assertEquals(ChoreChecklistApplication.FORCE_WIDGET_REFRESH, shadowOf(activity.getApplication()).getBroadcastIntents()
				.get(shadowOf(activity.getApplication()).getBroadcastIntents().size() - 1).getAction());
	}
}
