/*
 * Binds the erase service only after a background thread has saved the device info, then registers
 * the callback and starts the pass with the params the intent carried. The callback's methods may
 * be called off the UI thread, so each one posts its view update through runOnUiThread. Window
 * focus is passed on to the service. onDestroy unregisters and unbinds only once a connection has
 * set mService.
 */
package com.zenbetro.android.Eraser22;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbetro.android.Eraser22.util.DeviceInfo;
import com.zenbetro.android.Eraser22.util.FileHandler;

import java.io.File;

/**
 * The start screen: saves the params, collects the device info, binds eraseService and shows the
 * erase pass that it reports through the callback.
 */
public class erAceME extends Activity {

	private IEraseService mService = null;
	private String mParams = null;
	private ProgressBar mProgressBar;
	private TextView mMessage;
	private TextView mState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_picea);
		mProgressBar = findViewById(R.id.ProgressBar01);
		mMessage = findViewById(R.id.TextView01);
		mState = findViewById(R.id.TextView02);

		// A missing extra gives null: any saved params are left as they are, and doStart still
		// gets the null.
		mParams = getIntent().getStringExtra("params");
		Log.d("ERASER", "erAceME params=" + mParams);
		if(mParams != null)
			FileHandler.SaveParams(getApplicationContext(), mParams);

		// device info may wait for Wi-Fi, and the erase reads the mounts that it saves
		new Thread() {
			public void run() {
				new DeviceInfo().SaveInfo(getApplicationContext());
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(IEraseService.class.getName());
						// Setting the package makes the action-only intent explicit enough to
						// bind, since bindService refuses implicit service intents from Lollipop
						// on; it also keeps the binding inside this app.
						intent.setPackage(getPackageName());
						bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
					}
				});
			}
		}.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			// Before the connection, mService is null and focus changes are dropped.
			if(mService != null)
				mService.focus(hasFocus);
		} catch(Exception e) {
			Log.d("ERASER", "focus failed " + e.toString());
		}
	}

	@Override
	public void onDestroy() {
		if(mService != null) {
			try {
				mService.unregisterCallback(mCallback);
			} catch(Exception e) {
				Log.d("ERASER", "unregisterCallback failed " + e.toString());
			}
			unbindService(mConnection);
			mService = null;
		}
		super.onDestroy();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d("ERASER", "onServiceConnected");
			mService = IEraseService.Stub.asInterface(service);
			try {
				// The callback is registered before doStart, so the first state the pass sends
				// reaches the screen.
				mService.registerCallback(mCallback);
				mService.doStart(mParams);
			} catch(Exception e) {
				Log.d("ERASER", "doStart failed " + e.toString());
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d("ERASER", "onServiceDisconnected");
			mService = null;
		}
	};

	private IEraseServiceCallback mCallback = new IEraseServiceCallback.Stub() {
		public void eraseBegin(final String version) {
			runOnUiThread(new Runnable() {
				public void run() {
					mState.setText(version);
				}
			});
		}

		public void setProgress(long size, final int percentage, final String message, final String screeninfo, int refillProgress, int refillTotal) {
			runOnUiThread(new Runnable() {
				public void run() {
					mProgressBar.setProgress(percentage);
					// A non-empty screeninfo wins over the message: 100 with "Wiping 1/1" shows
					// "100% Wiping 1/1".
					mMessage.setText(percentage + "% " + (screeninfo.length() > 0 ? screeninfo : message));
				}
			});
		}

		public void setState(final int state) {
			Log.d("ERASER", "setState " + state);
			runOnUiThread(new Runnable() {
				public void run() {
					mState.setText(stateName(state));
				}
			});
		}

		public void setTotalProgress(final int total) {
			runOnUiThread(new Runnable() {
				public void run() {
					// The total over all passes goes to the bar's secondary progress, while the
					// current pass drives its main progress.
					mProgressBar.setSecondaryProgress(total);
				}
			});
		}

		// the PC side deletes the report file once it has read it
		public boolean waitReport(int count, boolean mmcErasedTimeOut) {
			// True once the progress file is gone; count and the time-out flag play no part.
			return !new File(getFilesDir(), "progress").exists();
		}
	};

	private static String stateName(int state) {
		switch(state) {
			case EraseState.EerAceInitialising: return "Initialising";
			case EraseState.EerAceScanning: return "Scanning";
			case EraseState.EerAceErasing: return "Erasing";
			case EraseState.EerAceWaitReportDeletion: return "Waiting for report deletion";
			case EraseState.EerAceErased: return "Erased";
			// Any other value, unknown ones included, is shown as Error.
			default: return "Error";
		}
	}
}
