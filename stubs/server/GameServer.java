// Stand-in for the game's own server, which is not rebuilt here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's own server, which is not rebuilt here. It registers devices with access
 * tokens of its own making, keeps the profiles sent with a token it issued, and answers a
 * placeholder image for every share icon. Everything is kept in memory.
 */
public final class GameServer {

	/** The registrations asked for, refused or not, oldest first. */
	public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<Map<String, String>>();

	/** The profiles received, by the access token they came with. */
	public static final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();

	/** Set by a test's own call: registrations are refused while it is true. */
	public static volatile boolean refuseRegistrations = false;

	private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private static HttpServer server;

	private GameServer() {
	}

	public static synchronized void start(int port) throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/register", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = Exchanges.form(exchange);
				registrations.add(form);
				if (refuseRegistrations) {
					Exchanges.answer(exchange, 503, "Registrations are closed");
				} else {
					String token = UUID.randomUUID().toString();
					tokens.add(token);
					Exchanges.answer(exchange, 200, token);
				}
			}
		});
		server.createContext("/user", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = Exchanges.form(exchange);
				String token = form.remove("accessToken");
				if (token == null || !tokens.contains(token)) {
					Exchanges.answer(exchange, 403, "Unknown access token");
				} else {
					users.put(token, form);
					Exchanges.answer(exchange, 200, "OK");
				}
			}
		});
		BufferedImage icon = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				icon.setRGB(x, y, Color.ORANGE.getRGB());
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", png);
		server.createContext("/icons/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Exchanges.answer(exchange, 200, "image/png", png.toByteArray());
			}
		});
		server.start();
	}
}
