/*
 * Answers the REST calls, authorisation page and photo files named in the class comment from a
 * folder of user sub folders; frobs live only in memory, so a restart forgets every authorisation,
 * unlike Flickr.
 */
package org.midatra.stubs.flickr;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Flickr service, which cannot be reached from here: a small HTTP server that the
 * program reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), answering
 * the REST methods Share Media calls (flickr.auth.getFrob, flickr.auth.getToken,
 * flickr.people.findByUsername, flickr.photos.search), the authorisation page, and the photo files
 * at the farm URLs the client library builds. Each sub folder of the folder it is started on is a
 * user, its JPEG files that user's photos. Every REST call must carry the API key and a signature
 * made with the shared secret.
 *
 * Start: java -cp stubs/flickr/target/classes org.midatra.stubs.flickr.FlickrStandIn PORT FOLDER
 * API_KEY SHARED_SECRET
 */
public class FlickrStandIn {

	private final File users;
	private final String apiKey;
	private final String secret;
	private final HttpServer server;
	/** the frobs given, and whether the user allowed them on the authorisation page */
	private final Map<String, Boolean> frobs = new ConcurrentHashMap<String, Boolean>();

	public FlickrStandIn(int port, File users, String apiKey, String secret) throws IOException {
		this.users = users;
		this.apiKey = apiKey;
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		FlickrStandIn standIn = new FlickrStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		System.out.println("Flickr stand-in on 127.0.0.1:" + standIn.getPort() + ", users " + Arrays.toString(new File(args[1]).list()));
	}

	private static Map<String, String> parameters(String query) {
		Map<String, String> parameters = new TreeMap<String, String>();
		if (query == null || query.isEmpty())
			return parameters;
		for (String pair : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return parameters;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			String query = uri.getRawQuery();
			if ("POST".equals(exchange.getRequestMethod())) {
				byte[] body = exchange.getRequestBody().readAllBytes();
				query = new String(body, StandardCharsets.UTF_8);
			}
			Map<String, String> parameters = parameters(query);
			if (host != null && host.startsWith("farm")) {
				photo(exchange, uri.getPath());
			} else if (uri.getPath().startsWith("/services/auth")) {
				authorise(exchange, parameters);
			} else if (uri.getPath().startsWith("/services/rest")) {
				reply(exchange, 200, "text/xml", rest(parameters).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String signature(Map<String, String> parameters) throws Exception {
		StringBuilder signed = new StringBuilder(secret);
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			if (!parameter.getKey().equals("api_sig"))
				signed.append(parameter.getKey()).append(parameter.getValue());
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static String fail(int code, String message) {
		return "<rsp stat=\"fail\"><err code=\"" + code + "\" msg=\"" + message + "\"/></rsp>";
	}

	private static String ok(String content) {
		return "<rsp stat=\"ok\">" + content + "</rsp>";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * The answer to a REST call, after its key and signature are checked.
	 */
	private String rest(Map<String, String> parameters) throws Exception {
		if (!apiKey.equals(parameters.get("api_key")))
			return fail(100, "Invalid API Key");
		if (!signature(parameters).equals(parameters.get("api_sig")))
			return fail(96, "Invalid signature");
		String method = parameters.get("method");
		if ("flickr.auth.getFrob".equals(method)) {
			String frob = UUID.randomUUID().toString();
			frobs.put(frob, false);
			return ok("<frob>" + frob + "</frob>");
		}
		if ("flickr.auth.getToken".equals(method)) {
			if (!Boolean.TRUE.equals(frobs.get(parameters.get("frob"))))
				return fail(108, "Invalid frob");
			// Unlike Flickr, the token is not kept, so later calls are never checked against it,
			// and perms is always read whatever was asked.
			return ok("<auth><token>" + UUID.randomUUID() + "</token><perms>read</perms>"
					+ "<user nsid=\"share-media\" username=\"share-media\" fullname=\"Share Media\"/></auth>");
		}
		if ("flickr.people.findByUsername".equals(method)) {
			String user = parameters.get("username");
			if (user == null || !new File(users, user).isDirectory())
				return fail(1, "User not found");
			return ok("<user id=\"" + xml(user) + "\" nsid=\"" + xml(user) + "\"><username>" + xml(user) + "</username></user>");
		}
		if ("flickr.photos.search".equals(method)) {
			File folder = new File(users, parameters.get("user_id"));
			String[] names = folder.list((dir, name) -> name.toLowerCase().endsWith(".jpg"));
			if (names == null)
				names = new String[0];
			Arrays.sort(names);
			// Unlike Flickr, which caps per_page at 500, no upper bound is applied here, and no
			// other search filter but user_id, page and per_page is read.
			int perPage = Integer.parseInt(parameters.getOrDefault("per_page", "100"));
			int page = Integer.parseInt(parameters.getOrDefault("page", "1"));
			StringBuilder photos = new StringBuilder();
			for (int i = (page - 1) * perPage; i < Math.min(names.length, page * perPage); i++) {
				File file = new File(folder, names[i]);
				// Photo ids are the user folder name and the file's index in sorted order, not
				// Flickr's numeric ids, so adding or removing a file renumbers the later photos.
				String id = folder.getName() + "." + i;
				photos.append("<photo id=\"").append(xml(id)).append("\" owner=\"").append(xml(folder.getName()))
						.append("\" secret=\"s\" server=\"1\" farm=\"1\" title=\"").append(xml(names[i]))
						.append("\" ispublic=\"1\" isfriend=\"0\" isfamily=\"0\" dateadded=\"")
						.append(file.lastModified() / 1000).append("\"/>");
			}
			return ok("<photos page=\"" + page + "\" pages=\"" + Math.max(1, (names.length + perPage - 1) / perPage)
					+ "\" perpage=\"" + perPage + "\" total=\"" + names.length + "\">" + photos + "</photos>");
		}
		return fail(112, "Method \"" + method + "\" not found");
	}

	/**
	 * The page where the user allows Share Media to read the photos of the frob's account.
	 */
	private void authorise(HttpExchange exchange, Map<String, String> parameters) throws Exception {
		String frob = parameters.get("frob");
		String page;
		if (!apiKey.equals(parameters.get("api_key")) || !signature(parameters).equals(parameters.get("api_sig"))
				|| !frobs.containsKey(frob)) {
			page = "<p>This authorisation link is not valid.</p>";
		} else {
			// Merely opening a valid link allows the frob, where Flickr would have the user sign
			// in and confirm first.
			frobs.put(frob, true);
			page = "<p>Share Media may now read your photos. Go back to Share Media and complete the authorisation.</p>";
		}
		reply(exchange, 200, "text/html", ("<html><body><h1>Flickr</h1>" + page + "</body></html>")
				.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A photo file, at /{server}/{user}.{number}_s[_size].jpg, its number in the user's sorted
	 * photos.
	 */
	private void photo(HttpExchange exchange, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String id = name.substring(0, Math.max(0, name.lastIndexOf("_s")));
		int dot = id.lastIndexOf('.');
		File folder = new File(users, id.substring(0, Math.max(0, dot)));
		String[] names = folder.list((dir, file) -> file.toLowerCase().endsWith(".jpg"));
		File file = null;
		if (names != null && dot > 0 && id.substring(dot + 1).matches("\\d+") && Integer.parseInt(id.substring(dot + 1)) < names.length) {
			Arrays.sort(names);
			file = new File(folder, names[Integer.parseInt(id.substring(dot + 1))]);
		}
		if (file == null) {
			reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
	}
}
