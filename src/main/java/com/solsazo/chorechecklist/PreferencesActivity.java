/*
 * Shows the settings screen inflated from the preferences XML resource, and holds as public string
 * constants the keys under which settings, colours and app state are kept. The constants are only
 * names: nothing here reads or writes them. A constant and the key given in the resource must be
 * the same string for the screen and the code that reads it to share one value.
 */
package com.solsazo.chorechecklist;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solsazo.common.Preferences;

/**
 * The settings screen, and the keys of every preference the app reads or writes.
 */
public class PreferencesActivity extends PreferenceActivity {

	// lists chosen for a purpose, and the app's own state
	public static final String SELECTED_LISTS_FOR_REMINDER = "selectedListsForReminder";
	public static final String SELECTED_LISTS_FOR_WIDGETVIEW = "selectedListsForWidgetView";
	/**
	 * Taken from the common Preferences class, so both packages use the very same string, and it
	 * changes there, not here.
	 */
	public static final String SELECTED_LISTS_FOR_AUTOSYNC = Preferences.SELECTED_LISTS_FOR_AUTOSYNC;
	public static final String WIDGET_IDS = "widgetIds";
	public static final String QUICK_ADD_LIST = "quickAddList";
	public static final String QUICK_ADD_ROUTINE = "quickAddRoutine";
	public static final String LAST_SELECTED_LIST = "lastSelectedList";
	public static final String IMPORTANT_NOTIFICATION_CHANNEL_ID = "importantNotificationChannelId";
	public static final String SHOW_HISTORY_VIEW = "showHistoryView";
	public static final String MANUAL_SORT_MODE = "manualSortMode";
	public static final String SAME_TEXT_COLOR = "sameTextColor";
	/**
	 * If one of these flags is passed to ApplicationUtility.showTips as its key, an absent value
	 * reads true and the tip shows. It is saved as false only after a show-once tip is confirmed.
	 */
	public static final String COLOR_CUSTOMIZATION_TIPS = "colorCustomizationTips";
	public static final String THEME_COLOR_TIPS = "themeColorTips";
	public static final String REPORT_VIEW_DAILY_CHORE_TIPS = "reportViewDailyChoreTips";

	// user settings
	public static final String CHECKOFF_PRESS_TEXT = "checkoffPressText";
	/**
	 * No defaults live in this class. Each reader passes its own default to the SharedPreferences
	 * getter, so two readers of one key can disagree until a value is first saved.
	 */
	public static final String ENABLE_MANUAL_SORTING = "enableManualSorting";
	public static final String HIDE_CHORES_DUE_IN_MONTHS = "hideChoresDueInMonths";
	public static final String HIDE_COMPLETED_CHORES = "hideCompletedChores";
	public static final String HIDE_LIST_NAME = "hideListName";
	public static final String HIDE_LOCATION = "hideLocation";
	public static final String HIDE_NOTES = "hideNotes";
	public static final String HIDE_ROUTINE = "hideRoutine";
	public static final String LIST_TEXT_SIZE = "listTextSize";
	public static final String OPEN_WIDGETVIEW = "openWidgetView";
	public static final String PROMPT_COMPLETION_DATE = "promptCompletionDate";
	public static final String PROMPT_PREVIOUS_CYCLE = "promptPreviousCycle";
	public static final String PROMPT_UNCHECK_CHORES = "promptUncheckChores";
	public static final String SHOW_CHORES_DUE_IN_CURRENT_MONTH = "showChoresDueInCurrentMonth";
	public static final String SHOW_COMPLETION_DATE = "showCompletionDate";
	public static final String SHOW_COMPLETION_DATE_DAILY = "showCompletionDateDaily";
	public static final String SHOW_DUEDATE = "showDueDate";
	public static final String SHOW_FUTURE_DAILY_CHORES = "showFutureDailyChores";
	public static final String SHOW_KEYBOARD = "showKeyboard";
	public static final String SHOW_LIST_NAME_IN_WIDGET = "showListNameInWidget";
	public static final String SHOW_NON_DAILY_CHORES_ON_TOP = "showNonDailyChoresOnTop";
	public static final String SHOW_ONE_TIME_CHORES_ON_TOP = "showOneTimeChoresOnTop";
	public static final String SHOW_OVERDUE_DUE_TODAY = "showOverdueDueToday";
	public static final String SHOW_TODAY_ONLY = "showTodayOnly";
	public static final String SNOOZE_INTERVAL = "snoozeInterval";
	public static final String WEEK_STARTS_ON_SUNDAY = "weekStartsOnSunday";
	public static final String WIDGET_CUSTOMIZATION = "widgetCustomization";
	public static final String WIDGET_SORTING = "widgetSorting";
	public static final String WIDGET_TEXT_SIZE = "widgetTextSize";

