/*
 * Device-admin receiver that logs each admin event. When admin is enabled, it writes a marker file
 * named dpm, containing "ACTIVATION OK", into the app's files directory. Shell commands through
 * Util.executeCommand create the directory and open its permissions before the file is rewritten,
 * and set permissions again afterwards, leaving the file readable by all users. Any failure in
 * that sequence is only logged under ERASER_IS_DPMACTIVATED.
 */
package com.zenbetro.android.Eraser22;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenbetro.android.Eraser22.util.Util;

import java.io.File;
import java.io.FileOutputStream;

public class deviceAdmin extends DeviceAdminReceiver {

	public deviceAdmin()
	{
		Log.d("ERASER","deviceAdmin constructor");
	}
    @Override
    public void onEnabled(Context ctx, Intent intent) {
        Log.d("ERASER22", " Device Admin: enabled");
        try
        {
        	Util.executeCommand ("mkdir /data/data/com.zenbetro.android.Eraser22/files");
        	Util.executeCommand ("chmod 777 /data/data/com.zenbetro.android.Eraser22/files");
			String filepath = "/data/data/com.zenbetro.android.Eraser22/files/dpm";
        	
        	File flag = new File(filepath);
        	
        	  // Deleting first lets createNewFile make a fresh file; if the delete fails,
        	  // createNewFile just returns false and the stream below truncates the old content
        	  // anyway.
        	  flag.delete();
        	  flag.createNewFile();
        	  
			FileOutputStream fos = new FileOutputStream(flag);
			try {
				String dpmactivated = "ACTIVATION OK";
				fos.write(dpmactivated.getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
			Util.executeCommand ("chmod 777 /data/data/com.zenbetro.android.Eraser22/files");
			Util.executeCommand ("chmod 644 /data/data/com.zenbetro.android.Eraser22/files/dpm");

        }
        catch(Exception e)
        {
        	Log.d("ERASER_IS_DPMACTIVATED",e.toString());
        }
        
    }

    @Override
    public CharSequence onDisableRequested(Context ctx, Intent intent) {
        Log.d("ERASER22", "Device Admin: onDisableRequested");
        // The returned text is what the system shows when the user asks to disable this admin.
        return "This is an optional message to warn the user about disabling.";
    }

    @Override
    public void onDisabled(Context ctx, Intent intent) {
        Log.d("ERASER22", "Device Admin: onDisabled");
    }

    @Override
    public void onPasswordChanged(Context ctx, Intent intent) {
        Log.d("ERASER22", "Device Admin: onPasswordChanged");
    }

    @Override
    public void onPasswordFailed(Context ctx, Intent intent) {
        Log.d("ERASER22", "Device Admin: onPasswordFailed");
    }

    @Override
    public void onPasswordSucceeded(Context ctx, Intent intent) {
        Log.d("ERASER22", "Device Admin: onPasswordSucceeded");
    }

	}
