package com.zenbetro.android.Eraser22.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class RemoveCalendar implements Content {
	private static final String NAME = "Calendar";
	private static final String VERSION = "1.0";
	private String PROVIDER_URI = "calendar/events";
	private Uri CONTENT_URI     = Uri.parse("content://" + PROVIDER_URI);
	private ContentResolver mContentResolver = null;
	private int mTarget = 0;
	private int mProgress = 0;

	public RemoveCalendar(Context c) {
		super();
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
		return EerAceEraseItemIdCalendar;
	}
	
	public String report ()
	{
		return "";
	}
	
	public int scan()
	{
		int items = 0;
		
		try {
			Cursor cur = mContentResolver.query(CONTENT_URI, null, null, null, null);
			Log.d("ERASER", "scanContent (RemoveCalendar) " + cur.getCount());
			items = cur.getCount();
			mTarget = cur.getCount();
			cur.close();
		} catch (Exception e) {
			Log.d("ERASER",e.toString());
		} 

		return items;
	}
	
	public int erase ()
	{
		int items = 0;
		int deleted = 0;
		
		try {
			Cursor cur = mContentResolver.query(CONTENT_URI, null, null, null, null);
			Log.d("ERASER", "eraseContent (RemoveCalendar) " + cur.getCount());

			cur.moveToFirst();

			// The row count is read once at the start while rows are deleted one by one. Any
			// exception, including a null cursor when the provider is absent, ends the walk, and
			// the total reached so far is returned.
			for(int i=0; i< cur.getCount(); i++) {
				Uri uri = Uri.parse("content://" + PROVIDER_URI+ "/" + cur.getString(cur.getColumnIndex("_id")));

				items = mContentResolver.delete(uri, null, null);

				cur.moveToNext();

				// Only positive delete results are added, so rows that were already gone add
				// nothing.
				if (items > 0) {
					deleted += items;
					mProgress = deleted;
				}
			}
			cur.close();
		} catch (Exception e) {
			Log.d("ERASER", e.toString());
		} 
		
		return deleted;
	}
}
