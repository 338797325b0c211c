package com.solsazo.chorechecklist;

import com.solsazo.common.DateTime;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * List files for the tests, written into the app's data folder.
 */
public class TestLists {
	/** A daily routine with one chore, and a weekly one whose chore is ten days overdue. */
	public static final String HOME = "<choreChecklist>"
			+ "<routine id='r1' name='Daily' frequencyNumber='1' frequencyType='Daily'>"
			+ "<chore id='c1' name='Make the bed' progress='0'/></routine>"
			+ "<routine id='r2' name='Weekly' frequencyNumber='1' frequencyType='Weekly'>"
			+ "<chore id='c3' name='Vacuum' dueDate='" + daysFromToday(-10) + "' progress='0'/></routine>"
			+ "</choreChecklist>";

	/** A date as the list files hold it. */
	public static String daysFromToday(int days) {
		DateTime date = DateTime.today();
		date.addDays(days);
		return DateTime.format(DateTime.DateTimeFormatType.LongDateTime, date, Locale.US);
	}

	public static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".xml");
	}

	public static void write(String name, String content) throws Exception {
		Files.write(file(name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}
}
