/*
 * Checks which list the main screen selects when it is built. With no list files it shows a
 * default list; otherwise it shows the list stored as last selected, unless the starting intent
 * names a list in its listName extra.
 */
package com.solsazo.chorechecklist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void opensOnTheLastListOrAFirstEmptyOne() throws Exception {
		ChoreChecklistActivity activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		// No list file is written before this first build, so the spinner shows the default name.
		assertEquals("My chores", ((Spinner) activity.findViewById(R.id.listSpinner)).getSelectedItem());

		TestLists.write("Home", TestLists.HOME);
		// Work gets Home's content, so it has the same two routines that the group count checks
		// below.
		TestLists.write("Work", TestLists.HOME);
		// The stored name is read when the activity is built, so it must be saved before the next
		// build.
		new com.solsazo.common.ApplicationUtility(activity).savePreferences(PreferencesActivity.LAST_SELECTED_LIST, "Work");
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		assertEquals("Work", ((Spinner) activity.findViewById(R.id.listSpinner)).getSelectedItem());
		assertEquals(2, ((ExpandableListView) activity.findViewById(R.id.routineListView)).getExpandableListAdapter().getGroupCount());

		// A reminder opens the screen on its own list.
		activity = Robolectric.buildActivity(ChoreChecklistActivity.class,
				new Intent(activity, ChoreChecklistActivity.class).putExtra("listName", "Home")).setup().get();
		assertEquals("Home", ((Spinner) activity.findViewById(R.id.listSpinner)).getSelectedItem());
	}
}
