package com.solsazo.common;

/**
 * Preference keys and values shared by the list apps.
 */
public class Preferences {
	public static final String APP_THEME = "appTheme";
	public static final String CUSTOM_THEME = "Custom";
	public static final String LIGHT_THEME = "Light";
	public static final String SELECTED_LISTS_FOR_AUTOSYNC = "selectedListsForAutoSync";
}
