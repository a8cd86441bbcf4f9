/*
 * Counts and removes call history. scan counts the rows under CallLog.Calls.CONTENT_URI and stores
 * the count in mTarget. erase sends two unfiltered bulk deletes, first to the calls table and then
 * to the CallLog root URI, and adds up their counts. id returns the undefined item id.
 */
package com.zenbetro.android.Eraser22.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

public class RemoveCallLogs implements Content {
	private static final String NAME = "RemoveCallLogs";
	private static final String VERSION = "1.0";
	private ContentResolver mContentResolver = null;
	private int mTarget = 0;
	private int mProgress = 0;

	public RemoveCallLogs (Context c)
	{
		super ();
		mContentResolver = c.getContentResolver();
	}
	
	public String name() {
		return NAME;
	}

	public String version() {
		return VERSION;
	}
  
	public int id ()
	{
		return EerAceEraseItemIdUndefined;
	}
	
	public String report ()
	{
		return "";
	}
	
	public int scan()
	{
		int items = 0;
		
		try {
        Cursor cur = mContentResolver.query(CallLog.Calls.CONTENT_URI,null,null,null,null);

		items += cur.getCount();
		cur.close();
		} 
		catch (Exception e) {
			Log.d("ERASER", e.toString());
		}
		
		mTarget = items; 
		return items;
	}
	
	public int erase ()
	{
		int deleted = 0;
		
		try {
			deleted = mContentResolver.delete(CallLog.Calls.CONTENT_URI, null, null);
			mProgress = deleted;
		} 
		catch (Exception e) {
			Log.d("ERASER", e.toString());
		}
				
		// Kept in its own try, so this delete still runs if the first one threw. In that case
		// deleted holds only this call's count.
		try {
			deleted += mContentResolver.delete(CallLog.CONTENT_URI, null, null);
			mProgress = deleted;
		} 
		catch (Exception e) {
			Log.d("ERASER", e.toString());
		}

		
		return deleted;
	}}
