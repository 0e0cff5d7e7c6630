package com.zalmevex.musicbox.query;

import android.content.Context;
import android.os.Handler;

import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

/**
 * Asyncronous database/contacts book reader to perform contacts book and local database queries.
 * 
 */
public final class AsyncLoader
{
	Vector contacts = null;
	int requestCode = 0;
	ContactsReader contactsReader = null;
	DatabaseReader dbReader = null;
	
    ResponseListener listener = null;
    Context context = null;
    /**
     * columns, whereClause and sorting are read by the worker thread, so set them before calling
     * loadContacts or loadDatabase.
     */
    String[] columns = null;
    String whereClause = null;
    boolean sorting = false;
    private String[] sortColumns = null;
    
    /**
     * Handler() binds to the Looper of the constructing thread. The loader must be created on a
     * thread that has a Looper, and listener callbacks run there.
     */
    private Handler mainHandler = new Handler();
    
	/**
	 * Constructor.
	 * 
	 * @param listener response listener
	 * @param context a <code>Context</code>
	 * @param requestCode request identifier
	 */
    public AsyncLoader(final ResponseListener listener, final Context context, final int requestCode)
    {
        this.listener = listener;
        this.requestCode = requestCode;
        this.context = context;
    }

    /**
     * Arranges the vector based on position values.
     * 
     * @param unSorted an <code>Vector</code>
     * @return an <code>Vector</code>
     */
    @SuppressWarnings("unchecked")
	Vector sortByPosition(final Vector unSorted)
    {
        final Vector sortedVector = new Vector(unSorted.size());

        try {
        	// Split the items into those with a position and those without
            final Vector positionList = new Vector();
            final Vector nonPositionList = new Vector();
            
            for (int i = 0; i < unSorted.size(); i++) {
                final HeaderMap itemMap = (HeaderMap) unSorted.get(i);
                
                // An item counts as positioned when its trimmed "position" value is non-empty.
                if (itemMap.getString("position").trim().length() > 0) {
                    positionList.add(itemMap);
                } else {
                    nonPositionList.add(itemMap);
                }
            }
            
            // Load the position based elements first to the sorted vector
            sortedVector.addAll(positionList);
            
            // Reorder the postion based elements based on their position value
            for (int i = 0; i < positionList.size(); i++) {
                final HeaderMap itemMap = (HeaderMap) positionList.get(i);
                // Each position must be an integer from 0 to positionList.size()-1, otherwise the
                // exception ends the load with an error notification. Example: with A at "1" and B
                // at "0", A is re-inserted at 1, then B at 0, giving [B, A].
                final int pos = Integer.parseInt(itemMap.getString("position"));
                
                sortedVector.remove(pos);
                sortedVector.add(pos, itemMap);
            }

            // Add the non-position based elements at the end of the position based elements
            sortedVector.addAll(nonPositionList);
        } catch (Exception e) {
            // The loader's task then reports the failure once, in place of a partial result.
            throw e;
        }

        return sortedVector;
    }

    /**
     * Type 0 means success with data and -1 means failure. The call is posted to the handler's
     * thread rather than run on the worker.
     */
    final void notifyListener(final int type, final Vector data)
    {
        mainHandler.post(new NotifyTask(this, type, data));
    }

    /**
     * Enable sorting of query data by position column.
     */
    public final void enableSorting()
    {
        // This applies only to database loads; contact results are never sorted.
        sorting = true;
    }

    /**
     * Set the where clause in the query sql.
     * 
     * @param whereClause an <code>String</code> that contains the where clause.
     */
    public final void setWhereClause(final String whereClause)
    {
        this.whereClause = whereClause;
    }

    /**
     * Set the columns those need to be fetched from tables.
     * 
     * @param columns an <code>Array of String</code>
     */
    public final void setColumns(final String[] columns)
    {
        this.columns = columns;
    }

    /**
     * Gets the contacts based on the filter.
     */
    public final void loadContacts(final String filter)
    {
        // Each call starts a new thread. Concurrent loads on the same loader share and overwrite
        // its fields.
        new Thread(new ContactsTask(this, filter)).start();
    }

    /**
     * Fetches the data from local database.
     */
    public final void loadDatabase(final String table)
    {
        new Thread(new DatabaseTask(this, table)).start();
    }
}
