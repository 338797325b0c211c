/*
 * A callback interface whose one method receives a chosen DateTime.
 */
package com.solsazo.common;

public interface OnDateSetListener {
	void onDateSet(DateTime date);
}
