/*
 * Stand-in for the servers the app talks to: one loopback HTTP server (com.sun.net.httpserver) that
 * answers by path whatever the host, with the music service (MusicService), the push service
 * (PushService), Twitter's endpoints (TwitterService) and the media files. Runs point the JVM's
 * plain-http proxy at it, so the app's own URLs (musicservice.example, music.example,
 * notify.example) and twitter4j's (twitter.example) land here.
 */
package com.zalmevex.musicbox.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class StandIns {
	public static final String DATA = "stubs/data/";
	public MusicService music;
	public PushService push;
	public TwitterService twitter;
	/** Bytes a second that media files go out at, as over a slow network; 0 sends them at once. */
	public volatile int mediaRate;
	/** While true, the music and push services' answers wait, as on a network that has stalled. */
	public volatile boolean held;
	private final HttpServer server;

	private StandIns() throws Exception {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	/**
	 * Starts the stand-ins and sets the JVM's http proxy to them.
	 */
	public static StandIns start() throws Exception {
		StandIns standIns = new StandIns();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIns.port()));
		System.setProperty("http.nonProxyHosts", "");
		TwitterService.configure();
		return standIns;
	}

	/** Servers as they are before anyone used them. */
	public void reset() throws Exception {
		music = new MusicService(new String(Files.readAllBytes(Paths.get(DATA + "catalogue.json")), StandardCharsets.UTF_8));
		push = new PushService();
		twitter = new TwitterService();
		mediaRate = 0;
		held = false;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("/media/")) {
				String file = path.startsWith("/media/audio/") ? "audio.wav" : "art.png";
				byte[] data = Files.readAllBytes(Paths.get(DATA + file));
				exchange.getResponseHeaders().set("Content-Type", path.endsWith(".wav") ? "audio/wav" : "image/png");
				exchange.sendResponseHeaders(200, data.length);
				OutputStream out = exchange.getResponseBody();
				for (int at = 0; at < data.length;) {
					int rate = mediaRate, chunk = Math.min(rate > 0 ? rate / 10 : data.length, data.length - at);
					out.write(data, at, chunk);
					out.flush();
					at += chunk;
					Thread.sleep(rate > 0 ? 100 : 0);
				}
				out.close();
				return;
			}
			if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
				twitter.handle(exchange, path, query, body);
				return;
			}
			while (held) {
				Thread.sleep(10);
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			String json = path.startsWith("/appnotify/")
					? push.answer(name, exchange.getRequestMethod(), body)
					: music.answer(name, query, body, exchange.getRequestHeaders().getFirst("X-IMI-USERID"),
							exchange.getRequestHeaders().getFirst("X-IMI-DEV-ID"));
			if (json == null) {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}
}
