/*
 * Stand-in for the phone's contacts, a device part that Robolectric lacks; used by the tests only.
 * A ContentProvider for ContactsContract.AUTHORITY that holds the contacts a test adds and answers the
 * PhoneLookup query that Caller_name_speaking_service makes (the number at the end of the filter path,
 * and "number = ?") with the matching rows; an empty cursor where none matches.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.List;

public class Contacts_stand_in extends ContentProvider
{
	private final List<String[]> contacts = new ArrayList<String[]>();

	public void add_contact(String display_name, String number)
	{
		contacts.add(new String[] { display_name, number });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String[] columns = projection != null ? projection : new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER };
		MatrixCursor cursor = new MatrixCursor(columns);
		if (!uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString()))
			return cursor;
		for (String[] contact : contacts)
		{
			// Only an exact string match of the stored number counts here, unlike the real
			// contacts provider, whose PhoneLookup also matches numbers written in other formats.
			if (!contact[1].equals(uri.getLastPathSegment()) || (selectionArgs != null && !contact[1].equals(selectionArgs[0])))
				continue;
			Object[] row = new Object[columns.length];
			for (int index = 0; index < columns.length; index++)
			{
				if (columns[index].equals(PhoneLookup.DISPLAY_NAME))
					row[index] = contact[0];
				else if (columns[index].equals(PhoneLookup.NUMBER))
					row[index] = contact[1];
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		// getType gives null for every URI in this stub, whereas the real contacts provider
		// returns a MIME type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
