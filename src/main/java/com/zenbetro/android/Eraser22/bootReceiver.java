/*
 * On its broadcast, switches airplane mode on and announces the change. Then, only if
 * FileHandler.OkToContinue allows it, it waits seven seconds, records the boot through
 * FileHandler.SetBoot and launches the erAceME activity in a new task.
 */
package com.zenbetro.android.Eraser22;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.zenbetro.android.Eraser22.util.FileHandler;

public class bootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
     
  		// A failure to write the setting or to send the broadcast is ignored, so the later steps
  		// still run.
  		try {
  		
  	    	android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,1);
  	    	Log.d("ERASER", "Airplanemode on");
            Intent intentAir = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intentAir.putExtra("state", 1);
            context.sendBroadcast( intentAir );
            Log.d("ERASER", "Airplanemode broadcast ");
  		}
  		catch(Exception e)
  		{
  			
  		}
  		// The check comes after the airplane-mode step, so the radio change happens even when the
  		// launch is skipped.
  		if( !FileHandler.OkToContinue() )
  			return;
  		
    	//sleep 7 seconds
    	try {
		    Thread.sleep(7000);
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    }
    	//start the app
		Log.e("ERASER", "BOOT UP");
		Log.e("ERASER_PROGRESS", "ALKU:0");
    	FileHandler.SetBoot(context);
	    Intent bootintent = new Intent(Intent.ACTION_MAIN);
	    bootintent.setClassName("com.zenbetro.android.Eraser22", "com.zenbetro.android.Eraser22.erAceME");
	    // NEW_TASK is needed because a receiver's context has no activity task to start into.
	    bootintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(bootintent);
    }

}
