package com.zalmevex.musicbox.query;

import java.util.Locale;

/**
 * Gets data from contacts.
 * 
 */
final class ContactsTask implements Runnable
{
	final AsyncLoader loader;
    private final String type;
    
    /**
     * Constructor.
     * 
     * @param loader an <code>AsyncLoader</code>
     * @param type If type contains string "contacts" then fetch from contacts else not
     */
    ContactsTask(final AsyncLoader loader, final String type)
    {
        this.loader = loader;
        this.type = type;
    }

    public final void run()
    {
        try
        {
        	// Lowercased so that the "contacts" check in ContactsReader ignores case.
        	final String query = type.toLowerCase(Locale.ENGLISH);

            loader.contactsReader = new ContactsReader(loader.context);
            loader.contacts = loader.contactsReader.queryContacts(query, loader.columns);

            // Any exception, including one from a null filter, is reported as -1 instead of
            // escaping the thread.
            loader.notifyListener(0, loader.contacts);
        }
        catch (Exception e)
        {
            // Some exception occured
            loader.notifyListener(-1, null);
        }
    }
}
