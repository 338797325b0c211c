package com.solsazo.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The data folder of the lists: one XML file a list, and "system_" files for the attribute
 * lists. FULLPATH is the folder with a trailing separator.
 */
public class DataHelper {
	public static String FULLPATH;

	protected File root;
	protected ApplicationUtility applicationUtility;
	protected OnListSavedListener onListSavedListener = null;

	public DataHelper(Context context) {
		applicationUtility = new ApplicationUtility(context);
		root = context.getFilesDir();
		FULLPATH = root.getAbsolutePath() + File.separator;
	}

	public void setOnListSavedListener(OnListSavedListener listener) {
		onListSavedListener = listener;
	}

	protected boolean checkAvailableSpace(String content) {
		return root.getUsableSpace() > content.length() * 2L;
	}

	/**
	 * The list names, without ".xml" and without the system files; null when the folder can't be
	 * read.
	 */
	public static ArrayList<String> getFiles() {
		File[] files = new File(FULLPATH).listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(".xml") && !name.startsWith("system_")) {
				names.add(name.substring(0, name.length() - 4));
			}
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	/**
	 * The content of folder + name (".xml" added when missing), or "" when there is no such file.
	 */
	public String readContentFromFile(String folder, String name) throws IOException {
		File file = new File(folder + (name.endsWith(".xml") ? name : name + ".xml"));
		return file.exists() ? new FileUtility(null).readFileToString(file.getPath()) : "";
	}
}
