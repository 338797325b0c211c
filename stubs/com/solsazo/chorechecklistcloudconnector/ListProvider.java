package com.solsazo.chorechecklistcloudconnector;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.solsazo.services.UriHelper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * STAND-IN for the cloud connector, a separate app whose server and sign-in are not part of this
 * project. It serves the connector's provider in this process: it keeps the lists it is given
 * (inserting a list with the same type and name replaces it, keeping or else making its server
 * id) and answers queries from them; inserting a user signs that user in.
 */
public class ListProvider extends ContentProvider {
	private static final String[] COLUMNS = {UriHelper.COLUMN_LIST_TYPE, UriHelper.COLUMN_LIST_NAME,
			UriHelper.COLUMN_LIST_ID, UriHelper.COLUMN_CONTENT, UriHelper.COLUMN_USER};
	private final ArrayList<Object[]> lists = new ArrayList<Object[]>();
	private String user = "";

	@Override
	public boolean onCreate() {
		return true;
	}

	private boolean isUserUri(Uri uri) {
		return uri.getLastPathSegment().equals(UriHelper.URI_USER);
	}

	/** The lists whose type and name equal the selection's two arguments. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (isUserUri(uri)) {
			MatrixCursor cursor = new MatrixCursor(new String[] {UriHelper.COLUMN_USER});
			cursor.addRow(new Object[] {user});
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Object[] list : lists) {
			if (list[0].equals(selectionArgs[0]) && list[1].equals(selectionArgs[1])) {
				cursor.addRow(list);
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (isUserUri(uri)) {
			user = values.getAsString(UriHelper.COLUMN_USER);
			return uri;
		}
		String listId = values.getAsString(UriHelper.COLUMN_LIST_ID);
		for (int i = lists.size() - 1; i >= 0; i--) {
			if (lists.get(i)[0].equals(values.getAsString(UriHelper.COLUMN_LIST_TYPE))
					&& lists.get(i)[1].equals(values.getAsString(UriHelper.COLUMN_LIST_NAME))) {
				listId = (String) lists.remove(i)[2];
			}
		}
		Object[] list = {values.getAsString(UriHelper.COLUMN_LIST_TYPE), values.getAsString(UriHelper.COLUMN_LIST_NAME),
				listId != null ? listId : UUID.randomUUID().toString(), values.getAsString(UriHelper.COLUMN_CONTENT),
				values.getAsString(UriHelper.COLUMN_USER)};
		lists.add(list);
		return Uri.withAppendedPath(uri, (String) list[2]);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
