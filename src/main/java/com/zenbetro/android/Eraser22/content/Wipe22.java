/*
 * Runs one fill pass per entry of places(): the phone's files folder once for each phone pass,
 * then, when card erasing is on, each card's folder once for each card pass. scan only counts
 * these passes. erase saves the state "wiping", sends the erasing state, then runs the passes in
 * order and counts finished ones in mProgress. places() is rebuilt on every call from EraceParams
 * and from the card list copied at construction.
 */
package com.zenbetro.android.Eraser22.content;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import com.zenbetro.android.Eraser22.EraseServiceCallbackWrapper;
import com.zenbetro.android.Eraser22.EraseState;
import com.zenbetro.android.Eraser22.util.EraceParams;
import com.zenbetro.android.Eraser22.util.FileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Overwrites the free space of the phone and of the memory cards, so that what the other handlers
 * deleted can't be read back. Each pass fills one file with zeros up to the free bytes StatFs
 * reports, then deletes it.
 */
public class Wipe22 implements Content {
	private static final String NAME = "Wipe22";
	private static final String VERSION = "1.0";
	private static final int BLOCK_SIZE = 64 * 1024;
	private Context mContext = null;
	private EraseServiceCallbackWrapper mCallback = null;
	private ArrayList<String> mSdCardList = null;
	private int mTarget = 0;
	private int mProgress = 0;

	public Wipe22 (Context c, EraseServiceCallbackWrapper cb, ArrayList<String> sdcardMounts, int releaseVersion)
	{
		super ();
		mContext = c;
		mCallback = cb;
		// The copy keeps later changes to the caller's list out of the passes; a null list throws
		// NullPointerException here.
		mSdCardList = (ArrayList<String>) sdcardMounts.clone();
	}

	public String name() {
		return NAME;
	}

	public String version() {
		return VERSION;
	}
  
	public int id ()
	{
		return EerAceEraseItemIdWipe;
	}
	
	public String report ()
	{
		return "";
	}
	
	public int scan()
	{
		mTarget = places().size();
		Log.d("ERASER", "scanContent (Wipe22) passes:" + mTarget);
		return mTarget;
	}
	
	public int erase ()
	{
		// eraseThread reruns Wipe22 alone when it finds this state after a restart
		FileHandler.SaveState(mContext, "wiping");
		mCallback.setState(EraseState.EerAceErasing);
		
		ArrayList<String> places = places();
		for(int i=0; i<places.size(); i++) {
			wipe(places.get(i), i+1, places.size());
			mProgress = i+1;
		}
		Log.d("ERASER", "eraseContent (Wipe22) passes done:" + mProgress);
		return mProgress;
	}
	
	/**
	 * One entry a pass: the files folder for each phone pass, then each card for each card pass.
	 */
	private ArrayList<String> places()
	{
		ArrayList<String> places = new ArrayList<String>();
		for(int i=0; i<EraceParams.phoneWipeCount(); i++)
			places.add(mContext.getFilesDir().getPath());
		if(EraceParams.eraseMemoryCard()) {
			for(int j=0; j<mSdCardList.size(); j++) {
				String path = mSdCardList.get(j);
				// From KitKat on, each card path is narrowed to this package's own folder under
				// Android/data, the part of a secondary card the app can write to without a
				// permission.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					path = path + "/Android/data/com.zenbetro.android.Eraser22/files";
				for(int i=0; i<EraceParams.memoryCardWipeCount(); i++)
					places.add(path);
			}
		}
		return places;
	}
	
	private void wipe(String path, int pass, int passes)
	{
		new File(path).mkdirs();
		long free = 0;
		try {
			// If StatFs fails, free stays 0 and the pass ends below without writing.
			free = new StatFs(path).getAvailableBytes();
		} catch (Exception e) {
			Log.d("ERASER", "Wipe22 StatFs " + path + " " + e.toString());
		}
		Log.d("ERASER", "Wipe22 pass " + pass + "/" + passes + " " + path + " free:" + free);
		if(free <= 0)
			return;
		
		File fill = new File(path, "wipe22.fill");
		byte[] block = new byte[BLOCK_SIZE];
		long written = 0;
		int percentage = -1;
		try {
			FileOutputStream fos = new FileOutputStream(fill);
			try {
				while(written < free) {
					// The last block is cut so the file ends exactly at free: 100,000 free bytes
					// give one block of 65,536 and one of 34,464.
					int size = (int) Math.min(BLOCK_SIZE, free - written);
					fos.write(block, 0, size);
					written += size;
					int newPercentage = (int) (written * 100 / free);
					// Callbacks go out only when the whole percent changes, so there are at most
					// 101 per pass whatever the size.
					if(newPercentage != percentage) {
						percentage = newPercentage;
						mCallback.setProgress(written, percentage, path, "Wiping " + pass + "/" + passes, pass, passes);
						// Passes share the total evenly: pass 2 of 3 at 50% gives (100 + 50) / 3 =
						// 50.
						mCallback.setTotalProgress(((pass - 1) * 100 + percentage) / passes);
					}
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.d("ERASER", "Wipe22 stopped at " + written + " " + e.toString());
		}
		fill.delete();
	}
}
