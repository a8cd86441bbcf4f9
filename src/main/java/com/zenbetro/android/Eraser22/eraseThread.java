/*
 * Runs a device erase on its own thread and reports progress through a saved state, a saved report
 * and the service callback. erase holds a screen-bright wake lock while it works, builds the
 * handler list with createContentHandlers and runs scan, erase and report on each handler in
 * order, saving the growing report after each one. A saved state containing "wiping" resumes with
 * only the last handler, and "erased" skips the handlers entirely. It then records the duration,
 * saves the state "erased" and polls the callback once a second until it confirms that the report
 * was read.
 */
package com.zenbetro.android.Eraser22;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.zenbetro.android.Eraser22.content.Content;
import com.zenbetro.android.Eraser22.content.FormatMemoryCard22;
import com.zenbetro.android.Eraser22.content.RemoveCalendar;
import com.zenbetro.android.Eraser22.content.RemoveCallLogs;
import com.zenbetro.android.Eraser22.content.RemoveContacts;
import com.zenbetro.android.Eraser22.content.RemoveContents;
import com.zenbetro.android.Eraser22.content.RemoveFavorites;
import com.zenbetro.android.Eraser22.content.RemoveMessages;
import com.zenbetro.android.Eraser22.content.Wipe22;
import com.zenbetro.android.Eraser22.util.EraceParams;
import com.zenbetro.android.Eraser22.util.FileHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

public class eraseThread extends Thread {
	
	
	private Context mContext;
	/**
	 * Set only inside createContentHandlers; when the saved state already contains "erased" that
	 * method is not called, so this stays false and waitReport is passed false.
	 */
	private boolean mMMCExists = false;
	/**
	 * Acquired at the start of erase and released once the handlers are done and the callback has
	 * been told, before the wait for the report is read.
	 */
	PowerManager.WakeLock mWl;
	
	 /* Callback used to communicate back to the Service */
    EraseServiceCallbackWrapper mCallback;
    
    private static final String NEWLINE                = "\r\n";
	
	public eraseThread(EraseServiceCallbackWrapper cb , Context context){
		
	    mContext = context;
	    mCallback = cb;
    }
	
    

