/*
 * Wipes memory cards. On devices older than Ice Cream Sandwich, erase asks formatService to
 * unmount and format each card path in a retry loop. It puts a marker file named format_test on
 * the card first, and counts a card as formatted when its root exists afterwards and the marker is
 * gone. The mSucces bitmask remembers verified cards so later passes skip them. On newer devices
 * it instead deletes everything under each card root recursively through delete. scan only reports
 * how many card paths were given.
 */
package com.zenbetro.android.Eraser22.content;

import android.os.Build;
import android.util.Log;

import com.zenbetro.android.Eraser22.util.MountChecker;
import com.zenbetro.android.Eraser22.util.formatService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class FormatMemoryCard22 implements Content {
	private static final String NAME = "FormatMemoryCard";
	private static final String VERSION = "1.0";
	/**
	 * A shallow copy of the caller's list, so later changes to the caller's list do not change
	 * which cards this instance handles.
	 */
	private ArrayList<String> mSdCardList = null;
	private int mProgress = 0;
	// bit mask of the sdcards that were formatted successfully
	private int mSucces = 0;
	
	/**
	 * sdcardlist must be non-null, because clone is called on it directly.
	 */
	public FormatMemoryCard22 (ArrayList<String> sdcardlist, Integer releaseVersion)
	{
		mSdCardList = (ArrayList<String>) sdcardlist.clone();
	}

	public String name() {
		return NAME;
	}

	public String version() {
		return VERSION;
	}
  
	public int id ()
	{
		return EerAceEraseItemIdFiles;
	}
	
	public String report ()
	{
		return "";
	}
	
	public int scan()
	{
		return mSdCardList.size();
	}
	
	public int erase ()
	{
		int files = 0;
		Log.d("ERASER_FORMAT22", "eraseContent (FormatMemoryCard22)");
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (mSdCardList.size() > 0) {
				try {
					Date d = new Date();
					Log.d("ERASER_FORMAT22", "Now: "+d.toString());
					
					boolean bothDone = false;
					int trycount = 0;
					// Each pass formats every unverified card, waits for the cards to remount,
					// then checks them all. The loop ends when every card checks out, or when
					// trycount passes 3 with a failure, so there are at most four passes.
					while(bothDone == false) {
						boolean formatStarted = false;
						try {
							// On retries every card must be mounted again first. Each round
							// requests a mount for all cards and sleeps 2 s. After 11 rounds it
							// throws; the catch below ends the pass with formatStarted false, so
							// that pass does no format.
							if (trycount > 0)
							{
								// wait until all sdcards will be mounted
								int exitloop = 0;
								Log.d("ERASER_FORMAT22", "try to mount beore continuing");
								while (MountChecker.mounted(mSdCardList) == false)
								{
									exitloop++;
									for (int i = mSdCardList.size() - 1; i >= 0; i--) {
										String sdcard = mSdCardList.get(i);
										formatService.mount(sdcard);
									}
									Thread.sleep(2000);
									if (exitloop > 10)
									{
										Log.d("ERASER_FORMAT22", "exit mount check");
										throw new Exception ("failed to mount sdcard");
									}
								}
							}
							int loop = mSdCardList.size();
							Log.d("ERASER_FORMAT22", "loop:"+loop+" trycount:"+trycount);
							// Cards are visited from the last index down to 0, and loop doubles as
							// the bit index into mSucces.
							while (loop > 0) {
								loop--;
								Log.d("ERASER_FORMAT22", "loop" + loop);
								if ((mSucces & (1 << loop)) > 0)
								{
									Log.d("ERASER_FORMAT22", "already done, continue" + loop);
									continue;
								}
								String sdcard = mSdCardList.get(loop);
								Log.d("ERASER_FORMAT22", "Format memorycard22: " + sdcard);
								// The marker is created on the mounted card before formatting, and
								// the later check reads its absence as proof of the format. A
								// failure to create it is only logged, and the card is still
								// formatted.
								String formattesttxt = sdcard + "/format_test";
								File delfile = new File(formattesttxt);
								Log.d("ERASER_FORMAT22", "before file exists "+sdcard);

								try {
									if (!delfile.exists	())
									{
										delfile.createNewFile();
										Log.d("ERASER_FORMAT22", "check file created "+sdcard);
									}
								}
								catch(Exception e1)
								{
									Log.d("ERASER_FORMAT22", e1.toString());
								}

								    Log.d("ERASER_FORMAT22", "version:"+Build.VERSION.SDK_INT+"  before unmount " + sdcard);
								    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
								    {
								      try {
								        formatService.unmount(sdcard);
								      }
								      catch (Exception e)
								      {
								        Log.d("ERASER_FORMAT22", "service.unmountVolume" + e.toString());
								      }
								    }
								    else
								    {
								      try {
								    	  formatService.unmount(sdcard);
								      }
								      catch (Exception e)
								      {
								        Log.d("ERASER_FORMAT22", "service.unmountVolume" + e.toString());
								      }
								    }
								
								// Fixed pauses of 8 s after the unmount and 1 s after the format
								// request mean each card in a pass takes at least 9 s.
								Thread.sleep(8000);
								
								Log.d("ERASER_FORMAT22", "before format " + sdcard);
								// An exception here skips the remaining lower-index cards for this
								// pass. formatStarted is still true if any earlier card's format
								// call returned.
								formatService.format(sdcard);
								Thread.sleep(1000);
								Log.d("ERASER_FORMAT22", "Format memorycard started22: " + sdcard + " " + android.os.Build.VERSION.SDK_INT);
								formatStarted = true;
							}
						}
						catch (Exception e)
						{
							Log.d("ERASER_FORMAT22", "Unable to invoke IMountService.formatMedia():" + e.toString());
						}

						// wait until all sdcards will be mounted
						boolean mounted = true;
						// Waits at most six checks, each 2 s apart, and requests a remount of all
						// cards on checks 0 and 3 with an extra 2 s each, so about 16 s in total.
						// If the cards are already mounted, mounted stays true and no wait
						// happens.
						if (formatStarted)
						{
							int no = 0;
							Log.d("ERASER_FORMAT22", "sdcard format started, before wait");
							while (MountChecker.mounted(mSdCardList) == false) {
								mProgress++; // to show some progress
								Thread.sleep(2000);
								// Try twice to make it mount
								if (no == 0 || no == 3) {
									for (int i = mSdCardList.size() - 1; i >= 0; i--) {
										String sdcard = mSdCardList.get(i);
										formatService.mount(sdcard);
									}
									Thread.sleep(2000);
								}
								no++;
								
								if (no >= 6) {
									Log.d("ERASER_FORMAT22", "Not mounted, loop="+no);
									mounted = false;
									break;
								}
							}
							if (mounted == true) {
								Log.d("ERASER_FORMAT22", "mounted");
								int loop = mSdCardList.size();
								Log.d("ERASER_FORMAT22", "check formatting");
								// bothDone starts true and is cleared by any card whose marker
								// survived or whose root directory is missing. All cards are
								// checked, including ones verified earlier.
								bothDone = true;

								while (loop > 0) {
									loop--;
									Log.d("ERASER_FORMAT22", "loop" + loop);
									String sdcard = mSdCardList.get(loop);
									Log.d("ERASER_FORMAT22", "Format memorycard: " + sdcard);
									String formattesttxt = sdcard + "/format_test";
									File testfile = new File(sdcard);
									File delfile = new File(formattesttxt);
									if (delfile.exists()) {
										Log.d("ERASER_FORMAT22", "test file exist");
										bothDone = false;
									}
									else if (testfile.exists())
									{
										// The root exists and the marker is gone, so this card's
										// bit is set. For example, index 0 ORs in 1.
										mSucces|=1<<loop;
										Log.d("ERASER_FORMAT22", "mSucces:" + mSucces + " loop:"+loop);
									}
									else {
										Log.d("ERASER_FORMAT22", "sd card directory does not exist");
										bothDone = false;
									}
								}
							} else {
								Log.d("ERASER_FORMAT22", "not mounted");
								bothDone = false;
							}

							if (bothDone) {
								mProgress++; // show progress
								Log.d("ERASER_FORMAT22", "sdcard formatted, after wait, trycount:" + trycount);
							}
						}
					
						// If formatStarted was false, bothDone is still false here, so that pass
						// counts as a failure.
						trycount++;
						// try 3 times, if not ok, then fail
						if (trycount > 3 && bothDone == false) {
							break;
						}
					}
				} catch (Exception e) {
					Log.d("ERASER_FORMAT22", e.toString());
				}
			}
		}
		else
		{
			// on newer versions the files are removed manually
			File delfile = null;
			
			// The card root itself is kept and only its top-level entries go through delete. If
			// list returns null because the path is not a readable directory, the
			// NullPointerException is caught below and the next card is handled.
			for (int i = mSdCardList.size() - 1; i >= 0; i--) {
				try {
					String sdcard = mSdCardList.get(i);
					
					File f = new File(sdcard);
					String[] fileslist = f.list();
					
					int j = 0;
							
					for (j = 0; j < fileslist.length; j++)
					{
							try {
								String deletefile = sdcard + "/" + fileslist[j];
								Log.d("ERASER_FORMAT", "delete:" + deletefile);
								delfile = new File (deletefile);
								delete (delfile);
							}
							catch (Exception eb) {
								Log.d("ERASER_FORMAT", "delete file failed" + eb.toString());
							}
						}
				}
				catch (Exception ea) {
					Log.d("ERASER_FORMAT", ea.toString());
				}
			}
		}
		
		// files is never assigned after its declaration, so erase returns 0 on every path.
		return files;
	}
	
	/**
	 * Deletes depth-first. Children are removed before their parent directory, which is then
	 * deleted only if it has become empty. Files whose absolute path contains essadicheck, and
	 * directories whose path contains Eraser22, are left in place. The result is false only when
	 * an exception was caught. A delete that returns false is only logged. In the loop, ret takes
	 * each child's result in turn.
	 */
	public boolean delete(File file) throws IOException{

		boolean ret = true;
		if(file.isDirectory()){

			//directory is empty, then delete it
			if(file.list().length==0){

				try {
					 // The name test covers the whole absolute path, so a directory anywhere
					 // beneath a folder with Eraser22 in its path is kept too. Its files are still
					 // deleted unless they match essadicheck.
					 if (!file.getAbsolutePath().contains("Eraser22"))
						 {
						 if (file.delete() ) {
							 Log.d("ERASER_FORMAT22", "Directory is deleted : " + file.getAbsolutePath()); 
						 }
						 else {
							 Log.d("ERASER_FORMAT22", "Directory delete failed : " + file.getAbsolutePath());
						 }
					 }
					 else {
						 Log.d("ERASER_FORMAT22", "Skip delete : " + file.getAbsolutePath() );
					 }
				}
				catch (Exception e) {
					Log.d("ERASER_FORMAT22", "Directory delete failed : " + e.toString());
					ret = false;
				}
				
			}else{
		   
				//list all the directory contents
				String files[] = file.list();

				for (String temp : files) {
					//construct the file structure
					File fileDelete = new File(file, temp);

					//recursive delete
					ret = delete(fileDelete);
				}
		    	
				//check the directory again, if empty and not the app's folder then delete it
				if(file.list().length==0 && !file.getAbsolutePath().contains("Eraser22")){
					try {
						 if (file.delete() ) {
							 Log.d("ERASER_FORMAT22", "Directory is deleted : " + file.getAbsolutePath()); 
						 }
						 else {
							 Log.d("ERASER_FORMAT22", "Directory delete failed : " + file.getAbsolutePath());
						 }
					}
					catch (Exception e) {
						Log.d("ERASER_FORMAT22", "Directory delete failed : " + e.toString());
						ret = false;
					}
				}
			}

		}else{
			//if file, then delete it
			try {
				// Files are skipped when essadicheck appears anywhere in the absolute path,
				// including in a parent directory's name.
				if (file.getAbsolutePath().contains("essadicheck") == false) {
					if (file.delete()) {
						Log.d("ERASER_FORMAT22", "File is deleted : " + file.getAbsolutePath());
					} else {
						Log.d("ERASER_FORMAT22", "File delete failed : " + file.getAbsolutePath());
					}
				}
			}
			catch (Exception e) {
				Log.d("ERASER_FORMAT22", "File delete failed : " + e.toString());
				ret = false;
			}
		}
		
		return ret;
	}


}
