/*
 * Thread that acquires a screen-bright wake lock and then sleeps forever, so the screen stays on
 * for as long as the process lives.
 */
package com.zenbetro.android.Eraser22;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class wakeupThread extends Thread {
	PowerManager.WakeLock mWl;
	private Context mContext;
	
	public wakeupThread(Context context){
		Log.d("ERASER", "wakeupThread construct");	
		mContext = context;
    }
	
    public void run() {
 	    wakewake();
    }
    
    public void  wakewake() {
	    Log.d("ERASER", "wakewake before wakelock");
		PowerManager pm=(PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mWl=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeupThread"); 			
		mWl.acquire();	
	    Log.d("ERASER", "wakewake after wakelock");
	    // The loop has no exit, and an interrupt is only printed, so the lock is never released.
	    while(true)
	    {
		try
		{
		        Thread.sleep(2000);
		}
		catch (InterruptedException e)
		{
		        e.printStackTrace();
		}
	    }
    }
}
