/*
 * Small static helpers: run a command and report its exit status, test whether this app's process
 * is in the foreground, and read the version name of com.zenbetro.android.Eraser22. Those three
 * catch their exceptions and return false or an empty string. The encryption-status method is an
 * instance method and passes through whatever DevicePolicyManager returns.
 */
package com.zenbetro.android.Eraser22.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class Util {

    /**
     * Blocks until the process exits. Returns true only for exit code 0. A failure to start the
     * command or an interrupted wait returns false.
     */
    public static boolean executeCommand(String shellCmd) {
        boolean ret=false;
        try {
            Process process = Runtime.getRuntime().exec(shellCmd);
            ret = process.waitFor() == 0;
            // destroy releases the process resources after the exit code has been read.
            process.destroy();
        }
        catch (Exception e) {
            Log.d("ERASER_WIPE", "ERROR : to ececute command :"+shellCmd+" ,Error = "+e.getMessage());
        }
        return ret;
    }

    //------------------------------------------------------------------------------------------------
    public static boolean isAppOnForeground(Context context) {
        // True only if some running process has foreground importance and a name exactly equal to
        // this package name. A null process list or any exception gives false.
        boolean isOnForeground = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return isOnForeground;
            }
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    isOnForeground = true;
                    break;
                }
            }
        }catch(Exception e){
            Log.d("ERASER", "isAppOnForeground e:" + e.toString());
        }
        return isOnForeground;
    }
    //------------------------------------------------------------------------------------------------

    public static String buildNumber(Context context) {
        // Stays empty when the package lookup throws.
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.zenbetro.android.Eraser22", 0);
            versionName = info.versionName;
        }
        catch(Exception e) {

        }
        return versionName;
    }

    /**
     * Unlike the other helpers this one needs a Util instance. dpm must be non-null, and the
     * status code is returned unchanged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int CheckEncryptionStatus(DevicePolicyManager dpm) {
        Log.d("ERASER","CheckEncStatus begin ");
        int ret = dpm.getStorageEncryptionStatus();
        Log.d("ERASER","CheckEncStatus : "+ret);
        return ret;
    }
}
