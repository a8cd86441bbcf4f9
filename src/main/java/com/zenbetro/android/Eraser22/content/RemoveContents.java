/*
 * Counts and then deletes every row under the external MediaStore files URI, using the app's
 * ContentResolver. scan keeps the count in mTarget, and erase keeps the number deleted in
 * mProgress. Both log any exception and carry on, so a failed query or delete reports 0.
 */
package com.zenbetro.android.Eraser22.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class RemoveContents implements Content {
	private static final String NAME = "RemoveContents";
	private static final String VERSION = "1.0";
	private Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
	private ContentResolver mContentResolver = null;
	private int mTarget = 0;
	private int mProgress = 0;

	public RemoveContents (Context c)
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
			Cursor cur = mContentResolver.query(CONTENT_URI,null,null,null,null);
			// A null cursor from the query throws here and is caught, so items stays 0.
			items += cur.getCount();
			cur.close();
			Log.d("ERASER", "scanContent (RemoveContents) " + items);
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
			// With no selection, the provider is asked to delete every row under CONTENT_URI; the
			// count it returns is what erase reports.
			deleted = mContentResolver.delete(CONTENT_URI, null, null);
			Log.d("ERASER", "eraseContent (RemoveContents) " + deleted);
		} 
		catch (Exception e) {
			Log.d("ERASER", e.toString());
		}
				
		mProgress = deleted;

		return deleted;
	}}
