/*
 * Runs Robolectric checks on the features that open only when the static lite flag is off: report
 * rows written and removed by checking, undo, the fourteen-day history strip, the routine day
 * pattern, widget colours and the reports dialog. setUp clears the flag, writes a "Home" list with
 * an extra chore c2, and only then builds the activity, and tearDown sets the flag back. The
 * helpers build chore rows from the list adapter, tap their check box and count report rows for a
 * chore id.
 */
package com.solsazo.chorechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The pro-only parts, with the lite gate opened here alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ProPartsTest {
	private ChoreChecklistActivity activity;
	private ExpandableListView routines;

	@Before
	public void setUp() throws Exception {
		// The flag is static, so it has to change before the activity is built and stays changed
		// for later test classes unless tearDown resets it.
		ChoreChecklistApplication.isLiteVersion = false;
		// Puts chore c2 right after the first self-closing chore that closes a routine, so that
		// routine holds two chores; the day-pattern test expects both to change.
		TestLists.write("Home", TestLists.HOME.replaceFirst("/></routine>", "/><chore id='c2' name='Water plants' progress='0'/></routine>"));
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		routines = activity.findViewById(R.id.routineListView);
	}

	@After
	public void tearDown() {
		ChoreChecklistApplication.isLiteVersion = true;
	}

	private View choreRow(int group, int child) {
		// With a null convertView the adapter builds a new row on each call, so a row reflects
		// state only as of when it was built; the history test fetches its row again after the
		// toggle.
		return routines.getExpandableListAdapter().getChildView(group, child, false, null, routines);
	}

	private void tap(View row) {
		row.findViewById(R.id.choreCheckedTextView).performClick();
	}

	private int reportRows(String choreId) {
		// Opens and closes its own adapter on each call, so counts reflect what has been written
		// by that moment.
		ReportDBAdapter adapter = new ReportDBAdapter(activity);
		adapter.open();
		int rows = adapter.getReportItems(choreId).size();
		adapter.close();
		return rows;
	}

	@Test
	public void checkingOffWritesTheReportRowAndUncheckingRemovesIt() throws Exception {
		View row = choreRow(0, 0);
		tap(row);
		assertEquals(1, reportRows("c1"));
		// The same row is tapped again, so the second tap unchecks and its report row must go.
		tap(row);
		assertEquals(0, reportRows("c1"));
	}

	@Test
	public void undoKeepsTheEarlierCompletionOfTheSameDay() throws Exception {
		// Two missed cycles caught up in the widget: each check takes the current time.
		Chore chore = new Chore("Vacuum", "");
		chore.setLocalId("c9");
		chore.setDueDate(DateTime.yesterday());
		chore.checkChore(true, new DateTime(2030, 0, 5, 10, 0, 0));
		chore.setDueDate(DateTime.today());
		chore.checkChore(true, new DateTime(2030, 0, 5, 11, 0, 0));
		// Both checks fall on one calendar day an hour apart; undo must drop only the later row,
		// leaving one.
		chore.undo();
		assertEquals(1, reportRows("c9"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void historyToggleShowsTodaysCompletionInTheDailyRows() throws Exception {
		tap(choreRow(0, 0));
		// The first use of the history toggle shows a tips dialog, and the positive answer is what
		// turns the history on.
		routines.getExpandableListAdapter().getGroupView(0, true, null, routines).findViewById(R.id.imageViewHistory).performClick();
		assertEquals(activity.getString(R.string.messageReportViewDailyChoreTips), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		MainScreenTest.answer(null, DialogInterface.BUTTON_POSITIVE);

		ViewGroup history = choreRow(0, 0).findViewById(R.id.historyLinearLayout);
		assertEquals(View.VISIBLE, history.getVisibility());
		View view = history.getChildAt(0);
		// The row was never attached to a window, so it gets an unspecified measure and an
		// explicit layout to have a real size; NATIVE graphics mode makes draw produce real
		// pixels.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Fourteen days, today on the right: only today's square is filled.
		int cell = view.getWidth() / 14;
		// The filled square uses the text colour preference, falling back to normal_text.
		int color = new ApplicationUtility(activity).getColor(PreferencesActivity.TEXT_COLOR, R.color.normal_text);
		assertEquals(color, bitmap.getPixel(view.getWidth() - cell / 2, cell / 2));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(view.getWidth() - cell * 3 / 2, cell / 2));
	}

	@Test
	public void dayPatternOfTheRoutineScreenReachesEveryChore() throws Exception {
		int position = routines.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0));
		// The flat position of group 0 minus the first visible position gives its child index
		// within the list view.
		routines.showContextMenuForChild(routines.getChildAt(position - routines.getFirstVisiblePosition()));
		// Edit the daily routine, check Monday and Wednesday, save and confirm the mass change.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Robolectric does not start the detail screen, so it is built from the recorded intent.
		RoutineDetailActivity detail = Robolectric.buildActivity(RoutineDetailActivity.class, started).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.TableLayoutDayPattern).getVisibility());
		// The second and fourth boxes become the second and fourth characters of the pattern,
		// which is why 0101000 is expected.
		detail.findViewById(R.id.CheckBox02).performClick();
		detail.findViewById(R.id.CheckBox04).performClick();
		detail.findViewById(R.id.ButtonCancel).performClick();
		MainScreenTest.answer(null, DialogInterface.BUTTON_POSITIVE);
		// The main screen only sees the detail's result when it is handed over here by hand.
		shadowOf(activity).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		String file = TestLists.read("Home");
		assertTrue(file.contains("name='Make the bed' dayPattern='0101000'") && file.contains("name='Water plants' dayPattern='0101000'"));
	}

	@Test
	public void widgetTakesTheCustomColours() throws Exception {
		ApplicationUtility utility = new ApplicationUtility(activity);
		// The colours are saved before the widget exists, so they must be read when the widget is
		// created.
		utility.savePreferences(PreferencesActivity.WIDGET_BACKGROUND_COLOR, Color.BLUE);
		utility.savePreferences(PreferencesActivity.WIDGET_TITLE_COLOR, Color.YELLOW);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
		// createWidget runs the provider with the widget layout, and getViewFor gives the inflated
		// view to inspect.
		View widget = widgets.getViewFor(widgets.createWidget(ChoreChecklistWidget.class, R.layout.widget));
		assertEquals(Color.BLUE, ((ColorDrawable) widget.findViewById(R.id.widgetLinearLayoutInside).getBackground()).getColor());
		assertEquals(Color.YELLOW, ((TextView) widget.findViewById(R.id.widget_title)).getCurrentTextColor());
	}

	@Test
	public void reportsMenuShowsTheListsChoresWithTheirCompletions() throws Exception {
		tap(choreRow(0, 0));
		MainScreenTest.clickMenu(activity, R.string.labelReports);
		ExpandableListAdapter reports = ((ExpandableListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getExpandableListAdapter();
		// One group per chore of the list, three with c2 added, and one child per completion; only
		// the first chore was checked.
		assertEquals(3, reports.getGroupCount());
		assertEquals(1, reports.getChildrenCount(0));
		assertEquals(0, reports.getChildrenCount(1));
		TextView finished = reports.getChildView(0, 0, true, null, routines).findViewById(R.id.finishedDateTextView);
		// The child shows the completion date in the long date format, here today.
		assertEquals(DateTime.format(DateTime.DateTimeFormatType.LongDate, DateTime.today()), finished.getText().toString());
	}
}
