/*
 * Backs a scrollable home-screen widget by building one row per chore from the lists chosen for
 * this widget, grouped under separator rows for overdue, due today, each later due date and no due
 * date. A tap comes back as a WIDGET_ACTION_AFTER broadcast that records the row position and asks
 * for a refresh. The next onDataSetChanged then toggles that chore only in memory and marks it
 * changed. Changes reach storage only when the shared static saveChanges flag is set or the
 * factory is destroyed, by matching changed chores to stored ones by local id.
 */
package com.solsazo.chorechecklist;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

import java.util.ArrayList;

public class WidgetListViewsFactory extends BroadcastReceiver implements RemoteViewsService.RemoteViewsFactory {

	private ArrayList<WidgetListItem> widgetListItems = new ArrayList<WidgetListItem>();
	private ApplicationUtility applicationUtility;
	private Context context = null;
	private int appWidgetId;
	/**
	 * Row index of the last tap on this widget, or INVALID_POSITION when no tap is waiting to be
	 * applied.
	 */
	private int currentPosition = AdapterView.INVALID_POSITION;
	private ChoreChecklistApplication choreChecklistApplication;
	private String selectedListsForWidgetKey;
	private BroadcastReceiver mIntentListener;
	/**
	 * True while at least one row holds an unsaved toggle, as last computed by checkChanges.
	 */
	private boolean widgetHasChanges = false;
	/**
	 * Shared by every factory instance; when true, the next onDataSetChanged writes pending
	 * changes instead of toggling a tapped row.
	 */
	public static boolean saveChanges = false;
	/**
	 * Number of factories whose widgetHasChanges is true; checkChanges moves it by one each time
	 * that flag flips, and saveChangesInWidget sets it back to zero.
	 */
	public static int HasChangesInWidgetsCount = 0;

	public WidgetListViewsFactory(Context context, Intent intent) {		
		this.context = context;
		this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		applicationUtility = new ApplicationUtility(context);
		choreChecklistApplication = (ChoreChecklistApplication) ChoreChecklistApplication.getInstance();
		selectedListsForWidgetKey = choreChecklistApplication.getSelectedListsForWidgetKey(appWidgetId);  		
		// The listener is registered here and unregistered in onDestroy, so it lives exactly as
		// long as this factory.
		setupIntentListener();
	}

	/**
	 * Same handling as the listener built in setupIntentListener: only WIDGET_ACTION_AFTER for
	 * this widget id is accepted, and it stores the tapped position and asks for an update rather
	 * than changing any data here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (ChoreChecklistApplication.WIDGET_ACTION_AFTER.equals(intent.getAction()) && widgetId == appWidgetId) {
			currentPosition = intent.getIntExtra("currentPosition",AdapterView.INVALID_POSITION);
			
			Intent updateIntent = new Intent(ChoreChecklistApplication.WIDGET_ACTION_AFTER_UPDATE);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.sendBroadcast(updateIntent);
		}
	}
	
	@Override
	public int getCount() {
		return widgetListItems.size();
	}

	/**
	 * The null check keeps a second call from registering another receiver.
	 */
	private void setupIntentListener() {
		if (mIntentListener == null) {
			mIntentListener = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
					if (ChoreChecklistApplication.WIDGET_ACTION_AFTER.equals(intent.getAction()) && widgetId == appWidgetId) {
						currentPosition = intent.getIntExtra("currentPosition",AdapterView.INVALID_POSITION);
						
						Intent updateIntent = new Intent(ChoreChecklistApplication.WIDGET_ACTION_AFTER_UPDATE);
						updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.sendBroadcast(updateIntent);
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ChoreChecklistApplication.WIDGET_ACTION_AFTER);
			context.registerReceiver(mIntentListener, filter);
		}
	}
	
