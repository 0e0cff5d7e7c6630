/*
 * Reads a whole JSON response, regroups it by top-level key and delivers it to the listener with
 * the request code given at construction. For each top-level key, parse builds maps from that
 * key's nested arrays of objects and nested objects, then stores them together in one Vector under
 * the key. A response carrying status code 0003 is delivered as an empty map. Any failure calls
 * onError, then rethrows the original exception to parse's caller.
 */
package com.zalmevex.musicbox.parse;

import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
   Parse the JSON data into a hashmap object categorized by the key names.
 */
public final class GroupedJsonParser
{
    private ResponseListener listener;
    private int requestCode;
    private HeaderMap result = null;
    
	/**
	 * Constructor.
	 * 
	 * @param listener response listener
	 * @param requestCode request identifier
	 */
    public GroupedJsonParser(final ResponseListener listener, final int requestCode)
    {
        this.listener = listener;
        this.requestCode = requestCode;
    }

    /**
     * Parse the JSON data into hash map object.
     * 
     * @param inputStream an <code>InputStream</code>
     */
    public final void parse(final InputStream inputStream)
    {
        try {
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream byteARST = new ByteArrayOutputStream();

			int read = 0;
			// read returns -1 only at end of stream, so this loop drains the stream fully before
			// decoding.
			while ((read = inputStream.read(buffer)) >= 0)
			{
			    byteARST.write(buffer, 0, read);
			}

			final byte[] data = byteARST.toByteArray();
			final String json = new String(data, "UTF-8");
			result = new HeaderMap();
			
			// A plain text match that only hits when written with no whitespace around the colon;
			// the empty map then goes out without any parsing.
			if (!json.contains("\"statuscode\":\"0003\""))
			{
				final JSONObject jsonObject = new JSONObject(json);
			    final Iterator iterator = jsonObject.keys();
			
			    while (iterator.hasNext())
			    {
			        final Vector day = new Vector();
			        final String key = (String) iterator.next();
			        // Each top-level value must be an object, or getJSONObject throws and the
			        // listener gets onError.
			        final JSONObject jsonDayObject = jsonObject.getJSONObject(key);
			
			        final Iterator dayKeyIterator = jsonDayObject.keys();
			
			        while (dayKeyIterator.hasNext())
			        {
			            final String dayKey = (String) dayKeyIterator.next();
			            final Object object = jsonDayObject.get(dayKey);
			
			            // Only arrays of objects and objects yield maps; other values at this
			            // level are skipped. Example:
			            // {"mon":{"ev":[{"a":1},{"b":2}],"x":{"c":3},"n":4}} stores under mon a
			            // Vector of three maps holding a, b and c as text, with n dropped.
			            if (object instanceof JSONArray)
			            {
			                JSONArray jsonArray = (JSONArray) object;
			
			                for (int i1 = 0; i1 < jsonArray.length(); i1++)
			                {
			                    final HeaderMap map = new HeaderMap();
			                    final JSONObject jsonMap = jsonArray.getJSONObject(i1);
			                    final Iterator iterator2 = jsonMap.keys();
			
			                    while (iterator2.hasNext())
			                    {
			                        final String eventKey = (String) iterator2.next();
			                        final Object eventObject = jsonMap.get(eventKey);
			
			                        // Values become text: 1 becomes "1", nested JSON becomes its
			                        // JSON text, and JSON null becomes "null".
			                        map.setString(eventKey, "" + eventObject);
			                    }
			
			                    day.add(map);
			                }
			            }
			            else if (object instanceof JSONObject)
			            {
			                final HeaderMap map = new HeaderMap();
			                final JSONObject jsonMap = (JSONObject) object;
			                final Iterator iterator2 = jsonMap.keys();
			
			
			                while (iterator2.hasNext())
			                {
			                    final String eventKey = (String) iterator2.next();
			                    final Object eventObject = jsonMap.opt(eventKey);
			
			                    map.setString(eventKey, "" + eventObject);
			                }
			
			                day.add(map);
			            }
			        }
			
			        result.setObject(key, day);
			    }
			
			    listener.onResponse(result, requestCode);
			}
			else
			{
				listener.onResponse(result, requestCode);
			}
		} catch (Exception e) {
			listener.onError("Parser Exception", requestCode);
			// sneakyThrow never returns; this throw only satisfies the compiler, and the original
			// exception propagates unwrapped. Because onResponse runs inside the try, an exception
			// from the listener also ends up here.
			throw sneakyThrow(e);
		}
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
