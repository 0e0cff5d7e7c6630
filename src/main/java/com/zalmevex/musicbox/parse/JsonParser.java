/*
 * Reads a whole JSON object from a stream, converts it into nested maps and Vectors, and hands the
 * result to the listener with the constructor's request code. parse keeps top-level strings and
 * integers as text and passes objects to parseObject and arrays to parseArray, which recurse into
 * each other. The result map is created once in the constructor, so repeated parse calls on one
 * instance add to and overwrite keys in the same map. Failures call onError and rethrow the
 * original exception.
 */
package com.zalmevex.musicbox.parse;

import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
   Parse the JSON data into a hashmap object.
 */
public final class JsonParser
{
	private ResponseListener listener;
	private int requestCode;
	private HeaderMap result;
	
	/**
	 * Constructor.
	 * 
	 * @param listener response listener
	 * @param requestCode request identifier
	 */
    public JsonParser(final ResponseListener listener, final int requestCode)
    {
    	this.result = new HeaderMap();
        this.listener = listener;
        this.requestCode = requestCode;
    }

    /**
     * Parse the JSON data into hash map object.
     * 
     * @param json a <code>JSONObject</code>
     * @return a <code>HeaderMap</code>
     * @throws JSONException if a JsonException occurs
     */
    private HeaderMap parseObject(final JSONObject json) throws JSONException
    {
        final HeaderMap objectMap = new HeaderMap();
        final Iterator iterator = json.keys();

        while (iterator.hasNext())
        {
            final String key = (String) iterator.next();
            final Object object = json.opt(key);

            if (object instanceof JSONObject)
            {
                // Objects and arrays recurse to any depth; every other value, including JSON null,
                // is stored as its text form, such as "null".
                objectMap.setObject(key, parseObject((JSONObject) object));
            }
            else if (object instanceof JSONArray)
            {
                objectMap.setObject(key, parseArray((JSONArray) object));
            }
            else
            {
                objectMap.setString(key, "" + object);
            }
        }

        return objectMap;
    }

    /**
     * Makes an array from the JSON array object.
     * 
     * @param jsonarray a <code>JSONArray</code>
     * @return a <code>Vector</code>
     * @throws JSONException if a JsonException occurs
     */
    private Vector parseArray(final JSONArray jsonarray) throws JSONException
    {
        final Vector array = new Vector();

        for (int i = 0; i < jsonarray.length(); i++)
        {
            final HeaderMap hashMap = new HeaderMap();
            // Each element must be a JSON object; an array of plain values such as ["a"] makes
            // getJSONObject throw, which ends parse with onError.
            final JSONObject jsonObject = jsonarray.getJSONObject(i);
            final Iterator iterator = jsonObject.keys();

            while (iterator.hasNext())
            {
                final String key = (String) iterator.next();
                final Object object = jsonObject.get(key);

                // Inside array elements, nested arrays recurse but nested objects are not
                // converted and are stored as their JSON text. Example: [{"t":{"k":1}}] yields one
                // map whose t holds the text {"k":1}.
                if (object instanceof JSONArray)
                {
                    hashMap.setObject(key, parseArray((JSONArray) object));
                }
                else
                {
                    hashMap.setString(key, "" + object);
                }
            }

            array.add(hashMap);
        }

        return array;
    }

    /**
     * Parse the JSON data into hash map object.
     * 
     * @param inputStream an <code>InputStream</code>
     */
    public void parse(final InputStream inputStream)
    {
        try {
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream byteARST = new ByteArrayOutputStream();

			int read = 0;
			// read returns -1 only at end of stream, so the whole body is buffered before
			// decoding.
			while ((read = inputStream.read(buffer)) >= 0)
			{
			    byteARST.write(buffer, 0, read);
			}

			final byte[] data = byteARST.toByteArray();
			final String json = new String(data, "UTF-8");

			final JSONObject jsonObject = new JSONObject(json);
			final Iterator iterator = jsonObject.keys();

			while (iterator.hasNext())
			{
			    final String key = (String) iterator.next();

			    final Object object = jsonObject.get(key);

			    // Only String and Integer values are kept at this level; booleans, JSON null and
			    // any number not returned as an Integer are skipped. Example: {"id":5,"ok":true}
			    // keeps only id = "5".
			    if (object instanceof String || object instanceof Integer)
			    {
			    	result.setString(key, object.toString());
			    }
			    else if (object instanceof JSONArray)
			    {
			    	result.setObject(key, parseArray((JSONArray) object));
			    }
			    else if (object instanceof JSONObject)
			    {
			    	result.setObject(key, parseObject((JSONObject) object));
			    }
			}

			listener.onResponse(result, requestCode);
		} catch (Exception e) {
			listener.onError("Parser Exception", requestCode);
			// The throw only satisfies the compiler; sneakyThrow itself throws the original
			// exception unwrapped.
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
