package com.solsazo.services;

/**
 * The document exchanged when syncing: the list's own XML and a configuration block with the
 * attribute lists, inside one root element.
 */
public class ListContentXmlFormat {
	public static final String ElementName = "listContent";

	public static class ConfigurationElement {
		public static final String ElementName = "configuration";
	}
}
