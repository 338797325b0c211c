package com.solsazo.chorechecklist;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * List files for the tests, written into the app's data folder.
 */
public class TestLists {
	public static final String HOME = "<choreChecklist>"
			+ "<routine id='r1' name='Daily' frequencyNumber='1' frequencyType='Daily'>"
			+ "<chore id='c1' name='Make the bed' progress='0'/></routine>"
			+ "<routine id='r2' name='Weekly' frequencyNumber='1' frequencyType='Weekly'>"
			+ "<chore id='c3' name='Vacuum' dueDate='Dec 1, 2026' progress='0'/></routine>"
			+ "</choreChecklist>";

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
