/*
 * Plain JUnit tests, with no Robolectric, for JsonParser and GroupedJsonParser: JSON text is fed
 * in as a byte stream and the listener keeps the parsed result or the error message. The checks
 * cover nested maps and lists, broken input, grouped records with their pager, and a reply with no
 * content.
 */
package com.zalmevex.musicbox.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

public class ParsersTest {
	private Object data;
	private String error;
	private final ResponseListener listener = new ResponseListener() {
		public void onResponse(Object d, int tag) { data = d; }
		public void onError(String e, int tag) { error = e; }
	};

	private static ByteArrayInputStream json(String s) {
		// getBytes uses the platform charset, which does not matter because the inputs are ASCII.
		return new ByteArrayInputStream(s.getBytes());
	}

	@Test
	public void jsonParserKeepsNestedMapsAndLists() {
		new JsonParser(listener, 1).parse(json("{\"statuscode\":\"0\",\"user\":{\"userid\":\"7\",\"plans\":[{\"id\":\"p1\"}]},"
				+ "\"tracks\":[{\"title\":\"A\",\"tags\":[{\"n\":\"x\"}]},{\"title\":\"B\"}],\"flag\":true}"));
		HeaderMap map = (HeaderMap) data;
		assertEquals("0", map.getString("statuscode"));
		HeaderMap user = (HeaderMap) map.getObject("user");
		assertEquals("7", user.getString("userid"));
		assertEquals("p1", ((HeaderMap) ((Vector) user.getObject("plans")).get(0)).getString("id"));
		Vector tracks = (Vector) map.getObject("tracks");
		assertEquals(2, tracks.size());
		assertEquals("B", ((HeaderMap) tracks.get(1)).getString("title"));
		assertEquals("x", ((HeaderMap) ((Vector) ((HeaderMap) tracks.get(0)).getObject("tags")).get(0)).getString("n"));
		// A top-level boolean is not kept, so looking up flag gives null.
		assertNull("booleans are dropped at the top", map.getObject("flag"));
	}

	@Test
	public void jsonParserReportsBrokenJson() {
		// Whether parse throws or not, the catch lets the test go on to check what the listener
		// received.
		try {
			new JsonParser(listener, 1).parse(json("{broken"));
		} catch (Exception expected) {
		}
		// The listener is given Parser Exception as the error and never gets any data.
		assertEquals("Parser Exception", error);
		assertNull(data);
	}

	@Test
	public void groupedParserCollectsRecordsAndPager() {
		new GroupedJsonParser(listener, 2).parse(json("{\"albums\":{\"album\":[{\"id\":\"a1\"},{\"id\":\"a2\"}],"
				+ "\"pager\":{\"pageno\":\"1\",\"pages\":\"3\"}}}"));
		Vector albums = (Vector) ((HeaderMap) data).getObject("albums");
		// Two album records plus the pager added at the end make 3 elements.
		assertEquals(3, albums.size());
		assertEquals("a2", ((HeaderMap) albums.get(1)).getString("id"));
		HeaderMap pager = (HeaderMap) albums.lastElement();
		assertEquals("1", pager.getString("pageno"));
		assertEquals("3", pager.getString("pages"));
	}

	@Test
	public void groupedParserGivesEmptyMapForNoContent() {
		new GroupedJsonParser(listener, 2).parse(json("{\"statuscode\":\"0003\"}"));
		// A reply with only a status code and no group gives an empty map.
		assertEquals(0, ((HeaderMap) data).size());
	}
}
