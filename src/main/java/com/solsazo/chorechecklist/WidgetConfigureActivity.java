/*
 * Lets the user pick which lists a newly placed widget shows. onCreate reads the widget id, looks
 * up its provider info, marks the result cancelled and opens the list chooser at once; a button
 * reopens it. When a list is selected, the listener picks the widget provider class from the
 * provider's short class name. It then returns RESULT_OK with the widget id, broadcasts a forced
 * refresh to that provider and finishes.
 */
package com.solsazo.chorechecklist;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.OnListSelectedListener;

import java.util.ArrayList;

public class WidgetConfigureActivity extends AppCompatActivity {
	int appWidgetId;
	AppWidgetProviderInfo appWidgetProviderInfo;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		setContentView(R.layout.widget_configure);
		Intent intent = getIntent();
		// INVALID_APPWIDGET_ID is the fallback when the host sent no id; in that case the
		// selection listener skips the OK result and the refresh and only finishes.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		findViewById(R.id.buttonChooseList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseList();
			}
		});
		chooseList();
		// Leaving without a selection reports RESULT_CANCELED to the host; the listener's later
		// setResult(RESULT_OK) replaces this.
		setResult(RESULT_CANCELED);
	}

	private void chooseList() {
		ArrayList<String> choreChecklistFiles = DataHelper.getFiles();
		ApplicationUtility applicationUtility = new ApplicationUtility(this);
		if (choreChecklistFiles != null) {
			ChoreChecklistApplication application = (ChoreChecklistApplication) ChoreChecklistApplication.getInstance();
			// The choice is stored under a key suffixed with the widget id, so each widget keeps
			// its own lists; for example, widget 7 uses SELECTED_LISTS_FOR_WIDGETVIEW + "_7".
			application.chooseListsFor(this, PreferencesActivity.SELECTED_LISTS_FOR_WIDGETVIEW + "_" + Integer.toString(appWidgetId), R.string.labelChooseListsForWidget);
			application.setOnListSelectedListener(new OnListSelectedListener() {
				@Override
				public void onListSelected() {
					if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						Intent intent;
						String providerClassName = appWidgetProviderInfo.provider.getShortClassName();
						Class<?> chosenWidgetClass = ChoreChecklistWidget.class;
						// The match is on the suffix of the short class name; a provider that
						// matches neither suffix falls back to ChoreChecklistWidget.
						if (providerClassName.endsWith("ScrollableWidget")) {
							chosenWidgetClass = ScrollableWidget.class;
						} else if (providerClassName.endsWith("ChoreChecklistMediumWidget")) {
							chosenWidgetClass = ChoreChecklistMediumWidget.class;
						}
						intent = new Intent(WidgetConfigureActivity.this, chosenWidgetClass);
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						intent.setAction(ChoreChecklistApplication.FORCE_WIDGET_REFRESH);
						setResult(RESULT_OK, intent);
						sendBroadcast(intent);
					}
					finish();
				}
			});
		} else {
			// A null file list is treated as a load failure, so no chooser opens and no listener
			// is set.
			applicationUtility.showAlertDialog(R.string.messageFailToLoadList);
		}
	}
}