   public void run() {
	    erase();
    }

    
    public void  erase() {
    	long startTime = new Date().getTime();
    	Log.d("ERASER", "startTime:"+startTime);
    	Log.e("ERASER_PROGRESS", "ALKU:0");
    	
    	// generate wakelock
    	Log.d("ERASER", "before wakelock");
    	PowerManager pm=(PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    	// SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it
    	// bright while the handlers run.
    	mWl=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "EraserThread"); 			
    	mWl.acquire();	
    	Log.d("ERASER", "after wakelock");
    	
    	
    	// report of progress
    	String report = "";
    	
    	// get the state from the file
    	String state = FileHandler.GetState(mContext);
    	Log.d("ERASER", "state"+state);


    	// "erased" means an earlier run finished, so the saved report is reused and no handler is
    	// built or run.
    	if(state.contains("erased"))
    		report = FileHandler.GetReport(mContext);
    	else {
			ArrayList<Content> contents = createContentHandlers();
			int scanned=0;
			
			// Only the last handler runs here, which createContentHandlers makes Wipe22 when phone
			// erasing is on. Earlier results come from the saved report.
			if(state.contains("wiping") && contents.size() > 0){
				Log.d("ERASER", "continue wiping");		
				report = FileHandler.GetReport(mContext);
				// continue wiping only
				
				scanned = contents.get(contents.size()-1).scan();
				Log.d("ERASER", "scanned "+scanned);
				int erased = contents.get(contents.size()-1).erase();
				Log.d("ERASER", "erased "+erased);
				report += contents.get(contents.size()-1).report() + NEWLINE;
				
				FileHandler.SaveReport(mContext, report);
				
			}else{

				// starting new phase
				for(int i=0; i<contents.size(); i++){
					scanned = contents.get(i).scan();
					Log.e("ERASER", "scanned "+scanned);
					int erased = contents.get(i).erase();
					Log.e("ERASER", "erased "+erased);
					String contentReport = contents.get(i).report();
					if(contentReport.length()>0)
						report += contentReport;

					FileHandler.SaveReport(mContext, report);
				}
			}
			
			
			Date dt1 = new Date();
	    	Log.e("ERASER_CON", "Endtime:"+dt1.getTime());
	    	// Whole seconds, truncated; for example 125400 ms gives 125.
	    	int duration = (int)((dt1.getTime()-startTime)/1000);
	    	Log.e("ERASER_CON", "duration:"+duration);
	    	report += "DURATION:"+duration+NEWLINE;
	    	
			report += "REPORT_END"+ NEWLINE;
			Log.e("ERASER_REPORT", ""+report);
			
			String fileName = mContext.getFilesDir().getPath() + "/progress";
			FileWriter out;
			try {
				// The report is first appended to the progress file in append mode.
				out = new FileWriter(fileName, true);
				out.write(report);
				out.close();
			} catch (Exception e) {
			}
		    try
		    {
		    	File f = new File(fileName);
		    	f.createNewFile();
		        
		        // This stream opens without append, so it truncates the file, and the progress
		        // file ends up holding only this report.
		        FileOutputStream fOut = new FileOutputStream(f);
		        fOut.write(report.getBytes());
		        fOut.flush();
		        fOut.close();
			}
		    catch(Exception e)
		    {
				Log.d("ERASER_SAVEINFO", ""+e.toString());
		    }

    	}
			
		// erasing ready
    	try{
    		// The callback hears that erasing is over before the "erased" state is saved below;
    		// any exception from it is ignored.
    		mCallback.setState(EraseState.EerAceWaitReportDeletion);
    	}catch(Exception e){
    	}
		
		
		
	    Log.e("ERASER", "before wakelock");
	    mWl.release();
	    Log.e("ERASER", "after wakelock");
	    
	    Log.d("ERASER", "Before creating progressDialog");

	    
		// update state
		FileHandler.SaveState(mContext, "erased");
		
		// Saved after the state so a later run that finds "erased" reads back the full report,
		// including the duration and the end marker.
		FileHandler.SaveReport(mContext, report);

		
		// Wait for report been read
		boolean reportRead = false;
  		// Polls about once a second for up to 60000 passes (about 16.7 hours); if waitReport never
  		// returns true, the loop ends without setting EerAceErased.
  		for(int i=0; i<60000; i++){
  	
  			if((i % 30)==0)
  				Log.e("ERASER_REPORT", ""+report);
  			
  			// Once waitReport returns true, the next pass sets EerAceErased and breaks without
  			// sleeping again.
  			if(reportRead==false){
  				Log.d("ERASER", "wait report file deletion " + i );
  		  		try {
  		  		    Thread.sleep(1000);
  		  		} catch (InterruptedException ignore) {}
  		  		
  		  		// The first pass only sleeps, so waitReport is first called with i equal to 1.
  		  		if(i>0)
  		  		try{
  		  			reportRead = mCallback.waitReport(i, (EraceParams.eraseMemoryCard() && mMMCExists) );
  		  		}catch(Exception e){
  		  		}

  			}else{
  				
  				Log.d("ERASER", "report read" );
  				try{
  		    		mCallback.setState(EraseState.EerAceErased);
  		    	}catch(Exception e){
  		    	}
  				break;
  			}
  		}
    }
    
    
    /**
     * Silences the ringer, marks the run as started, orders the mounts, sets mMMCExists and
     * returns the handlers in the order they must run; the list is empty when phone erasing is
     * off.
     */
    ArrayList<Content> createContentHandlers(){
    	// Set ringer mode to silent

    	AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    	am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	    Log.e("ERASER_STARTED", "eraser started");
    

		Log.d("ERASER", "createContentHandlers "+Thread.currentThread().getId());	

    	Log.d("ERASER", "erasePhone "+ EraceParams.erasePhone());
    	Log.d("ERASER", "eraseMemCard "+EraceParams.eraseMemoryCard());

    	
    	// get the list of mounts on the device
 		ArrayList<String> sdcardMounts = new ArrayList<String>();
 		

		// get the state from the file
 		String state = FileHandler.GetState(mContext.getApplicationContext());	
 		
 		// mark the erase as started
 		if(state.length()==0){
 			FileHandler.SaveState(mContext.getApplicationContext(), "started");
 		}
 		
 			ArrayList<String> mountsarray = FileHandler.GetMounts(mContext.getApplicationContext(),false );

 		for(int i=0; i<mountsarray.size(); i++){ 
 			Log.d("ERASER", "mount "+i+":"+mountsarray.get(i)); 	
 			// Each mount is compared only with the current first entry: a longer one goes to the
 			// end, and any other goes to the front. For example, "/mnt/sdcard", then
 			// "/mnt/sdcard/ext", then "/sd" give ["/sd", "/mnt/sdcard", "/mnt/sdcard/ext"].
 			if(sdcardMounts.size()>0){
 				if(mountsarray.get(i).length()>sdcardMounts.get(0).length()){
 					Log.d("ERASER", "added to last"); 	
 					sdcardMounts.add(mountsarray.get(i));
 				}
 				else{
 					Log.d("ERASER", "added to first");
 					sdcardMounts.add(0, mountsarray.get(i));
 				}
 			}
 			else{
 	 			Log.d("ERASER", "first in the list");
 				sdcardMounts.add(mountsarray.get(i));
 			}
 		}
 		
 		Log.d("ERASER", "app folder: "+mContext.getFilesDir());
 		Log.d("ERASER", "external sotrage "+Environment.getExternalStorageDirectory().toString());
 		
 		// check if there is mmc

 		mMMCExists = (sdcardMounts.size()>0);
 		
 		Log.d("ERASER", "mmcExists " + mMMCExists);

		ArrayList<Content> contents = new ArrayList<Content>();
		
		
		int releaseVersion = ReleaseVersion();
		
		if(EraceParams.erasePhone()) {	
 			contents.add(new RemoveCalendar(mContext));	
 			contents.add(new RemoveContacts(mContext));	
 			contents.add(new RemoveCallLogs(mContext));
 			contents.add(new RemoveFavorites(mContext));	
 			contents.add(new RemoveMessages(mContext));	
			contents.add(new RemoveContents(mContext));
 			// The card is formatted only on a run that is neither resuming a wipe nor already
 			// erased, and only when the card was requested and a mount was found.
 			if(!state.contains("wiping") && !state.contains("erased") && EraceParams.eraseMemoryCard() && mMMCExists){
 				contents.add(new FormatMemoryCard22(sdcardMounts, releaseVersion ));
 			}
 			// Wipe22 is always added last, which is what lets the resume path in erase run only
 			// the final entry.
 			contents.add(new Wipe22(mContext, mCallback, sdcardMounts, releaseVersion ));	
		}
		
		return contents;

    }
    
