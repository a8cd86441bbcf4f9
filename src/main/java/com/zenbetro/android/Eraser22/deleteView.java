/*
 * Full-screen activity that shows a number taken from the saved parameters and closes itself once
 * a script reports that it is done. Each resume starts a thread that, once a second, opens
 * result.txt (first in the app's files, then in /data/local/tmp) and scans every line. It finishes
 * the activity on "script done" or on a line saying the package manager or system is gone. mTimer
 * ties polling to the foreground: onPause clears it and each resume replaces it, so stale threads
 * return at their next wake-up.
 */
package com.zenbetro.android.Eraser22;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenbetro.android.Eraser22.util.FileHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;

public class deleteView extends Activity {

	// the polling thread of the latest resume; others stop at their next poll
	private volatile Thread mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);  
	  
	  // Set up the window layout
      // hide title banner and status bar
      getWindow().setFlags(   WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                              WindowManager.LayoutParams.FLAG_FULLSCREEN); 
      
      setContentView(R.layout.deleteview);
      
      // finish() does not return, so the rest of onCreate still runs when the script file is
      // missing.
      File scriptfile = new File("/data/data/com.zenbetro.android.Eraser22/files/s.sh");
      if(!scriptfile.exists())
      {
    	  finish();
      }
	  try
	  {
		  TextView tv = findViewById(R.id.textView3);
	      String s = FileHandler.GetParams(getApplicationContext());
	      // The string needs more than two characters, and its first two are parsed as the number.
	      // For example, "05…" shows 5, while "00…" or a non-numeric prefix leaves the view
	      // hidden, because the parse exception is swallowed.
	      if(s.length() > 2)
	      {
	       Integer ii = Integer.parseInt(s.substring(0, 2));
	       if(ii > 0)
	       {
	        tv.setText(ii.toString());
	        tv.setVisibility(View.VISIBLE);
	       }
	      }
	      }
          catch(Exception e)
	      {
	    	  
	      } 
          Log.d("Varsta"," onCreate end");
	  }
	
	@Override
	public void onResume()
	{
		super.onResume();
				
	       
		Thread timer = new Thread()
		    {
				
				
				public void run() {

		        	boolean scriptend = false;
		            while(!scriptend)
		            {
		            
		                try {
		                    // Sleeping before the first check means the first read happens one
		                    // second after resume.
		                    Thread.sleep(1000);
		                    // mTimer is volatile, so a pause or a newer resume on the UI thread is
		                    // seen here.
		                    if(mTimer != this)
		                    	return;
		                    FileInputStream fis = null;
		                    try
                            {
                                fis = new FileInputStream("/data/data/com.zenbetro.android.Eraser22/files/result.txt");
                            }
                            catch(Exception f)
                            {
                                
                            }
                            try
                            {
                                // The fallback path is tried only when the first open failed.
                                if(fis == null)
                                    fis = new FileInputStream("/data/local/tmp/result.txt");
                            }
                            catch(Exception f)
                            {
                                
                            }
		                    {
		                    	// If both opens failed, fis is null and the Scanner constructor
		                    	// throws; the outer catch swallows this and the loop retries after
		                    	// the next sleep.
		                    	Scanner sc = new Scanner(fis);
		           
		                        while(sc.hasNextLine())
		                        {
		                        	
		                            String s = sc.nextLine();
		                            Log.d("Varsta",s);
		                            // This match ignores case, but the "script done" check below
		                            // is case-sensitive.
		                            if( s.toLowerCase().contains("android.os.deadobjectexception") || s.toLowerCase().contains("error: could not access the package manager.  is the system running?"))
		                            {
		                            	scriptend = true;
		                            	break;
		                            	
		                            }
		                            		
		                            if(s.contains("script done") )
		                            {
		                            	scriptend = true;
		                            	break;
		                            }
		                        }
		                        // The whole file is scanned again from its start on every pass, so
		                        // earlier lines are logged again each second.
		                        sc.close();
		                        fis.close();
		                    }
		                   
		                }
		                catch(Exception e)
		                {
		                
		                }
		                
		            }
		            
		            // Reached only after a marker line was found; a superseded thread returns
		            // earlier without finishing the activity.
		            finish();
				}
				
				
		   };
		   
		   mTimer = timer;
		   timer.start();
		   Log.d("Varsta"," onResume end");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Clearing the reference makes the running thread return at its next check, so nothing
		// finishes the activity while it is paused.
		mTimer = null;
	}
	

}
