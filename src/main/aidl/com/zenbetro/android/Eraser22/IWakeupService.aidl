package com.zenbetro.android.Eraser22;

interface IWakeupService {
	int keepWake();
}
