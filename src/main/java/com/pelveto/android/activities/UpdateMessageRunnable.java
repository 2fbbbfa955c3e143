package com.pelveto.android.activities;

/**
 * Sets the unzip task's progress dialog message; it is posted to the UI thread through
 * runOnUiThread.
 */
final class UpdateMessageRunnable implements Runnable {

	final UnzipTask task;

	private final String message;

	UpdateMessageRunnable(UnzipTask task, String message) {
		this.task = task;
		this.message = message;
	}

	public final void run() {
		task.getProgressDialog().setMessage(message);
	}
}
