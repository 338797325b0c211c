/*
 * Medium-size variant of the checklist widget that reuses the inherited update and refresh
 * helpers, passing its own class to them; on Oreo and above the application also registers it at
 * runtime for the force refresh and update broadcasts.
 */
package com.solsazo.chorechecklist;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/**
 * The Class ChoreChecklistMediumWidget.
 */
public class ChoreChecklistMediumWidget extends ChoreChecklistWidget {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidget(context, appWidgetManager, appWidgetIds, ChoreChecklistMediumWidget.class, null, true);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The parent's handling of the broadcast runs first, then the refresh is repeated for this
		// class.
		super.onReceive(context, intent);
		refreshWidget(context, intent, ChoreChecklistMediumWidget.class);
	}
}
