package com.solsazo.chorechecklist;

import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.solsazo.chorechecklistalarm.Alarm;
import com.solsazo.chorechecklistalarm.AlarmService;
import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;
import com.solsazo.common.ListApplication;
import com.solsazo.common.OnListSelectedListener;
import com.solsazo.services.ParameterHelper;
import com.solsazo.services.UriHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The Class ChoreChecklistApplication.
 */
public class ChoreChecklistApplication extends ListApplication {

	/** The Constant FORCE_WIDGET_REFRESH. */
	public static final String FORCE_WIDGET_REFRESH = "com.solsazo.FORCE_WIDGET_REFRESH";

	/** The force widget update. */
	public static final String FORCE_WIDGET_UPDATE = "com.solsazo.FORCE_WIDGET_UPDATE";

	/** The widget save. */
	public static final String WIDGET_SAVE = "com.solsazo.WIDGET_SAVE";

	/** The widget sync. */
	public static final String WIDGET_SYNC = "com.solsazo.WIDGET_SYNC";

	/** The widget action. */
	public static final String WIDGET_ACTION = "com.solsazo.WIDGET_ACTION";

	/** The widget action after update. */
	public static final String WIDGET_ACTION_AFTER_UPDATE = "com.solsazo.WIDGET_ACTION_AFTER_UPDATE";

	/** The widget action after. */
	public static final String WIDGET_ACTION_AFTER = "com.solsazo.WIDGET_ACTION_AFTER";

	// notification channel id for reminder
	/** The Constant GENERAL_CHANNEL_ID. */
	public static final String GENERAL_CHANNEL_ID = "0";

	/** The Constant SEPARATOR_NAME. */
	public static final String SEPARATOR_NAME = "[SEPARATOR]";

	/**
	 * Gets the locations.
	 *
	 * @return the locations
	 */
	public ArrayList<Attribute> getLocations() {
		// Reloads whenever the cached list is null or empty, so an empty result is fetched again
		// on every call. The list is re-sorted in place on each call.
		if (locations == null || locations.size() <= 0)
			locations = dataHelper.loadAttribute(Attribute.ATTRIBUTE_LOCATION);
		// Without a locations file the locations begin with the empty "no location" entry.
		if (locations == null) {
			locations = new ArrayList<Attribute>();
			locations.add(new Attribute(""));
		}
		Collections.sort(locations);
		return locations;
	}

	/**
	 * Sets the locations.
	 *
	 * @param value the new locations
	 */
	public void setLocations(ArrayList<Attribute> value) {
		locations = value;
	}

	/** The alarm service. */
	private AlarmService alarmService;

	/** The data helper. */
	private DataHelper dataHelper;

	/** The locations. */
	private ArrayList<Attribute> locations = null;

	/* (non-Javadoc)
	 * @see com.solsazo.common.ListApplication#onCreate()
	 */
	/**
	 * On create.
	 */
	@Override
	final public void onCreate() {
		super.onCreate();

		// These provider values are assigned only after super.onCreate() has returned.
		PROVIDER_NAME = "com.solsazo.chorechecklistcloudconnector";
		CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME + "/" + UriHelper.URI_LIST);
		LIST_TYPE = "Chorechecklist";

		dataHelper = new DataHelper(context);
		alarmService = new AlarmService(context);

