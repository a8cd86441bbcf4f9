/*
 * Collects device identity, storage layout and installed-app facts into a block of CRLF-separated
 * "key:value" lines and saves it as the app-private file "devinfo". SaveInfo reads
 * /system/build.prop and /proc/mounts, writes test files on each mount to see whether it is
 * writable and whether it shares space with another mount, and sorts mounts into SD paths and NOSD
 * paths for FileHandler.SaveMounts. Along the way, CreateCheckFile queues "essadicheck" files in
 * medScannerList. startScan then hands that list to a MediaScannerConnection, whose callbacks scan
 * the files one at a time using ArrIndex and conn. SaveInfo must run first, because it fills the
 * list and sets appContext before startScan uses them.
 */
package com.zenbetro.android.Eraser22.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class DeviceInfo implements MediaScannerConnection.MediaScannerConnectionClient 
{
	/**
	 * Paths of check files waiting for the media scanner, appended by CreateCheckFile and consumed
	 * in order by the scanner callbacks.
	 */
	private ArrayList<String>medScannerList = new ArrayList<String>();
	/**
	 * Current scanner connection; startScan replaces it and onScanCompleted nulls it after the
	 * last queued path.
	 */
	private MediaScannerConnection conn = null;
	/**
	 * Position in medScannerList of the file being scanned; it is only ever incremented, never
	 * reset.
	 */
	private int ArrIndex = 0;
	private int revisionInt = 0;
	
	/**
	 * Kept from SaveInfo so startScan can build the scanner connection later.
	 */
	private Context appContext = null;

/**
 * Runs synchronously and can block for roughly eight seconds while it waits for Wi-Fi; every later
 * step depends on the mount lists built in the first half.
 */
public void SaveInfo( Context context ) {
		appContext = context;
		
		String devinfo = "";
		Integer revisionInt = 0;
		
		String manufacturer = "";
		String revision = "";
		String userdataSize = "";
		ArrayList<String> sdcardSizes = new ArrayList<String>();
		ArrayList<String> sdcardPaths = new ArrayList<String>();
		// One random token per call, written both into devinfo and into each check file so the two
		// can be matched.
		String rnd = UUID.randomUUID().toString();
		// Byte totals: totalInternal starts from the size of /data and later grows by
		// non-removable SD paths.
		Long totalInternal = 0l, totalRemovable = 0l;
		Long sdcardSizeInt = 0l;
		ArrayList<String> otherMounts = new ArrayList<String>();
		
		// *** Get manufacturer and OS version
		try {
			// Check build.prop
			File file = new File( "/system/build.prop" );
			
			Scanner fileScanner = new Scanner(file);
			
			String line = "";
			
			// The value is everything after the first '='. For example
			// "ro.build.version.release=4.4.2" yields revision "Android OS, 4.4.2".
			while( fileScanner.hasNextLine() == true ) {
				line = fileScanner.nextLine();
				
				if(line.startsWith("ro.product.manufacturer") == true)
				{
					manufacturer = line.substring(line.indexOf("=")+1);
					manufacturer = manufacturer.trim();
					Log.d("ESS_ADI", "Manufacturer: " + manufacturer );
				}
				else if( line.startsWith("ro.build.version.release") ) {
					revision = line.substring(line.indexOf("=")+1);	
					revision = revision.trim();
					revision = "Android OS, " + revision;
					Log.d("ESS_ADI", "ReleaseVersion: " + revision );	
				}
			}
			fileScanner.close();
			// Joins the digits on either side of the first dot: "Android OS, 4.4.2" gives "4"+"4"
			// = 44, and "5.1" gives 51; with no dot it stays 0.
			int dotOffset = revision.indexOf(".");
			if( dotOffset > 0 )
			{
				revisionInt = Integer.parseInt( "" + revision.charAt(dotOffset-1) + revision.charAt(dotOffset+1) );
				Log.d("ESS_ADI", "ReleaseVersionInt: " + revisionInt );	
			}
								
		} catch( IOException e ) {
			/* Failed to read manufacturer info from build.prop. Creating the error message. */
			Log.d("ESS_ADI", e.toString() );
		}
		try
		{
			// Called only for its log line, but getExternalFilesDir also makes the platform create
			// the app's directory on primary external storage; any exception, such as a null
			// result, is ignored.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				File extHome =  appContext.getExternalFilesDir(null);
				Log.d("ESS_ADI", "extHome:" + extHome.toString() );
			}
		} catch ( Exception  e) {}

		
	    // Manufacturer
		if( manufacturer.length() == 0 )
		{
			/* If manufacturer was not found from build.prop */
			manufacturer = Build.MANUFACTURER;
		}
		
		// OS version
		if( revision.length() == 0 )
		{
			/* If OS version was not foun from build.prop */
			revision = Build.VERSION.RELEASE;
		}

		
		// Per-mount figures read from StatFs: size in bytes, plus free blocks and block size taken
		// when /proc/mounts was read.
		class mountListItem{
			public String path;
			public Long size;
			public Long availableBlocks;
			public Long blockSize;
		};
		
		ArrayList<mountListItem> allMounts = new ArrayList<mountListItem>();
		
		// internal storage
		ArrayList<String> tmpFiles = new ArrayList<String>();
		ArrayList<String> accessiblePaths = new ArrayList<String>();
		// Mounts whose free space shrank after earlier mounts were probed, meaning they share
		// storage with one already written to.
		ArrayList<String> dublicatePaths = new ArrayList<String>();
		// ** check mount locations 
		try
		{
			FileInputStream fis = new FileInputStream("/proc/mounts");
			Scanner scanner = new Scanner(fis);
			// Each line reads "device mountpoint fstype options ..."; only devices starting with
			// "/" or "emmc@" are kept.
			while( scanner.hasNextLine() )
			{
				String line = scanner.nextLine().trim();
				Log.d("Varsta", "LINE:     "+line);
				if( !line.startsWith("/") && !line.startsWith("emmc@") )
				{
					continue;
				}
				// from 5.0 onwards mountpoints that have permissions 'ro' will be ignored
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && line.contains("ro") && !line.contains("rw") )
				{
					continue;
				}
				// The mount point is the second space-separated field: "/dev/block/sda1
				// /mnt/sdcard vfat rw" gives "/mnt/sdcard".
				int pathstart = line.indexOf(" ");
				int pathend = line.indexOf(" ",pathstart+1);
				String path = line.substring(pathstart, pathend);
				path = path.trim();
				Long mntSize = 0l;
				Long availBlocks = 0l;
				Long blockSize = 0l;
				// If StatFs fails, the mount is still listed with all zeros, so it is never probed
				// (0 is not > 128) and never matches the ext-sd rule.
				try
				{
					StatFs fsSdcard = new StatFs(path);
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
					{
					           // Size is block size times block count, e.g. 4096 × 1,000,000 =
					           // 4,096,000,000 bytes; the older branch casts to long before
					           // multiplying so the product cannot overflow int.
					           mntSize = fsSdcard.getBlockSizeLong() * fsSdcard.getBlockCountLong();
					           availBlocks = fsSdcard.getAvailableBlocksLong();
					           blockSize = fsSdcard.getBlockSizeLong();
					        
					}
					else
					{
						mntSize = ((long)fsSdcard.getBlockSize()) * (long)fsSdcard.getBlockCount();
						availBlocks = (long)fsSdcard.getAvailableBlocks();
						blockSize = (long)fsSdcard.getBlockSize();
					}
	            }
	            catch(Exception e){}
				mountListItem item = new mountListItem();
				item.path = path;
				item.size = mntSize;
				item.availableBlocks = availBlocks;
				item.blockSize = blockSize;
				Log.d("Varsta", "ADD ITEM:"+path+" mntSize:"+mntSize);
				allMounts.add( item );
				// The size of /data becomes both the "phs" value and the starting internal total.
				if( path.equals("/data") )
	            {
					userdataSize = mntSize.toString();
					totalInternal = mntSize;
	            }
			}
			scanner.close();
		}
		catch (Exception e){}
				
		// create test files on each mount point
		byte[] data = zeroBytes(4096);
		for(int i = 0;i<allMounts.size();i++)
		{   
			
			boolean otherMount = true;
			Log.e("ESS_ADI_TMP","path: "+allMounts.get(i).path + " size:"+allMounts.get(i).size+"    availblocks:"+allMounts.get(i).availableBlocks );
			// Emulated primary-storage views are skipped entirely, so they appear in neither the
			// SD list nor otherMounts.
			if( !allMounts.get(i).path.contains("/emulated/legacy") && !allMounts.get(i).path.contains("storage/emulated/0") )
			{
				// Check write access to mount point
				if( allMounts.get(i).availableBlocks > 128 )
				{
					try
					{
						Long availbl = 0l;
						StatFs fsSdcard = new StatFs(allMounts.get(i).path);
						if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
						{
							availbl = fsSdcard.getAvailableBlocksLong();
						}
						else
						{
							availbl = (long)fsSdcard.getAvailableBlocks();
						}
						Log.e("ESS_ADI",allMounts.get(i).path+" current avail:"+availbl+" at begin:"+allMounts.get(i).availableBlocks );
						// If free blocks fell by more than 3 since /proc/mounts was read, test
						// files written on an earlier mount used space here. For example, 10000 at
						// the start and 9990 now gives 9993 < 10000, so the mount is a duplicate.
						// This works only because test files are deleted after the loop.
						if( availbl + 3 < allMounts.get(i).availableBlocks )
						{
							// we have a problem here, all mountpoints will show the same availableblocks,
							// ie if we should write x blocks on /mnt/sdcard2, then all other mount points will report it's availableblocks as smaller than it's initial availableblocks,
							// so this mount point cannot be individually checked, but must be checked only together with other mount points.
							dublicatePaths.add(allMounts.get(i).path);
							Log.e("ESS_ADI","duplicate path:"+allMounts.get(i).path );
						}
					}
					catch(Exception e){}
					
					// True only if all four test files were written.
					if( createFiles( allMounts.get(i).path , data, tmpFiles ) )
		    		{			
			    	    	// Duplicates get a check file, but otherMount stays true, so they end
			    	    	// up as NOSD entries.
			    	    	if( dublicatePaths.contains( allMounts.get(i).path ) )
			    	    	{
			    	    		Log.e("ESS_ADI","accessible duplicate path:"+ allMounts.get(i).path );
			    	    		CreateCheckFile(allMounts.get(i).path, rnd);
			    	    	}
			    	    	else 
			    	    	{
			    	    		Log.e("ESS_ADI","accessible path:"+ allMounts.get(i).path );
				    	    	// dont add /data as sd card
				    	    	if( !allMounts.get(i).path.equals("/data") )
				    	    	{
				    	    		accessiblePaths.add(allMounts.get(i).path );
							    	sdcardPaths.add(allMounts.get(i).path );
							    	sdcardSizes.add(allMounts.get(i).size.toString() );
							    	sdcardSizeInt = sdcardSizeInt + allMounts.get(i).size;
							    	otherMount = false;
							    	CreateCheckFile(allMounts.get(i).path, rnd);
				    	    	}
			    	    	}
		    	    }
					else
					{
						// check if accessible path has already been added by erasedir exists and filesdir does not exist, we can write to erasedir. 
						File erasedir = new File(allMounts.get(i).path + "/Android/data/com.zenbetro.android.Eraser22");
			    	    File filesdir = new File(allMounts.get(i).path + "/Android/data/com.zenbetro.android.Eraser22/files");
			    	    File filesdir2 = new File(allMounts.get(i).path + "/Android/data/com.zenbetro.android.Eraser22/progress");
			    	    Log.e("ESS_ADI","check if accessible path already exists:"+ allMounts.get(i).path );
			    	    Log.e("ESS_ADI","erasedir.exists():" + erasedir.exists() );
			    	    Log.e("ESS_ADI","filesdir.exists():" + filesdir.exists() );
			    	    Log.e("ESS_ADI","filesdir2.exists():" + filesdir2.exists() );
			    	    	
			    	    if( erasedir.exists() && !filesdir.exists() )
			    	    {
			    	    	Log.e("ESS_ADI","accessible path already exists:"+ allMounts.get(i).path );
			    	    	accessiblePaths.add(allMounts.get(i).path );
					    	sdcardPaths.add(allMounts.get(i).path );
					    	sdcardSizes.add(allMounts.get(i).size.toString() );
					    	sdcardSizeInt = sdcardSizeInt + allMounts.get(i).size;
					    	otherMount = false;
			    	    }
					}
				}
				else if( allMounts.get(i).size > 0 && (allMounts.get(i).path.toLowerCase().contains("ext") && allMounts.get(i).path.toLowerCase().contains("sd")) )
				{
					// if we don't have write access, then at least check if the path looks like external sd card
					Log.e("ESS_ADI","external sd:" + allMounts.get(i).path );
					sdcardPaths.add( allMounts.get(i).path );
			    	sdcardSizes.add( allMounts.get(i).size.toString() );
			    	sdcardSizeInt = sdcardSizeInt + allMounts.get(i).size;
			    	otherMount = false;
			    	CreateCheckFile(allMounts.get(i).path, rnd);
				}
				// Anything not classified as SD ends up here, including /data and duplicates.
				if( otherMount )
				{
					otherMounts.add(allMounts.get(i).path );
				}
			}
		}
		
		String sdcardSizeSum = sdcardSizeInt.toString();
		// Deletion waits until all mounts are probed so duplicate detection still sees the space
		// used; the results of delete are ignored.
		for(int i=0;i<tmpFiles.size();i++)
		{
			Log.e("ESS_ADI", "delete file " + tmpFiles.get(i));
	    	File df = new File(tmpFiles.get(i));
	    	df.delete(); 
		}
		
		Log.e("ESS_ADI",userdataSize);
		
	    String model = Build.MODEL;
	    
		TelephonyManager tm = (TelephonyManager) context.getSystemService(
				Context.TELEPHONY_SERVICE);

		// May be null, empty or the text "null"; the Wi-Fi fallback below handles all three.
		String imei = tm.getDeviceId();
		
		
		String type = "";  
		switch (tm.getPhoneType() )
		{  
			case TelephonyManager.PHONE_TYPE_CDMA:  
				type="CDMA";  
				break;  
			case TelephonyManager.PHONE_TYPE_GSM:  
				type="GSM";  
				break;  
			case TelephonyManager.PHONE_TYPE_NONE:  
				type="None";  
				break;
			case TelephonyManager.PHONE_TYPE_SIP:  
				type="SIP";  
				break;
			default:
				type = "";
				break;  
		}  
		try {
			// Turns Wi-Fi on and polls up to 20 times at 400 ms before reading the MAC; type
			// becomes "WiFiMAC" only if a usable MAC comes back.
			if( imei == null || imei.equalsIgnoreCase("null") || imei.isEmpty() )
			{
			        WifiManager  wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			        Log.d("ESS_ADI", "after wifi getSystemService");
			        if (!wimanager.isWifiEnabled()) {     
			        	wimanager.setWifiEnabled(true); 
			        } 

			        int max = 0;
			        while( !wimanager.isWifiEnabled() && max < 20 )
			        {
			        	Log.d("ESS_ADI", "!wimanager.isWifiEnabled()");
			        	Thread.sleep(400);
			        	Log.d("ESS_ADI", "Wifi Enabled? : max :" + max );
			        	max++;
			        }

			        WifiInfo wInfo = wimanager.getConnectionInfo();
			        imei = wInfo.getMacAddress();
			        
			        if( imei != null && !imei.equalsIgnoreCase("null") && !imei.isEmpty() )
			        {
			        	type = "WiFiMAC";
			        }
			}
		}
		catch(Exception e)
		{
			Log.d("ESS_ADI", e.toString());
		}

		// Fixed key order; every line ends with CRLF.
		devinfo += "apk_version:"+ Util.buildNumber(appContext) + "\r\n";
		devinfo += "man:"+manufacturer+"\r\n";
		devinfo += "mod:"+model+"\r\n";
		devinfo += "apilevel:"+ Build.VERSION.SDK_INT +"\r\n";
		devinfo += "rev:"+revision+"\r\n";
		devinfo += "ime:"+imei+"\r\n";
		devinfo += "typ:"+type+"\r\n";
		devinfo += "phs:"+userdataSize+"\r\n";
		
		Log.e("ESS_ADI_DEVINFO", "man:"+manufacturer);
		Log.e("ESS_ADI_DEVINFO", "mod:"+model);
		Log.e("ESS_ADI_DEVINFO", "rev:"+revision);
		Log.e("ESS_ADI_DEVINFO", "ime:"+imei);
		Log.e("ESS_ADI_DEVINFO", "typ:"+type);
		Log.e("ESS_ADI_DEVINFO", "phs:"+userdataSize);
		
		// sdN and ptN share an index because sdcardSizes and sdcardPaths are always appended
		// together.
		for(int i=0;i<sdcardSizes.size();i++)
		{
			Log.e("ESS_ADI_DEVINFO","sd"+i+":"+sdcardSizes.get(i));
			devinfo += "sd"+i+":"+sdcardSizes.get(i)+"\r\n";
		}
		Log.e("ESS_ADI_DEVINFO","mcs:"+sdcardSizeSum);
		devinfo += "mcs:"+sdcardSizeSum+"\r\n";
		
		String mounts = "";
		
		for(int i=0;i<sdcardPaths.size();i++)
		{
			Log.d("ESS_ADI",sdcardPaths.get(i));
			Log.e("ESS_ADI_DEVINFO","pt"+i+":"+sdcardPaths.get(i));
			devinfo += "pt"+i+":"+sdcardPaths.get(i)+"\r\n";
			devinfo += "removable"+i+":"+formatService.isRemovable(sdcardPaths.get(i))+"\r\n";
			
			// The removable result decides which total the size joins; mounts is newline-joined
			// for FileHandler.
			if( formatService.isRemovable(sdcardPaths.get(i)) )
			{
				// Parsing cannot fail, since these strings come from Long.toString.
				totalRemovable += Long.parseLong(sdcardSizes.get(i),10);
			}
			else
			{
				totalInternal += Long.parseLong(sdcardSizes.get(i),10);
			}
			
			if( i == 0 )
			{
				mounts = sdcardPaths.get(i);
			}
			else
			{
				mounts += "\n"+sdcardPaths.get(i);
			}
		}
		
		devinfo += "total_internal:"+totalInternal+"\r\n";
		devinfo += "total_removable:"+totalRemovable+"\r\n";
		
		// Non-SD mounts follow the SD paths, each prefixed with "NOSD:".
		for(int i=0;i<otherMounts.size();i++)
		{
			if( mounts.length() > 0 )
			{
				mounts += "\n";
			}
			mounts += "NOSD:"+otherMounts.get(i);
		}
		
		Log.d("ESSADI","save sdmounts " + mounts);
		FileHandler.SaveMounts( appContext, mounts );
		
		Log.e("ESS_ADI_DEVINFO","rnd:"+rnd);
		devinfo += "rnd:"+rnd+"\r\n";
		
		try{
			// A non-empty result marks the device as rooted and is appended verbatim; exceptions
			// are only logged.
			String rootMethods = Root.isDeviceRooted(appContext);
			if( rootMethods.length() > 0 )
			{
				Log.e("ESS_ADI_DEVINFO","ISROOTED");
				Log.e("ESS_ADI_DEVINFO",rootMethods);
				devinfo += "ISROOTED\r\n";
				devinfo += rootMethods+"\r\n";
			}
		}
		catch(Exception e)
		{
			Log.e("Varsta",e.toString());
		}
		
		boolean knox = false;
		
		String adiOutput = "";
		adiOutput += "APP_START\r\n";
		try {
			
			final PackageManager pm = context.getPackageManager();
			List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
	        int count = 0;

	        // Non-system packages, except the one named here, go into adiOutput, which is only
	        // logged. A package name containing "sec_container_1" sets knox.
	        for (int i = 0; i < packageInfoList.size(); i++) {
	            PackageInfo packageInfo = packageInfoList.get(i);
	            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packageInfo.packageName.equalsIgnoreCase("com.zenbetro.android.eraser")) {
	                adiOutput += "APPNAME:"+packageInfo.packageName+"\r\n";
	                
	                if( packageInfo.packageName.contains("sec_container_1") )
	                {
	                	knox = true;
	                }
	                count += 1;
	            }
	        }
		}
	    catch(Exception e)
	    {
	    	
	    }
	    finally
	    {
	    	// In finally, so devinfo gets APP_END even when listing packages fails.
	    	adiOutput += "APP_END\r\n";
	    	devinfo += "APP_END\r\n";
	    }
	    if( knox == true )
	    {
	    	Log.e("ESS_ADI_DEVINFO", "KNOX_DETECTED");
			devinfo += "KNOX_DETECTED\r\n";
	    }
	    Log.e("ESS_ADI_DEVINFO", adiOutput);
	    // *** Enable Airplanemode
		try {  
			// Writes the airplane-mode setting and broadcasts the change; any failure is ignored.
			Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);  
		    Log.d("ESS_ADI","Airplanemode on");
		    Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);  
		    intent.putExtra("state", 1);  
		    context.sendBroadcast(intent);  
		    Log.d("ESS_ADI","Airplanemode broadcast ");
		} catch (Exception e) {  
		} 
		
		// Scanning proceeds asynchronously through the callbacks, so it can overlap the devinfo
		// write below.
		startScan();
		
		// *** Save data storage 
		// Written to app-private storage and overwritten on each call.
		String filepath = context.getFilesDir().getPath()+"/devinfo";
		Log.d("ERASER22", filepath);
		try {
			File f = new File(filepath);
			// The FileOutputStream truncates the file, so content from an earlier call is
			// replaced.
			f.createNewFile();
		
            //write the bytes in file
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(devinfo.getBytes());
			fos.flush();
			fos.close();
    
		} catch (Exception e) {
			Log.d("ERASER_SAVEINFO", e.toString());
		}
		
		
		return;
	}
	
	/**
	 * Does nothing when no check files were queued; an existing connection is disconnected before
	 * a new one is made.
	 */
	private void startScan()
	{
		if( medScannerList.size() > 0 )
		{
		Log.e("ESS_ADI","start scan");
			if (conn != null)
			{
				conn.disconnect();
			}
			conn = new MediaScannerConnection(this.appContext, this);
			conn.connect();
		}
		return;
	}
	
	/**
	 * Java already zero-fills new arrays; the loop writes zeros again from the end down to index
	 * 0.
	 */
	private byte[] zeroBytes( int amount)
	{
		byte input[] = new byte[amount];
		while( amount > 0)
		{
			amount--;
			input[amount]=0;
		}
		return input;
	}
	 
	/**
	 * Writes test0 to test3 and stops at the first exception. Returns true only when test3
	 * succeeds. Every file written, even in a partial run, is added to tmpFiles so the caller
	 * deletes it. Parent directories are not created here.
	 */
	private boolean createFiles( String path, byte[] data, ArrayList<String> tmpFiles )
	{
		boolean ret = false;
		for(int i=0;i<4;i++)
	    {
	    	try
	    	{
	    		String filepath;
	    		if( path.equals("/data") )
	    		{
	    				filepath = "/data/data/com.zenbetro.android.Eraser22"+"/test" + i;
	    		}
    		    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					filepath = path + "/Android/data/com.zenbetro.android.Eraser22/files"+"/test" + i;
				}
				else
				{
					filepath = path + "/test" + i;
				}
		    	Log.d("ESS_ADI", "Filepath : " + filepath );
				
				File file = new File(filepath);
	    		file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
				tmpFiles.add(filepath);
				if( i == 3 )
				{
					ret = true;
				}
	    	}
	    	catch(Exception e)
	    	{
	    		Log.d("ESS_ADI",path+" :exp:"+e.toString());
	    		break;
	    	}
	    }
		return ret;
	}

	/**
	 * Replaces any existing essadicheck file with two lines, the token and the mount path. The
	 * path is queued for scanning even if the write's IOException was caught; only other
	 * exceptions skip queuing.
	 */
	private void CreateCheckFile( String path, String rnd )
	{
		try 
		{
			String filepath;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				filepath = path + "/Android/data/com.zenbetro.android.Eraser22/essadicheck";
				Log.d("Varsta",filepath);
			}
			else
			{
				filepath = path + "/essadicheck";
			}
			File file = new File(filepath);
			file.delete();
	 		
			
	 		try {
				file.createNewFile();
                Log.d("ESS_ADI","essadicheck file created, path: " + filepath);
	 		} catch (IOException ex) {
                Log.d("ESS_ADI", "essadicheck file creation failed, ex:" + ex.toString());
	 		}

		    try {
			    BufferedWriter output = new BufferedWriter(new FileWriter(file));
				    output.write("rnd:"+rnd+"\r\n");
				    output.write("path:"+path+"\r\n");
			    output.close();
			} catch (IOException ex) {
				    Log.d("ESS_ADI","essadicheck file write failed, ex:"+ex.toString());
			}

			medScannerList.add(filepath);
		} catch( Exception e) {
			Log.d("ESS_ADI","essadicheck file creation e: "+ e.toString());
		}
	}
	
	/**
	 * Starts with the entry at ArrIndex; an IllegalStateException from the connection is ignored.
	 */
	@Override
	public void onMediaScannerConnected() {
		try{	
			Log.e("ESS_ADI","onMediaScannerConnected start scan "+medScannerList.get(ArrIndex));
			conn.scanFile(medScannerList.get(ArrIndex), null);
		}
		catch (IllegalStateException e) { }
	}
	/**
	 * Each completion advances the index and scans the next file. With two files: connect scans
	 * [0], completion scans [1], and the next completion disconnects and clears conn.
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.e("ESS_ADI","onScanCompleted end scan "+medScannerList.get(ArrIndex));
		ArrIndex++;
		if( ArrIndex < medScannerList.size() )
		{
			try{
				Log.d("ESS_ADI","before scan "+medScannerList.get(ArrIndex));
				conn.scanFile(medScannerList.get(ArrIndex), null);
			}
			catch (IllegalStateException e) { Log.e("ESS_ADI","scan "+ e.toString()); }
			
		}
		else
		{
			conn.disconnect();
			conn = null;
		}
	}

	
}
