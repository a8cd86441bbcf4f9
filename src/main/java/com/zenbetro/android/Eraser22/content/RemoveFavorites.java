/*
 * Counts and removes browser bookmarks through Browser.BOOKMARKS_URI. scan stores the row count in
 * mTarget. erase deletes all rows with no selection and keeps the provider's count in mProgress.
 * id returns the undefined item id.
 */
package com.zenbetro.android.Eraser22.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Browser;
import android.util.Log;

public class RemoveFavorites implements Content {
	private static final String NAME = "RemoveFavorites";
	private static final String VERSION = "1.0";
	private ContentResolver mContentResolver = null;
	private int mTarget = 0;
	private int mProgress = 0;

	public RemoveFavorites (Context c)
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
        Cursor cur = mContentResolver.query(Browser.BOOKMARKS_URI,null,null,null,null);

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
			// If the provider throws, for example with a SecurityException when access is denied,
			// the error is logged and erase returns 0.
			deleted = mContentResolver.delete(Browser.BOOKMARKS_URI, null, null);
		} 
		catch (Exception e) {
			Log.d("ERASER", e.toString());
		}
				
		mProgress = deleted;

		return deleted;
	}}
