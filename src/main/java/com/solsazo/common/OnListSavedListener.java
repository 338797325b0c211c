/*
 * A callback interface whose one method takes no arguments and returns nothing.
 */
package com.solsazo.common;

public interface OnListSavedListener {
	void onListSaved();
}
