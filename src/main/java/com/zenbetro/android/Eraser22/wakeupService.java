/*
 * Bound service that hands out an IWakeupService binder and keeps the screen awake for the erase.
 * The binder's keepWake starts a new wakeupThread on each call and always returns 0. That thread
 * takes its own wake lock, separate from mWl, which onDestroy does not release.
 */
package com.zenbetro.android.Eraser22;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class wakeupService extends Service {
	
	/**
	 * Created and acquired at most once, on the first matching bind.
	 */
	PowerManager.WakeLock mWl;
	 // The context of this class.
    private Context mContext = this;
	
	@Override
	public void onCreate() {
       Log.e("ERASER", "onCreate wakeupService (service)");
       }

       @Override
	public void onDestroy() {
          Log.e("ERASER", "onDestroy wakeupService (service)");
          // Releases only a lock that exists and is still held, so a service that was never bound
          // with the matching action destroys cleanly.
          if (mWl != null && mWl.isHeld())
        	  mWl.release();
       }

       @Override
	public IBinder onBind(Intent intent) {
    	   
    	   Log.d("ERASER", "onBind wakeupService");
    	   
    	   Log.d("ERASER",  android.os.Process.myPid() +" "+ Thread.currentThread().getId());	
    	   
    	   Log.d("ERASER",  getApplicationContext().toString());	
    	   
    	   // Any other action gets a null binder and no wake lock. The first matching bind acquires
    	   // the lock in mWl, which onDestroy releases.
    	   if (IWakeupService.class.getName().equals(intent.getAction())) {
    		   Log.d("ERASER", "return wakeupService mBinder");
     		  // Any exception from getting or acquiring the lock is ignored, and the binder is
     		  // still returned.
     		  try
    		  {
	    		    Log.d("ERASER", "wakeupService before wakelock");
	    			PowerManager pm=(PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
	    			if (mWl == null) {
	    				mWl=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "EraserService"); 			
	    				mWl.acquire();	
	    			}
	    		    Log.d("ERASER", "wakeupService after wakelock");
	
    		  }
    		  catch(Exception e)
    		  {
    			  
    		  }
              return mBinder;
           }
           else
           {
              Log.d("ERASER", "return null");
              return null;
           }        
        }

       // The IRemoteInterface defined through IDL.
       private final IWakeupService.Stub mBinder = new IWakeupService.Stub() {
    	   // Each call starts another thread with another lock, so repeated calls stack locks.
    	   public int keepWake() {
    		   Log.d("ERASER", "keepWake");
    		   wakeupThread wakeThread = new wakeupThread(mContext);
    		   wakeThread.start();
    		   return 0;
    	   }
       };

}
