/*
 * Exercises sync between the app and the connector's content provider, which is registered in this
 * process. setUp signs a user in through the provider, writes a Home list file, builds the main
 * activity and marks Home for autosync. One test checks that a menu sync uploads Home with the
 * signed-in user, and that a widget sync leaves the last selected list alone. The other inserts
 * another user's edit into the provider and checks that a second sync writes it into the list file
 * and merges its locations.
 */
package com.solsazo.chorechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solsazo.chorechecklistcloudconnector.ListProvider;
import com.solsazo.common.ApplicationUtility;
import com.solsazo.services.UriHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Lists chosen for sync go to the cloud connector and come back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private ChoreChecklistActivity activity;

	@Before
	public void setUp() throws Exception {
		// This comes first because signIn inserts through the content resolver.
		Robolectric.setupContentProvider(ListProvider.class, ChoreChecklistApplication.PROVIDER_NAME);
		// signIn works through the application context, so it runs before the activity field is
		// set.
		signIn("Ann");
		TestLists.write("Home", TestLists.HOME);
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		new ApplicationUtility(activity).savePreferences(PreferencesActivity.SELECTED_LISTS_FOR_AUTOSYNC, "Home");
	}

	private void signIn(String user) {
		ContentValues values = new ContentValues();
		values.put(UriHelper.COLUMN_USER, user);
		// An insert on the user path sets the provider's signed-in user.
		activity().getContentResolver().insert(Uri.parse("content://" + ChoreChecklistApplication.PROVIDER_NAME + "/" + UriHelper.URI_USER), values);
	}

	private android.content.Context activity() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private Cursor connectorList() {
		// The provider matches rows on the two selection arguments, list type and list name; the
		// selection string itself is not read.
		Cursor cursor = activity().getContentResolver().query(ChoreChecklistApplication.CONTENT_URI, null, null,
				new String[] {ChoreChecklistApplication.LIST_TYPE, "Home"}, null);
		// Fails unless the connector holds a Home list, and leaves the cursor on its first row.
		assertTrue(cursor.moveToFirst());
		return cursor;
	}

	@Test
	public void listChangedHereReachesTheConnector() throws Exception {
		MainScreenTest.clickMenu(activity, R.string.labelSync);
		Cursor list = connectorList();
		assertTrue(list.getString(list.getColumnIndex(UriHelper.COLUMN_CONTENT)).contains("name='Vacuum'"));
		// The provider stores the user column from each insert, so Ann here means the app sent the
		// signed-in user along with the list.
		assertEquals("Ann", list.getString(list.getColumnIndex(UriHelper.COLUMN_USER)));

		// A sync from a widget leaves the list that the main screen opens with.
		TestLists.write("Work", TestLists.HOME);
		new ApplicationUtility(activity).savePreferences(PreferencesActivity.SELECTED_LISTS_FOR_AUTOSYNC, "Work");
		((ChoreChecklistApplication) ChoreChecklistApplication.getInstance()).syncLists(null, false, false, true);
		// Syncing Work must leave the stored last selected list at Home.
		assertEquals("Home", new ApplicationUtility(activity).getPreferences().getString(PreferencesActivity.LAST_SELECTED_LIST, null));
	}

	@Test
	public void listChangedThereComesBackMergedWithTheLocations() throws Exception {
		// This device has no locations file yet.
		MainScreenTest.clickMenu(activity, R.string.labelSync);
		Cursor list = connectorList();
		// Bob changes the list on his device.
		ContentValues values = new ContentValues();
		values.put(UriHelper.COLUMN_LIST_TYPE, ChoreChecklistApplication.LIST_TYPE);
		values.put(UriHelper.COLUMN_LIST_NAME, "Home");
		// Swaps the chore's name and adds an Attic location inside the configuration element.
		values.put(UriHelper.COLUMN_CONTENT, list.getString(list.getColumnIndex(UriHelper.COLUMN_CONTENT))
				.replace("name='Vacuum'", "name='Dust'").replace("<configuration>", "<configuration><locationList><item name='Attic'/></locationList>"));
		values.put(UriHelper.COLUMN_USER, "Bob");
		// It has the same type and name as the uploaded list and no list id, so the provider
		// replaces that row and keeps its server id.
		activity.getContentResolver().insert(ChoreChecklistApplication.CONTENT_URI, values);

		MainScreenTest.clickMenu(activity, R.string.labelSync);
		String file = TestLists.read("Home");
		assertTrue(file.contains("name='Dust'") && !file.contains("Vacuum"));
		// The cursor was read before Bob's insert, and the id it holds is the one the provider
		// kept, so the file must carry that server id.
		assertTrue(file.contains("serverListId='" + list.getString(list.getColumnIndex(UriHelper.COLUMN_LIST_ID)) + "'"));
		String locations = new String(Files.readAllBytes(new File(activity.getFilesDir(), "system_location.xml").toPath()));
		// The new locations file holds an entry with an empty name alongside the Attic location
		// that came down with the list.
		assertTrue(locations.contains("name=''") && locations.contains("Attic"));
	}
}
