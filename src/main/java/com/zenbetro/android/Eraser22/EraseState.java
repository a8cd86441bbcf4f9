/*
 * Integer codes for the erase lifecycle, sent through setState and returned by
 * eraseService.doStart; -1 marks an error.
 */
package com.zenbetro.android.Eraser22;

public class EraseState {
	public static final int EerAceError = -1;
	public static final int EerAceInitialising = 0;
	public static final int EerAceScanning = 1;
	public static final int EerAceErasing = 2;
	public static final int EerAceWaitReportDeletion = 3;
	public static final int EerAceErased = 4; 

}