	// colours, set by ColorPreferenceActivity
	public static final String COMPLETED_TEXT_COLOR = "completedTextColor";
	/**
	 * Colours read through ApplicationUtility.getColor are fetched with getInt, so they must be
	 * saved with the int overload of savePreferences. A string stored under such a key would make
	 * getInt throw ClassCastException.
	 */
	public static final String COMPLETION_DATE_TEXT_COLOR = "completionDateTextColor";
	public static final String DUEDATE_TEXT_COLOR = "dueDateTextColor";
	public static final String DUE_SOON_COLOR = "dueSoonColor";
	public static final String DUE_SOON_TEXT_COLOR = "dueSoonTextColor";
	public static final String DUE_TODAY_COLOR = "dueTodayColor";
	public static final String DUE_TODAY_TEXT_COLOR = "dueTodayTextColor";
	public static final String INACTIVE_ITEM_TEXT_COLOR = "inactiveItemTextColor";
	public static final String LIST_SPINNER_COLOR = "listSpinnerColor";
	public static final String LIST_SPINNER_TEXT_COLOR = "listSpinnerTextColor";
	public static final String NOTE_TEXT_COLOR = "noteTextColor";
	public static final String NOTIFICATION_BAR_TEXT_COLOR = "notificationBarTextColor";
	public static final String OVERDUE_COLOR = "overdueColor";
	public static final String OVERDUE_TEXT_COLOR = "overdueTextColor";
	public static final String REGULAR_COLOR = "regularColor";
	public static final String ROUTINE_COLOR = "routineColor";
	public static final String ROUTINE_TEXT_COLOR = "routineTextColor";
	public static final String SEPARATOR_COLOR = "separatorColor";
	public static final String SEPARATOR_TEXT_COLOR = "separatorTextColor";
	public static final String SKIPPED_COLOR = "skippedColor";
	public static final String SKIPPED_TEXT_COLOR = "skippedTextColor";
	public static final String TEXT_COLOR = "textColor";
	public static final String WIDGET_BACKGROUND_COLOR = "widgetBackgroundColor";
	public static final String WIDGET_DUE_LATER_ITEM_COLOR = "widgetDueLaterItemColor";
	public static final String WIDGET_DUE_THIS_WEEK_ITEM_COLOR = "widgetDueThisWeekItemColor";
	public static final String WIDGET_ITEM_COLOR = "widgetItemColor";
	public static final String WIDGET_OVERDUE_ITEM_COLOR = "widgetOverdueItemColor";
	public static final String WIDGET_SEPARATOR_COLOR = "widgetSeparatorColor";
	public static final String WIDGET_SEPARATOR_TEXT_COLOR = "widgetSeparatorTextColor";
	public static final String WIDGET_TITLE_COLOR = "widgetTitleColor";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each preference widget from the resource loads and saves its own value in the default
		// shared preferences, the same store ApplicationUtility.getPreferences returns, so values
		// set here are seen there by key.
		addPreferencesFromResource(R.xml.preferences);
	}
}