	@Override
	public RemoteViews getViewAt(int position) {
		if (widgetListItems == null || position >= widgetListItems.size())
			return null;

		RemoteViews remoteViews;
		
		// Text size comes from preferences with 14 as the default; separator rows use one point
		// less, for example 13 with the default.
		float size = applicationUtility.getPreferences().getFloat(PreferencesActivity.WIDGET_TEXT_SIZE, 14.0f);

		WidgetListItem item = widgetListItems.get(position);
		// Separator rows are chores whose name equals SEPARATOR_NAME, with their header text kept
		// in the note.
		if (item.chore.getName().equalsIgnoreCase(ChoreChecklistApplication.SEPARATOR_NAME)) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.separator_widget);
			remoteViews.setTextViewText(R.id.separatorTextView, item.chore.getNote());
			remoteViews.setFloat(R.id.separatorTextView, "setTextSize", size-1);
			remoteViews.setTextColor(R.id.separatorTextView, applicationUtility.getColor(PreferencesActivity.WIDGET_SEPARATOR_TEXT_COLOR, R.color.normal_text));
			remoteViews.setInt(R.id.separatorTextView, "setBackgroundColor", applicationUtility.getColor(PreferencesActivity.WIDGET_SEPARATOR_COLOR, R.color.separator_background));
		}
		else {		

			remoteViews = new RemoteViews(context.getPackageName(), R.layout.chore_scrollable_widget);	
			// Checked chores are struck through; setting the flags to 0 in the other branch also
			// clears any other paint flags on that view.
			if (item.chore.isDone()) {
				remoteViews.setImageViewResource(R.id.checkImageButton, R.drawable.new_checkbox_on_background);
				remoteViews.setInt(R.id.choreTextView, "setPaintFlags",  Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				remoteViews.setImageViewResource(R.id.checkImageButton, R.drawable.new_checkbox_off_background);
				remoteViews.setInt(R.id.choreTextView, "setPaintFlags", 0);
			}
			remoteViews.setInt(R.id.widgetLinearLayoutInside, "setBackgroundColor", applicationUtility.getColor(PreferencesActivity.WIDGET_BACKGROUND_COLOR,R.color.widget_background));			
			remoteViews.setTextViewText(R.id.choreTextView, item.chore.getAlarmTimeString() + item.chore.getName());
			remoteViews.setTextColor(R.id.choreTextView, item.color);
			remoteViews.setFloat(R.id.choreTextView, "setTextSize", size);	
			
			// The bar shows only for partial progress: 0 and 100 both hide it, while a chore at 50
			// shows a half-full bar.
			if (item.chore.getProgress() > 0 && item.chore.getProgress() < 100) {
				remoteViews.setInt(R.id.choreProgressBar, "setMax", 100);
				remoteViews.setInt(R.id.choreProgressBar, "setProgress", item.chore.getProgress());				
				remoteViews.setViewVisibility(R.id.choreProgressBar, View.VISIBLE);
			}		
			else {
				remoteViews.setViewVisibility(R.id.choreProgressBar, View.GONE);
			}
			
			if (item.chore.getPriority() > 0) {
				remoteViews.setViewVisibility(R.id.highPriorityIndicator, View.VISIBLE);
			}
			else {
				remoteViews.setViewVisibility(R.id.highPriorityIndicator, View.INVISIBLE);
			}
			
			// A list's color is stored under its helper's file name plus _Color; 0 means no color,
			// which hides the indicator.
			int colorValue = applicationUtility.getPreferences().getInt(item.chore.getHelper().getFileName() + "_Color",0);			
			if (colorValue != 0) {
				remoteViews.setInt(R.id.listColorIndicator, "setColorFilter", colorValue);
				remoteViews.setViewVisibility(R.id.listColorIndicator, View.VISIBLE);
			}
			else {
				remoteViews.setViewVisibility(R.id.listColorIndicator, View.INVISIBLE);
			}	
			
			// Both the checkbox and the text carry the row position and widget id, the same extras
			// that onReceive reads back to learn which row was tapped.
			Intent fillIntent = new Intent();
			fillIntent.putExtra("currentPosition",position);
			fillIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			remoteViews.setOnClickFillInIntent(R.id.checkImageButton, fillIntent);
			remoteViews.setOnClickFillInIntent(R.id.choreTextView, fillIntent);
		}
		return remoteViews;
	}
	
	/**
	 * Appends a separator with the given label, then every chore in the same color; an empty
	 * source adds nothing, not even the separator.
	 */
	private void convertToWidgetListItem(ArrayList<Chore> sourceChoreList, String widgetColorSettingKey, int defaultColor, int separatorTextResourceId) {		
		if (sourceChoreList.size() > 0) {
			int color = applicationUtility.getColor(widgetColorSettingKey, defaultColor);
			widgetListItems.add(new WidgetListItem(new Chore(ChoreChecklistApplication.SEPARATOR_NAME,applicationUtility.getText(separatorTextResourceId)),color));
			for(int i=0;i<sourceChoreList.size();i++) {
				widgetListItems.add(new WidgetListItem(sourceChoreList.get(i),color));
			}
		}
	}

	@Override
	public void onCreate() {
		// No-op
	}

	@Override
	public void onDataSetChanged() {
		if (widgetListItems == null) {
			widgetListItems = new ArrayList<WidgetListItem>();
		} else if (widgetListItems.size() > 0) {
			// A pending tap is handled without reloading: the chore is toggled in memory and its
			// isChanged follows the new state. The method then returns, so the reload below cannot
			// discard the toggle.
			if (currentPosition > 0 && currentPosition < widgetListItems.size() && !saveChanges) {
				Chore selectedChore = widgetListItems.get(currentPosition).chore;
				if (selectedChore != null) {					
					if (selectedChore.isDone()) {
						selectedChore.undo();
						widgetListItems.get(currentPosition).isChanged = false;
					}
					else {
						selectedChore.checkChore(true, DateTime.now());
						widgetListItems.get(currentPosition).isChanged = true;
					}
				}
				currentPosition = AdapterView.INVALID_POSITION;
				checkChanges();
				return;
			}
			// With unsaved taps, a refresh either writes them when saveChanges is set or returns
			// to keep them.
			if (widgetHasChanges && saveChanges) {
				saveChangesInWidget();
			} else if (widgetHasChanges) {
				// A refresh without a tap keeps the unsaved taps until the save button writes them.
				return;
			} else if (HasChangesInWidgetsCount <= 0) {
				// A save with nothing left to save ends here, so later taps count again.
				saveChanges = false;
			}
		}
		else {
			saveChanges = false;
		}

		// Rebuild order is overdue, due today, due later grouped by date, then no due date.
		widgetListItems.clear();
		ArrayList<Routine> routinesForWidget = ChoreChecklistHelper.loadRoutines(context, selectedListsForWidgetKey,false);
		ArrayList<Chore> overdueChores = new ArrayList<Chore>();
		ArrayList<Chore> dueTodayChores = new ArrayList<Chore>();
		ArrayList<Chore> dueLaterChores = new ArrayList<Chore>();
		ArrayList<Chore> noDueDateChores = new ArrayList<Chore>();		
		ChoreChecklistHelper.groupChores(routinesForWidget, overdueChores, dueTodayChores, dueLaterChores, noDueDateChores, applicationUtility,false);		

		convertToWidgetListItem(overdueChores, PreferencesActivity.WIDGET_OVERDUE_ITEM_COLOR, R.color.overdue_text,R.string.labelOverdue);
		convertToWidgetListItem(dueTodayChores, PreferencesActivity.WIDGET_ITEM_COLOR, R.color.group_background,R.string.labelDueToday);

		// Due-later rows are left out entirely when the SHOW_OVERDUE_DUE_TODAY preference is on.
		if (dueLaterChores.size() > 0 && !applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_OVERDUE_DUE_TODAY, false)) {			
			int weekStart = 0;
			if (!applicationUtility.getPreferences().getBoolean(PreferencesActivity.WEEK_STARTS_ON_SUNDAY, true)) {
				weekStart = 1;
			}			
			DateTime thisWeekEndDate = DateTime.today();			
			// Days to the end of the current week: with weekStart 0 and a getDayOfWeek of 3, (7 -
			// 3 + 0) % 7 + 1 gives 5 days from today. Chores due before that date get the
			// this-week color.
			thisWeekEndDate.addDays((7 - DateTime.today().getDayOfWeek() + weekStart) % 7 + 1);
			DateTime prevChoreDueDate = DateTime.today();			
			int foreColor = 0;
			for (Chore chore: dueLaterChores) {
				// With this preference on, the loop stops at the first chore outside the current
				// month. When fewer than 7 days of the month remain, it stops instead after the
				// 7th of next month. The break drops every remaining chore, not just this one.
				if (applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_CHORES_DUE_IN_CURRENT_MONTH, false)) {
					DateTime todayDate = DateTime.today();
					if ((todayDate.getDaysInMonth() - todayDate.getDayOfMonth()) < 7) {
						todayDate.addMonths(1);
						DateTime firstSevenDaysNextMonth = new DateTime(todayDate.getYear(), todayDate.getMonth(), 7);
						if (chore.getDueDate().after(firstSevenDaysNextMonth,true))
							break;
					}
					else {
						if (chore.getDueDate().getMonth() != todayDate.getMonth())
							break;
					}						
				}

				// A setting above 0 also ends the loop at the first chore due after today plus
				// that many months.
				int hideChoresDueInMonths = Integer.parseInt(applicationUtility.getPreferences().getString(PreferencesActivity.HIDE_CHORES_DUE_IN_MONTHS, "0"));
				if (hideChoresDueInMonths > 0) {
					DateTime throughDate = DateTime.today();
					throughDate.addMonths(hideChoresDueInMonths);
					if (chore.getDueDate().after(throughDate, true)) {
						break;
					}
				}
				// A new separator is added whenever the due date changes, labeled as tomorrow or
				// with the long date. Its color is picked once here and reused by every chore
				// under it.
				if (!prevChoreDueDate.isSame(chore.getDueDate(),true)) {
					prevChoreDueDate = chore.getDueDate();
					String separatorText;
					if (DateTime.tomorrow().isSame(prevChoreDueDate, true)) {						
						separatorText = applicationUtility.getText(R.string.labelDueTomorrow);
					}
					else {
						separatorText = DateTime.format(DateTime.DateTimeFormatType.LongDate, prevChoreDueDate);
					}
					if (chore.getDueDate().before(thisWeekEndDate,true)) {
						foreColor = applicationUtility.getColor(PreferencesActivity.WIDGET_DUE_THIS_WEEK_ITEM_COLOR, R.color.due_this_week_text);
					}
					else {
						foreColor = applicationUtility.getColor(PreferencesActivity.WIDGET_DUE_LATER_ITEM_COLOR, R.color.duelater_text);
					}

					widgetListItems.add(new WidgetListItem(new Chore(ChoreChecklistApplication.SEPARATOR_NAME,separatorText), foreColor));											
				}
				widgetListItems.add(new WidgetListItem(chore,foreColor));				
			}
		}
		convertToWidgetListItem(noDueDateChores, PreferencesActivity.WIDGET_DUE_LATER_ITEM_COLOR, R.color.duelater_text,R.string.labelNoDueDate);
	}

	/**
	 * Writes every changed chore back to its stored list, then resets the tap state whether or not
	 * anything was saved.
	 */
	private void saveChangesInWidget() {
		if(checkChanges()) {
			ChoreChecklistApplication choreChecklistApplication = (ChoreChecklistApplication)ChoreChecklistApplication.getInstance();
			ArrayList<String> listNames = choreChecklistApplication.getSelectedListNames(selectedListsForWidgetKey);
			DataHelper dataHelper = new DataHelper(choreChecklistApplication.getApplicationContext());
			boolean changes;
			if (listNames != null) {
				for(String listName: listNames) {
					if (listName != null && !listName.equalsIgnoreCase("")) {
						Checklist checklistToSave = new Checklist(listName);
						dataHelper.loadList(listName, true, checklistToSave);	
						changes = false;
						for (Routine r :checklistToSave.getRoutines()) {							
							for (Chore c: r.getChores()) {
								for (WidgetListItem w: widgetListItems) {
									// Matches a stored chore to a changed, non-separator widget
									// row by local id, ignoring case; the break stops at the first
									// match.
									if (w != null && w.chore != null && !w.chore.getName().equalsIgnoreCase(ChoreChecklistApplication.SEPARATOR_NAME) && w.isChanged && w.chore.getLocalId().equalsIgnoreCase(c.getLocalId())) {
										int oldAlarmId = c.getAlarmId();
										// The due date is recalculated with true when the stored
										// chore was already due before today, and with false
										// otherwise.
										if (c.getDueDate() != null && c.getDueDate().before(DateTime.today(), true)) {
											c.clone(w.chore);
											c.calculateDueDate(true);
										}
										else {
											c.clone(w.chore);											
											c.calculateDueDate(false);
										}											
										// A nonzero old alarm id means an alarm existed, so its
										// notification is cleared and the alarm is set again for
										// the updated chore.
										if (oldAlarmId != 0) {
											applicationUtility.clearNotification(oldAlarmId);
											choreChecklistApplication.resetAlarm(oldAlarmId, c);
										}
										changes = true;
										break;
									}
								}
							}
						}	
						// A list is saved only when at least one of its chores was updated.
						if (changes) {
							checklistToSave.resetProgress();
							dataHelper.saveList(checklistToSave);
						}
					}
				}				
			}
			// WIDGET_SYNC is sent once after all lists are processed, and only when changes
			// existed.
			Intent updateIntent = new Intent(ChoreChecklistApplication.WIDGET_SYNC);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			context.sendBroadcast(updateIntent);
		}
		currentPosition = AdapterView.INVALID_POSITION;
		widgetHasChanges = false;
		saveChanges = false; 
		// The count is cleared for every widget, not just this one.
		if (HasChangesInWidgetsCount != 0) {
			HasChangesInWidgetsCount = 0;
		}
	}
	
	/**
	 * Recomputes widgetHasChanges from the rows' isChanged flags and adjusts the shared count only
	 * when that flag flips, so calling it twice in a row leaves the count unchanged.
	 */
	private boolean checkChanges() {		
		boolean hasChanges = false;
		for(WidgetListItem item: widgetListItems) {
			if (item.isChanged) {
				hasChanges = true;
				break;
			}
		}
		if (widgetHasChanges == false && hasChanges) {
			HasChangesInWidgetsCount++;
		}
		else if (widgetHasChanges && hasChanges == false) {
			HasChangesInWidgetsCount--;
		}
		widgetHasChanges = hasChanges;		
		return hasChanges;
	}

	/**
	 * Unsaved toggles are written before the rows are dropped.
	 */
	@Override
	public void onDestroy() {
		context.unregisterReceiver(mIntentListener);
		saveChangesInWidget();
		widgetListItems.clear();		
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts are used, one for separator rows and one for chore rows.
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public RemoteViews getLoadingView() {		
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, in line with hasStableIds returning false.
		return position;
	}

	private class WidgetListItem {
		Chore chore;
		int color;
		boolean isChanged = false;

		WidgetListItem(Chore chore,int color) {
			this.chore = chore;
			this.color = color;
		}
	}
}
