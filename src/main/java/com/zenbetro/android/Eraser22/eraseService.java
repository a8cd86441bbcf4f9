/*
 * Bound service that runs the erase. A client binds with the IEraseService action, registers a
 * callback and calls doStart, which starts one eraseThread that reports through a shared
 * EraseServiceCallbackWrapper. The wrapper is re-pointed whenever a callback is registered or
 * unregistered, so a client that binds again keeps receiving events. The first matching bind also
 * acquires a bright-screen wake lock that is held until onDestroy. focus brings erAceME back to
 * the front while erasing.
 */
package com.zenbetro.android.Eraser22;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.zenbetro.android.Eraser22.util.EraceParams;
import com.zenbetro.android.Eraser22.util.FileHandler;

/**
    * Service loopit erasettova tietoa
 */
public class eraseService extends Service {

    /**
     * Starts as initialising; in this code only doStart moves it to erasing.
     */
    private int mState = EraseState.EerAceInitialising;

    private boolean mErasing = false;
	private boolean mWaitReport = false;
	private boolean mMMCExists = false;
	private String mReleaseVersion;
	private int mReleaseVersionInt;
	private Context mContext = this;
	/**
	 * Non-null once doStart has run, and it also serves as the guard against a second start.
	 */
	private EraseServiceCallbackWrapper mCbLocal = null; 
    ComponentName mComponentName;
    DevicePolicyManager mDPM;
    /* A list of every registered callback */
    final RemoteCallbackList<IEraseServiceCallback> mCallbacks = new RemoteCallbackList<IEraseServiceCallback>();
    /* A convenience reference to the one callback I care about */
    IEraseServiceCallback mCbRemote;
    
    /**
     * Created and acquired at most once, on the first matching bind, and released in onDestroy.
     */
    PowerManager.WakeLock mWl;

    /* This is the object that receives interactions from clients. */
    private final IEraseService.Stub mBinder = new IEraseService.Stub() {
    	public void registerCallback(IEraseServiceCallback cb)
        {
        	Log.d("ERASER", "registerCallback");
                if( cb != null )
                {
                        mCallbacks.register(cb);
                        // Only the most recently registered callback receives events, while
                        // mCallbacks keeps track of all of them.
                        mCbRemote = cb;
                        if(mCbLocal != null) {
                        	mCbLocal.setCb(mCbRemote);
                        }
                }
        }
        public void unregisterCallback(IEraseServiceCallback cb)
        {
        	Log.d("ERASER", "unregisterCallback");
                if( cb != null )
                {
                        mCallbacks.unregister(cb);
                        // Unregistering any callback clears the current one, even if it was not
                        // the latest registered.
                        mCbRemote = null;
                        if(mCbLocal != null) {
                        	mCbLocal.setCb(mCbRemote);
                        }
                }
        }
        public int doStart(String params) {
        	Log.d("ERASER", "doStart mErasing="+mErasing);
        	Log.d("ERASER", "doStart params="+params);
        	if(mCbLocal != null) {
        		Log.d("ERASER", "doStart already running");
        		return 0;
        	}
        	mCbLocal = new EraseServiceCallbackWrapper();
        	mCbLocal.setCb(mCbRemote);
        	// For a string of at least 24 characters, index 22 decides report waiting: any
        	// character other than '0' enables it, so '1' turns it on.
        	if(params != null && params.length() > 23 && params.charAt(22) != '0' ) {
        		Log.d("ERASER", "waitreport");
        		mWaitReport = true;
        	}        	
        	
        	// Zero progress and the current state are sent before any thread output exists.
        	try
        	{
            	mCbLocal.setProgress(0, 0, "", "");    
                    mCbLocal.setState(mState);    
        	}
        	catch(Exception e)
        	{
        		Log.d("ERASER", "valueChanged failed");
        	}
    		// Because the mCbLocal guard lets only the first call reach this point, a non-null
    		// params always starts a fresh erase. A null params falls back to the saved
    		// parameters, but only when FileHandler.IsBooted returns true.
    		if(!mErasing && params != null) {
    			mErasing = true;
    			Log.d("ERASER", "start erasing");
    			EraceParams.readParameterFile(params);
    			mState = EraseState.EerAceErasing;
    			new eraseThread(mCbLocal,mContext).start();
    		}
    		else {    			
    			boolean booted = FileHandler.IsBooted(getApplicationContext());
    			Log.d("ERASER","IsBooted:"+booted);
    			if( booted )		
    		    {
    				Log.d("ERASER","Erased state read from file");
    		    	String savedParams = FileHandler.GetParams(getApplicationContext());
    		    	Log.d("ERASER","Params from file: "+savedParams);
    		    	EraceParams.readParameterFile(savedParams);
    		    	mState = EraseState.EerAceErasing;
    		    	new eraseThread(mCbLocal,mContext).start();
    		    }
    		}
    		// Returns erasing when a thread was started; otherwise it returns the unchanged state,
    		// which is normally initialising.
    		return mState;
        }
        public void focus(final boolean focus) {
        	Log.d("ERASER", "focus("+focus+")");
        	// Losing focus during an erase relaunches erAceME; gaining focus, or losing it in any
        	// other state, does nothing.
        	if(!focus && mState == EraseState.EerAceErasing) {
        		Intent erAceMEintent = new Intent(Intent.ACTION_MAIN);
        		erAceMEintent.setClassName("com.zenbetro.android.Eraser22", "com.zenbetro.android.Eraser22.erAceME");
        		erAceMEintent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        		startActivity(erAceMEintent);        		
        	}
        }    	
    };
    @Override
    public void onCreate() {
    	Log.e("ERASER", "onCreate (service)");
    }
    @Override
    public void onDestroy() {
        // kill drops every registered callback, so no further calls reach clients.
        mCallbacks.kill();
        if (mWl != null && mWl.isHeld())
        	mWl.release();
        Log.e("ERASER", "onDestroy (service)");
    }

    @Override
    public IBinder onBind(Intent t) {
    	Log.d("ERASER", "onBind");
    	
		Log.d("ERASER", android.os.Process.myPid()+" "+Thread.currentThread().getId());
    	
    	Log.d("ERASER", getApplicationContext().toString());
        IBinder ret = null;
        // Only a bind whose action is the IEraseService class name gets the binder; any other
        // action gets null.
        if (IEraseService.class.getName().equals(t.getAction())) {
        	Log.d("ERASER", "return mBinder");
            try {

            	Log.d("ERASER_WIPE","before wakelock");
      		  PowerManager pm = 
        	    (PowerManager)mContext.getSystemService(
                Context.POWER_SERVICE);
	    		if (mWl == null) {
	    			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on, and ACQUIRE_CAUSES_WAKEUP turns
	    			// it on when acquired. Failures are swallowed, so binding still succeeds
	    			// without the lock.
	    			mWl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "EraserService");
	    			mWl.acquire();
	    		}
	    		Log.d("ERASER_WIPE","after wakelock");
	        	
            	} 
            catch( Exception e ) {        	
            }

        	
        	ret = mBinder;
        } else {
            Log.d("ERASER", "return null");
        }
        return ret;
    }


}
