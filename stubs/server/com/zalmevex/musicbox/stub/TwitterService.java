/*
 * Stand-in for Twitter's endpoints that twitter4j calls (OAuth 1.0a request token, the
 * authentication page, access token, status update), on plain http through twitter4j's own
 * twitter4j.* settings. The authentication page answers as the user's browser would end: a
 * redirect to the app's callback with a verifier for the account set by signInAs (from the start
 * or a test), or with "denied" when none is set.
 */
package com.zalmevex.musicbox.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TwitterService {
	static final String BASE = "http://twitter.example/";
	/** request token to its callback, and to its verifier once the user allowed it. */
	private final Map<String, String> callbacks = new HashMap<>(), verifiers = new HashMap<>();
	/** access token to the account it stands for. */
	private final Map<String, String[]> accessTokens = new HashMap<>();
	/** The statuses posted, as "screen name: text". */
	public final List<String> statuses = new ArrayList<>();
	private String[] account;
	private int next = 1;

	/** The account the user allows the app with: its numeric id and screen name; null for none. */
	public synchronized void signInAs(String id, String screenName) {
		account = id == null ? null : new String[] { id, screenName };
	}

	static void configure() {
		System.setProperty("twitter4j.http.useSSL", "false");
		System.setProperty("twitter4j.oauth.requestTokenURL", BASE + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", BASE + "oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", BASE + "oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", BASE + "oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", BASE + "1.1/");
	}

	synchronized void handle(HttpExchange exchange, String path, Map<String, String> query, String body) throws Exception {
		Map<String, String> oauth = oauth(exchange.getRequestHeaders().getFirst("Authorization"));
		oauth.putAll(StandIns.query(body));
		switch (path) {
			case "/oauth/request_token": {
				String token = "rt" + next++;
				callbacks.put(token, oauth.getOrDefault("oauth_callback", "oob"));
				reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true");
				return;
			}
			case "/oauth/authenticate":
			case "/oauth/authorize": {
				String token = query.get("oauth_token");
				String callback = callbacks.get(token);
				if (callback == null) {
					reply(exchange, 401, "unknown token");
					return;
				}
				String location = callback + "?denied=" + token;
				if (account != null) {
					verifiers.put(token, "v" + next++);
					location = callback + "?oauth_token=" + token + "&oauth_verifier=" + verifiers.get(token);
				}
				exchange.getResponseHeaders().set("Location", location);
				reply(exchange, 302, "");
				return;
			}
			case "/oauth/access_token": {
				String token = oauth.get("oauth_token");
				String verifier = verifiers.remove(token);
				if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
					reply(exchange, 401, "invalid verifier");
					return;
				}
				String access = "at" + next++;
				accessTokens.put(access, account);
				reply(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=s" + access + "&user_id=" + account[0]
						+ "&screen_name=" + account[1]);
				return;
			}
			case "/1.1/statuses/update.json": {
				String[] user = accessTokens.get(oauth.get("oauth_token"));
				String text = StandIns.query(body).get("status");
				if (user == null || text == null) {
					reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
					return;
				}
				statuses.add(user[1] + ": " + text);
				String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
				JSONObject status = new JSONObject().put("id", next++).put("text", text).put("created_at", now)
						.put("user", new JSONObject().put("id", Long.parseLong(user[0])).put("screen_name", user[1])
								.put("name", user[1]).put("created_at", now));
				reply(exchange, 200, status.toString());
				return;
			}
			default:
				reply(exchange, 404, "not found");
		}
	}

	private static Map<String, String> oauth(String header) throws Exception {
		Map<String, String> map = new HashMap<>();
		if (header != null && header.startsWith("OAuth ")) {
			for (String part : header.substring(6).split(",")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2) {
					map.put(pair[0], URLDecoder.decode(pair[1].replace("\"", ""), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static void reply(HttpExchange exchange, int code, String body) throws Exception {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
