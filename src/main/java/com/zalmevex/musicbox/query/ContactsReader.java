/*
 * Reads rows from the device contacts provider and returns only those that have a phone number,
 * each as a map of column values. queryContacts reads each row's columns, passes the row's _id to
 * lookupPhone to search the data table, and keeps the row only when a number is found, adding it
 * under "mobile".
 */
package com.zalmevex.musicbox.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

/**
   Contacts database reader.
 */
public final class ContactsReader
{
    private Cursor cursor = null;
    private Context context = null;
    private Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    private Vector contacts = null;

    /**
     * Constructor.
     * 
     * @param context an <code>Context</code>
     */
    public ContactsReader(Context context)
    {
        this.context = context;
    }
	
	private String lookupPhone(String contact_id){
        
		String phone = null;
	
		// Selects this contact's data rows whose MIME type is a phone number; the id is spliced
		// into the selection text as is.
		String WHERE = ContactsContract.Data.CONTACT_ID + " = " + contact_id + " AND " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
	
		String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER};
	
		Cursor pCur =
	            context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
	                                                             WHERE, null, null);
	
		// With several numbers each overwrites the last, so the final row's number is returned;
		// with none, null is returned.
		while (pCur.moveToNext()) {
			phone = pCur.getString(
					pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	    }
	    pCur.close();
	    return phone;
	 }
    
    /**
     * Query the contacts database.
     */
    public final Vector queryContacts(String query, String[] columns)
    {
    	contacts = new Vector();
        Uri uri = null;

        // Only a query containing "contacts" selects the contacts URI; otherwise uri stays null.
        if (query.contains("contacts"))
            uri = contactsUri;

        cursor = context.getContentResolver().query(uri, columns, null, null, null);

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                HeaderMap contact = new HeaderMap();
                final String[] columnNames = cursor.getColumnNames();
                String mobile = "";
                for (int i = 0; i < columnNames.length; i++)
                {
                    String key = columnNames[i];
                    final String value = cursor.getString(cursor.getColumnIndexOrThrow(columnNames[i]));
                    
                    // The lookup needs _id in the projection; without it mobile stays "" and no
                    // row is added, giving an empty Vector.
                    if (key.equalsIgnoreCase("_id")){
                    	mobile = lookupPhone(value);
                    }
                    
                    // Strips one leading underscore, so "_id" is stored as "id".
                    if (key.startsWith("_"))
                        key = key.substring(1, key.length());

                    if (value != null)
                        contact.setString(key, value);
                }
                
                if(mobile != null && mobile.length() > 0){
                	contact.setString("mobile",mobile);
                	contacts.add(contact);
                }
            }
            
            
            cursor.close();
        }
        return contacts;
    }
}
