/*
 * Callback that LongWaitingThread.run calls after its run listener returns.
 */
package com.solsazo.common;

public interface OnFinishedListener {
	void OnFinished();
}
