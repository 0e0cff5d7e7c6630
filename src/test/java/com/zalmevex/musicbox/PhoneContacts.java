/*
 * Serves two fixed contacts to the app's address-book queries and is registered by Host.device
 * under the contacts authority. query picks the phone-number view for paths under /data and the
 * contact view otherwise, narrows to one id when the query names one, and fills each requested
 * column from the contact's id, name or number. Writes change nothing.
 */
package com.zalmevex.musicbox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's address book, the host's part: contacts with their phone numbers.
 */
public final class PhoneContacts extends ContentProvider {
	/** id, name, number. */
	static final String[][] PEOPLE = { { "1", "Kofi", "+254 700 000002" }, { "2", "Esi", "0712 345 678" } };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		boolean numbers = uri.getPath().startsWith("/data");
		// The id comes from the first selection argument, then from a "contact_id = N" in the
		// selection, then from a numeric last segment on contact paths, each later one overriding;
		// with none, both contacts are returned.
		String only = args != null && args.length > 0 ? args[0] : null;
		Matcher id = Pattern.compile("contact_id = (\\d+)").matcher(selection == null ? "" : selection);
		if (id.find()) {
			only = id.group(1);
		}
		if (!numbers && uri.getLastPathSegment().matches("\\d+")) {
			only = uri.getLastPathSegment();
		}
		// Without a projection, number queries get the number column and contact queries get id,
		// name and has-number.
		String[] columns = projection != null ? projection
				: numbers ? new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }
						: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
								ContactsContract.Contacts.HAS_PHONE_NUMBER };
		MatrixCursor rows = new MatrixCursor(columns);
		for (String[] person : PEOPLE) {
			if (only == null || only.equals(person[0])) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					// Any column other than those three gets the number, so Phone.NUMBER for id 2
					// is "0712 345 678"; has-number is always "1".
					row[i] = columns[i].equals(ContactsContract.Contacts._ID) ? person[0]
							: columns[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? person[1]
									: columns[i].equals(ContactsContract.Contacts.HAS_PHONE_NUMBER) ? "1" : person[2];
				}
				rows.addRow(row);
			}
		}
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
