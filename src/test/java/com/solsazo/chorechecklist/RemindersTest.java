/*
 * Runs Robolectric checks on chore reminders: ticking a list in the reminder lists dialog or
 * saving a chore with a reminder schedules alarms, and unticking removes them. The alarm manager
 * shadow and the rows of AlarmDBAdapter are checked together, so both must stay in step. Firing an
 * alarm posts a notification whose Snooze and Done actions reschedule or check off the chore.
 * Further tests cover daily repeats, a locale change, an off day of the pattern and the boot
 * broadcast. setUp writes the same "Home" list before each test, so every test starts from one
 * reminding chore.
 */
package com.solsazo.chorechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.solsazo.chorechecklistalarm.AlarmDBAdapter;
import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Reminders: the alarms of the chosen lists and saved chores, their notification and its actions,
 * and the alarms set again after boot.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	/** HOME with a daily chore that reminds at 8:00. */
	static final String REMINDING = TestLists.HOME.replace("'Make the bed' progress='0'/>",
			"'Make the bed' progress='0'/><chore id='c9' name='Water plants' dueDate='" + TestLists.daysFromToday(0)
			+ "' progress='0' reminderEnabled='true' reminderHour='8' reminderMinute='0'/>");

	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The shadows are taken from the application's own services, so they see the alarms and
		// notifications the code under test posts there.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		TestLists.write("Home", REMINDING);
	}

	/** The rows of alarmList.db. */
	private long alarmRows() {
		AlarmDBAdapter db = new AlarmDBAdapter(app);
		db.open();
		long count = db.getAlarmCount();
		db.close();
		return count;
	}

	/** The next 8:00 from now. */
	private static long nextEight() {
		DateTime time = DateTime.today();
		time.setTime(8, 0);
		// Today's 8:00 counts only if it is still ahead; at 9:30 the result is tomorrow at 8:00,
		// at 7:00 it is today.
		if (time.before(DateTime.now(), false)) {
			time.addDays(1);
		}
		return time.getDate().getTime();
	}

	/** Adds a chore with a reminder to the weekly routine through the chore editor. */
	private static void addChoreWithReminder(ChoreChecklistActivity activity, String name) {
		ExpandableListView routines = activity.findViewById(R.id.routineListView);
		// Group 1 is the weekly routine; its add icon opens the chore editor as a dialog.
		routines.getExpandableListAdapter().getGroupView(1, true, null, routines).findViewById(R.id.imageViewAdd).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.choreNameEditText)).setText(name);
		((CheckBox) dialog.findViewById(R.id.reminderCheckBox)).setChecked(true);
		MainScreenTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Ticks (or unticks) the first list in the reminder lists dialog and presses OK. */
	private static void tickFirstReminderList(ChoreChecklistActivity activity) {
		MainScreenTest.clickMenu(activity, R.string.labelChooseListsForReminder);
		// The dialog from the menu is posted to the main looper, so it is idled before the latest
		// dialog is read.
		ShadowLooper.idleMainLooper();
		// Clicking item 0 toggles it, so a second call unticks the list ticked by the first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		MainScreenTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void chosenListsAndSavedChoresArmAlarmsAndUnchosenListsLoseThem() throws Exception {
		ChoreChecklistActivity activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		tickFirstReminderList(activity);
		// Only the chore with a reminder rings.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(nextEight(), alarms.getScheduledAlarms().get(0).triggerAtTime);
		assertEquals(1, alarmRows());

		addChoreWithReminder(activity, "Mop");
		// Saving the new chore with its reminder box ticked adds a second alarm on top of the
		// chosen list's one.
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(2, alarmRows());

		tickFirstReminderList(activity);
		// Unticking Home removes both alarms, the one of the list and the one of the saved chore.
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, alarmRows());
	}

	/** Fires the one scheduled alarm and gives the notification it posted. */
	private Notification ring() {
		// Demands exactly one scheduled alarm, and idles after firing so the broadcast runs and
		// posts its notification.
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		ShadowLooper.idleMainLooper();
		assertEquals(1, notifications.size());
		return notifications.getAllNotifications().get(0);
	}

	@Test
	public void dueAlarmNotifiesAndItsActionsSnoozeOpenAndCheckOff() throws Exception {
		ApplicationUtility utility = new ApplicationUtility(app);
		// The snooze interval is stored as a string of minutes.
		utility.savePreferences(PreferencesActivity.SNOOZE_INTERVAL, "10");
		ChoreChecklistActivity activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		addChoreWithReminder(activity, "Mop");

		Notification notification = ring();
		assertEquals(R.layout.statusbar, notification.contentView.getLayoutId());
		assertEquals("Home", notification.extras.getString(Notification.EXTRA_TITLE));
		// Only the end of the text is checked, the chore name after two spaces.
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("  Mop"));
		// From Android 8 a notification needs an existing channel to be shown, so the channel must
		// have been created.
		assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChoreChecklistActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Home", open.getStringExtra("listName"));

		assertEquals(activity.getString(R.string.labelSnooze), notification.actions[1].title);
		// Snooze clears the notification and sets one alarm about ten minutes ahead; the
		// one-minute tolerance covers the time between scheduling and this check.
		notification.actions[1].actionIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals(0, notifications.size());
		assertEquals(1, alarms.getScheduledAlarms().size());
		long inTenMinutes = System.currentTimeMillis() + 10 * 60 * 1000;
		assertTrue(Math.abs(alarms.getScheduledAlarms().get(0).triggerAtTime - inTenMinutes) < 60 * 1000);

		// With this preference on, the same notification opens the widget activity instead of the
		// main screen.
		utility.savePreferences(PreferencesActivity.OPEN_WIDGETVIEW, true);
		notification = ring();
		assertEquals(ChoreChecklistWidgetActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(activity.getString(R.string.labelDone), notification.actions[0].title);
		notification.actions[0].actionIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals(0, notifications.size());
		// Done writes the finished date into the list file in the long date format of the US
		// locale.
		assertTrue(TestLists.read("Home").contains("name='Mop' finishedDate='"
				+ DateTime.format(DateTime.DateTimeFormatType.LongDate, DateTime.today(), Locale.US)));
		// Armed again for the next due date.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(1, alarmRows());
	}

	@Test
	public void dailyReminderDoneFromItsNotificationStillRingsEveryDay() throws Exception {
		// Only c9 reminds here, since no chore is added, so one alarm is armed.
		tickFirstReminderList(Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get());
		ring().actions[0].actionIntent.send();
		ShadowLooper.idleMainLooper();
		// The expected time is one day after the alarm that Done armed.
		DateTime nextDay = new DateTime(new java.util.Date(alarms.getScheduledAlarms().get(0).triggerAtTime));
		nextDay.addDays(1);
		// The alarm armed again by Done rings and arms the one of the day after.
		ring();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(nextDay.getDate().getTime(), alarms.getScheduledAlarms().get(0).triggerAtTime);
	}

	@Test
	public void alarmSetBeforeALanguageChangeStillRings() throws Exception {
		tickFirstReminderList(Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get());
		Locale before = Locale.getDefault();
		// The alarm was set under the earlier locale; ring() fails unless firing under Russian
		// still posts a notification.
		Locale.setDefault(new Locale("ru"));
		try {
			ring();
		} finally {
			// Restored in finally so later tests keep the default locale even if ring() fails.
			Locale.setDefault(before);
		}
	}

	@Test
	public void alarmOnADayOffItsPatternPostsNothingAndRingsAgainTheNextDay() throws Exception {
		char[] days = "1111111".toCharArray();
		// Clears today's character of the seven-day pattern; if getDayOfWeek gives 3, index 2 is
		// cleared and the pattern is 1101111.
		days[DateTime.today().getDayOfWeek() - 1] = '0';
		TestLists.write("Home", REMINDING.replace("reminderMinute='0'", "reminderMinute='0' dayPattern='" + new String(days) + "'"));
		tickFirstReminderList(Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get());
		// Today is off the pattern: no notification, but the daily alarm still moves on a day.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, notifications.size());
		// The expected time is one day after the 8:00 first armed.
		DateTime nextDay = new DateTime(new java.util.Date(nextEight()));
		nextDay.addDays(1);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(nextDay.getDate().getTime(), alarms.getScheduledAlarms().get(0).triggerAtTime);
	}

	@Test
	public void bootArmsTheAlarmsOfTheReminderListsAgain() throws Exception {
		// Work carries its own reminding chore, c8, but only Home is chosen, so boot must arm
		// exactly one alarm.
		TestLists.write("Work", REMINDING.replace("id='c9'", "id='c8'"));
		new ApplicationUtility(app).savePreferences(PreferencesActivity.SELECTED_LISTS_FOR_REMINDER, "Home");
		// The boot broadcast goes through the application and is delivered once the main looper is
		// idled.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(nextEight(), alarms.getScheduledAlarms().get(0).triggerAtTime);
		assertEquals(1, alarmRows());
	}
}