		// From Android 8 on, manifest-declared receivers no longer get implicit broadcasts, so the
		// widget and time receivers are registered here at runtime.
		if (ApplicationUtility.isAndroidOreoAndAbove()) {

			// widget forced to refresh - Refresh widget in oreo and above
			IntentFilter filter_widget = new IntentFilter();
			filter_widget.addAction(FORCE_WIDGET_REFRESH);
			filter_widget.addAction(FORCE_WIDGET_UPDATE);
			// Both fixed-size widgets share one filter and receive only the refresh and update
			// actions.
			registerReceiver(new ChoreChecklistWidget(), filter_widget);
			registerReceiver(new ChoreChecklistMediumWidget(), filter_widget);

			// receiver for the scrollable widget
			IntentFilter filter_scrollable_widget = new IntentFilter();
			filter_scrollable_widget.addAction(FORCE_WIDGET_REFRESH);
			filter_scrollable_widget.addAction(FORCE_WIDGET_UPDATE);
			// Only the scrollable widget also listens for WIDGET_ACTION_AFTER_UPDATE.
			filter_scrollable_widget.addAction(WIDGET_ACTION_AFTER_UPDATE);
			registerReceiver(new ScrollableWidget(), filter_scrollable_widget);

			// receiver for widget button action
			IntentFilter filter_widget_action = new IntentFilter();
			filter_widget_action.addAction(WIDGET_ACTION);
			filter_widget_action.addAction(WIDGET_SAVE);
			filter_widget_action.addAction(WIDGET_SYNC);
			registerReceiver(new WidgetActionReceiver(), filter_widget_action);

			// receiver for changes of the device time
			IntentFilter filter_time_zone = new IntentFilter();
			filter_time_zone.addAction(Intent.ACTION_TIME_CHANGED);
			registerReceiver(new DateTimeChangedReceiver(), filter_time_zone);

			// remove GENERAL_CHANNEL_ID
			if (alarmService.getNotificationChannelById(GENERAL_CHANNEL_ID) != null) {
				alarmService.deleteNotificationChannel(GENERAL_CHANNEL_ID);

				// Delete notification channel created for all
				String importantNCID = applicationUtility.getPreferences()
						.getString(PreferencesActivity.IMPORTANT_NOTIFICATION_CHANNEL_ID,
								"1");
				if (alarmService.getNotificationChannelById(importantNCID) != null)
					alarmService.deleteNotificationChannel(importantNCID);
			}

		}

