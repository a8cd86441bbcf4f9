package com.zenbetro.android.Eraser22;

interface IEraseServiceCallback {
	void eraseBegin(String version);
	void setProgress(long size, int percentage, String message, String screeninfo, int refillProgress, int refillTotal);
	void setState(int state);
	void setTotalProgress(int total);
	boolean waitReport(int count, boolean mmcErasedTimeOut);
}
