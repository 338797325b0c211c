package com.solsazo.common;

/**
 * Runs a long task and then its finished listener, on a new thread when started, or on the
 * caller's thread when run() is called directly.
 */
public class LongWaitingThread extends Thread {
	private final OnRunListener onRunListener;
	private final OnFinishedListener onFinishedListener;

	public LongWaitingThread(OnRunListener onRunListener, OnFinishedListener onFinishedListener) {
		this.onRunListener = onRunListener;
		this.onFinishedListener = onFinishedListener;
	}

	@Override
	public void run() {
		onRunListener.OnRun();
		onFinishedListener.OnFinished();
	}
}
