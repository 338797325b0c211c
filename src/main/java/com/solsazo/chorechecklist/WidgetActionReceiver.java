/*
 * Routes the widget's broadcasts by action. An item click is re-sent as the follow-up action with
 * the same position and widget id. A save request sets the list factory's static save flag and
 * asks for a widget refresh. A sync request starts a list sync only when this widget needs one and
 * no activity is counted as running.
 */
package com.solsazo.chorechecklist;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (intent.getAction().equalsIgnoreCase(ChoreChecklistApplication.WIDGET_ACTION)) {
			// Defaults to -1 when the click carried no position; the value is forwarded unchanged.
			int position = intent.getIntExtra("currentPosition", -1);
			Intent onAfterIntent = new Intent(ChoreChecklistApplication.WIDGET_ACTION_AFTER);
			onAfterIntent.putExtra("currentPosition", position);
			onAfterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			onAfterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.sendBroadcast(onAfterIntent);
		} else if (intent.getAction().equalsIgnoreCase(ChoreChecklistApplication.WIDGET_SAVE)) {
			WidgetListViewsFactory.saveChanges = true;
			context.sendBroadcast(new Intent(ChoreChecklistApplication.FORCE_WIDGET_REFRESH));
		} else if (intent.getAction().equalsIgnoreCase(ChoreChecklistApplication.WIDGET_SYNC)) {
			ChoreChecklistApplication application = (ChoreChecklistApplication) ChoreChecklistApplication.getInstance();
			if (application.needSyncList(widgetId)) {
				// A counter of zero or below means no activity is counted as open, so the widget
				// may start the sync itself.
				if (ChoreChecklistApplication.getActivityCounter() <= 0) {
					application.syncLists(null, false, false, true);
				}
			}
		}
	}
}
