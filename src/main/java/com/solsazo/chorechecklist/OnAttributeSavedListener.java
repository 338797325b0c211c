/*
 * Callback run after an attribute is saved, passing its type as an int.
 */
package com.solsazo.chorechecklist;

public interface OnAttributeSavedListener {
	void onAttributeSaved(int attributeType);
}
