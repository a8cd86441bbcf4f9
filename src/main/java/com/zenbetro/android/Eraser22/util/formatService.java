/*
 * Drives the platform mount service through reflection to unmount, format and mount a volume by
 * path, list storage volumes, and tell whether one is removable. Each operation gets the "mount"
 * binder from the hidden ServiceManager. It then takes the first nested class of IMountService as
 * the stub, turns the binder into a proxy with asInterface, and looks up the needed method by
 * name. Newer API levels use Environment or StorageManager methods instead. Every failure is
 * logged and swallowed, so callers see only a default return value.
 */
package com.zenbetro.android.Eraser22.util;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class formatService {
    /**
     * Finds a public no-argument method and returns null instead of throwing when it is absent, so
     * callers must check for null.
     */
    private static Method getMethod(Class<?> classForMethod, String method) {
        Method methodInterface = null;
        try {
            methodInterface = classForMethod.getMethod(method);
        } catch (NoSuchMethodException nsme) {}
        return methodInterface;
    }

    /**
     * Returns nothing and swallows all errors, so callers cannot tell whether the unmount
     * happened.
     */
    public static void unmount(String mountPath) {
        try {
            Method SrvMngGetServiceMethod = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IBinder serviceBinder = (IBinder)SrvMngGetServiceMethod.invoke(null, "mount");
            Class<?> mIMountServiceClass = Class.forName("android.os.storage.IMountService");
            Class<?>[] mIMountServiceClasses = mIMountServiceClass.getClasses();
            // The first public member class that getClasses returns is used as the stub holding
            // asInterface.
            Class<?> stub = mIMountServiceClasses[0];
            Method asInterface = stub.getMethod("asInterface", IBinder.class);
            // asInterface is static, so the receiver passed to invoke is ignored.
            Object mount = asInterface.invoke(stub, serviceBinder);
            Class[] argClasses = null;
            Object[] argValues = null;
            // The reflective signature must match exactly. From ICE_CREAM_SANDWICH on,
            // unmountVolume is looked up with (String, boolean, boolean) and called with (path,
            // true, true). Below that it uses (String, boolean) with (path, true).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                argClasses = new Class[] { String.class, boolean.class, boolean.class };
                argValues = new Object[] { mountPath, true, true };
            } else {
                argClasses = new Class[] { String.class, boolean.class };
                argValues = new Object[] { mountPath, true };
            }
            Method methodUnmount = mIMountServiceClass.getMethod("unmountVolume", argClasses);
            // Any return value from unmountVolume is discarded.
            methodUnmount.invoke(mount, argValues);
        } catch (Exception e) {
            Log.d("Varsta", "unmount e:" + e.toString());
        }
    }

    /**
     * Uses the same proxy setup as unmount, then calls formatVolume with the path. Any result is
     * discarded and errors are only logged.
     */
    public static void format(String mountPath) {
        try {
            Method SrvMngGetServiceMethod = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IBinder serviceBinder = (IBinder)SrvMngGetServiceMethod.invoke(null, "mount");
            Class<?> mIMountServiceClass = Class.forName("android.os.storage.IMountService");
            Class<?>[] mIMountServiceClasses = mIMountServiceClass.getClasses();
            Class<?> stub = mIMountServiceClasses[0];
            Method asInterface = stub.getMethod("asInterface", IBinder.class);
            Object mount = asInterface.invoke(stub, serviceBinder);
            Method methodFormat = mIMountServiceClass.getMethod("formatVolume", String.class);
            methodFormat.invoke(mount, mountPath);
        } catch (Exception e) {
            Log.d("Varsta", "format e:" + e.toString());
        }
    }

    /**
     * Same proxy setup again, calling mountVolume with the path and discarding any result.
     */
    public static void mount(String mountPath) {
        try {
            Method SrvMngGetServiceMethod = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IBinder serviceBinder = (IBinder)SrvMngGetServiceMethod.invoke(null, "mount");
            Class<?> mIMountServiceClass = Class.forName("android.os.storage.IMountService");
            Class<?>[] mIMountServiceClasses = mIMountServiceClass.getClasses();
            Class<?> stub = mIMountServiceClasses[0];
            Method asInterface = stub.getMethod("asInterface", IBinder.class);
            Object mount = asInterface.invoke(stub, serviceBinder);
            Method methodMount = mIMountServiceClass.getMethod("mountVolume", String.class);
            methodMount.invoke(mount, mountPath);
        } catch (Exception e) {
            Log.d("Varsta", "mount e:" + e.toString());
        }
    }

    /**
     * Answers by API level. From LOLLIPOP it uses Environment.isExternalStorageRemovable(File).
     * From ICE_CREAM_SANDWICH it searches the service's volume list. Below that it uses a name
     * test, so "/storage/extSdCard" counts as removable. Any failure leaves the result false.
     */
    public static boolean isRemovable(String mountPath) {
        boolean mRemovable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                File file = new File(mountPath);
                Method methodIsRemovable = Class.forName("android.os.Environment").getMethod("isExternalStorageRemovable", File.class);
                mRemovable = (Boolean)methodIsRemovable.invoke(null, file);
            } catch (Exception e) {
                Log.d("Varsta", "isRemovable e:" + e.toString());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method SrvMngGetServiceMethod = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
                IBinder servicebinder = (IBinder)SrvMngGetServiceMethod.invoke(null, "mount");
                Class<?> mIMountServiceClass = Class.forName("android.os.storage.IMountService");
                Class<?>[] mIMountServiceClasses = mIMountServiceClass.getClasses();
                Class<?> stub = mIMountServiceClasses[0];
                Method asInterface = stub.getMethod("asInterface", IBinder.class);

                Object mount = asInterface.invoke(stub, servicebinder);
                Method getVolumeList = mIMountServiceClass.getMethod("getVolumeList");

                Object[] objVolumes = (Object[])getVolumeList.invoke(mount);
                Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
                Method method_getPath = storageVolumeClass.getMethod("getPath");
                // This can be null on platforms without StorageVolume.isRemovable; the result then
                // stays false even when the path matches.
                Method method_isRemovable = getMethod(storageVolumeClass, "isRemovable");
                for (Object obj : objVolumes) {
                    String path = (String)method_getPath.invoke(obj);
                    // Only an exact path match is considered, so "/storage/sdcard1/" will not
                    // match "/storage/sdcard1". With no match the result stays false.
                    if (path.equals(mountPath)) {
                        if (method_isRemovable != null)
                            mRemovable = (Boolean)method_isRemovable.invoke(obj);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.d("ERASER", "isRemovable: Exception: " + e.toString());
            }
        } else {
            if (mountPath.contains("ext"))
                mRemovable = true;
        }
        return mRemovable;
    }

    /**
     * Returns the volume paths in the order the platform reports them. From N it uses
     * StorageManager.getVolumePaths; from ICE_CREAM_SANDWICH up to N it uses the mount service's
     * volume list. Below ICE_CREAM_SANDWICH, or on any exception, the list is empty or holds only
     * the entries added before the failure.
     */
    public static ArrayList<String> storageList(Context context) {
        ArrayList<String> ret = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
                Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
                Object obj = getVolumePaths.invoke(sm);
                // java.lang.reflect.Array handles whatever array type getVolumePaths returns
                // without a cast, and each element is added through toString.
                int n = Array.getLength(obj);
                for (int i = 0; i < n; i++) {
                    Object obj1 = Array.get(obj, i);
                    Log.e("ERASER", "volumelist: " + obj1.toString());
                    ret.add(obj1.toString());
                }

            } catch (Exception e) {
                Log.e("ERASER", "ListStorages e:" + e.toString());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method SrvMngGetServiceMethod = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
                IBinder servicebinder = (IBinder)SrvMngGetServiceMethod.invoke(null, "mount");
                Class<?> mIMountServiceClass = Class.forName("android.os.storage.IMountService");
                Class<?>[] mIMountServiceClasses = mIMountServiceClass.getClasses();
                Class<?> stub = mIMountServiceClasses[0];
                Method asInterface = stub.getMethod("asInterface", IBinder.class);
                Object mount = asInterface.invoke(stub, servicebinder);
                Method getVolumeList = mIMountServiceClass.getMethod("getVolumeList");
                Object[] objVolumes = (Object[])getVolumeList.invoke(mount);
                Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
                Method method_getPath = storageVolumeClass.getMethod("getPath");
                getMethod(storageVolumeClass, "isEmulated");
                for (Object obj : objVolumes) {
                    // Every volume is added, including emulated ones; no filtering is applied.
                    String path = (String)method_getPath.invoke(obj);
                    Log.e("ERASER", "volumelist: " + path);
                    ret.add(path);
                }
            } catch (Exception e) {
                Log.e("ERASER", "isStorage: Exception: " + e.toString());
            }
        }
        return ret;
    }
}
