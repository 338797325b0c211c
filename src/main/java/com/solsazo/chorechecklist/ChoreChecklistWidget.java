/*
 * Builds the home-screen widget for each widget id: a dated title and chore lists in sections for
 * overdue, today, due this week, due later and no due date. onUpdate and refreshWidget both end in
 * the private updateWidget, which loads that widget's selected routines, groups their chores,
 * splits the later ones at the end of the week and pushes new RemoteViews. The download flag
 * separates FORCE_WIDGET_UPDATE and standard updates (true) from FORCE_WIDGET_REFRESH (false) and
 * is passed on to ChoreChecklistHelper.loadRoutines. Bind and delete broadcasts save or prune
 * widget ids in the application instead of drawing anything.
 */
package com.solsazo.chorechecklist;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;

import java.util.ArrayList;

public class ChoreChecklistWidget extends AppWidgetProvider 
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		// A null ComponentName makes updateWidget use the ids the system passed in, not ids
		// queried again from the manager.
		this.updateWidget(context, appWidgetManager, appWidgetIds, ChoreChecklistWidget.class, null, true);
	}
	
	@Override 
	public void onReceive(Context context, Intent intent)
	{
		// The base class dispatches the standard widget broadcasts to onUpdate and the other
		// callbacks. refreshWidget then acts on the same action again; a subclass refreshes its
		// own provider in its own onReceive.
		super.onReceive(context, intent);
		
		if (this.getClass() == ChoreChecklistWidget.class)
			this.refreshWidget(context, intent, ChoreChecklistWidget.class);
	}
	
	/**
	 * The clazz argument lets a subclass refresh only the widgets of its own provider, since ids
	 * are looked up per ComponentName.
	 */
	protected void refreshWidget(Context context, Intent intent, Class<?> clazz)
	{
		ComponentName componentName = new ComponentName(context, clazz);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
		
		String action = intent.getAction();
		if (action.equalsIgnoreCase(ChoreChecklistApplication.FORCE_WIDGET_UPDATE) 
				|| action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
		{
			this.updateWidget(context, appWidgetManager, appWidgetIds, clazz, componentName, true);
		}
		else if (action.equalsIgnoreCase(ChoreChecklistApplication.FORCE_WIDGET_REFRESH))
		{
			this.updateWidget(context, appWidgetManager, appWidgetIds, clazz, componentName, false);
		}
		else
		{
			// Bind and delete do not redraw; they only keep the application's stored widget ids in
			// step with those the manager reports for this provider.
			ChoreChecklistApplication application = (ChoreChecklistApplication)ChoreChecklistApplication.getInstance();
			if (action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_BIND))
			{
				application.saveWidgetId(appWidgetIds);	
			}
			else if (action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_DELETED))
			{
				application.removeUnusedWidgetIds(appWidgetIds);
			}
		}
	}
	
	protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, 
		Class<?> clazz, ComponentName componentName, boolean download)
	{
		// With a ComponentName, ids are fetched again from the manager and the appWidgetIds
		// argument is ignored.
		if (componentName != null)
		{
			int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
			this.updateWidget(context, appWidgetManager, widgetIds, download);
		}
		else
		{
			this.updateWidget(context, appWidgetManager, appWidgetIds, download);
		}
	}
	
	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean download)
	{
		ApplicationUtility appUtility = new ApplicationUtility(context);
		ChoreChecklistApplication application = (ChoreChecklistApplication)ChoreChecklistApplication.getInstance();
		// Each widget id is handled on its own, so two widgets can show different lists from their
		// own selections.
		for (int index = 0; index < appWidgetIds.length; index++)
		{
			int appWidgetId = appWidgetIds[index];
			// The lists shown are looked up per widget id from the application.
			String selectedLists = application.getSelectedListsForWidgetKey(appWidgetId);
			
			ArrayList<Routine> routines = ChoreChecklistHelper.loadRoutines(context, selectedLists, download);
			
			ArrayList<Chore> overdueChores  = new ArrayList<Chore>();
			ArrayList<Chore> todayChores = new ArrayList<Chore>();
			ArrayList<Chore> laterChores = new ArrayList<Chore>();
			ArrayList<Chore> noDueDateChores = new ArrayList<Chore>();
			// groupChores fills the four empty lists; they are new for every widget so no chore
			// carries over between widgets.
			ChoreChecklistHelper.groupChores(routines, overdueChores, todayChores, laterChores, noDueDateChores, appUtility);
	    
			// Getting intent fired when someone clicks on widget
			Intent intent = new Intent(context, ChoreChecklistWidgetActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.putExtra("quickChore", true);
			// Request codes are keyed on the widget id, five per id as ScrollableWidget reserves
			// them, so no two widgets of any provider share one: id 4 gets 20 and 21.
			// FLAG_CANCEL_CURRENT replaces any earlier intent with that code, so new extras take
			// effect.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId * 5, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				
			Intent intentEdit = new Intent(context, ChoreChecklistWidgetActivity.class);
			intentEdit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentEdit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intentEdit.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// This intent lacks the quickChore extra; it is used for the title and for every chore
			// section, while the edit button gets the quickChore intent.
			PendingIntent pendingIntentEdit = PendingIntent.getActivity(context, appWidgetId * 5 + 1, intentEdit, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// Getting a reference to our views
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			views.setTextViewText(R.id.widget_title, 
					DateTime.format(DateTime.DateTimeFormatType.LongDateNoYear, DateTime.today()));
			views.setOnClickPendingIntent(R.id.widget_title,pendingIntentEdit);
			views.setOnClickPendingIntent(R.id.imageButtonEdit,pendingIntent);
			
			// In the lite version, or with customization turned off, the colours and sizes from
			// the layout stay as they are.
			if (!ChoreChecklistApplication.isLiteVersion
				&& appUtility.getPreferences().getBoolean(PreferencesActivity.WIDGET_CUSTOMIZATION, true))
			{
				views.setInt(R.id.widgetLinearLayoutInside, "setBackgroundColor", this.getColor(appUtility, context, PreferencesActivity.WIDGET_BACKGROUND_COLOR, R.color.widget_background));
				views.setTextColor(R.id.widget_title, this.getColor(appUtility, context, PreferencesActivity.WIDGET_TITLE_COLOR, R.color.group_background));
				views.setTextColor(R.id.widget_item, this.getColor(appUtility, context, PreferencesActivity.WIDGET_ITEM_COLOR, R.color.group_background));
				views.setTextColor(R.id.widget_item_overdue, this.getColor(appUtility, context, PreferencesActivity.WIDGET_OVERDUE_ITEM_COLOR, R.color.overdue_text));
				views.setTextColor(R.id.widget_item_dueThisWeek, this.getColor(appUtility, context, PreferencesActivity.WIDGET_DUE_THIS_WEEK_ITEM_COLOR, R.color.due_this_week_text));
				views.setTextColor(R.id.widget_item_duelater, this.getColor(appUtility, context, PreferencesActivity.WIDGET_DUE_LATER_ITEM_COLOR, R.color.duelater_text));
				
			    // Sizes are relative to one preference with a default of 14: overdue gets 16,
			    // today 15, and the title and both week sections 14.
			    float textSize = appUtility.getPreferences().getFloat(PreferencesActivity.WIDGET_TEXT_SIZE, 14F);
			    views.setFloat(R.id.widget_title, "setTextSize", textSize);
			    views.setFloat(R.id.widget_item_overdue, "setTextSize", textSize + 2);
			    views.setFloat(R.id.widget_item, "setTextSize", textSize + 1);
			    views.setFloat(R.id.widget_item_dueThisWeek, "setTextSize", textSize);
			    views.setFloat(R.id.widget_item_duelater, "setTextSize", textSize);
			}
			
			this.updateTextView(pendingIntentEdit, views, R.id.widget_item_overdue, overdueChores);
			this.updateTextView(pendingIntentEdit, views, R.id.widget_item, todayChores);
			
			// Split the later chores into those due before the end of this week and the rest
			ArrayList<Chore> dueThisWeek = new ArrayList<Chore>();
			boolean weekStartsOnSunday = appUtility.getPreferences().getBoolean(PreferencesActivity.WEEK_STARTS_ON_SUNDAY, true);
			int offset = weekStartsOnSunday ? 1 : 0;
			DateTime endOfWeek = DateTime.today();
			// Moves to the first day of next week: 8 - dayOfWeek days when the week starts on
			// Sunday, or 9 - dayOfWeek otherwise, but 1 on a Sunday. For a dayOfWeek of 3 that is 5
			// or 6 days ahead.
			endOfWeek.addDays((8 - DateTime.today().getDayOfWeek() - offset) % 7 + 1); 
			// Walking backwards lets remove(i) run without shifting entries not yet visited, and
			// add(0, ...) keeps dueThisWeek in the same order as laterChores.
			for (int i = laterChores.size() - 1; i >= 0; i--)
			{
				if (laterChores.get(i).getDueDate().before(endOfWeek, true))
				{
					dueThisWeek.add(0, laterChores.get(i));
					laterChores.remove(i);
				}
			}
			this.updateTextView(pendingIntentEdit, views, R.id.widget_item_dueThisWeek, dueThisWeek);
			this.updateTextView(pendingIntentEdit, views, R.id.widget_item_duelater, laterChores);
			this.updateTextView(pendingIntentEdit, views, R.id.widget_item_noDueDate, noDueDateChores);
				
			// The whole RemoteViews replaces what the widget showed, so every section is set on
			// each pass.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * A colour saved in the preferences as an int wins; otherwise the colour resource's string is
	 * parsed, so that resource must hold a value Color.parseColor accepts.
	 */
	private int getColor(ApplicationUtility appUtility, Context context, String key, int defaultColor)
	{
		return appUtility.getPreferences().getInt(key, Color.parseColor(context.getResources().getString(defaultColor)));
	}
	
	/**
	 * Writes one chore per line into a section and hides the section when there are no chores.
	 */
	private void updateTextView(PendingIntent pendingIntent, RemoteViews views, int id, ArrayList<Chore> chores)
	{
		String display = "";
		for (Chore chore : chores)
		{
			// A newline goes before every entry except the first, so the text has no trailing line
			// break.
			if (!display.equalsIgnoreCase(""))
			{
				display += "\n";
			}
			
			String bullet = chore.isOneTimeChore() ? "\u25CF" : "\u25A1"; // filled circle for one-time chores : empty square otherwise
			
			// The alarm time string comes straight before the name with nothing added between
			// them.
			display += bullet + " " + chore.getAlarmTimeString() + chore.getName();
		}
		
		if (!display.equalsIgnoreCase(""))
		{
			views.setViewVisibility(id, View.VISIBLE);
			views.setTextViewText(id, display);
			views.setOnClickPendingIntent(id,pendingIntent);
		}
		else
		{
			// GONE, not INVISIBLE, so an empty section takes no room in the widget.
			views.setViewVisibility(id, View.GONE);
		}
	}
}
