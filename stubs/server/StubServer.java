/*
 * Stand-in for the app's backend: a small HTTP server (JDK only) that answers each path the app
 * calls from a data file and logs what the app sent. It holds no business logic of the real
 * service.
 *
 * Mapping rule: a request for PATH (query and any trailing '/' dropped) is answered from the file
 * DATA/PATH.xml (sent as text/xml), else DATA/PATH.html (sent as text/html). A file
 * DATA/PATH.NAME=VALUE.xml (or .html), where NAME=VALUE is a query or form parameter of the
 * request, is taken before these, so one path can answer per id. No file: 404. DATA is
 * stubs/server/data under the working directory, or the system property stub.server.data.
 * e.g. /mobile/finance/getOverview.htm -> DATA/mobile/finance/getOverview.htm.xml,
 * /android/getAccountDetails.htm?accountID=101 -> DATA/android/getAccountDetails.htm.accountID=101.html
 *
 * "{host}" in a data file becomes the host:port the request was sent to, for addresses that point
 * back at this server.
 *
 * Two paths have more than a data file:
 * - /mobile/userLogin also sets a session cookie. Any sign-in is accepted (the password arrives
 *   RSA-encrypted and is not checked).
 * - /mobile/getAggregatedURLs.htm answers its repeated url=PATH?QUERY parameters with one
 *   request{url, name, response, error} each: response is the data of that PATH (found by the rule
 *   above, XML-escaped), error is empty, or "not found" when there is no file.
 *
 * Every request (method, path, decoded query and form parameters; another body only as its
 * size and type) is printed to stdout and kept in memory (requests()).
 *
 * Run: java stubs/server/StubServer.java [port]   (from /work/main; port 8888 by default, 0 for a
 * free one). In a test: int port = StubServer.start(0); ... StubServer.requests(); StubServer.stop();
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

	public static final int DEFAULT_PORT = 8888;
	public static final String DATA_PROPERTY = "stub.server.data";

	private static final String LOGIN = "/mobile/userLogin";
	private static final String AGGREGATED = "/mobile/getAggregatedURLs.htm";
	private static final String[] EXTENSIONS = { ".xml", ".html" };

	private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<Request>());
	private static final AtomicInteger SESSIONS = new AtomicInteger();
	private static HttpServer _server;

	/**
	 * One request as the server received it. Parameters keep their order; a repeated name has
	 * several values.
	 */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, List<String>> params;

		Request(String method, String path, Map<String, List<String>> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}

		/** First value of the parameter, or null. */
		public String param(String name) {
			List<String> values = params.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("stub server on http://127.0.0.1:" + port + ", data in " + dataDir().getAbsolutePath());
	}

	/** Starts the server on 127.0.0.1 (port 0: a free one) and returns the bound port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		_server = server;
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (_server != null) {
			_server.stop(0);
			_server = null;
		}
	}

	/** A copy of the requests received so far, oldest first. */
	public static List<Request> requests() {
		synchronized (REQUESTS) {
			return new ArrayList<Request>(REQUESTS);
		}
	}

	public static void clearRequests() {
		REQUESTS.clear();
	}

	public static File dataDir() {
		return new File(System.getProperty(DATA_PROPERTY, "stubs/server/data"));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
			addParams(params, exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			String bodyType = exchange.getRequestHeaders().getFirst("Content-Type");
			// Form bodies come as x-www-form-urlencoded, or as text/plain from hand-built "k=v&..." entities
			if (bodyType == null || bodyType.contains("form-urlencoded") || bodyType.startsWith("text/plain")) {
				addParams(params, new String(body, StandardCharsets.UTF_8));
			} else if (body.length > 0) {
				params.put("(body)", List.of(body.length + " bytes of " + bodyType));
			}
			Request request = new Request(exchange.getRequestMethod(), path, params);
			REQUESTS.add(request);
			System.out.println(request);

			int code = 200;
			String type = "text/xml; charset=UTF-8";
			String reply;
			if (AGGREGATED.equals(path)) {
				reply = aggregate(params.get("url"), exchange);
			} else {
				File file = find(path, params);
				if (file == null) {
					code = 404;
					type = "text/plain; charset=UTF-8";
					reply = "not found: " + path;
				} else {
					reply = read(file, exchange);
					if (file.getName().endsWith(".html")) {
						type = "text/html; charset=UTF-8";
					}
				}
			}
			if (LOGIN.equals(path) && code == 200) {
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=stub" + SESSIONS.incrementAndGet() + "; Path=/");
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
		} finally {
			exchange.close();
		}
	}

	private static String aggregate(List<String> urls, HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<requests>\n");
		for (String url : urls == null ? List.<String>of() : urls) {
			int query = url.indexOf('?');
			String path = query < 0 ? url : url.substring(0, query);
			Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
			addParams(params, query < 0 ? null : url.substring(query + 1));
			File file = find(path, params);
			xml.append("<request><url>").append(escape(url)).append("</url><name>").append(escape(path))
					.append("</name><response>").append(file == null ? "" : escape(read(file, exchange)))
					.append("</response><error>").append(file == null ? "not found" : "").append("</error></request>\n");
		}
		return xml.append("</requests>\n").toString();
	}

	/** The data file for the path by the mapping rule, or null. */
	private static File find(String path, Map<String, List<String>> params) {
		String base = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, List<String>> param : params.entrySet()) {
			for (String value : param.getValue()) {
				names.add(base + "." + param.getKey() + "=" + value);
			}
		}
		names.add(base);
		for (String name : names) {
			if (name.contains("..")) {
				continue;
			}
			for (String extension : EXTENSIONS) {
				File file = new File(dataDir(), name + extension);
				if (file.isFile()) {
					return file;
				}
			}
		}
		return null;
	}

	private static void addParams(Map<String, List<String>> params, String encoded) {
		if (encoded == null) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = decode(equals < 0 ? pair : pair.substring(0, equals));
			String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
			params.computeIfAbsent(name, key -> new ArrayList<String>()).add(value);
		}
	}

	/** Decodes a form value; a value that isn't well encoded (the app sends some raw) stays as it came. */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/** The file's text; "{host}" in it (an address back at this server) becomes the request's host:port. */
	private static String read(File file, HttpExchange exchange) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		return text.replace("{host}", exchange.getRequestHeaders().getFirst("Host"));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
