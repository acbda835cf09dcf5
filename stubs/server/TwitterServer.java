// Stand-in for Twitter's API server, which cannot be reached here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Twitter's API server, which cannot be reached here. It runs OAuth 1.0a with tokens
 * of its own making (request token, the browser's authorize page, access token), answers account
 * settings for the access tokens it issued, and keeps the statuses posted, refusing a text it
 * already has with 403. It listens where the twitter4j.restBaseURL property points.
 */
public final class TwitterServer {

	/** The statuses posted, oldest first. */
	public static final List<String> statuses = new CopyOnWriteArrayList<String>();

	/** Set by a test's own call: when not 0, status updates are refused with this HTTP status. */
	public static volatile int refuseUpdates = 0;

	/** Request token to {secret, callback, verifier}. */
	private static final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	/** The access tokens handed out. */
	private static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	private static HttpServer server;
	private static long lastId = 0;

	private TwitterServer() {
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("localhost", URI.create(System.getProperty("twitter4j.restBaseURL")).getPort()), 0);
		server.createContext("/oauth/request_token", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> oauth = Exchanges.oauth(exchange);
				if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_callback") == null) {
					Exchanges.answer(exchange, 401, "Missing consumer key or callback");
					return;
				}
				String token = newToken();
				String secret = newToken();
				requestTokens.put(token, new String[] { secret, oauth.get("oauth_callback"), newToken() });
				Exchanges.answer(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
			}
		});
		server.createContext("/oauth/authorize", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String token = Exchanges.form(exchange).get("oauth_token");
				String[] request = token == null ? null : requestTokens.get(token);
				if (request == null) {
					Exchanges.answer(exchange, 401, "Unknown request token");
					return;
				}
				// Twitter's authorize page asks the user to sign in and approve the app, but this
				// redirects straight back to the callback with the verifier.
				exchange.getResponseHeaders().set("Location", request[1] + "?oauth_token=" + token + "&oauth_verifier=" + request[2]);
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
			}
		});
		server.createContext("/oauth/access_token", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> oauth = Exchanges.oauth(exchange);
				String token = oauth.get("oauth_token");
				String[] request = token == null ? null : requestTokens.get(token);
				if (request == null || !request[2].equals(oauth.get("oauth_verifier"))) {
					Exchanges.answer(exchange, 401, "Unknown request token or verifier");
					return;
				}
				requestTokens.remove(token);
				String accessToken = "1001-" + newToken();
				String secret = newToken();
				accessTokens.add(accessToken);
				// Every access token gets the same fixed user_id 1001 and screen name, whichever
				// account authorized it.
				Exchanges.answer(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + secret
						+ "&user_id=1001&screen_name=" + URLEncoder.encode("stand_in_player", "UTF-8"));
			}
		});
		server.createContext("/1/account/settings.json", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (!authorized(exchange))
					return;
				Exchanges.answer(exchange, 200, "{\"sleep_time\":{\"enabled\":false,\"start_time\":null,\"end_time\":null},\"geo_enabled\":false}");
			}
		});
		server.createContext("/1/statuses/update.json", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (!authorized(exchange))
					return;
				String status = Exchanges.form(exchange).get("status");
				if (status == null) {
					Exchanges.answer(exchange, 400, "{\"error\":\"Missing status\"}");
				} else if (refuseUpdates != 0) {
					Exchanges.answer(exchange, refuseUpdates, "{\"error\":\"Status updates are refused\"}");
				} else if (statuses.contains(status)) {
					Exchanges.answer(exchange, 403, "{\"error\":\"Status is a duplicate.\"}");
				} else {
					statuses.add(status);
					SimpleDateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					Exchanges.answer(exchange, 200, "{\"id\":" + nextId() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"")
							+ "\",\"created_at\":\"" + format.format(new Date()) + "\",\"truncated\":false,\"favorited\":false}");
				}
			}
		});
		server.start();
	}

	/**
	 * Unlike Twitter, this only checks that the oauth_token is one this stub issued and never
	 * verifies the OAuth signature, so any consumer key or secret passes here and at the request
	 * token step.
	 */
	private static boolean authorized(HttpExchange exchange) throws IOException {
		String token = Exchanges.oauth(exchange).get("oauth_token");
		if (token != null && accessTokens.contains(token))
			return true;
		Exchanges.answer(exchange, 401, "{\"error\":\"Could not authenticate you.\"}");
		return false;
	}

	private static synchronized long nextId() {
		return ++lastId;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
