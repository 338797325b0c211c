/*
 * Callback that LongWaitingThread.run calls first, before the finished listener.
 */
package com.solsazo.common;

public interface OnRunListener {
	void OnRun();
}
