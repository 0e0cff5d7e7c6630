package com.zalmevex.musicbox.query;

import java.util.Vector;

/**
 * Gets data from local database.
 * 
 */
final class DatabaseTask implements Runnable
{
	final AsyncLoader loader;
    private final String table;
    
    /**
     * Constructor.
     * 
     * @param loader an <code>AsyncLoader</code>
     * @param table Table from which the data to be fetched
     */
    DatabaseTask(final AsyncLoader loader, final String table)
    {
        this.loader = loader;
        this.table = table;
    }

    public final void run()
    {
        try
        {
            loader.dbReader = new DatabaseReader(loader.context);
            final Vector rows = loader.dbReader.queryTable(table, loader.columns, loader.whereClause);
            // Sorting runs on this worker thread before the result is posted.
            final Vector results = loader.sorting ? loader.sortByPosition(rows) : rows;

            // queryTable never returns null, so success always delivers a vector, possibly an
            // empty one.
            loader.notifyListener(0, results);
        }
        catch (Exception e)
        {
            // Some exception occured
            loader.notifyListener(-1, null);
        }
    }
}
