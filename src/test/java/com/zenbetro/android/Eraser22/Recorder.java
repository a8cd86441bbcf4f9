/*
 * Keeps every state, progress line and total a pass sends. The lists are copy-on-write because the
 * service calls from its own thread while the test reads them. waitReport answers true once the
 * progress file is gone.
 */
package com.zenbetro.android.Eraser22;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A bound client's callback that keeps what the erase pass reports. */
public class Recorder extends IEraseServiceCallback.Stub {
	public final List<Integer> states = new CopyOnWriteArrayList<Integer>();
	public final List<String> progress = new CopyOnWriteArrayList<String>();
	public final List<Integer> totals = new CopyOnWriteArrayList<Integer>();
	private final File mReport;
	private final File mState;

	public Recorder(File filesDir) {
		mReport = new File(filesDir, "progress");
		mState = new File(filesDir, "state");
	}

	public void eraseBegin(String version) {
	}

	// notes the place, whether a fill file was there while the wipe reported, and the saved state
	public void setProgress(long size, int percentage, String message, String screeninfo, int refillProgress, int refillTotal) {
		// Lists files in the reported folder whose length equals the reported size, so at 100% a
		// fill of exactly the free bytes counts as true; an empty message counts as false.
		String[] fill = message.length() > 0 ? new File(message).list((dir, name) -> new File(dir, name).length() == size) : null;
		String state = "";
		try {
			// A missing state file leaves state empty.
			state = Host.read(mState);
		} catch (Exception e) {
		}
		progress.add(message + " " + percentage + " " + (fill != null && fill.length > 0) + " " + state);
	}

	public void setState(int state) {
		states.add(state);
	}

	public void setTotalProgress(int total) {
		totals.add(total);
	}

	public boolean waitReport(int count, boolean mmcErasedTimeOut) {
		return !mReport.exists();
	}
}
