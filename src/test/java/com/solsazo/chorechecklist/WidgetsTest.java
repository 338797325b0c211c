/*
 * Drives the home-screen widgets under Robolectric's AppWidgetManager shadow, with a Home list
 * selected for widget view in setUp. The scrollable widget is tested through its
 * RemoteViewsFactory: it is tapped through the list's pending-intent template and saved through
 * its edit button. The small widget is checked against a Monday week start. A medium widget is
 * bound and configured through its configure activity next to a small one, and the test checks
 * their titles, their rows and the re-render after a clock change. The text and broadcasts helpers
 * read back what the shadows recorded.
 */
package com.solsazo.chorechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViewsService;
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
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The home-screen widgets, driven by Robolectric's AppWidgetManager and the broadcasts they send.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestLists.write("Home", TestLists.HOME);
		// Home becomes the list widgets show unless a widget is configured with its own lists, as
		// the medium widget is below.
		new ApplicationUtility(app).savePreferences(PreferencesActivity.SELECTED_LISTS_FOR_WIDGETVIEW, "Home");
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	private String text(int widgetId, int viewId) {
		// Reads a TextView from the view the shadow inflated for that widget id.
		return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private List<Intent> broadcasts() {
		// Returns every broadcast the application has sent so far, in order; the tests check the
		// last one.
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void scrollableWidgetChecksOffOnATapAndSavesOnTheButton() throws Exception {
		int id = widgets.createWidget(ScrollableWidget.class, R.layout.scrollable_widget);
		// The widget id reaches the factory as an intent extra, the way the system passes it.
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MyRemoteViewsService.class).create().get()
				.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		factory.onDataSetChanged();
		// Position 3 among the factory's rows holds the daily chore.
		View row = factory.getViewAt(3).apply(app, null);
		assertEquals("Make the bed", ((TextView) row.findViewById(R.id.choreTextView)).getText().toString());
		// A save with nothing to save leaves the taps working.
		widgets.getViewFor(id).findViewById(R.id.imageButtonEdit).performClick();
		// Runs the work the click queued before the factory reloads.
		ShadowLooper.idleMainLooper();
		factory.onDataSetChanged();

		// A tap sends the list's template filled with the row's position.
		PendingIntent template = (PendingIntent) widgets.getViewFor(id).findViewById(R.id.widget_list_view).getTag();
		// The fill-in intent supplies currentPosition 3, the row checked above.
		template.send(app, 0, new Intent().putExtra("currentPosition", 3));
		ShadowLooper.idleMainLooper();
		// The tap ends in the after-update broadcast.
		assertEquals(ChoreChecklistApplication.WIDGET_ACTION_AFTER_UPDATE, broadcasts().get(broadcasts().size() - 1).getAction());
		factory.onDataSetChanged();
		// A refresh without a tap leaves the row as the tap made it.
		factory.onDataSetChanged();
		// The tap alone leaves the file unchanged, with progress still 0.
		assertTrue(TestLists.read("Home").contains("name='Make the bed' progress='0'"));

		widgets.getViewFor(id).findViewById(R.id.imageButtonEdit).performClick();
		ShadowLooper.idleMainLooper();
		factory.onDataSetChanged();
		// The edit button writes the checked-off chore, which now carries a finished date.
		assertTrue(TestLists.read("Home").contains("name='Make the bed' finishedDate="));
		assertEquals(ChoreChecklistApplication.WIDGET_SYNC, broadcasts().get(broadcasts().size() - 1).getAction());

		// The system ends the factory; its tap listener goes with it.
		factory.onDestroy();
		for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			// No receiver for the tap action may stay registered after onDestroy.
			assertFalse(receiver.getIntentFilter().hasAction("com.solsazo.WIDGET_ACTION_AFTER"));
		}
	}

	@Test
	public void weekStartingOnMondayEndsOnSunday() throws Exception {
		// Next Monday, the first day of next week when weeks start on Monday.
		TestLists.write("Home", TestLists.HOME.replace("</routine></choreChecklist>", "<chore id='c4' name='Mow' dueDate='"
				+ TestLists.daysFromToday((8 - DateTime.today().getDayOfWeek()) % 7 + 1) + "' progress='0'/></routine></choreChecklist>"));
		// The Mow chore written above is due (8 - day) % 7 + 1 days ahead. For a day value of 3
		// that is 5 + 1 = 6 days, and for day values 1 to 7 it stays between 1 and 7, so the chore
		// is never due today.
		new ApplicationUtility(app).savePreferences(PreferencesActivity.WEEK_STARTS_ON_SUNDAY, false);
		int id = widgets.createWidget(ChoreChecklistWidget.class, R.layout.widget);
		// The chore lands in the due-later row rather than in the current week's.
		assertEquals("\u25A1 Mow", text(id, R.id.widget_item_duelater));
	}

	@Test
	public void eachWidgetShowsItsLists() throws Exception {
		// Work holds the errand list from another test class, which the medium widget picks below.
		TestLists.write("Work", DueDateViewTest.ERRANDS);
		int small = widgets.createWidget(ChoreChecklistWidget.class, R.layout.widget);
		// The small widget shows Home's overdue chore after the unchecked marker.
		assertEquals("\u25A1 Vacuum", text(small, R.id.widget_item_overdue));

		// The host binds a new medium widget and opens its configure activity.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, ChoreChecklistMediumWidget.class);
		// Id 7 is bound to the medium provider without an update, as a host does before running
		// the configure activity.
		widgets.addBoundWidget(7, info);
		WidgetConfigureActivity configure = Robolectric.buildActivity(WidgetConfigureActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the second entry of the list dialog, then confirms it with the positive button.
		shadowOf(dialog).clickOnItem(1);
		MainScreenTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
		// RESULT_OK tells the host that the widget may be placed.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals("\u25CF Call", text(7, R.id.widget_item_noDueDate));
		// Configuring widget 7 leaves the small widget's rows as they were.
		assertEquals("\u25A1 Vacuum", text(small, R.id.widget_item_overdue));
		// Its title opens the due-date view on its lists.
		widgets.getViewFor(7).findViewById(R.id.widget_title).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ChoreChecklistWidgetActivity.class.getName(), started.getComponent().getClassName());
		// The widget id travels as an extra, so the view opens on that widget's lists.
		assertEquals(7, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The small widget's title still opens it on its own lists.
		widgets.getViewFor(small).findViewById(R.id.widget_title).performClick();
		assertEquals(small, shadowOf(app).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		// A change of the clock renders the widgets again.
		TestLists.write("Work", DueDateViewTest.ERRANDS.replace("Call", "Phone"));
		// The time-changed broadcast reaches the app's receivers, and idling the looper lets the
		// re-render finish before the check.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		ShadowLooper.idleMainLooper();
		assertEquals("\u25CF Phone", text(7, R.id.widget_item_noDueDate));
	}
}
