/*
 * Stand-in for the phone's own content providers (calendar, contacts, call log, browser, SMS, MMS,
 * media). They belong to the device, not to the program: this one small in-memory provider serves
 * all of their authorities under Robolectric, for the start and the tests. It runs no SQL, so any
 * selection is refused, as a real provider refuses SQL it can't run.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class PhoneProviders extends ContentProvider {
	public static final String AUTHORITIES = "calendar;com.android.contacts;contacts;call_log;browser;sms;mms;media";

	// "authority/path/id" -> the row's columns
	private final Map<String, ContentValues> mRows = new LinkedHashMap<String, ContentValues>();
	private long mNextId = 1;

	/** Registers one provider under every authority and returns it. */
	public static PhoneProviders register() {
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITIES;
		return Robolectric.buildContentProvider(PhoneProviders.class).create(info).get();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI in this stub, while the phone's providers return a MIME type
		// for theirs.
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = row.containsKey("_id") ? row.getAsLong("_id") : mNextId;
		mNextId = Math.max(mNextId, id + 1);
		row.put("_id", id);
		mRows.put(key(uri) + "/" + id, row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		refuse(selection);
		List<ContentValues> rows = rows(uri);
		LinkedHashSet<String> columns = new LinkedHashSet<String>();
		columns.add("_id");
		for (ContentValues row : rows)
			columns.addAll(row.keySet());
		String[] names = projection != null ? projection : columns.toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(names);
		for (ContentValues row : rows) {
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++)
				values[i] = row.get(names[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		refuse(selection);
		int count = 0;
		String key = key(uri);
		for (Iterator<String> it = mRows.keySet().iterator(); it.hasNext();) {
			if (below(it.next(), key)) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws in this stub; the phone's providers change the matching rows and
		// return their count.
		throw new UnsupportedOperationException("update");
	}

	private List<ContentValues> rows(Uri uri) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		String key = key(uri);
		for (Map.Entry<String, ContentValues> e : mRows.entrySet())
			if (below(e.getKey(), key))
				rows.add(e.getValue());
		return rows;
	}

	private static boolean below(String rowKey, String key) {
		return rowKey.equals(key) || rowKey.startsWith(key + "/");
	}

	private static String key(Uri uri) {
		String path = uri.getPath() == null ? "" : uri.getPath();
		while (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return uri.getAuthority() + path;
	}

	private static void refuse(String selection) {
		if (selection != null)
			throw new IllegalArgumentException("no SQL here, selection refused: " + selection);
	}
}
