// Part of the stand-in servers: reading requests and writing answers.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What both stand-in servers read from a request and write back.
 */
final class Exchanges {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private Exchanges() {
	}

	/** The form fields of the body and of the query. */
	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
			body.write(buffer, 0, read);
		String query = exchange.getRequestURI().getRawQuery();
		for (String text : new String[] { body.toString("UTF-8"), query == null ? "" : query })
			for (String pair : text.split("&"))
				if (pair.contains("="))
					form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return form;
	}

	/** The parameters of an OAuth Authorization header. */
	static Map<String, String> oauth(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher matcher = OAUTH_PARAM.matcher(header);
			while (matcher.find())
				params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
		}
		return params;
	}

	static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static void answer(HttpExchange exchange, int status, String text) throws IOException {
		answer(exchange, status, text.startsWith("{") ? "application/json" : "text/plain", text.getBytes("UTF-8"));
	}
}
