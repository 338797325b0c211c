package com.solsazo.services;

/**
 * Names used in the messages of the cloud connector.
 */
public class MessageXmlFormat {
	public static class ReturnMessage {
		public static class ListContent {
			public static final String ServerListIDAttribute = "serverListId";
		}
	}
}
