/*
 * Logs an error-level SHUTDOWN line under the ERASER_SHUTDOWN tag whenever its broadcast arrives,
 * and does nothing else.
 */
package com.zenbetro.android.Eraser22;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
                Log.e("ERASER_SHUTDOWN","SHUTDOWN");
        
    }

}
