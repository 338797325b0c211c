package com.solsazo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.solsazo.chorechecklist.BuildConfig;
import com.solsazo.chorechecklist.R;
import com.solsazo.services.ParameterHelper;
import com.solsazo.services.UriHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The application of a list app: the running instance, the count of visible activities, the
 * lists chosen for each purpose (stored as one preference a purpose) and the exchange of the
 * chosen lists with the cloud connector.
 */
public abstract class ListApplication extends Application {

	/** Follows the build's flavour. */
	public static boolean isLiteVersion = BuildConfig.FLAVOR.equals("lite");

	/** The cloud connector's provider, set by the subclass after onCreate. */
	public static String PROVIDER_NAME;
	public static Uri CONTENT_URI;
	public static String LIST_TYPE;

	private static final String LIST_SEPARATOR = ";";
	private static ListApplication instance;
	private static int activityCounter = 0;

	protected Context context;
	protected ApplicationUtility applicationUtility;
	private OnListSelectedListener onListSelectedListener = null;

	public static ListApplication getInstance() {
		return instance;
	}

	public static void startActivity() {
		activityCounter++;
	}

	public static void stopActivity() {
		activityCounter--;
	}

	public static int getActivityCounter() {
		return activityCounter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		applicationUtility = new ApplicationUtility(context);
	}

	public abstract String getListContentForSyncing(String listName, ParameterHelper info);

	public abstract void setListContentFromSyncing(String content, ParameterHelper helper, String userFullName);

	public ArrayList<String> getSelectedListNames(String key) {
		return getSelectedListNames(key, true);
	}

	/**
	 * The names stored under key; with existingListsOnly, just those whose list file exists.
	 */
	public ArrayList<String> getSelectedListNames(String key, boolean existingListsOnly) {
		ArrayList<String> names = new ArrayList<String>();
		String value = applicationUtility.getPreferences().getString(key, "");
		for (String name : value.split(LIST_SEPARATOR)) {
			if (!name.equals("") && (!existingListsOnly || new File(DataHelper.FULLPATH + name + ".xml").exists())) {
				names.add(name);
			}
		}
		return names;
	}

	public void addSelectedListNames(String key, String name) {
		ArrayList<String> names = getSelectedListNames(key, false);
		names.add(name);
		updateSelectedListNames(key, names);
	}

	public void updateSelectedListNames(String key, ArrayList<String> names) {
		applicationUtility.savePreferences(key, String.join(LIST_SEPARATOR, names));
	}

	public void deleteSelectedListNamesByKey(String key) {
		applicationUtility.deletePreferences(key);
	}

	public void setOnListSelectedListener(OnListSelectedListener listener) {
		onListSelectedListener = listener;
	}

	public void chooseListsForAction(Activity activity, String preferencesName) {
		chooseListsFor(activity, preferencesName, R.string.labelChooseLists);
	}

	/**
	 * A multi-choice dialog of the list files; OK stores the checked names under key and then
	 * calls the listener set after this call.
	 */
	public void chooseListsFor(Activity activity, final String key, int titleId) {
		onListSelectedListener = null;
		final ArrayList<String> files = DataHelper.getFiles();
		if (files == null) {
			return;
		}
		ArrayList<String> selected = getSelectedListNames(key, false);
		final boolean[] checked = new boolean[files.size()];
		for (int i = 0; i < checked.length; i++) {
			checked[i] = selected.contains(files.get(i));
		}
		new AlertDialog.Builder(activity).setTitle(titleId)
				.setMultiChoiceItems(files.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.labelOK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<String> names = new ArrayList<String>();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								names.add(files.get(i));
							}
						}
						updateSelectedListNames(key, names);
						if (onListSelectedListener != null) {
							onListSelectedListener.onListSelected();
						}
					}
				})
				.setNegativeButton(R.string.labelCancel, null).show();
	}

	/**
	 * The signed-in user of the cloud connector, "" when there is none.
	 */
	public String getUserName() {
		String user = "";
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + PROVIDER_NAME + "/" + UriHelper.URI_USER), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				user = cursor.getString(cursor.getColumnIndexOrThrow(UriHelper.COLUMN_USER));
			}
			cursor.close();
		}
		return user;
	}

	/**
	 * Exchanges the lists chosen for sync with the cloud connector: a list changed there since the
	 * last sync comes back into its file, else a list whose file changed since then is sent.
	 * Changes are told by the hash codes of the contents at the last sync. Nothing happens when
	 * the connector isn't installed.
	 */
	public void syncLists(Activity activity, boolean showProgress, boolean showMessage, boolean autoSync) {
		for (String listName : getSelectedListNames(Preferences.SELECTED_LISTS_FOR_AUTOSYNC)) {
			String remoteKey = UriHelper.URI_LIST + "_remote_" + listName;
			String localKey = UriHelper.URI_LIST + "_local_" + listName;
			ParameterHelper helper = new ParameterHelper();
			helper.listName = listName;
			String content = getListContentForSyncing(listName, helper);
			Cursor cursor = context.getContentResolver().query(CONTENT_URI, null,
					UriHelper.COLUMN_LIST_TYPE + "=? and " + UriHelper.COLUMN_LIST_NAME + "=?",
					new String[] {LIST_TYPE, listName}, null);
			if (cursor == null) {
				return;
			}
			String remoteContent = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(UriHelper.COLUMN_CONTENT)) : null;
			if (remoteContent != null && remoteContent.hashCode() != applicationUtility.getPreferences().getInt(remoteKey, 0)) {
				helper.listId = cursor.getString(cursor.getColumnIndexOrThrow(UriHelper.COLUMN_LIST_ID));
				setListContentFromSyncing(remoteContent, helper, cursor.getString(cursor.getColumnIndexOrThrow(UriHelper.COLUMN_USER)));
				content = getListContentForSyncing(listName, helper);
			} else if (content.hashCode() != applicationUtility.getPreferences().getInt(localKey, 0)) {
				ContentValues values = new ContentValues();
				values.put(UriHelper.COLUMN_LIST_TYPE, LIST_TYPE);
				values.put(UriHelper.COLUMN_LIST_NAME, listName);
				values.put(UriHelper.COLUMN_LIST_ID, helper.listId);
				values.put(UriHelper.COLUMN_CONTENT, content);
				values.put(UriHelper.COLUMN_USER, getUserName());
				context.getContentResolver().insert(CONTENT_URI, values);
				remoteContent = content;
			}
			cursor.close();
			applicationUtility.savePreferences(remoteKey, remoteContent != null ? remoteContent.hashCode() : 0);
			applicationUtility.savePreferences(localKey, content.hashCode());
		}
		if (showMessage && activity != null) {
			Toast.makeText(activity, R.string.messageSyncFinished, Toast.LENGTH_SHORT).show();
		}
	}
}