		// Sent on every version, after the Oreo receivers are registered so they can receive it.
		context.sendBroadcast(new Intent(FORCE_WIDGET_REFRESH));
	}

	/**
	 * Gets the attribute spinner adapter.
	 *
	 * @param context the context
	 * @param type the type
	 * @return the attribute spinner adapter
	 */
	public ArrayAdapter<CharSequence> getAttributeSpinnerAdapter(
			Context context, int type) {

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				context, android.R.layout.simple_spinner_item);
		refreshAttributeSpinnerAdapter(type, adapter);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Chores Attributes now for locations only. So there will be 1 for type parameter.
	 *
	 * @param type the type
	 * @param adapter the adapter
	 */
	public void refreshAttributeSpinnerAdapter(int type,
											   ArrayAdapter<CharSequence> adapter) {
		adapter.clear();

		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		if (type == Attribute.ATTRIBUTE_LOCATION) {
			attributes = getLocations();
		}

		if (attributes != null)
			for (Attribute attribute : attributes) {
				adapter.add(attribute.getName());
			}
	}

	public boolean checkAlarmChanges(Chore existedChore, Chore chore) {
		if (existedChore != null && chore != null) {
			// When both chores have reminders off, the other reminder fields are ignored. When the
			// reminder is on, any differing field counts as a change.
			if (existedChore.isReminderEnabled() != chore.isReminderEnabled()
					|| (chore.isReminderEnabled() && ((existedChore.isReminderNotificationBar() != chore
					.isReminderNotificationBar())
					|| (existedChore.isReminderSound() != chore.isReminderSound())
					|| (existedChore.getReminderSoundUri() == null ? chore.getReminderSoundUri() != null
							: !existedChore.getReminderSoundUri().equals(chore.getReminderSoundUri()))
					|| (existedChore.isReminderVibrate() != chore.isReminderVibrate())
					|| (existedChore.getReminderDuration() != chore.getReminderDuration())
					|| (existedChore.getAlarmId() != chore.getAlarmId()))))
				return true;
		} else if (chore != null && chore.isReminderEnabled()) {
			return true;
		}
		return false;
	}

	public void saveAlarmChanges(Chore existedChore, Chore chore) {
		checkNotificationChannel(chore);

		// Every alarmService call between openDatabase and closeDatabase relies on the database
		// being open.
		alarmService.openDatabase();

		if (existedChore != null) {
			// The old alarm is stopped whenever it had a reminder, even if nothing changed. The
			// new one is then started again.
			if (existedChore.isReminderEnabled()) {
				alarmService.stopAlarm(existedChore.getAlarmId(),
						existedChore.getLocalId());
			}
		}

		if (chore != null && chore.isReminderEnabled()) {

			// The stored alarm time is used as is. There is no roll-forward of past times here.
			Alarm alarm = createAlarm(chore.getAlarmTime(), chore);
			alarmService.startAlarm(alarm);

		}

		alarmService.closeDatabase();

	}

	public void setAlarms(String listName) {
		// remove .xml extension
		if (listName.endsWith(".xml"))
			listName = listName.replace(".xml", "");

		boolean set = false;
		ArrayList<String> routineLists = getSelectedListNames(PreferencesActivity.SELECTED_LISTS_FOR_REMINDER);
		if (routineLists != null && routineLists.size() > 0) {
			for (String list : routineLists) {
				if (list != null && !list.equalsIgnoreCase("")) {
					// Case-insensitive match. Blank entries in the reminder selection are skipped.
					if(listName.equalsIgnoreCase(list)){
						set = true;
						break;
					}
				}
			}
		}

		if(set)
			setAlarms();
	}

	/**
	 * Sets the alarms for chores of selected lists.
	 *
	 */
	public void setAlarms() {

		ArrayList<Routine> routines = ChoreChecklistHelper.loadRoutines(context, PreferencesActivity.SELECTED_LISTS_FOR_REMINDER,
				false);
		if (routines != null) {
			setAlarms(routines);
		}
	}

	/**
	 * Sets the alarms.
	 *
	 */
	private void setAlarms(ArrayList<Routine> routines) {
		alarmService.openDatabase();

		if (routines != null) {
			// get the list of new alarms
			ArrayList<Alarm> newAlarms = new ArrayList<Alarm>();

			for (Routine routine : routines) {
				if (routine.getChores() != null) {
					prepareAlarms(newAlarms, routine);
				}
			}

			// remove old alarms
			alarmService.stopAlarm(newAlarms);

			// set new alarms
			if (!newAlarms.isEmpty()) {
				for (Alarm alarm : newAlarms) {
					alarmService.startAlarm(alarm);
				}
			}

		}

		alarmService.closeDatabase();

		// Called after the database is closed.
		alarmService.deleteUnusedNotificationChannels(routines);
	}

	/**
	 * Adds the alarms for chores of routine into an alarms list.
	 *
	 * @param alarms Alarms List
	 * @param routine the routine
	 */
	private void prepareAlarms(ArrayList<Alarm> alarms, Routine routine) {

		for (Chore chore : routine.getChores()) {
			// add each chore that enabled alarm into exisitng alarm list
			if (chore.isReminderEnabled()) {
				// need to check if chore is one time chore, if chore is done and alarm time is before
				// now
				// we don't add it into alarm list

				if (chore.getAlarmTime() != null && (!chore.isOneTimeChore() || (!chore.isDone() && !chore
						.getAlarmTime().before(DateTime.now(), false)))) {

					// check if alarm time already pass
					DateTime alarmTime = chore.getAlarmTime();
					if (alarmTime == null)
						continue;
					else if (alarmTime.before(DateTime.now(), false)) {
						// add day to alarm time if list is daily list
						if (routine.isDaily()) {
							// Daily lists roll a past time forward whole days until it is in the
							// future. For example, 08:00 two days ago with now at 10:00 needs
							// three additions. Past times on non-daily lists are skipped.
							do {
								alarmTime.addDays(1);
							} while (alarmTime.before(DateTime.now(),
									false));
						}
						else
							continue;
					}

					Alarm alarm = createAlarm(alarmTime, chore);

					alarms.add(alarm);

					Log.i("Alarm", "Prepare alarm:"+ chore.getName() + " - " + DateTime.format(DateTime.DateTimeFormatType.LongDateTime, alarmTime));
				}
			}
		}
	}

	/**
	 * Reset alarm for chore, delete old alarm, create new alarm.
	 *
	 * @param oldAlarmId the old alarm id
	 * @param chore      the chore
	 */
	public void resetAlarm(int oldAlarmId, Chore chore) {
		alarmService.openDatabase();

		// delete alarm
		alarmService.stopAlarm(oldAlarmId, chore.getLocalId());

		// then start new alarm
		if (chore.isReminderEnabled() && chore.getAlarmTime() != null
				&& chore.getAlarmTime().after(DateTime.now(), false)
				&& (!chore.isOneTimeChore() || !chore.isDone())) {
			Alarm alarm = createAlarm(chore.getAlarmTime(), chore);

			alarmService.startAlarm(alarm);
		}

		alarmService.closeDatabase();
	}

	/**
	 * Creates a new Alarm.
	 *
	 * @param alarmTime     the alarm time
	 * @param chore         the chore
	 * @return the alarm
	 */
	private Alarm createAlarm(DateTime alarmTime, Chore chore) {
		Alarm alarm = new Alarm();
		// Message is the formatted time, two spaces, then the chore name.
		String message = DateTime.formatTime(false, alarmTime)
				+ "  " + chore.getName();
		alarm.setAlarmMessage(message);
		alarm.setChoreId(chore.getLocalId());
		// The chore must have a routine; getRoutine() is dereferenced here.
		alarm.setListName(chore.getRoutine().getListName());
		alarm.setAlarmTime(alarmTime);
		alarm.setUseSound(chore.isReminderSound());
		alarm.setUseVibrate(chore.isReminderVibrate());
		alarm.setSoundUri(chore.getReminderSoundUri());

		// Daily alarms repeat every day. An empty or null day pattern leaves the
		// alarm's pattern unset.
		if (chore.getRoutine().isDaily()) {
			alarm.setIntervalInDays(1);
			if (chore.getDayPattern() != null
					&& !chore.getDayPattern().equals(""))
				alarm.setDayPattern(chore.getDayPattern());
		}

		return alarm;
	}

	/**
	 * Check notification channel
	 * If exists
	 * 	then delete and create a new one with new name, id, and/or sound
	 * else create one.*/
	public void checkNotificationChannel(Chore chore) {
		if (ApplicationUtility.isAndroidOreoAndAbove()) {
			// Looked up by the chore's local id but compared with its notification channel id. A
			// mismatch forces recreation.
			NotificationChannel channel = alarmService.getNotificationChannelById(chore.getLocalId());
			if (channel != null) {
				// On Android 8+ a channel's sound cannot be changed after creation. Turning the
				// sound off therefore requires deleting and recreating the channel.
				if (!channel.getId().equalsIgnoreCase(chore.getNotificationChannelId())
						|| (channel.getSound() != null && !chore.isReminderSound())) {
					alarmService.deleteNotificationChannel(chore.getLocalId());
					alarmService.createNotificationChannel(chore);
				}
			} else {

				alarmService.createNotificationChannel(chore);
			}
		}
	}

	/**
	 * Choose lists for an action; resets alarms or refreshes widgets afterwards.
	 */
	@Override
	public void chooseListsForAction(Activity activity, String preferencesName) {
		super.chooseListsForAction(activity, preferencesName);

		// Runs once the chosen lists are stored.
		setOnListSelectedListener(new OnListSelectedListener() {
		@Override
		public void onListSelected() {
		// The reminder key must match exactly, ignoring case. Widget keys match by prefix, so
		// per-widget keys ending in "_<id>" also trigger a refresh.
		if (preferencesName
				.equalsIgnoreCase(PreferencesActivity.SELECTED_LISTS_FOR_REMINDER)) {
			setAlarms();

		} else if (preferencesName
				.startsWith(PreferencesActivity.SELECTED_LISTS_FOR_WIDGETVIEW)) {
			activity.sendBroadcast(new Intent(ChoreChecklistApplication.FORCE_WIDGET_REFRESH));
		}
		}
		});
	}

	/**
	 * Get list content as String for syncing
	 */
	@Override
	public String getListContentForSyncing(String listName, ParameterHelper info) {
		Checklist list = new Checklist(listName);
		// Loading the list fills info.listId as a side effect for the caller. It is loaded by
		// name, so the list last shown on the main screen stays the one it opens with.
		dataHelper.loadList(listName, true, list);
		info.listId = list.getId();

		return dataHelper.getContentForSyncing(DataHelper.FULLPATH, listName);
	}

	/**
	 * Set list content after downloading from server
	 */
	@Override
	public void setListContentFromSyncing(String content, ParameterHelper helper,
											 String userFullName) {
		dataHelper.setContentFromSyncing(helper.listName, helper.listId, content, new Checklist(),
				!getUserName().equalsIgnoreCase(userFullName));
	}


	/**
	 * Check duplicate before update name.
	 * One-time chore can have multiple done.
	 */
	public static boolean checkForDuplicateChore(ApplicationUtility applicationUtility,
												 String titleOfChore, String oldLocalId ,
												 ArrayList<Chore> chores, boolean createMessage) {
		// Returns false on a duplicate and true otherwise, including for a null or empty list.
		// Names are trimmed and compared ignoring case. The chore with oldLocalId is ignored, and
		// done one-time chores never conflict.
		if (chores != null && chores.size() > 0) {
			for (Chore chore : chores) {
				if (!chore.getName().trim().equalsIgnoreCase(titleOfChore.trim())) {
					continue;
				} else {
					if (!chore.getLocalId().equalsIgnoreCase(oldLocalId)) {
						if (!chore.isOneTimeChore() || !chore.isDone()) {
							// show message
							if (createMessage)
								applicationUtility.showAlertDialog(R.string.messageDuplicateChores);
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Show dialog to save in app and sync list in widget.
	 *
	 * @param activity the activity
	 * @return true, if successful
	 */
	public boolean checkForChangesInWidget(ApplicationUtility applicationUtility, final Activity activity) {
		if (ApplicationUtility.isAndroidHoneyCombAndAbove()) {
			// Returns true while widget changes are pending. The activity finishes only when the
			// dialog is answered.
			if (WidgetListViewsFactory.HasChangesInWidgetsCount > 0) {
				applicationUtility.showWarningDialog(
						R.string.appDisplayName,
						R.string.messageSaveChangesInWidget,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {

								activity.finish();
							}
						}
				);
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the selected lists for widget key.
	 *
	 * @param widgetId the widget id
	 * @return the selected lists for widget key
	 */
	public String getSelectedListsForWidgetKey(int widgetId) {
		// this key has to be current key based on widget id
		// if no list is chosen for this widget, fall back to the general key
		String key = PreferencesActivity.SELECTED_LISTS_FOR_WIDGETVIEW
				+ "_" + Integer.toString(widgetId);
		// For widget 42 the key is SELECTED_LISTS_FOR_WIDGETVIEW + "_42". It falls back to the
		// shared key when that widget has no lists.
		ArrayList<String> listNames = getSelectedListNames(key);
		if (listNames == null || listNames.size() <= 0)
			key = PreferencesActivity.SELECTED_LISTS_FOR_WIDGETVIEW;

		return key;
	}

	/**
	 * Need sync list. Needed syncing for this widget
	 *
	 * @param widgetId the widget id
	 * @return true, if successful
	 */
	public boolean needSyncList(int widgetId) {
		boolean needSync = false;

		String key = getSelectedListsForWidgetKey(widgetId);

		ArrayList<String> listsForSync = getSelectedListNames(PreferencesActivity.SELECTED_LISTS_FOR_AUTOSYNC);
		ArrayList<String> listsForWidget = getSelectedListNames(key);

		if (listsForSync != null && listsForWidget != null && listsForSync.size() > 0
				&& listsForWidget.size() > 0) {

			for (String listForWidget : listsForWidget) {

				// Case-sensitive exact match, unlike the reminder list matching.
				if (listsForSync.contains(listForWidget)) {
					needSync = true;
					break;
				}
			}
		}

		return needSync;
	}

	/**
	 * Save widget ids to preferences
	 */
	public void saveWidgetId(int[] widgetIds) {
		ArrayList<String> listIds = getSelectedListNames(PreferencesActivity.WIDGET_IDS,false);
		for (int i = 0; i < widgetIds.length; i++) {
			// Adding to the local copy also skips ids repeated within widgetIds.
			if (!listIds.contains(Integer.toString(widgetIds[i]))) {
				listIds.add(Integer.toString(widgetIds[i]));
				addSelectedListNames(PreferencesActivity.WIDGET_IDS, Integer
						.toString(widgetIds[i]));
			}
		}
	}

	/**
	 * Check all preferences with pattern Widget_listSelection_ + widgetId is still in current
	 * widgetIds. If not remove it.
	 */
	public void removeUnusedWidgetIds(int[] currentWidgetIds) {
		// compare all widget ids currently in array list
		// with current widget ids from onUpdate
		// if not remove it
		ArrayList<String> oldWidgetIds = getSelectedListNames(PreferencesActivity.WIDGET_IDS,false);
		if (oldWidgetIds != null && oldWidgetIds.size() > 0) {
			// Iterating backwards keeps removals from shifting entries not yet visited.
			for (int i = oldWidgetIds.size() - 1; i >= 0; i--) {
				String id = oldWidgetIds.get(i);
				boolean contained = false;
				for (int data : currentWidgetIds) {
					// A stored id that is not numeric throws NumberFormatException.
					if (Integer.parseInt(id) == data) {
						contained = true;
						break;
					}
				}
				if (!contained) {
					// remove from preferences
					deleteSelectedListNamesByKey(PreferencesActivity.SELECTED_LISTS_FOR_WIDGETVIEW
							+ "_" + id);
					applicationUtility.deletePreferences(PreferencesActivity.QUICK_ADD_LIST + "_" + id);
					applicationUtility.deletePreferences(PreferencesActivity.QUICK_ADD_ROUTINE + "_" + id);

					oldWidgetIds.remove(id);

				}
			}

			// update removed preferences key
			updateSelectedListNames(PreferencesActivity.WIDGET_IDS, oldWidgetIds);
		}
	}
}
