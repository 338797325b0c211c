/*
 * Tests the view that lists the chores of the lists stored under the widget-view preference, here
 * Home and Work. setUp writes both files and the preference before any activity is built. open()
 * builds the view from an intent and keeps its ListView, which row() and the tests read to find
 * rows by chore name. Changes made in the view are checked in the list file that owns the chore.
 */
package com.solsazo.chorechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The due-date view: the chores of the widget lists under their separators, checked off there.
 */
@RunWith(RobolectricTestRunner.class)
public class DueDateViewTest {
	/** A one-time routine: a chore due tomorrow, one in three days, one without a due date. */
	static final String ERRANDS = "<choreChecklist><routine id='r5' name='Errands'>"
			+ "<chore id='c5' name='Post' dueDate='" + TestLists.daysFromToday(1) + "' progress='0'/>"
			+ "<chore id='c6' name='Bank' dueDate='" + TestLists.daysFromToday(3) + "' progress='0'/>"
			+ "<chore id='c7' name='Call' progress='0'/></routine></choreChecklist>";

	/**
	 * The list of the view most recently opened through open().
	 */
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		TestLists.write("Home", TestLists.HOME);
		TestLists.write("Work", ERRANDS);
		// The names are joined with ';', the form that getSelectedListNames splits.
		new ApplicationUtility(RuntimeEnvironment.getApplication()).savePreferences(PreferencesActivity.SELECTED_LISTS_FOR_WIDGETVIEW, "Home;Work");
	}

	/**
	 * setup() runs the activity through creation and resume, so the list is filled before its rows
	 * are read.
	 */
	private ChoreChecklistWidgetActivity open(Intent intent) {
		ChoreChecklistWidgetActivity view = Robolectric.buildActivity(ChoreChecklistWidgetActivity.class, intent).setup().get();
		rows = view.findViewById(R.id.widgetListView);
		return view;
	}

	/** The shown row of the named chore. */
	private View row(String name) {
		// Scans the adapter's items, which are Chore objects, and builds a new view for the first
		// one whose name matches; returns null when none matches.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((Chore) rows.getAdapter().getItem(i)).getName().equals(name)) {
				return rows.getAdapter().getView(i, null, rows);
			}
		}
		return null;
	}

	@Test
	public void choresAreGroupedByDueDateAndCheckedOffInTheirOwnList() throws Exception {
		ChoreChecklistActivity main = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		MainScreenTest.clickMenu(main, R.string.labelDueDateView);
		ChoreChecklistWidgetActivity view = open(shadowOf(main).getNextStartedActivity());
		ArrayList<String> separators = new ArrayList<String>();
		// Separator rows have a separatorTextView; other rows give null here and are skipped.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			TextView separator = rows.getAdapter().getView(i, null, rows).findViewById(R.id.separatorTextView);
			if (separator != null) {
				separators.add(separator.getText().toString());
			}
		}
		// A chore due in three days gets a separator showing its formatted date rather than a
		// relative label.
		DateTime later = DateTime.today();
		later.addDays(3);
		// The overdue and today's chores come from Home, and the later ones and the undated one
		// from Work's errands.
		assertEquals(Arrays.asList(view.getString(R.string.labelOverdue), view.getString(R.string.labelDueToday),
				view.getString(R.string.labelDueTomorrow), DateTime.format(DateTime.DateTimeFormatType.LongDate, later),
				view.getString(R.string.labelNoDueDate)), separators);

		row("Make the bed").findViewById(R.id.choreCheckedTextView).performClick();
		// Checking off in this view adds a finished date to the chore in its own file, Home.
		assertTrue(TestLists.read("Home").contains("name='Make the bed' finishedDate="));

		// The progress dialog sets the progress of the chore whose bar was tapped.
		row("Post").findViewById(R.id.choreProgressBar).performClick();
		// Tapping Post's progress bar opens a dialog with a seek bar.
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.progressSeekBar)).setProgress(40);
		// The 40 set on the seek bar has to reach Post in the Work file.
		MainScreenTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestLists.read("Work").contains("name='Post' dueDate='" + TestLists.daysFromToday(1) + "' progress='40'"));
	}

	@Test
	public void quickChoreGoesToTheOneTimeRoutineOfTheWidgetsLists() throws Exception {
		// Widget 7 has its own key, the preference name with "_7", naming only Home.
		new ApplicationUtility(RuntimeEnvironment.getApplication()).savePreferences(PreferencesActivity.SELECTED_LISTS_FOR_WIDGETVIEW + "_7", "Home");
		// With quickChore set, the view asks for a chore at once; for Home it shows a message.
		ChoreChecklistWidgetActivity view = open(new Intent().putExtra("appWidgetId", 7).putExtra("quickChore", true));
		// The widget's own list has no one-time routine.
		assertEquals(view.getString(R.string.messageNoOneTimeRoutine), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Widget 8 has no key of its own and uses the shared Home;Work value, so Work's one-time
		// Errands routine takes the chore.
		open(new Intent().putExtra("appWidgetId", 8).putExtra("quickChore", true));
		MainScreenTest.answer("Milk", DialogInterface.BUTTON_POSITIVE);
		// The quick chore is saved in Work, due today.
		assertTrue(TestLists.read("Work").contains("name='Milk' dueDate='" + TestLists.daysFromToday(0) + "'"));
		// The new chore also shows in the view's list.
		assertTrue(row("Milk") != null);
	}
}
