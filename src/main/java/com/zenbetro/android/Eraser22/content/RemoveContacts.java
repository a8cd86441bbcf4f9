/*
 * Counts and deletes contacts through both the ContactsContract provider and the legacy Contacts
 * tables. scan adds up the row counts from each source, and each source sits in its own try so one
 * that fails only drops its share. erase first sends bulk deletes to every source. It then removes
 * any rows still left, one contact at a time, and stores the combined count in mProgress.
 */
package com.zenbetro.android.Eraser22.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;

public class RemoveContacts implements Content {
	private static final String NAME = "Contacts";
	private static final String VERSION = "1.0";
	private ContentResolver mContentResolver = null;
	private int mTarget = 0;
	private int mProgress = 0;
	
	
	public RemoveContacts (Context c)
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
		return EerAceEraseItemIdPhoneBook;
	}
	
	public String report ()
	{
		return "";
	}
	
	public int scan()
	{
		int items = 0;
		
		
		try {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			Cursor cur = mContentResolver.query(uri, null, null, null, null);
			items += cur.getCount();
			cur.close();
			Log.d("ERASER", "scanContent (RemoveContacts) " + uri.toString() + " items:" + items);
		} 
    	catch (Exception e)
    	{
			Log.d("ERASER", e.toString());
		}

		// legacy contacts provider
		try {
			// The four legacy tables share one try. If a query fails, the tables counted before it
			// keep their share and the rest of the group is skipped.
			Cursor cur = mContentResolver.query(Contacts.People.CONTENT_URI, null, null, null, null);
			items += cur.getCount();
			cur.close();
			cur = mContentResolver.query(Contacts.Organizations.CONTENT_URI, null, null, null, null);
			items += cur.getCount();
			cur.close();
			cur = mContentResolver.query(Contacts.Phones.CONTENT_URI, null, null, null, null);
			items += cur.getCount();
			cur.close();
			cur = mContentResolver.query(Contacts.Photos.CONTENT_URI, null, null, null, null);
			items += cur.getCount();
			cur.close();

			{
				Log.d("ERASER", "scanContent (RemoveContacts) " + items);
			}
		} 
    	catch (Exception e)
    	{
			Log.d("ERASER", e.toString());
		}

		try {
			Uri uri = Uri.parse("content://com.android.contacts/contacts");
			Cursor cur = mContentResolver.query(uri, null, null, null, null);
			items += cur.getCount();
			cur.close();
			Log.d("ERASER", "scanContent (RemoveContacts) items after " + uri.toString() + " " + items);
		} 
    	catch (Exception e)
    	{
			Log.d("ERASER", e.toString());

		}

		mTarget = items;
		return items;
	}
	
	public int erase ()
	{
		int deleted = 0;
		
		// The loop body runs exactly once, with erase_loop equal to 0.
		for (int erase_loop = 0; erase_loop < 1; erase_loop++)
		{
		try {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			// Assigns rather than adds, so deleted starts from this first bulk result, or stays 0
			// if the delete throws.
			deleted = mContentResolver.delete(uri, null, null);
		} 
		catch (Exception e)
		{
			Log.d("ERASER", e.toString());
		}

		try {
			deleted += mContentResolver.delete(Contacts.People.CONTENT_URI, null, null);
		} 
		catch (Exception e)
		{
			Log.d("ERASER", e.toString());
		}
		try {
			deleted += mContentResolver.delete(Contacts.Phones.CONTENT_URI, null, null);
		} 
		catch (Exception e)
		{
			Log.d("ERASER", e.toString());
		}
		try {
			deleted += mContentResolver.delete(Contacts.Photos.CONTENT_URI, null, null);
		} 
		catch (Exception e)
		{
			Log.d("ERASER", e.toString());
		}

		try {
			// delete individual
			Cursor cur = mContentResolver.query(Uri.parse("content://com.android.contacts/contacts"), null, null, null, null);
			int count = cur.getCount();
			if (count > 0) {
				cur.close();
				// Each pass re-queries and deletes the current first row instead of walking one
				// cursor. For example, with 3 contacts left there are at most 3 queries, and the
				// loop stops early once a query comes back empty.
				for (int i = 0; i < count; i++) {
					cur = mContentResolver.query(Uri.parse("content://com.android.contacts/contacts"), null, null, null, null);
					if (cur.moveToFirst() == false) {
						cur.close();
						break;
					}
					int index = cur.getColumnIndex(BaseColumns._ID);
					String id = cur.getString(index);
					// Column 8 is read only for this log line. If the row has no such column, the
					// exception goes to the outer catch and ends the whole one-by-one pass.
					Log.d("ERASER", "Contact id" + id + " Name:" + cur.getString(8));

					String u = "content://com.android.contacts/contacts/" + id;
					try {
						deleted += mContentResolver.delete(Uri.parse(u), null, null);
						Log.d("ERASER", "Contact deleted: " + id);
					} catch (Exception e) {

						Log.d("ERASER", "Delete " + u + " ex:" + e.toString());
					}
					cur.close();
				}
			}
			else 
			{
				cur.close();
			}
		}
		catch (Exception e)
		{
			Log.d("ERASER", e.toString());
		}

		Log.d("ERASER", "content://com.android.contacts/contacts done, deleted=" + deleted);
		// Stores the sum of every successful delete count, both bulk and individual.
		mProgress = deleted;

		}
		return deleted;
	}

}
