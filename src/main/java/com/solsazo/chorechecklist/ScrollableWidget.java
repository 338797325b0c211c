/*
 * Home screen widget provider that shows today's date as a title over a scrollable list backed by
 * MyRemoteViewsService. Every broadcast first goes through the platform's AppWidgetProvider
 * handling and then through refreshWidget. That method either asks one or all widgets of a class
 * to reload their list data or rebuilds their whole layout with updateWidget. updateWidget reads
 * colours, text size and the chosen lists from preferences and ChoreChecklistApplication, and
 * wires the title, icon, empty text, edit button and list rows to activities or to
 * WidgetActionReceiver. Both methods are protected and take the widget class as a parameter, so
 * they work for any provider class passed in.
 */
package com.solsazo.chorechecklist;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.DateTime;
import com.solsazo.common.DateTime.DateTimeFormatType;

import java.util.ArrayList;

public class ScrollableWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Rebuilds every widget id the platform passes in.
		updateWidget(context, appWidgetManager, appWidgetIds, ScrollableWidget.class, null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches standard widget actions to callbacks such as onUpdate;
		// refreshWidget then runs for every action, standard ones included.
		super.onReceive(context, intent);
		
		refreshWidget(context, intent, ScrollableWidget.class);
	}
	
	
	protected void refreshWidget(Context context, Intent intent, Class<?> widgetClass)
	{
		ComponentName name = new ComponentName(context, widgetClass);
		
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Ids of every placed instance of the given widget class.
		int[] ids = manager.getAppWidgetIds(name);
		
		int count = ids.length;
		if (intent.getAction().equalsIgnoreCase(ChoreChecklistApplication.WIDGET_ACTION_AFTER_UPDATE))
		{
			// A missing extra yields INVALID_APPWIDGET_ID; only an id that equals one in ids gets
			// its list reloaded, and its layout is left as it is.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			for(int i=0; i<count; i++)
			{
		        int widgetId = ids[i];
		        if (widgetId==appWidgetId)
		        	manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_list_view);
			}
		}
		else if (intent.getAction().equalsIgnoreCase(ChoreChecklistApplication.FORCE_WIDGET_REFRESH))
		{
			// A forced refresh reloads the list data of every instance but does not rebuild the
			// layouts.
			for(int i=0; i<count; i++)
			{
		        int widgetId = ids[i];
		        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_list_view);
			}
		}
		else
		{
			// Any other action rebuilds every instance; bind and delete broadcasts also update the
			// widget ids stored by the application.
			updateWidget(context, manager, ids, widgetClass, name);
			
			ChoreChecklistApplication application = (ChoreChecklistApplication) ChoreChecklistApplication.getInstance();
			// Both calls get the ids still registered for this class when the broadcast is
			// handled.
			if (intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_BIND))
				application.saveWidgetId(ids);
			else if (intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_DELETED))
				application.removeUnusedWidgetIds(ids);
		}
	}
	
	protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Class<?> widgetClass, ComponentName name) {
		ApplicationUtility applicationUtility = new ApplicationUtility(context);
		
		// Each widget is built on its own because each may show a different set of lists.
		for (int index = 0; index < appWidgetIds.length; index++) {
			int appWidgetId = appWidgetIds[index];
			RemoteViews remoteViews;
			
			ChoreChecklistApplication application = (ChoreChecklistApplication)ChoreChecklistApplication.getInstance();
			// Each widget id maps to a key, and the key maps to the names of the lists that widget
			// shows.
			String selectedListKey = application.getSelectedListsForWidgetKey(appWidgetId);
			ArrayList<String> selectedListNames = application.getSelectedListNames(selectedListKey);
			String title = DateTime.format(DateTimeFormatType.LongDateNoYear, DateTime.today());
			
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.scrollable_widget);
			
			Intent svcIntent = new Intent(context, MyRemoteViewsService.class);			
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Intent.filterEquals ignores extras but compares data, so putting the intent's own
			// URI in the data keeps each widget's service intent distinct and gives each widget
			// its own list factory.
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
			
			remoteViews.setRemoteAdapter(R.id.widget_list_view, svcIntent);
			
			remoteViews.setTextViewText(R.id.widget_title, title);
			// The list name is filled only when exactly one list is chosen; with none, several or
			// null it is blank.
			remoteViews.setTextViewText(R.id.widget_list_name, (selectedListNames!=null && selectedListNames.size()==1) ? selectedListNames.get(0) : "");
			remoteViews.setViewVisibility(R.id.widget_list_name, applicationUtility.getPreferences().getBoolean(PreferencesActivity.SHOW_LIST_NAME_IN_WIDGET, false) ? View.VISIBLE : View.GONE);
			remoteViews.setInt(R.id.widgetLinearLayoutInside, "setBackgroundColor", applicationUtility.getColor(PreferencesActivity.WIDGET_BACKGROUND_COLOR, R.color.widget_background));
			remoteViews.setTextColor(R.id.widget_title, applicationUtility.getColor(PreferencesActivity.WIDGET_TITLE_COLOR, R.color.group_background));
			remoteViews.setTextColor(R.id.widget_list_name, applicationUtility.getColor(PreferencesActivity.WIDGET_TITLE_COLOR, R.color.group_background));
			// The list name is 5 units smaller than the title: the default of 14 gives a title at
			// 14 and a list name at 9.
			float widgetPreferenceFloat = applicationUtility.getPreferences().getFloat(PreferencesActivity.WIDGET_TEXT_SIZE, 14);
			remoteViews.setFloat(R.id.widget_title, "setTextSize", widgetPreferenceFloat);
			remoteViews.setFloat(R.id.widget_list_name, "setTextSize", widgetPreferenceFloat - 5);

			// The empty text is shown in place of the list whenever the remote adapter has no
			// items.
			remoteViews.setEmptyView(R.id.widget_list_view, R.id.widget_empty_text);
			remoteViews.setTextViewText(R.id.widget_empty_text, applicationUtility.getText(R.string.messageEmptyWidget));

			// Request codes are keyed on the widget id. Offsets 0 to 4 cover title, icon, empty
			// text, edit button and list template, so widget id 2 uses 10 to 14. They keep the
			// PendingIntents apart because their extras alone would not.
			Intent intent = new Intent(context, (ChoreChecklistApplication.isLiteVersion) ? ChoreChecklistWidgetActivity.class : ChoreChecklistActivity.class);
			// Launched from the widget, NEW_TASK with CLEAR_TASK clears any existing task of the
			// target before the activity starts.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			// five request codes are reserved per widget id
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId * 5, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_title, pendingIntent);

			Intent adHocIntent = new Intent(context, ChoreChecklistWidgetActivity.class);
			adHocIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			adHocIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The icon and the empty text open the same activity; this extra is what tells the
			// icon's tap apart.
			adHocIntent.putExtra("quickChore", true);

			PendingIntent pendingAdHocIntent = PendingIntent.getActivity(context, appWidgetId * 5 + 1, adHocIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_icon, pendingAdHocIntent);

			Intent editorIntent = new Intent(context, ChoreChecklistWidgetActivity.class);
			editorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			editorIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			PendingIntent pendingIntentTemplate = PendingIntent.getActivity(context, appWidgetId * 5 + 2, editorIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_empty_text, pendingIntentTemplate);
			
			Intent saveIntent = new Intent(context, WidgetActionReceiver.class);
			saveIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			saveIntent.setAction(ChoreChecklistApplication.WIDGET_SAVE);			
			// FLAG_UPDATE_CURRENT keeps any existing broadcast PendingIntent under this code and
			// replaces its extras with the current ones.
			PendingIntent pendingSaveIntent = PendingIntent.getBroadcast(context, appWidgetId * 5 + 3, saveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.imageButtonEdit, pendingSaveIntent);
			
			Intent actionIntent = new Intent(context, WidgetActionReceiver.class);
			actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			actionIntent.setAction(ChoreChecklistApplication.WIDGET_ACTION);
			actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			PendingIntent pendingActionIntent = PendingIntent.getBroadcast(context, appWidgetId * 5 + 4, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Rows inside a collection cannot take their own PendingIntents, so this template is
			// used for every row, and any fill-in intent set on a row is merged into it when the
			// row is tapped.
			remoteViews.setPendingIntentTemplate(R.id.widget_list_view, pendingActionIntent);			
						
			// The layout is pushed first, then the list is told to reload from its factory so its
			// rows match the current data.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list_view);
		}
	}	
}
