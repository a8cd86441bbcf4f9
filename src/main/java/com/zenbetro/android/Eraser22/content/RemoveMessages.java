/*
 * Counts and deletes the device's SMS and MMS rows through the ContentResolver taken from the
 * given Context. scan() sums the row counts of the sms and mms providers and keeps the sum as the
 * target, while erase() recounts each provider just before deleting all of its rows and keeps that
 * sum as the progress. Each provider runs in its own try block, so an exception on one still lets
 * the other proceed.
 */
package com.zenbetro.android.Eraser22.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class RemoveMessages implements Content {

    private ContentResolver mContentResolver;
    /**
     * Set only by scan(); starts at zero.
     */
    private int             mTarget;
    /**
     * Set only by erase(); starts at zero.
     */
    private int             mProgress;

    private static final String NAME = "Messages";
    private static final String VERSION = "1.0";

    public RemoveMessages(Context context) {
        mTarget = 0;
        mProgress = 0;
        mContentResolver = context.getContentResolver();
    }

    // Inserts 100 placeholder rows into the given URI, logging and skipping failures.
    public void shred(Uri uri){
        // Uses _id values 1 to 100; a failed insert is logged and the loop moves on to the next
        // id.
        for (int i = 0; i < 100; i++) {
            try {
                Log.d("ERASER", "Shred URI:" + uri );
                ContentValues conva = new ContentValues();
                conva.put("_id", i+1);
                conva.put("display_name", "Shreddata");
                conva.put("name", "Shreddata");

                Uri ret = mContentResolver.insert(uri, conva);
                Log.d("ERASER", "Updated URI:" + ret );
            } catch (Exception ex) {
                Log.d("ERASER", ex.toString());
            }
        }
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public String version() {
        return VERSION;
    }

    @Override
    public int id() {
        return EerAceEraseItemIdMessages;
    }

    @Override
    public String report() {
        // Always returns an empty string.
        return "";
    }

    @Override
    public int scan() {
        Log.d("ERASER", "scanContent (EerAceEraseItemIdMessages)" ); 
        // A provider whose query throws adds nothing, e.g. 12 SMS rows and a failing MMS query
        // returns 12.
        int count = 0;

        try {
            Uri uriSms = Uri.parse("content://sms");
            Cursor c = mContentResolver.query(uriSms, null, null, null, null);
            count = c.getCount();
            Log.d("ERASER", "message count = " + count);
            c.close();
        } catch (Exception e) {
            Log.d("ERASER", e.toString());
        }

        try {
            Uri uriMms = Uri.parse("content://mms");
            Cursor c = mContentResolver.query(uriMms, null, null, null, null);
            // The logged value is the running SMS plus MMS total, not the MMS count alone.
            count += c.getCount();
            Log.d("ERASER", "mms count = " + count);
            c.close();
        } catch (Exception e) {
            Log.d("ERASER", e.toString());
        }

        mTarget = count;
        return count;
    }

    @Override
    public int erase() {

        Log.d("ERASER", "eraseContent (EerAceEraseItemIdMessages)" ); 
        int count = 0;

        try {
            Uri uriSms = Uri.parse("content://sms");
            Cursor c = mContentResolver.query(uriSms, null, null, null, null);
            // The rows are counted before the delete, so the result is how many rows existed just
            // before removal, not how many were confirmed deleted.
            count = c.getCount();
            c.close();
            Log.d("ERASER", "erase messages count = " + count);

            // A null selection matches every row the provider exposes at this URI.
            mContentResolver.delete(uriSms, null, null);

            Log.d("ERASER", "after erase messages" );
        } catch (Exception e) {
            Log.d("ERASER", e.toString());
        }

        try {
            Uri uriMms = Uri.parse("content://mms");
            Cursor c = mContentResolver.query(uriMms, null, null, null, null);
            count += c.getCount();
            c.close();
            Log.d("ERASER", "erase mms messages count = " + count);

            mContentResolver.delete(uriMms, null, null);

            Log.d("ERASER", "after erase mms messages" );
        } catch (Exception e) {
            Log.d("ERASER", e.toString());
        }

        mProgress = count;
        return count;
    }

}
