package com.solsazo.common;

/**
 * Escapes text for single- or double-quoted XML attributes, and back.
 */
public class Utility {
	public static String HtmlEncode(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&#39;").replace("\"", "&quot;");
	}

	public static String HtmlDecode(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}
}
