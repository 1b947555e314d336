// Part of the stand-in server for the unreachable dictionary servers: the word list
// (stubserver/words.txt, format described at its top) and every answer computed from it.
package stubserver;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.sql.*;
import java.util.*;

final class WordList {
	static final class Entry {
		String src, dst, phrase, meanSrc, meanDst;
		List<String> tr, decl = new ArrayList<>(), declForms = new ArrayList<>();
		List<String[]> examples = new ArrayList<>(), similar = new ArrayList<>();
		List<String[]> images = new ArrayList<>(); // {id, targets, authors}
	}

	static final String[][] LANGS = { { "de", "German", "Deutsch" }, { "en", "English", "English" },
			{ "es", "Spanish", "español" }, { "fr", "French", "français" }, { "pl", "Polish", "polski" } };

	final List<Entry> entries = new ArrayList<>();

	static WordList load() throws IOException {
		InputStream in = WordList.class.getClassLoader().getResourceAsStream("stubserver/words.txt");
		if (in == null)
			in = Files.newInputStream(Paths.get("stubs/server-data/stubserver/words.txt"));
		WordList w = new WordList();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] f = Arrays.copyOf(line.split("\\|", -1), 8);
				for (int i = 0; i < 8; i++)
					f[i] = f[i] == null ? "" : f[i].trim();
				Entry e = new Entry();
				String[] p = f[0].split("-");
				e.src = p[0];
				e.dst = p[1];
				e.phrase = f[1];
				e.tr = list(f[2], ";");
				String[] m = f[3].split("~", -1);
				e.meanSrc = m[0].trim();
				e.meanDst = m.length > 1 ? m[1].trim() : "";
				for (String x : list(f[4], ";")) {
					String[] st = x.split("=>", 2);
					String[] ta = st[1].split("@");
					e.examples.add(new String[] { st[0].trim(), ta[0].trim(), ta.length > 1 ? ta[1].trim() : "1" });
				}
				for (String x : list(f[5], ","))
					e.similar.add(x.split("=", 2));
				String[] d = f[6].split("/", -1);
				e.decl = list(d[0], ",");
				if (d.length > 1)
					e.declForms = list(d[1], ",");
				for (String x : list(f[7], ";"))
					e.images.add(x.split("@", 3));
				w.entries.add(e);
			}
		}
		return w;
	}

	static List<String> list(String s, String sep) {
		List<String> out = new ArrayList<>();
		for (String x : s.split(sep))
			if (!x.trim().isEmpty())
				out.add(x.trim());
		return out;
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	static String arr(Collection<String> items) {
		StringJoiner j = new StringJoiner(",", "[", "]");
		for (String s : items)
			j.add(q(s));
		return j.toString();
	}

	boolean covers(Entry e, String a, String b) {
		return e.src.equals(a) && e.dst.equals(b) || e.src.equals(b) && e.dst.equals(a);
	}

	boolean hasPair(String a, String b) {
		for (Entry e : entries)
			if (covers(e, a, b))
				return true;
		return false;
	}

	/** Sorted distinct phrases in language `from` of the pair from-dest. */
	List<String> phrases(String from, String dest) {
		TreeSet<String> s = new TreeSet<>(ORDER);
		for (Entry e : entries) {
			if (e.src.equals(from) && e.dst.equals(dest))
				s.add(e.phrase);
			if (e.src.equals(dest) && e.dst.equals(from))
				s.addAll(e.tr);
		}
		return new ArrayList<>(s);
	}

	static final Comparator<String> ORDER = String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder());

	String phrasesJson(String from, String dest, String phrase, String fetch) {
		List<String> all = phrases(from, dest), before = new ArrayList<>(), after = new ArrayList<>();
		for (String p : all) {
			boolean isBefore, isAfter;
			if (fetch.equals("DEFAULT")) {
				isBefore = String.CASE_INSENSITIVE_ORDER.compare(p, phrase) < 0;
				isAfter = !isBefore;
			} else {
				isBefore = fetch.equals("BEFORE") && ORDER.compare(p, phrase) < 0;
				isAfter = fetch.equals("AFTER") && ORDER.compare(p, phrase) > 0;
			}
			if (isBefore)
				before.add(p);
			if (isAfter && after.size() < 10)
				after.add(p);
		}
		before = before.subList(Math.max(0, before.size() - 10), before.size());
		return "{\"before\":" + arr(before) + ",\"after\":" + arr(after) + "}";
	}

	String translateJson(String from, String dest, String phrase) {
		Map<String, List<String>> tr = new LinkedHashMap<>(); // text -> meaning JSON objects
		List<String> images = new ArrayList<>(), examples = new ArrayList<>(), similar = new ArrayList<>();
		Set<String> decl = new LinkedHashSet<>(), declForms = new LinkedHashSet<>();
		for (Entry e : entries) {
			boolean fwd = e.src.equals(from) && e.dst.equals(dest) && e.phrase.equalsIgnoreCase(phrase);
			int idx = -1;
			if (e.src.equals(dest) && e.dst.equals(from))
				for (int i = 0; i < e.tr.size() && idx < 0; i++)
					if (e.tr.get(i).equalsIgnoreCase(phrase))
						idx = i;
			if (!fwd && idx < 0)
				continue;
			List<String> texts = fwd ? e.tr : Collections.singletonList(e.phrase);
			String mean = fwd ? e.meanSrc : e.meanDst;
			for (String t : texts) {
				List<String> ms = tr.computeIfAbsent(t, k -> new ArrayList<>());
				String m = "{\"language\":" + q(from) + ",\"text\":" + q(mean) + "}";
				if (!mean.isEmpty() && !ms.contains(m))
					ms.add(m);
			}
			for (String[] im : e.images) {
				List<String> authors = new ArrayList<>();
				for (String a : list(im.length > 2 ? im[2] : "", ",")) {
					String[] ia = a.split("=", 2);
					authors.add("{\"id\":" + Long.parseLong(ia[0].trim()) + ",\"name\":" + q(ia[1].trim()) + "}");
				}
				List<String> targets = fwd ? list(im.length > 1 ? im[1] : "", ",") : texts;
				images.add("{\"id\":" + q(im[0]) + ",\"targetPhrases\":" + arr(targets) + ",\"authors\":"
						+ "[" + String.join(",", authors) + "]}");
			}
			for (String[] x : e.examples) {
				String s = fwd ? x[0] : x[1], t = fwd ? x[1] : x[0];
				examples.add("{\"first\":{\"language\":" + q(from) + ",\"text\":" + q(s) + ",\"author\":" + x[2]
						+ "},\"second\":{\"language\":" + q(dest) + ",\"text\":" + q(t) + ",\"author\":" + x[2] + "}}");
			}
			for (String[] x : e.similar)
				similar.add("{\"first\":" + q(fwd ? x[0] : x[1]) + ",\"second\":" + q(fwd ? x[1] : x[0]) + "}");
			if (fwd || idx == 0) {
				decl.addAll(e.decl);
				declForms.addAll(e.declForms);
			}
		}
		StringJoiner t = new StringJoiner(",", "[", "]");
		for (Map.Entry<String, List<String>> x : tr.entrySet())
			t.add("{\"text\":" + q(x.getKey()) + ",\"meanings\":[" + String.join(",", x.getValue()) + "]}");
		return "{\"phrase\":" + q(phrase) + ",\"from\":" + q(from) + ",\"dest\":" + q(dest) + ",\"translations\":" + t
				+ ",\"images\":[" + String.join(",", images) + "],\"examples\":[" + String.join(",", examples)
				+ "],\"similar\":[" + String.join(",", similar) + "],\"declension\":" + arr(decl)
				+ ",\"declensionForms\":" + arr(declForms) + "}";
	}

	static String languagesJson(String query) {
		String ql = query.trim().toLowerCase(Locale.ROOT);
		StringJoiner j = new StringJoiner(",", "[", "]");
		for (String[] l : LANGS)
			if (l[0].contains(ql) || l[1].toLowerCase(Locale.ROOT).contains(ql) || l[2].toLowerCase(Locale.ROOT).contains(ql))
				j.add("{\"iso\":" + q(l[0]) + ",\"code\":" + q(l[0]) + ",\"englishName\":" + q(l[1]) + ",\"localName\":"
						+ q(l[2]) + "}");
		return j.toString();
	}

	/** Writes the format-2 dictionary file of pair a-b (a < b); returns its word count. */
	int buildDb(String a, String b, long version, File file) throws SQLException {
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException ex) {
			throw new SQLException("sqlite-jdbc is not on the class path", ex);
		}
		Set<String> rows = new HashSet<>(), words = new HashSet<>();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
				Statement st = c.createStatement()) {
			st.executeUpdate("CREATE TABLE info (name TEXT PRIMARY KEY, value TEXT)");
			st.executeUpdate("CREATE TABLE entries (id INTEGER PRIMARY KEY, lang TEXT NOT NULL, phrase TEXT NOT NULL, "
					+ "translation TEXT NOT NULL, meaning TEXT)");
			st.executeUpdate("CREATE INDEX entries_lang_phrase ON entries(lang, phrase)");
			st.executeUpdate("CREATE TABLE examples (entry_id INTEGER NOT NULL, source TEXT NOT NULL, target TEXT NOT NULL)");
			c.setAutoCommit(false);
			try (PreparedStatement info = c.prepareStatement("INSERT INTO info VALUES (?, ?)");
					PreparedStatement en = c.prepareStatement("INSERT INTO entries (lang, phrase, translation, meaning) VALUES (?,?,?,?)",
							Statement.RETURN_GENERATED_KEYS);
					PreparedStatement ex = c.prepareStatement("INSERT INTO examples VALUES (?, ?, ?)")) {
				String[][] kv = { { "format", "2" }, { "from", a }, { "dest", b }, { "version", String.valueOf(version) } };
				for (String[] x : kv) {
					info.setString(1, x[0]);
					info.setString(2, x[1]);
					info.executeUpdate();
				}
				for (Entry e : entries) {
					if (!covers(e, a, b))
						continue;
					for (String t : e.tr) {
						for (int dir = 0; dir < 2; dir++) {
							String lang = dir == 0 ? e.src : e.dst, p = dir == 0 ? e.phrase : t, tt = dir == 0 ? t : e.phrase;
							String m = dir == 0 ? e.meanSrc : e.meanDst;
							if (!rows.add(lang + "\u0000" + p + "\u0000" + tt))
								continue;
							words.add(lang + "\u0000" + p.toLowerCase(Locale.ROOT));
							en.setString(1, lang);
							en.setString(2, p);
							en.setString(3, tt);
							en.setString(4, m.isEmpty() ? null : m);
							en.executeUpdate();
							long id;
							try (ResultSet k = en.getGeneratedKeys()) {
								k.next();
								id = k.getLong(1);
							}
							for (String[] x : e.examples) {
								ex.setLong(1, id);
								ex.setString(2, x[dir]);
								ex.setString(3, x[1 - dir]);
								ex.executeUpdate();
							}
						}
					}
				}
			}
			c.commit();
		}
		return words.size();
	}
}
