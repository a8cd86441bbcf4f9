/*
 * Scans the kernel mount table line by line and collects mount points that look like writable
 * shared storage, then reports whether that set matches a list the caller supplies. A /dev/block
 * line is considered only for the first mount of each device and is kept when its mount path
 * contains the external storage directory or one of several fixed substrings. A /dev/fuse line is
 * kept only when its filesystem statistics match those of mnt/int_storage. The collected list
 * lives for one call only, so every call re-reads the table.
 */
package com.zenbetro.android.Eraser22.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

/**
 * Reads /proc/mounts and checks all existing mount names, if sd card and/or all sd cards are removed
 */
public class MountChecker {
    /**
     * Returns true only when the collected mounts and sdcardList have equal size and every
     * sdcardList entry is among them; order does not matter. If the mount table cannot be opened,
     * the collected list stays empty, so the result is true exactly when sdcardList is empty.
     * sdcardList must be non-null.
     */
    public static boolean mounted(ArrayList<String> sdcardList ){
        Date dt = new Date();
        Log.d("MOUNT_CHECKER", "Starttime: "+dt.toString());
        String str;
        boolean ret=false;
        Scanner scanner;
        ArrayList<String> sdcardMounts = new ArrayList<String>();

        try {
            ArrayList<String> devblocks;
            FileInputStream is;
            is = new FileInputStream("proc/mounts");
            scanner = new Scanner(is);
            devblocks = new ArrayList<String>();
            while(scanner.hasNextLine()){
                str=scanner.nextLine();
                Log.d("MOUNT_CHECKER", "mount waiter next line: "+str);
                // Fields are space-separated: device, mount path, type, options. For "/dev/block/x
                // /storage/ext vfat rw,..." the device is "/dev/block/x" and the path is
                // "/storage/ext".
                if (str.startsWith("/dev/block")) {
                    Log.d("MOUNT_CHECKER", "line starts with devblock");
                    String curDevblock = str.substring(0, str.indexOf(" ") );
                    boolean found = false;
                    // Device names are compared case-insensitively. Only the first line seen for a
                    // device is examined, so a second mount of the same device never adds another
                    // path.
                    for (int i=0; i < devblocks.size(); i++) {
                        if (curDevblock.equalsIgnoreCase(devblocks.get(i)))  {
                            Log.d("MOUNT_CHECKER", "curdevblock found");
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        Log.d("MOUNT_CHECKER", "curdevblock not found");
                        // The path is the text between the first and second spaces, trimmed.
                        int pathstart = str.indexOf(" ");
                        Log.d("MOUNT_CHECKER", "pathstart: "+pathstart);
                        int pathend = str.indexOf(" ", pathstart+1);
                        Log.d("MOUNT_CHECKER", "pathend: "+pathend);
                        String path = str.substring(pathstart, pathend).trim();
                        Log.d("MOUNT_CHECKER", "path: "+path);
                        // These are substring tests, so any path that merely contains one of the
                        // strings qualifies.
                        if ((path.contains(Environment.getExternalStorageDirectory().toString())) || (path.contains("HWUserData"))
                            || (path.contains("emmc")) || (path.contains("extSdCard"))) {
                            Log.d("MOUNT_CHECKER", "contains: "+Environment.getExternalStorageDirectory().toString()+" or HWUserData or emmc or extSdCard");
                            // Only lines containing "rw" are collected. Matching paths are added
                            // without stopping, so every qualifying card is gathered.
                            if (str.contains("rw")) {
                                Log.d("MOUNT_CHECKER", "!!!new sdcard found!!");
                                sdcardMounts.add(path);
                                //should break here, but this way we catch all sdcards, not just one
                            }
                        }
                        // The device is recorded whether or not its path qualified, which is what
                        // makes later lines for it skip the check above.
                        devblocks.add(curDevblock);
                        Log.d("MOUNT_CHECKER", "curdevblock added: "+curDevblock);
                    }
                }
                else if (str.startsWith("/dev/fuse")) {
                    Log.d("MOUNT_CHECKER", "curdevblock not found");
                    int pathstart = str.indexOf(" ");
                    Log.d("MOUNT_CHECKER", "pathstart: "+pathstart);
                    int pathend = str.indexOf(" ", pathstart+1);
                    Log.d("MOUNT_CHECKER", "pathend: "+pathend);
                    String path = str.substring(pathstart, pathend).trim();
                    Log.d("MOUNT_CHECKER", "path: "+path);
                    if ((path.contains(Environment.getExternalStorageDirectory().toString())) || (path.contains("sdcard"))) {
                        Log.d("MOUNT_CHECKER", "contains: "+Environment.getExternalStorageDirectory().toString()+" or sdcard");
                        if (str.contains("rw")) {
                            //compare this fuse storage with mnt/int_storage by block statistics
                            int pathBlCount=0, pathBlSize=0, pathBlFree=0, IntStorageBlCount=0, IntStorageBlSize=0, IntStorageBlFree=0;
                            try {
                                StatFs sfs = new StatFs(path);
                                pathBlCount = sfs.getBlockCount();
                                pathBlSize = sfs.getBlockSize();
                                pathBlFree = sfs.getFreeBlocks();
                                Log.d("VARSTA_TEST", path + " : " + pathBlCount + " " + pathBlSize + " " + pathBlFree);
                            }
                            catch(Exception e){
                                Log.d("VARSTA_TEST", "Statfs :" + e.toString());
                            }
                            try {
                                StatFs sfs1 = new StatFs("mnt/int_storage");
                                IntStorageBlCount = sfs1.getBlockCount();
                                IntStorageBlSize = sfs1.getBlockSize();
                                IntStorageBlFree = sfs1.getFreeBlocks();
                                Log.d("VARSTA_TEST", "mnt/int_storage : " + IntStorageBlCount + " " + IntStorageBlSize + " " + IntStorageBlFree);
                            }
                            catch(Exception e){
                                Log.d("VARSTA_TEST", "Statfs :" + e.toString());
                            }

                            // The stats must have equal block count and size, with free blocks
                            // within 100. Example: both have 1000 blocks of 4096 bytes, with 500
                            // and 560 free; the difference is 60, so the path is added. With 500
                            // and 650 free the difference is 150, so it is rejected.
                            if ((pathBlCount > 0) && (pathBlCount == IntStorageBlCount) && (pathBlSize == IntStorageBlSize) && (Math.abs(pathBlFree-IntStorageBlFree)<100)) {
                                Log.d("MOUNT_CHECKER", "!!!fused int_storage found!!, path="+path);
                                sdcardMounts.add(path);
                            }
                        }
                    }
                }
            }
            scanner.close();

            try {
                is.close();
            }
            catch (IOException e) {
            }
        }
        catch(FileNotFoundException ex) {
            Log.d("MOUNT_CHECKER", "/proc/mounts not found");
        }

        Log.d("MOUNT_CHECKER", "sdcardMounts.size()"+sdcardMounts.size() );
        Log.d("MOUNT_CHECKER", "sdcardList.size()"+sdcardList.size() );

        // Example: collected [/a, /b] and sdcardList [/b, /a] gives true. Collected [/a] and
        // sdcardList [/a, /b] fails the size test and stays false.
        if (sdcardMounts.size() == sdcardList.size()) {
            ret=true;
            for (int i=0; i < sdcardMounts.size(); i++) {
                Log.d("MOUNT_CHECKER", "sdcardMounts.get(i)) = "+sdcardMounts.get(i) );
                Log.d("MOUNT_CHECKER", "sdcardList.get(i)) = "+sdcardList.get(i) );
                // contains uses exact string equality, so "/storage/ext" and "/storage/ext/" do
                // not match.
                if (!sdcardMounts.contains(sdcardList.get(i))) {
                    //not found
                    ret=false;
                    Log.d("MOUNT_CHECKER", "does not equal");
                    break;
                }
            }
        }
        Log.d("MOUNT_CHECKER", "return "+ret);
        return ret;
    }
}
