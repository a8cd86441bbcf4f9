package com.zenbetro.android.Eraser22;

import com.zenbetro.android.Eraser22.IEraseServiceCallback;

interface IEraseService {
	void registerCallback(IEraseServiceCallback cb);
	void unregisterCallback(IEraseServiceCallback cb);
	int doStart(String params);
	void focus(boolean focus);
}
