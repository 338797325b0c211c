package com.solsazo.services;

/**
 * The cloud connector's contract: paths below its content URI and the columns of its rows. A
 * list row holds the list's type, name, server id, content and the user who wrote it last.
 */
public class UriHelper {
	public static final String URI_LIST = "list";
	public static final String URI_USER = "user";

	public static final String COLUMN_LIST_TYPE = "listType";
	public static final String COLUMN_LIST_NAME = "listName";
	public static final String COLUMN_LIST_ID = "listId";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_USER = "user";
}
