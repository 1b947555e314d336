// Part of the stand-in server for the unreachable dictionary servers: a small HTTP server on
// 127.0.0.1 answering the online API (/api/...) and the offline-dictionary paths (/mobileDictionary/...)
// from the word list stubserver/words.txt. State (versions, built files, error reports) is reset by stop().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class DictionaryServer {
	static final long FIRST_VERSION = 1000;

	private static HttpServer server;
	private static ExecutorService executor;
	private static WordList words;
	private static File dir;
	private static final Map<String, Long> versions = new HashMap<>();
	private static final Map<String, String[]> built = new HashMap<>(); // "a-b-v" -> {path, md5, size, wordCount}
	private static final List<String> reports = new ArrayList<>();

	private DictionaryServer() {
	}

	public static synchronized void start(int port) {
		if (server != null)
			return;
		try {
			words = WordList.load();
			dir = Files.createTempDirectory("stubdict").toFile();
			dir.deleteOnExit();
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-dictionary-server");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			s.createContext("/", DictionaryServer::handle);
			s.start();
			server = s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
		for (String[] b : built.values())
			new File(b[0]).delete();
		dir.delete();
		built.clear();
		versions.clear();
		reports.clear();
	}

	public static void main(String[] args) {
		int port = Integer.getInteger("stub.port", 18765);
		start(port);
		System.out.println("Dictionary stand-in server on http://127.0.0.1:" + port);
	}

	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, List<String>> q = parse(ex.getRequestURI().getRawQuery());
			boolean post = ex.getRequestMethod().equals("POST");
			if (path.equals("/api/reportError")) {
				if (!post)
					throw new Fail(405, "POST only");
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				synchronized (DictionaryServer.class) {
					reports.add(body);
				}
				send(ex, 200, "text/plain", "OK");
				return;
			}
			if (!ex.getRequestMethod().equals("GET"))
				throw new Fail(405, "GET only");
			switch (path) {
			case "/api/translate":
				json(ex, words.translateJson(lang(q, "from"), lang(q, "dest"), need(q, "phrase").trim()));
				break;
			case "/api/phrases":
				String fetch = one(q, "fetch", "DEFAULT");
				if (!fetch.matches("DEFAULT|BEFORE|AFTER"))
					throw new Fail(400, "bad fetch");
				json(ex, words.phrasesJson(lang(q, "from"), lang(q, "dest"), one(q, "phrase", "").trim(), fetch));
				break;
			case "/api/languages":
				json(ex, WordList.languagesJson(one(q, "query", "")));
				break;
			case "/api/image":
				image(ex, need(q, "id"), num(q, "width"), num(q, "height"));
				break;
			case "/api/reportError/count":
				synchronized (DictionaryServer.class) {
					send(ex, 200, "text/plain", String.valueOf(reports.size()));
				}
				break;
			case "/mobileDictionary/getDictInfo":
				StringJoiner j = new StringJoiner(",", "[", "]");
				Set<String> seen = new HashSet<>();
				for (String d : q.getOrDefault("dict", Collections.emptyList())) {
					String[] p = pair(d);
					if (seen.add(p[0] + "-" + p[1]) && words.hasPair(p[0], p[1]))
						j.add(info(p[0], p[1], current(p[0], p[1])));
				}
				json(ex, j.toString());
				break;
			case "/mobileDictionary/get":
				download(ex, lang(q, "from"), lang(q, "dest"), num(q, "version"));
				break;
			case "/admin/publish":
				String[] p = pair(need(q, "dict"));
				if (!words.hasPair(p[0], p[1]))
					throw new Fail(404, "unknown dictionary");
				String k = p[0] + "-" + p[1];
				synchronized (DictionaryServer.class) {
					versions.put(k, current(p[0], p[1]) + 1);
					json(ex, info(p[0], p[1], versions.get(k)));
				}
				break;
			default:
				throw new Fail(404, "no such path");
			}
		} catch (Fail f) {
			send(ex, f.status, "text/plain", f.getMessage());
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static Map<String, List<String>> parse(String raw) {
		Map<String, List<String>> m = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				if (kv.isEmpty())
					continue;
				String[] p = kv.split("=", 2);
				try {
					m.computeIfAbsent(dec(p[0]), x -> new ArrayList<>()).add(p.length > 1 ? dec(p[1]) : "");
				} catch (IllegalArgumentException e) {
					throw new Fail(400, "bad query");
				}
			}
		return m;
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String one(Map<String, List<String>> q, String name, String dflt) {
		List<String> v = q.get(name);
		return v == null ? dflt : v.get(0);
	}

	private static String need(Map<String, List<String>> q, String name) {
		String v = one(q, name, null);
		if (v == null || v.trim().isEmpty())
			throw new Fail(400, "missing " + name);
		return v;
	}

	private static String lang(Map<String, List<String>> q, String name) {
		String v = need(q, name).trim().toLowerCase(Locale.ROOT);
		if (!v.matches("[a-z]{2,3}"))
			throw new Fail(400, "bad language " + name);
		return v;
	}

	private static long num(Map<String, List<String>> q, String name) {
		try {
			return Long.parseLong(need(q, name).trim());
		} catch (NumberFormatException e) {
			throw new Fail(400, "bad number " + name);
		}
	}

	/** "a-b" or "b-a" -> {a, b} in code order. */
	private static String[] pair(String d) {
		String[] p = d.trim().toLowerCase(Locale.ROOT).split("-");
		if (p.length != 2 || !p[0].matches("[a-z]{2,3}") || !p[1].matches("[a-z]{2,3}"))
			throw new Fail(400, "bad dict " + d);
		return p[0].compareTo(p[1]) <= 0 ? p : new String[] { p[1], p[0] };
	}

	private static synchronized long current(String a, String b) {
		return versions.getOrDefault(a + "-" + b, FIRST_VERSION);
	}

	/** The file of pair a-b at that version, built once: {path, md5, size, wordCount}. */
	private static synchronized String[] file(String a, String b, long version) throws Exception {
		String k = a + "-" + b + "-" + version;
		String[] f = built.get(k);
		if (f == null) {
			File out = new File(dir, "dict-" + k + ".db");
			out.delete();
			out.deleteOnExit();
			int count = words.buildDb(a, b, version, out);
			byte[] bytes = Files.readAllBytes(out.toPath());
			String md5 = hex(MessageDigest.getInstance("MD5").digest(bytes));
			f = new String[] { out.getPath(), md5, String.valueOf(bytes.length), String.valueOf(count) };
			built.put(k, f);
		}
		return f;
	}

	static String checksum(String a, String b, long version) {
		String key = hex(("key-" + a + "-" + b + "-" + version).getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
	}

	/** Lowercase hex, as md5 sums and the app's encoder write bytes. */
	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte x : bytes)
			hex.append(String.format("%02x", x));
		return hex.toString();
	}

	private static String info(String a, String b, long version) throws Exception {
		String[] f = file(a, b, version);
		return "{\"checksum\":" + WordList.q(checksum(a, b, version)) + ",\"hash\":" + WordList.q(f[1]) + ",\"version\":"
				+ version + ",\"size\":" + f[2] + ",\"wordCount\":" + f[3] + ",\"from\":" + WordList.q(a) + ",\"to\":"
				+ WordList.q(b) + "}";
	}

	private static void download(HttpExchange ex, String from, String dest, long version) throws Exception {
		String[] p = pair(from + "-" + dest);
		if (!words.hasPair(p[0], p[1]) || version < FIRST_VERSION || version > current(p[0], p[1]))
			throw new Fail(404, "unknown dictionary or version");
		byte[] bytes = Files.readAllBytes(new File(file(p[0], p[1], version)[0]).toPath());
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static void image(HttpExchange ex, String id, long w, long h) throws IOException {
		boolean known = false;
		for (WordList.Entry e : words.entries)
			for (String[] im : e.images)
				known |= im[0].equals(id);
		if (!known)
			throw new Fail(404, "unknown image");
		int width = (int) Math.min(Math.max(w, 1), 2000), height = (int) Math.min(Math.max(h, 1), 2000);
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), id.hashCode() & 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, out.size());
		out.writeTo(ex.getResponseBody());
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", body);
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
	}
}
