/*
 * Reads a whole file at a path as UTF-8 text, and writes text as UTF-8, creating the file or
 * replacing what it held.
 */
package com.solsazo.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtility {
	public FileUtility(Context context) {
	}

	/**
	 * Throws IOException when the file can't be read, for example when it doesn't exist.
	 */
	public String readFileToString(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	public void writeStringToFile(String data, String path) throws IOException {
		Files.write(new File(path).toPath(), data.getBytes(StandardCharsets.UTF_8));
	}
}
