// The project's stand-in for the servers that can't be had here: one JDK HttpServer on 127.0.0.1
// that answers the discount server (newserver.example), the hotel API (open.zhuna.cn,
// www.api.zhuna.cn, w.api.zhuna.cn), the hotel pictures (tp1.znimg.com), the plug-in download host
// (downloads.example) and the Alipay pass API (AlipayPassApi). start() also points the JVM's http
// proxy at it, so every http:// request of the app reaches it with its absolute URI.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler {
	private static StandInServer running;
	private final int port;
	private Discount discount;
	private Hotels hotels;

	private StandInServer(int port) {
		this.port = port;
	}

	/** Starts the stand-in once per JVM and points http.proxyHost/http.proxyPort at it. */
	public static synchronized StandInServer start() {
		if (running == null) {
			// Another class loader of this JVM may have started it already: reuse that one.
			String started = System.getProperty("standin.port");
			if (started != null) {
				running = new StandInServer(Integer.parseInt(started));
			} else {
				System.setProperty("java.awt.headless", "true");
				try {
					HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
					StandInServer s = new StandInServer(http.getAddress().getPort());
					s.discount = new Discount();
					s.hotels = new Hotels();
					http.createContext("/", s);
					http.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "standin");
						t.setDaemon(true);
						return t;
					}));
					http.start();
					running = s;
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				System.setProperty("standin.port", String.valueOf(running.port));
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.port));
			System.setProperty("http.nonProxyHosts", "");
		}
		return running;
	}

	public int port() {
		return port;
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println(start().port());
		Thread.currentThread().join();
	}

	/** A data file of resources/standin. */
	static Object load(String name) {
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
			if (in == null) throw new IOException("missing resource standin/" + name);
			return Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		}
		host = host.toLowerCase();
		try {
			if (host.contains("alipay")) {
				AlipayPassApi.handle(ex);
				return;
			}
			Map<String, String> q = new HashMap<String, String>();
			form(q, uri.getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				form(q, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			String path = uri.getPath() == null ? "/" : uri.getPath();
			Object reply;
			synchronized (this) {
				reply = route(host, path, q);
			}
			if (reply == null) {
				send(ex, 404, "text/html", page("404", "<p>没有这个页面：" + Discount.esc(host + path) + "</p>").getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof byte[]) {
				byte[] b = (byte[]) reply;
				send(ex, 200, path.endsWith(".png") || path.endsWith(".jpg") ? "image/png" : "application/octet-stream", b);
			} else if (reply instanceof String) {
				send(ex, 200, "text/html", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				// The hotel API writes non-ASCII text as unicode escapes, as PHP's json_encode does.
				String json = Json.write(reply);
				// Slashes are written as they are here, whereas PHP's json_encode by default
				// writes each / as \/. A JSON reader gets the same string from both forms.
				if (host.endsWith("zhuna.cn")) {
					StringBuilder b = new StringBuilder();
					json.chars().forEach(c -> b.append(c < 0x80 ? String.valueOf((char) c) : String.format("\\u%04x", c)));
					json = b.toString();
				}
				send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** byte[] (a file), String (a page), a JSON value, or null (not found). */
	private Object route(String host, String path, Map<String, String> q) {
		if (host.endsWith("zhuna.cn")) return hotels.handle(path, q);
		if (host.endsWith("znimg.com")) return path.matches("/.+\\.(jpg|png)") ? png(path, 160, 120) : null;
		if (host.equals("downloads.example")) {
			// The .apk reply is a zip holding only README.txt. A real APK is a zip that also
			// carries AndroidManifest.xml and compiled code, so Android cannot install this one as
			// an app.
			return path.endsWith(".apk") ? zip(path, "Stand-in download of " + path + "\n") : null;
		}
		switch (path) {
		case "/openprocedure.do":
			return discount.procedure(q);
		case "/receivediscount.do":
			return discount.receive(q);
		case "/messagetip.do":
			return discount.messagePage(q.get("usertoken"));
		case "/advisory.do":
			return discount.advisoryPage(q);
		default:
		}
		if (path.startsWith("/images/")) {
			if (!discount.hasImage(path)) return null;
			return path.contains("small") ? png(path, 80, 60) : path.contains("coupon") ? png(path, 200, 120) : png(path, 240, 180);
		}
		if (path.startsWith("/download/")) {
			Map<String, Object> v = discount.versionFile(path.substring("/download/".length()));
			return v == null ? null : zip(path, "valrabex " + Json.str(v, "vername") + " (" + Json.num(v, "vernumber") + ")\n" + Json.str(v, "prompt") + "\n");
		}
		return null;
	}

	private static void form(Map<String, String> q, String text) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int k = pair.indexOf('=');
			try {
				if (k > 0) q.put(URLDecoder.decode(pair.substring(0, k), "UTF-8"), URLDecoder.decode(pair.substring(k + 1), "UTF-8"));
			} catch (IOException | IllegalArgumentException e) {
				q.put(pair.substring(0, k), pair.substring(k + 1));
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type.startsWith("image") || type.contains("octet") ? type : type + ";charset=UTF-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width'><title>"
				+ Discount.esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	/** A plain picture whose colour comes from its path. */
	static byte[] png(String path, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.darker());
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A small zip standing in for a download. */
	static byte[] zip(String path, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("README.txt"));
			z.write(text.getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
