/*
 * Runs a query against one table of the app's local database and returns every row as a map from
 * column name to text. queryTable opens the database through the helper made in the constructor,
 * copies each row, then closes the cursor and the database.
 */
package com.zalmevex.musicbox.query;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmevex.musicbox.database.DatabaseHelper;
import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

/**
   Local database reader.
 */
public final class DatabaseReader
{
    private DatabaseHelper dbHelper = null;
    private Vector rows = null;

    /**
     * Constructor.
     * 
     * @param context an <code>Context</code>
     */
    public DatabaseReader(Context context)
    {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Queries the table and fetch the rows from the database.
     */
    @SuppressWarnings("unchecked")
	public final Vector queryTable(String tableName, String[] columns, String whereClause)
    {
        rows = new Vector();

        try {
        	// A failure reaches the caller, whose task reports it as an error. The result is never
        	// null.
        	if(dbHelper != null){
	            final SQLiteDatabase db = dbHelper.getWritableDatabase();
	            // whereClause is passed with no selection arguments, so any values must already be
	            // inside its text; a null clause selects every row and null columns fetch all of
	            // them.
	            final Cursor cursor = db.query(tableName, columns, whereClause, null, null, null, null);
	            
	            if (cursor != null) {
	                while (cursor.moveToNext()) {
	                    final HeaderMap themeRow = new HeaderMap();
	                    final String[] columnNames = cursor.getColumnNames();
	
	                    for (int i = 0; i < columnNames.length; i++) 
	                    {
	                        final String key = columnNames[i];
	                        final String value = cursor.getString(cursor.getColumnIndexOrThrow(columnNames[i]));
	                        // Null column values are left out, so a missing key in a row map
	                        // stands for SQL NULL.
	                        if (value != null)
	                            themeRow.setString(key, value);
	                    }
	                    
	                    rows.add(themeRow);
	                }
	                
	                cursor.close();
		            db.close();
	                
	            }
        	}
        } catch (Exception e) {
        	throw e;
        }

        return rows;
    }
}
