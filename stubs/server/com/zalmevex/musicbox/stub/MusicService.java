/*
 * Stand-in for the music service: answers each settings key's path from the catalogue in
 * stubs/data and from what it keeps (users and passwords, OTPs, device links, playlists, follows
 * and pending requests, subscriptions, hello tunes, share keys). Lists page by five. Billing (subscribing, a ringtone, a
 * hello tune) answers unpaid unless a test marks the user paid with markPaid().
 */
package com.zalmevex.musicbox.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class MusicService {
	static final int PAGE = 5;
	static final String MEDIA = "http://musicservice.example/media/";
	private final JSONObject catalogue;
	private final Random random = new Random();
	/** userid to user: userid, email, password, msisdn, logintype, fbid, twitterid, googleid, active. */
	public final Map<String, JSONObject> users = new LinkedHashMap<>();
	/** msisdn to the OTP sent to it. */
	public final Map<String, String> otps = new LinkedHashMap<>();
	/** device id to msisdn. */
	public final Map<String, String> devices = new LinkedHashMap<>();
	/** userid to its playlists (pid, pname, items). */
	public final Map<String, List<JSONObject>> playlists = new LinkedHashMap<>();
	/** userid to the userids it follows, and to the userids asking to follow it. */
	public final Map<String, List<String>> follows = new LinkedHashMap<>(), pending = new LinkedHashMap<>();
	/** "userid:contact id" to the user that contact is, from the user's friend lookups. */
	public final Map<String, String> contacts = new LinkedHashMap<>();
	/** userid to the plan it subscribed to: planid, and reneweddate from the plan's days. */
	public final Map<String, JSONObject> subscribed = new LinkedHashMap<>();
	/** userid to the content id of its hello tune. */
	public final Map<String, String> helloTunes = new LinkedHashMap<>();
	/** Each key that get_encrypt gave, to the id it stands for. */
	private final Map<String, String> keys = new LinkedHashMap<>();
	/** userids a test marked paid. */
	public final List<String> paid = new ArrayList<>();
	/** Analytics and event records, as "name body-or-query". */
	public final List<String> records = new ArrayList<>();
	/** The dialling code that the user-info reply gives as ccode to a device with no user. */
	public String countryCode = "254";
	private int nextId = 100;

	MusicService(String catalogueJson) throws Exception {
		catalogue = new JSONObject(catalogueJson);
	}

	/** Lets a user pay: only a test's own call does this. */
	public synchronized void markPaid(String userid) {
		paid.add(userid);
	}

	/** Subscribes a user to a plan from today, as a paid subscription does. */
	public synchronized void subscribe(String userid, String planid) throws Exception {
		String renewal = java.time.LocalDate.now().plusDays(Integer.parseInt(find("plans", planid).getString("days"))) + "T00:00:00";
		subscribed.put(userid, new JSONObject().put("planid", planid).put("reneweddate", renewal));
	}

	/** Adds a user who has confirmed an account, as registration would. */
	public synchronized JSONObject addUser(String email, String password, String msisdn) throws Exception {
		JSONObject user = new JSONObject().put("userid", "u" + nextId++).put("email", email).put("password", password)
				.put("msisdn", msisdn).put("logintype", "local").put("active", true);
		users.put(user.getString("userid"), user);
		return user;
	}

	synchronized String answer(String name, Map<String, String> q, String body, String userid, String device) throws Exception {
		JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
		int page = q.containsKey("pno") ? Integer.parseInt(q.get("pno")) : 1;
		String id = q.getOrDefault("id", "");
		JSONObject user = userid == null ? null : users.get(userid);
		switch (name) {
			case "userinfo": {
				String msisdn = device == null ? "" : devices.getOrDefault(device, "");
				JSONObject owner = byField("msisdn", msisdn);
				return new JSONObject().put("msisdn", msisdn).put("country", countryCode).put("countrycode", countryCode)
						.put("subscribed", owner != null && subscribed.containsKey(owner.getString("userid")) ? "g" : "c")
						.put("ccode", countryCode).toString();
			}
			case "login":
				return login(in.getJSONObject("loginuser"), device);
			case "create_user":
				return createUser(in.getJSONObject("createuser"));
			case "confirm_otp": {
				String msisdn = q.get("msisdn");
				if (!q.get("otp").equals(otps.get(msisdn))) {
					return status("2", "The one-time password is wrong").toString();
				}
				otps.remove(msisdn);
				JSONObject created = byField("msisdn", msisdn);
				created.put("active", true);
				if (device != null) {
					devices.put(device, msisdn);
				}
				return status("0", "Welcome").put("user", publicUser(created)).toString();
			}
			case "forgot_password":
				return byField("msisdn", q.get("msisdn")) == null ? status("3", "No account with this number").toString()
						: status("0", "Password sent").toString();
			case "gethomebanner": {
				JSONObject banner = catalogue.getJSONObject("banner");
				return new JSONObject(banner.toString()).put("packshot", MEDIA + "art/banner.png").toString();
			}
			case "getManualIds":
				return new JSONObject().put("home", catalogue.getString("home")).put("homemenu", catalogue.getJSONObject("homemenu")).toString();
			case "gethomecontent": {
				JSONArray mix = new JSONArray();
				for (Object item : each(catalogue.getJSONArray("mix"))) {
					mix.put(item.toString().startsWith("al") ? album(find("albums", item.toString())) : track(find("tracks", item.toString())));
				}
				return new JSONObject().put("tracks", mix).toString();
			}
			case "track_details":
				return new JSONObject().put("track", track(find("tracks", id))).toString();
			case "get_subscription_plans":
				return plans(userid);
			case "subscribe_user":
			case "update_subscribe_user": {
				JSONObject asked = in.getJSONObject("subscribe");
				boolean change = name.equals("update_subscribe_user");
				String planid = asked.optString(change ? "newplanid" : "planid");
				if (find("plans", planid) == null) {
					return status("11", "No such plan").toString();
				}
				JSONObject current = subscribed.get(userid);
				if (change && (current == null || !current.getString("planid").equals(asked.optString("planid")))) {
					return status("12", "This is not your plan").toString();
				}
				if (user == null || !paid.contains(userid)) {
					return status("402", "Payment not received").toString();
				}
				subscribe(userid, planid);
				return status("0", change ? "Your plan is changed" : "You are subscribed").toString();
			}
			case "unsubscribe_user":
				subscribed.remove(userid);
				return status("0", "You are unsubscribed").toString();
			case "get_content_by_genres":
			case "genres_content":
				return page(details(id), name.equals("genres_content") ? "tracks" : "items", tracks("genreid", id), page);
			case "get_groups":
				return page(new JSONObject(), "genres", groups(id), page);
			case "get_groupcontent":
				return page(details(id), "tracks", groupTracks(id), page);
			case "playlist": {
				JSONArray list = new JSONArray();
				for (Object p : each(catalogue.getJSONArray("playlists"))) {
					list.put(playlist((JSONObject) p));
				}
				return page(new JSONObject(), "genres", list, page);
			}
			case "genres":
				return page(new JSONObject(), "genres", groups("g"), page);
			case "artist":
				return page(new JSONObject(), "artists", groups("ar"), page);
			case "album": {
				JSONArray list = new JSONArray();
				for (Object a : each(catalogue.getJSONArray("albums"))) {
					list.put(album((JSONObject) a));
				}
				return page(new JSONObject(), "albums", list, page);
			}
			case "album_content":
				return page(details(id), "tracks", tracks("albumid", id), page);
			case "artist_content":
				return page(details(id), "tracks", tracks("artistid", id), page);
			case "playlist_content":
				return page(details(id), "tracks", groupTracks(id), page);
			case "promote_playlist":
				id = keys.getOrDefault(id, id); // a key stands for its playlist; any other id is the playlist's own
			case "playlist_content_user": {
				JSONObject list = new JSONObject(page(new JSONObject(), "items", groupTracks(id), page));
				return details(id).put("pager", list.remove("pager")).put("playlist", list).toString();
			}
			case "myactivity": {
				JSONArray added = new JSONArray();
				for (JSONObject own : playlists.getOrDefault(q.getOrDefault("userid", userid), new ArrayList<>())) {
					for (Object t : each(own.getJSONArray("items"))) {
						added.put(track(find("tracks", t.toString())));
					}
				}
				return page(new JSONObject(), "tracks", added, page);
			}
			case "search":
				return search(q.get("q"), q.get("ctype"), page);
			case "artist_search": {
				JSONArray found = new JSONArray();
				for (Object a : each(groups("ar"))) {
					if (matches(((JSONObject) a).getString("name"), q.get("q"))) {
						found.put(a);
					}
				}
				return new JSONObject().put("artistlist", new JSONObject(page(new JSONObject(), "artists", found, page))).toString();
			}
			case "radio": {
				JSONArray stations = new JSONArray();
				for (Object r : each(catalogue.getJSONArray("radio"))) {
					stations.put(new JSONObject(r.toString()).put("preview", MEDIA + "art/" + ((JSONObject) r).getString("id") + ".png"));
				}
				return new JSONObject().put("radio", stations).toString();
			}
			case "radio_content": {
				JSONObject station = find("radio", id);
				return page(new JSONObject().put("id", id).put("title", station.getString("name")), "tracks",
						tracks("genreid", station.getString("genreid")), page);
			}
			case "playlist_user": {
				JSONArray list = new JSONArray();
				for (JSONObject p : playlists.getOrDefault(userid, new ArrayList<>())) {
					list.put(playlist(p));
				}
				return page(new JSONObject(), "playlists", list, page);
			}
			case "create_playlist": {
				if (user == null) {
					return status("4", "Please log in").toString();
				}
				JSONObject p = new JSONObject().put("pid", "up" + nextId++).put("pname", in.getJSONObject("playlist").getString("pname"))
						.put("items", new JSONArray());
				playlists.computeIfAbsent(userid, k -> new ArrayList<>()).add(p);
				return status("0", "Playlist created").put("playlist", new JSONObject().put("pid", p.getString("pid"))).toString();
			}
			case "add_items": {
				JSONObject p = userPlaylist(userid, in.getJSONObject("playlist").getString("pid"));
				if (p == null) {
					return status("5", "No such playlist").toString();
				}
				for (String item : in.getJSONObject("playlist").getString("pitems").split(",")) {
					p.getJSONArray("items").put(item);
				}
				return status("0", "Added to the playlist").toString();
			}
			case "delete_playlist": {
				JSONObject p = userPlaylist(userid, q.get("pid"));
				if (p == null) {
					return status("5", "No such playlist").toString();
				}
				playlists.get(userid).remove(p);
				return status("0", "Playlist deleted").toString();
			}
			case "mydownload":
				return page(new JSONObject(), q.getOrDefault("ctype", "tracks"), new JSONArray(), page);
			case "get_linked_content": {
				JSONObject t = track(find("tracks", id));
				JSONArray types = new JSONArray().put(new JSONObject(t.toString()).put("cattype", "FS"))
						.put(new JSONObject().put("cattype", "RT").put("price", "5").put("prelisten", t.getString("prelisten")).put("id", id))
						.put(new JSONObject().put("cattype", "RB").put("price", "3").put("contetnid", id));
				return new JSONObject().put("contenttypes", types).toString();
			}
			case "do_rt_payment":
			case "set_hellotune":
				if (find("tracks", id) == null) {
					return status("13", "No such content").toString();
				}
				if (user == null || !paid.contains(userid)) {
					return status("402", "Payment not received").toString();
				}
				if (name.equals("set_hellotune")) {
					helloTunes.put(userid, id);
				}
				return status("0", "Done").toString();
			case "get_encrypt": {
				String key = Integer.toHexString(("share:" + id).hashCode());
				keys.put(key, id);
				return status("0", "").put("key", key).toString();
			}
			case "social_off":
				if (user == null) {
					return status("4", "Please log in").toString();
				}
				user.put("social", q.get("enable"));
				return status("0", "Saved").toString();
			case "get_pending_request": {
				JSONArray list = new JSONArray();
				for (String other : pending.getOrDefault(userid, new ArrayList<>())) {
					list.put(friend(users.get(other), userid));
				}
				return new JSONObject().put("requests", list).toString();
			}
			case "follow_friend": {
				String other = q.getOrDefault("frnduserid", contacts.get(userid + ":" + q.get("contactid")));
				if (user == null || !users.containsKey(other)) {
					return status("6", "No such user").toString();
				}
				pending.computeIfAbsent(other, k -> new ArrayList<>()).add(userid);
				return status("0", "Request sent").toString();
			}
			case "accept_req":
			case "reject_req": {
				String other = q.get("frnduserid");
				if (!pending.getOrDefault(userid, new ArrayList<>()).remove(other)) {
					return status("7", "No such request").toString();
				}
				if (name.equals("accept_req")) {
					follows.computeIfAbsent(other, k -> new ArrayList<>()).add(userid);
				}
				return status("0", name.equals("accept_req") ? "Accepted" : "Rejected").toString();
			}
			case "get_friends": {
				JSONArray out = new JSONArray();
				for (Object c : each(in.getJSONArray("contacts"))) {
					JSONObject contact = (JSONObject) c;
					JSONObject known = byField("msisdn", contact.optString("mobile").replaceAll("[^0-9]", ""));
					String contactId = "c" + nextId++;
					JSONObject row = new JSONObject(contact.toString()).put("id", contactId).put("contactid", contactId);
					if (known != null) {
						contacts.put(userid + ":" + contactId, known.getString("userid"));
					}
					row.put("isexistinguser", known == null ? "n" : "y").put("frnd_userid", known == null ? "" : known.getString("userid"))
							.put("following", known != null && follows.getOrDefault(userid, new ArrayList<>()).contains(known.getString("userid")) ? "y" : "n")
							.put("profilepic", MEDIA + "art/" + contact.optString("id") + ".png");
					out.put(row);
				}
				return new JSONObject().put("contacts", out).toString();
			}
			case "get_profile_details": {
				int followers = 0;
				for (List<String> list : follows.values()) {
					followers += list.contains(userid) ? 1 : 0;
				}
				return status("0", "").put("followers", String.valueOf(followers))
						.put("following", String.valueOf(follows.getOrDefault(userid, new ArrayList<>()).size()))
						.put("profilepic", user == null ? "" : user.optString("profilepic")).toString();
			}
			case "update_profile_pic":
				if (user == null || in.optString("picdata").isEmpty()) {
					return status("8", "No picture").put("status", "failed").toString();
				}
				user.put("profilepic", MEDIA + "art/" + userid + ".png");
				return status("0", "Picture saved").put("status", "success").toString();
			case "update_password": {
				JSONObject owner = byField("msisdn", q.get("msisdn"));
				if (owner == null || !owner.getString("password").equals(q.get("old"))) {
					return status("9", "The old password is wrong").toString();
				}
				owner.put("password", q.get("new"));
				return status("0", "Password changed").toString();
			}
			case "event":
			case "captureuserdet":
				records.add(name + " " + (body.isEmpty() ? q.toString() : body));
				return status("0", "").toString();
			default:
				return null;
		}
	}

	private String login(JSONObject login, String device) throws Exception {
		String type = login.optString("logintype");
		JSONObject user = type.equals("local") ? byField("email", login.optString("email")) : byField(socialKey(type), login.optString(socialKey(type)));
		if (user == null || !user.optBoolean("active")) {
			return status("145", "No such user").toString();
		}
		if (type.equals("local") && !user.getString("password").equals(login.optString("password"))) {
			return status("1", "The password is wrong").toString();
		}
		if (device != null) {
			devices.put(device, user.getString("msisdn"));
		}
		return status("0", "Logged in").put("user", publicUser(user)).toString();
	}

	private String createUser(JSONObject create) throws Exception {
		String msisdn = create.optString("msisdn");
		JSONObject user = byField("msisdn", msisdn);
		if (user != null && user.optBoolean("active")) {
			return status("10", "This number already has an account").toString();
		}
		if (user == null) {
			user = new JSONObject().put("userid", "u" + nextId++);
			users.put(user.getString("userid"), user);
		}
		for (String field : new String[] { "email", "password", "msisdn", "logintype", "fbid", "twitterid", "googleid", "firstname" }) {
			user.put(field, create.optString(field));
		}
		user.put("active", false);
		otps.put(msisdn, String.valueOf(1000 + random.nextInt(9000)));
		return status("0", "").put("user", publicUser(user).put("message", "A one-time password was sent to " + msisdn)).toString();
	}

	private JSONObject publicUser(JSONObject user) throws Exception {
		JSONObject out = new JSONObject();
		for (String field : new String[] { "userid", "email", "msisdn", "logintype", "fbid", "twitterid", "googleid" }) {
			out.put(field, user.optString(field));
		}
		return out.put("profilepic", user.optString("profilepic")).put("subscribed", subscribed.containsKey(user.getString("userid")) ? "g" : "c");
	}

	private String plans(String userid) throws Exception {
		JSONObject service = new JSONObject(catalogue.getJSONObject("service").toString());
		JSONObject subscription = subscribed.get(userid);
		JSONArray plans = new JSONArray();
		for (Object p : each(catalogue.getJSONArray("plans"))) {
			boolean own = subscription != null && subscription.getString("planid").equals(((JSONObject) p).getString("id"));
			plans.put(new JSONObject(p.toString()).put("status", own ? "y" : "n"));
		}
		service.put("status", subscription != null ? "y" : "n").put("freetrail", "0").put("plans", plans);
		if (subscription != null) {
			service.put("reneweddate", subscription.getString("reneweddate"));
		}
		return new JSONObject().put("subscriptions", new JSONObject().put("service", new JSONArray().put(service))).toString();
	}

	private String search(String keyword, String ctype, int page) throws Exception {
		JSONArray found = new JSONArray();
		boolean albums = "album".equals(ctype);
		for (Object o : each(catalogue.getJSONArray(albums ? "albums" : "tracks"))) {
			JSONObject item = (JSONObject) o;
			if (matches(item.getString("title"), keyword)) {
				found.put(albums ? album(item) : track(item));
			}
		}
		if (found.length() == 0) {
			return new JSONObject().put(albums ? "albumsresult" : "tracksresult", new JSONObject()).toString();
		}
		JSONObject paged = new JSONObject(page(new JSONObject(), albums ? "albums" : "tracks", found, page));
		JSONObject group = new JSONObject().put("pager", paged.get("pager")).put(albums ? "albums" : "tracks", paged.get(albums ? "albums" : "tracks"));
		return new JSONObject().put(albums ? "albumsresult" : "tracksresult", group).toString();
	}

	private static boolean matches(String text, String keyword) {
		return keyword != null && !keyword.trim().isEmpty() && text.toLowerCase().contains(keyword.trim().toLowerCase());
	}

	private static String page(JSONObject head, String key, JSONArray all, int page) throws Exception {
		int pages = Math.max(1, (all.length() + PAGE - 1) / PAGE);
		JSONArray slice = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(all.length(), page * PAGE); i++) {
			slice.put(all.get(i));
		}
		return head.put(key, slice).put("pager", new JSONObject().put("pageno", String.valueOf(page)).put("pages", String.valueOf(pages))).toString();
	}

	private JSONObject details(String id) throws Exception {
		JSONObject group = id.startsWith("al") ? album(find("albums", id)) : null;
		if (group == null) {
			group = id.startsWith("p") || id.startsWith("up") ? playlistById(id) : find(id.startsWith("ar") ? "artists" : "genres", id);
			group = group == null ? new JSONObject() : new JSONObject(group.toString());
			group.put("id", id).put("title", group.optString("pname", group.optString("name"))).put("packshot", MEDIA + "art/" + id + ".png");
			group.remove("items");
			JSONArray tracks = groupTracks(id);
			group.put("trackcount", String.valueOf(tracks.length())).put("displayduration", duration(tracks));
		}
		return group;
	}

	private JSONArray groups(String id) throws Exception {
		JSONArray out = new JSONArray();
		String kind = id.startsWith("ar") ? "artists" : id.startsWith("p") ? "playlists" : "genres";
		for (Object o : each(catalogue.getJSONArray(kind))) {
			JSONObject g = (JSONObject) o;
			out.put(kind.equals("playlists") ? playlist(g) : new JSONObject(g.toString()).put("packshot", MEDIA + "art/" + g.getString("id") + ".png")
					.put("count", String.valueOf(groupTracks(g.getString("id")).length())));
		}
		return out;
	}

	private JSONArray groupTracks(String id) throws Exception {
		if (id.startsWith("al")) {
			return tracks("albumid", id);
		}
		if (id.startsWith("ar")) {
			return tracks("artistid", id);
		}
		if (id.startsWith("g")) {
			return tracks("genreid", id);
		}
		JSONArray out = new JSONArray();
		JSONObject p = playlistById(id);
		if (p != null) {
			for (Object t : each(p.getJSONArray("items"))) {
				out.put(track(find("tracks", t.toString())));
			}
		}
		return out;
	}

	private JSONArray tracks(String field, String value) throws Exception {
		JSONArray out = new JSONArray();
		for (Object o : each(catalogue.getJSONArray("tracks"))) {
			if (((JSONObject) o).getString(field).equals(value)) {
				out.put(track((JSONObject) o));
			}
		}
		return out;
	}

	private JSONObject track(JSONObject t) throws Exception {
		JSONObject album = find("albums", t.getString("albumid"));
		return new JSONObject(t.toString()).put("artistname", find("artists", t.getString("artistid")).getString("name"))
				.put("packshot", MEDIA + "art/" + t.getString("id") + ".png").put("prelisten", MEDIA + "audio/" + t.getString("id") + ".wav")
				.put("downloadurl", MEDIA + "audio/" + t.getString("id") + ".wav").put("cattype", "FS")
				.put("displayduration", duration(new JSONArray().put(t))).put("filesize", "0.02 MB").put("size", "0.02 MB")
				.put("price", "10").put("isdownloaded", "0").put("parenttitle", album.getString("title")).put("typename", "song").put("user", "app");
	}

	private JSONObject album(JSONObject a) throws Exception {
		JSONArray tracks = tracks("albumid", a.getString("id"));
		String count = String.valueOf(tracks.length());
		return new JSONObject(a.toString()).put("artistname", find("artists", a.getString("artistid")).getString("name"))
				.put("packshot", MEDIA + "art/" + a.getString("id") + ".png").put("cattype", "MV").put("imagetype", "A")
				.put("trackcount", count).put("contentcount", count).put("displayduration", duration(tracks))
				.put("filesize", "0.1 MB").put("typename", "album").put("user", "app");
	}

	/** The tracks' total duration as mm:ss. */
	private static String duration(JSONArray tracks) throws Exception {
		int seconds = 0;
		for (Object t : each(tracks)) {
			seconds += Integer.parseInt(((JSONObject) t).getString("duration"));
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	private JSONObject playlist(JSONObject p) throws Exception {
		String count = String.valueOf(p.getJSONArray("items").length());
		return new JSONObject().put("pid", p.getString("pid")).put("id", p.getString("pid")).put("pname", p.getString("pname"))
				.put("name", p.getString("pname")).put("title", p.getString("pname")).put("trackcount", count).put("count", count)
				.put("packshot", MEDIA + "art/" + p.getString("pid") + ".png").put("typename", "playlist")
				.put("user", p.getString("pid").startsWith("up") ? "user" : "app");
	}

	private JSONObject playlistById(String pid) throws Exception {
		JSONObject p = find("playlists", pid);
		if (p == null) {
			for (List<JSONObject> list : playlists.values()) {
				for (JSONObject own : list) {
					p = own.getString("pid").equals(pid) ? own : p;
				}
			}
		}
		return p;
	}

	private JSONObject userPlaylist(String userid, String pid) throws Exception {
		for (JSONObject p : playlists.getOrDefault(userid, new ArrayList<>())) {
			if (p.getString("pid").equals(pid)) {
				return p;
			}
		}
		return null;
	}

	private JSONObject friend(JSONObject other, String userid) throws Exception {
		return new JSONObject().put("contactid", other.getString("userid")).put("frnd_userid", other.getString("userid"))
				.put("name", other.optString("firstname", other.optString("email"))).put("profilepic", other.optString("profilepic"));
	}

	private JSONObject find(String list, String id) throws Exception {
		for (Object o : each(catalogue.getJSONArray(list))) {
			JSONObject item = (JSONObject) o;
			if (item.optString("id", item.optString("pid")).equals(id)) {
				return item;
			}
		}
		return null;
	}

	private JSONObject byField(String field, String value) throws Exception {
		for (JSONObject user : users.values()) {
			if (!value.isEmpty() && value.equals(user.optString(field))) {
				return user;
			}
		}
		return null;
	}

	private static List<Object> each(JSONArray array) throws Exception {
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.get(i));
		}
		return out;
	}

	private static String socialKey(String type) {
		return type.equals("fb") ? "fbid" : type.equals("twitter") ? "twitterid" : "googleid";
	}

	private static JSONObject status(String code, String description) throws Exception {
		return new JSONObject().put("statuscode", code).put("statusdescription", description);
	}
}
