package org.midatra.stubs.picasa;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Picasa Web data API and its ClientLogin sign-in, which cannot be reached from
 * here: a small HTTP server answering the requests Share Media makes, over the photos kept in the
 * folder it is started on. Each sub folder is a user (its password, if any, in .password), each of
 * its sub folders an album (title, access, key and description in .album.properties), each JPEG in
 * it a photo (title, summary, keywords, timestamp and version in NAME.jpg.properties). It serves the
 * user and album feeds, photo entries, the images at the sizes asked (imgmax), album creation,
 * photo upload, update and delete, and an HTML page per user and album. The program reaches it by
 * -Dpicasaweb.url=http://127.0.0.1:PORT.
 *
 * Start: java -cp stubs/picasa/target/classes org.midatra.stubs.picasa.PicasaStandIn PORT FOLDER
 */
public class PicasaStandIn {

	private static final String NAMESPACES = " xmlns='http://www.w3.org/2005/Atom' xmlns:gphoto='http://schemas.google.com/photos/2007'"
			+ " xmlns:media='http://search.yahoo.com/mrss/' xmlns:gd='http://schemas.google.com/g/2005'";

	private final File root;
	private final HttpServer server;
	private final String base;
	/** the signed in users, by token */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	public PicasaStandIn(int port, File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String getBase() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PicasaStandIn standIn = new PicasaStandIn(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Picasa Web stand-in on " + standIn.getBase() + ", users " + Arrays.toString(new File(args[1]).list()));
	}

	/** an answer other than 200 OK */
	private static class Status extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static Map<String, String> parameters(String query) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				if (nameValue[0].length() > 0)
					parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
							nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return parameters;
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String user = authorization == null ? null : tokens.get(authorization.replaceFirst(".*auth=", ""));
			String[] parts = path.substring(1).split("/");
			if (path.equals("/accounts/ClientLogin")) {
				reply(exchange, 200, "text/plain", login(parameters(new String(body, StandardCharsets.UTF_8))));
			} else if (path.startsWith("/data/feed/api/user/") && parts.length == 5 && method.equals("GET")) {
				reply(exchange, 200, "application/atom+xml", userFeed(parts[4]));
			} else if (path.startsWith("/data/feed/api/user/") && parts.length == 5 && method.equals("POST")) {
				reply(exchange, 201, "application/atom+xml", createAlbum(parts[4], user, body));
			} else if (path.startsWith("/data/feed/api/user/") && parts.length == 7 && method.equals("GET")) {
				reply(exchange, 200, "application/atom+xml", albumFeed(parts[4], parts[6], parameters.get("authkey"), user));
			} else if (path.startsWith("/data/feed/api/user/") && parts.length == 7 && method.equals("POST")) {
				reply(exchange, 201, "application/atom+xml", upload(parts[4], parts[6], user,
						exchange.getRequestHeaders().getFirst("Content-Type"), body));
			} else if (path.startsWith("/data/entry/api/user/") && parts.length >= 9) {
				File photo = photo(parts[4], parts[6], parts[8]);
				if (method.equals("GET")) {
					reply(exchange, 200, "application/atom+xml", ("<?xml version='1.0'?>" + photoEntry(parts[4], parts[6], photo, true))
							.getBytes(StandardCharsets.UTF_8));
				} else if (method.equals("PUT")) {
					reply(exchange, 200, "application/atom+xml", update(parts[4], parts[6], photo, user, body));
				} else if (method.equals("DELETE")) {
					owner(parts[4], user);
					photo.delete();
					new File(photo.getPath() + ".properties").delete();
					reply(exchange, 200, "text/plain", new byte[0]);
				}
			} else if (path.startsWith("/image/") && parts.length == 4) {
				reply(exchange, 200, "image/jpeg", image(photo(parts[1], parts[2], parts[3]), parameters.get("imgmax")));
			} else if (parts.length == 1 || parts.length == 2) {
				reply(exchange, 200, "text/html", page(parts, parameters.get("authkey"), user));
			} else {
				throw new Status(404, "Not found");
			}
		} catch (Status e) {
			reply(exchange, e.code, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private byte[] login(Map<String, String> form) throws Exception {
		String user = String.valueOf(form.get("Email")).replaceFirst("@.*", "");
		File password = new File(new File(root, user), ".password");
		if (!password.isFile() || !new String(Files.readAllBytes(password.toPath()), StandardCharsets.UTF_8).trim()
				.equals(form.get("Passwd")))
			throw new Status(403, "Error=BadAuthentication");
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		// All three lines carry the same token, where ClientLogin returns three different values;
		// handle only takes the text after auth= in the Authorization header, so a client sending
		// GoogleLogin auth=TOKEN is matched.
		return ("SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n").getBytes(StandardCharsets.UTF_8);
	}

	private File user(String user) throws Status {
		File folder = new File(root, user);
		if (user.startsWith(".") || !folder.isDirectory())
			throw new Status(404, "Unknown user");
		return folder;
	}

	private void owner(String user, String signedIn) throws Status {
		if (!user.equals(signedIn))
			throw new Status(403, "Not signed in as " + user);
	}

	private static Properties properties(File file) throws IOException {
		Properties properties = new Properties();
		if (file.isFile()) {
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		}
		return properties;
	}

	private static void store(Properties properties, File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
	}

	private static String xml(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
	}

	private static String date(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	private static String kind(String kind) {
		return "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/photos/2007#" + kind + "'/>";
	}

	/**
	 * The album folder, which a private album shows only to its owner or with its key.
	 */
	private File album(String user, String name, String authkey, String signedIn) throws Exception {
		File album = new File(user(user), name);
		if (name.startsWith(".") || !album.isDirectory())
			throw new Status(404, "Unknown album");
		Properties properties = properties(new File(album, ".album.properties"));
		if ("private".equals(properties.getProperty("access")) && !user.equals(signedIn)
				&& (authkey == null || !authkey.equals(properties.getProperty("key"))))
			throw new Status(404, "Unknown album");
		return album;
	}

	private String albumEntry(String user, File album) throws IOException {
		Properties properties = properties(new File(album, ".album.properties"));
		String access = properties.getProperty("access", "public");
		String link = base + "/" + user + "/" + album.getName() + ("private".equals(access) ? "?authkey=" + properties.getProperty("key") : "");
		return "<entry><id>" + base + "/data/entry/api/user/" + user + "/albumid/" + album.getName() + "</id><updated>"
				+ date(album.lastModified()) + "</updated>" + kind("album") + "<title>"
				+ xml(properties.getProperty("title", album.getName())) + "</title><summary>"
				+ xml(properties.getProperty("description", "")) + "</summary><link rel='alternate' type='text/html' href='"
				+ xml(link) + "'/><gphoto:id>" + album.getName() + "</gphoto:id><gphoto:name>" + album.getName()
				+ "</gphoto:name><gphoto:access>" + access + "</gphoto:access></entry>";
	}

	private byte[] userFeed(String user) throws Exception {
		StringBuilder feed = new StringBuilder("<?xml version='1.0'?><feed" + NAMESPACES + "><id>" + base + "/data/feed/api/user/"
				+ user + "</id><updated>" + date(System.currentTimeMillis()) + "</updated>" + kind("user") + "<title>" + xml(user)
				+ "</title>");
		File[] albums = user(user).listFiles(File::isDirectory);
		Arrays.sort(albums);
		// private albums are reached by their link only
		for (File album : albums) {
			// Private albums are left out even when their owner is signed in, whereas the service
			// lists them in the owner's own feed.
			if (!"private".equals(properties(new File(album, ".album.properties")).getProperty("access")))
				feed.append(albumEntry(user, album));
		}
		return feed.append("</feed>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static String text(Document document, String name) {
		NodeList nodes = document.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private byte[] createAlbum(String user, String signedIn, byte[] body) throws Exception {
		owner(user, signedIn);
		Document entry = parse(body);
		String title = text(entry, "title");
		String name = title.replaceAll("[^A-Za-z0-9]", "");
		File album = new File(user(user), name);
		for (int i = 1; album.exists(); i++)
			album = new File(user(user), name + i);
		album.mkdir();
		Properties properties = new Properties();
		properties.setProperty("title", title);
		properties.setProperty("description", String.valueOf(text(entry, "summary")));
		properties.setProperty("access", "private".equals(text(entry, "access")) ? "private" : "public");
		properties.setProperty("key", UUID.randomUUID().toString().replace("-", ""));
		store(properties, new File(album, ".album.properties"));
		return ("<?xml version='1.0'?>" + albumEntry(user, album).replace("<entry>", "<entry" + NAMESPACES + ">"))
				.getBytes(StandardCharsets.UTF_8);
	}

	private File photo(String user, String album, String id) throws Exception {
		File photo = new File(new File(user(user), album), id + ".jpg");
		if (id.startsWith(".") || !photo.isFile())
			throw new Status(404, "Unknown photo");
		return photo;
	}

	private String photoEntry(String user, String album, File photo, boolean namespaces) throws Exception {
		Properties properties = properties(new File(photo.getPath() + ".properties"));
		String id = photo.getName().substring(0, photo.getName().length() - 4);
		String entryId = base + "/data/entry/api/user/" + user + "/albumid/" + album + "/photoid/" + id;
		String version = properties.getProperty("version", "1");
		String url = base + "/image/" + user + "/" + album + "/" + id;
		BufferedImage image = ImageIO.read(photo);
		byte[] bytes = Files.readAllBytes(photo.toPath());
		String checksum = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		return "<entry" + (namespaces ? NAMESPACES : "") + "><id>" + entryId + "</id><updated>" + date(photo.lastModified())
				+ "</updated>" + kind("photo") + "<title>" + xml(properties.getProperty("title", photo.getName())) + "</title><summary>"
				+ xml(properties.getProperty("summary", "")) + "</summary><content type='image/jpeg' src='" + url + "'/>"
				+ "<link rel='edit' type='application/atom+xml' href='" + entryId + "/" + version + "'/><gphoto:id>" + id
				+ "</gphoto:id><gphoto:albumid>" + album + "</gphoto:albumid><gphoto:version>" + version + "</gphoto:version>"
				+ "<gphoto:width>" + image.getWidth() + "</gphoto:width><gphoto:height>" + image.getHeight() + "</gphoto:height>"
				+ "<gphoto:size>" + bytes.length + "</gphoto:size><gphoto:checksum>" + checksum + "</gphoto:checksum>"
				+ "<gphoto:timestamp>" + properties.getProperty("timestamp", String.valueOf(photo.lastModified()))
				+ "</gphoto:timestamp><media:group><media:content url='" + url + "' type='image/jpeg' medium='image'/>"
				+ "<media:keywords>" + xml(properties.getProperty("keywords", "")) + "</media:keywords><media:title>"
				+ xml(properties.getProperty("title", photo.getName())) + "</media:title></media:group></entry>";
	}

	private byte[] albumFeed(String user, String name, String authkey, String signedIn) throws Exception {
		File album = album(user, name, authkey, signedIn);
		Properties properties = properties(new File(album, ".album.properties"));
		StringBuilder feed = new StringBuilder("<?xml version='1.0'?><feed" + NAMESPACES + "><id>" + base + "/data/feed/api/user/"
				+ user + "/albumid/" + name + "</id><updated>" + date(album.lastModified()) + "</updated>" + kind("album")
				+ "<title>" + xml(properties.getProperty("title", name)) + "</title><subtitle>"
				+ xml(properties.getProperty("description", "")) + "</subtitle><gphoto:id>" + name + "</gphoto:id><gphoto:name>"
				+ name + "</gphoto:name>");
		File[] photos = album.listFiles((dir, file) -> file.toLowerCase().endsWith(".jpg"));
		Arrays.sort(photos);
		for (File photo : photos)
			feed.append(photoEntry(user, name, photo, false));
		return feed.append("</feed>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
				return i;
		}
		return -1;
	}

	/**
	 * A photo sent as multipart/related: its Atom entry, then the JPEG.
	 */
	private byte[] upload(String user, String name, String signedIn, String type, byte[] body) throws Exception {
		owner(user, signedIn);
		File album = album(user, name, null, signedIn);
		byte[] boundary = ("--" + type.replaceFirst(".*boundary=\"?([^\";]*)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] separator = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int first = indexOf(body, boundary, 0);
		int entryStart = indexOf(body, separator, first) + 4;
		int second = indexOf(body, boundary, entryStart);
		int imageStart = indexOf(body, separator, second) + 4;
		int end = indexOf(body, boundary, imageStart);
		Document entry = parse(Arrays.copyOfRange(body, entryStart, second));
		String title = text(entry, "title");
		String id = String.valueOf(title).replaceAll("\\.[^.]*$", "").replaceAll("[^A-Za-z0-9]", "");
		File photo = new File(album, id + ".jpg");
		for (int i = 1; photo.exists(); i++)
			photo = new File(album, id + i + ".jpg");
		Files.write(photo.toPath(), Arrays.copyOfRange(body, imageStart, end - 2));
		Properties properties = new Properties();
		properties.setProperty("title", String.valueOf(title));
		properties.setProperty("summary", String.valueOf(text(entry, "summary")));
		if (text(entry, "timestamp") != null)
			properties.setProperty("timestamp", text(entry, "timestamp"));
		store(properties, new File(photo.getPath() + ".properties"));
		return ("<?xml version='1.0'?>" + photoEntry(user, name, photo, true)).getBytes(StandardCharsets.UTF_8);
	}

	private byte[] update(String user, String album, File photo, String signedIn, byte[] body) throws Exception {
		owner(user, signedIn);
		Document entry = parse(body);
		File file = new File(photo.getPath() + ".properties");
		Properties properties = properties(file);
		properties.setProperty("title", String.valueOf(text(entry, "title")));
		properties.setProperty("summary", String.valueOf(text(entry, "summary")));
		if (text(entry, "timestamp") != null)
			properties.setProperty("timestamp", text(entry, "timestamp"));
		properties.setProperty("version", String.valueOf(Integer.parseInt(properties.getProperty("version", "1")) + 1));
		store(properties, file);
		return ("<?xml version='1.0'?>" + photoEntry(user, album, photo, true)).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The photo, made smaller when imgmax asks a smaller size.
	 */
	private static byte[] image(File photo, String imgmax) throws IOException {
		BufferedImage image = ImageIO.read(photo);
		// Any whole number is honoured as imgmax; a value with a letter, such as a crop suffix the
		// service accepts, makes parseInt throw and the request ends in a 500.
		int max = imgmax == null ? Integer.MAX_VALUE : Integer.parseInt(imgmax);
		if (Math.max(image.getWidth(), image.getHeight()) <= max)
			return Files.readAllBytes(photo.toPath());
		double ratio = (double) max / Math.max(image.getWidth(), image.getHeight());
		int width = Math.max(1, (int) (image.getWidth() * ratio));
		int height = Math.max(1, (int) (image.getHeight() * ratio));
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		small.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * The web page of a user (its public albums) or of an album (its photos).
	 */
	private byte[] page(String[] parts, String authkey, String signedIn) throws Exception {
		StringBuilder page = new StringBuilder("<html><body><h1>" + xml(parts[0]) + "</h1>");
		if (parts.length == 1) {
			File[] albums = user(parts[0]).listFiles(File::isDirectory);
			Arrays.sort(albums);
			for (File album : albums) {
				Properties properties = properties(new File(album, ".album.properties"));
				if (!"private".equals(properties.getProperty("access")))
					page.append("<p><a href='/").append(parts[0]).append('/').append(album.getName()).append("'>")
							.append(xml(properties.getProperty("title", album.getName()))).append("</a></p>");
			}
		} else {
			File album = album(parts[0], parts[1], authkey, signedIn);
			page.append("<h2>").append(xml(properties(new File(album, ".album.properties")).getProperty("title", album.getName())))
					.append("</h2>");
			File[] photos = album.listFiles((dir, file) -> file.toLowerCase().endsWith(".jpg"));
			Arrays.sort(photos);
			for (File photo : photos)
				page.append("<img src='/image/").append(parts[0]).append('/').append(album.getName()).append('/')
						.append(photo.getName().replaceAll("\\.jpg$", "")).append("?imgmax=160'/>");
		}
		return page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}
}
