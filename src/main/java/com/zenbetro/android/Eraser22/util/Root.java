/*
 * Reports whether the device shows signs of root access using three independent checks. The first
 * looks for test-keys in the build tags. The second looks for known superuser apps, either as
 * files under /system/app or as installed package names. The third looks for a non-symlinked su
 * binary in a fixed set of directories. isDeviceRooted runs all three every time and encodes which
 * succeeded in a string, where empty means none did.
 */
package com.zenbetro.android.Eraser22.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Root {
    /**
     * Every check runs with no short-circuit. Example: methods 1 and 3 succeed, giving
     * "ROOTMETHOD:1,3"; only method 2 gives "ROOTMETHOD:2"; none gives "".
     */
    public static String isDeviceRooted(Context appContext) {
        String ret = "";
        if (checkRootMethod1()) {
            ret = "ROOTMETHOD:1";
        }
        if (checkRootMethod2(appContext)) {
            if (ret.length() == 0) {
                ret = "ROOTMETHOD:2";
            } else {
                ret = ret + ",2";
            }
        }
        if (checkRootMethod3()) {
            if (ret.length() == 0) {
                ret = "ROOTMETHOD:3";
            } else {
                ret = ret + ",3";
            }
        }
        return ret;
    }

    public static boolean checkRootMethod1(){
        String buildTags = Build.TAGS;
        boolean ret=false;
        // Build.TAGS can be null, so it is guarded before contains.
        if (buildTags != null && buildTags.contains("test-keys")){
            Log.d("Varsta", "checkRootMethod1 true");
            ret= true;
        }
        return ret;
    }

    public static boolean checkRootMethod2(Context appContext) {
        File file = new File("/system/app");
        String[] fileList;

        // File.list returns null when the directory is missing or unreadable. fileList.length then
        // throws inside the first try, so the file scan counts as not found while the package scan
        // below still runs.
        fileList = file.list();
        boolean ret = false;
        Log.d("Varsta", "checkRootMethod2 begin");
        try {
            for (int i = 0; i < fileList.length; i++) {
                // Names are compared case-insensitively and must match exactly.
                if (fileList[i].toLowerCase().equals("superuser.apk") || fileList[i].toLowerCase().equals("supersu.apk")) {
                    Log.e("Varsta", fileList[i] + " : ROOT APP FOUND");
                    ret = true;
                }
            }
        } catch (Exception e) {
            Log.e("Varsta", "checkRootMethod2 superuser.apk exception:" + e.toString());
        }
        try {
            //check installed packages for known rooting apps
            List<PackageInfo> packageInfoList = appContext.getPackageManager().getInstalledPackages(0);
            Log.d("Varsta", "middle ");
            ArrayList<String> knownRootApps = new ArrayList<>();
            knownRootApps.add("com.kingoapp.root");
            knownRootApps.add("com.mgyun.shua.su");
            knownRootApps.add("com.z4mod.z4root");
            knownRootApps.add("com.zhiqupk.root");
            knownRootApps.add("eu.chainfire.supersu");
            knownRootApps.add("noshufou");
            knownRootApps.add("com.hexamob.howtoroot");
            knownRootApps.add("com.koushikdutta.superuser");
            knownRootApps.add("com.cafeteam.installer");
            Log.d("Varsta", "packageInfoList size:" + packageInfoList.size());
            for (int j = 0; j < packageInfoList.size(); j++) {
                for (int i = 0; i < knownRootApps.size(); i++) {
                    // This is a substring test, so an entry matches any package name that includes
                    // it. The loops do not break, so every match is logged.
                    if (packageInfoList.get(j).packageName.contains(knownRootApps.get(i))) {
                        Log.e("Varsta", packageInfoList.get(j).packageName + " : ROOT APP FOUND");
                        ret = true;
                    }
                }
            }
        }catch(Exception e){
            Log.e("Varsta", "checkRootMethod2 exception:" + e.toString());
        }
        Log.e("Varsta","checkRootMethod2 "+ret);
        return ret;
    }

    public static boolean checkRootMethod3() {
        boolean ret = findBinary("su");
        Log.d("Varsta","checkRootMethod3 " + ret);
        return ret;
    }

    private static boolean findBinary(String binaryName) {
        boolean found = false;
        // Directories are tried in this order; the first existing, non-symlinked su ends the
        // search.
        String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
        if (!found) {
            for (String where : places) {
                try {
                    File newFile = new File( where + binaryName );
                    if (newFile.exists()) {
                        Log.d("Varsta","findBinary found:" + where + binaryName );
                        //symlinked binaries are skipped
                        if (!isSymlink(newFile)) {
                            found=true;
                            break;
                        }
                    }
                }
                catch (Exception e) {
                    Log.d("Varsta","findBinary e:" + e.toString());
                }
            }
        }
        return found;
    }

    public static boolean isSymlink(File file) {
        boolean ret = false;
        // A null file is reported as not a link.
        if (file == null) {
            return ret;
        }
        else {
            Log.d("Varsta","isSymlink file!=null" );
            try {
                File canon;
                // A file with no parent is compared as given, without resolving any directory.
                if (file.getParent() == null) {
                    Log.d("Varsta","isSymlink getParent==null" );
                    canon = file;
                } else {
                    Log.d("Varsta","isSymlink getParent!=null" );
                    // The parent directory is resolved first, so links in directories above the
                    // file do not count; only the last path element matters.
                    File canonDir = file.getParentFile().getCanonicalFile();
                    canon = new File(canonDir, file.getName());
                }

                // Example: if /system/xbin/su links to /system/bin/toolbox, its canonical form
                // differs from its absolute form, so the result is true. If canonicalisation
                // throws, ret stays false and the file is treated as not a link.
                ret = !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
            }
            catch (Exception e) {
                Log.d("Varsta","Exception:" + e.toString());
            }
        }
        Log.d("Varsta","isSymlink return "+ret );
        return ret;
    }
}