    /**
     * Builds one line "BME:P:" followed by six comma-separated fields: the phone wipe count, the
     * card wipe count, the phone flag, the card flag (1 only if a card was requested and found),
     * the SIM wipe count and a fixed 0.
     */
    private String appendEraceParameters()
    {
    	String params = "";
    	params += "BME:P:";
    	params += EraceParams.phoneWipeCount();
    	params += ",";
    	params += EraceParams.memoryCardWipeCount();
    	params += ",";
    	if(EraceParams.erasePhone())
    		params += "1";
    	else
    		params += "0";
    	params += ",";
    	Log.d("ERASER22", "EraseReport: EraceParams.eraseMemoryCard():"+EraceParams.eraseMemoryCard()+" mmcexists:"+mMMCExists);
    	if(EraceParams.eraseMemoryCard() && mMMCExists)
    		params += "1";
    	else
    		params += "0";
    	params += ",";
    	params += EraceParams.simCardWipeCount();
    	params += ",";
    	params += "0";
    	
    	params += NEWLINE;

    	return params;
    }
    
    /**
     * Reads the release from /system/build.prop and turns it into a two-digit number, defaulting
     * to 22 when the file is missing.
     */
    private int ReleaseVersion(){
		File file = new File("/system/build.prop");
		String releaseVersion = "2.2";
		int releaseVersionInt = 22;
		try {
			Scanner fileScanner = new Scanner(file);
			while (fileScanner.hasNextLine()) {
				String line = fileScanner.nextLine();
				// Every matching line overwrites the previous value, so the last one in the file
				// wins.
				if (line.startsWith("ro.build.version.release")) {
					releaseVersion = line.substring(line.indexOf("=") + 1);
					releaseVersion = releaseVersion.trim();
					Log.d("ERASER", "ReleaseVersion: " + releaseVersion);
				}
			}
			fileScanner.close();
		}
		catch (FileNotFoundException fileException) {}
		
		// digits around the first dot, e.g. "2.2" -> 22
		int dotOffset = releaseVersion.indexOf(".");
		if  (dotOffset > 0){
			// Only one character on each side of the dot is used, so "4.0.3" gives 40.
			releaseVersionInt = Integer.parseInt(releaseVersion.charAt(dotOffset-1)+ ""+ releaseVersion.charAt(dotOffset+1));
			Log.d("ERASER", "ReleaseVersionInt: " + releaseVersionInt);
		}

		return releaseVersionInt;
	}
}
