// The project's stand-in for the servers that can't be had here: a tiny JSON reader/writer for the
// stand-in server (org.json from android-all is not usable on a plain JVM).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int p;

	private Json(String s) {
		this.s = s;
	}

	/** Text -> Map (LinkedHashMap), List, String, Long, Double, Boolean or null; // comments skipped. */
	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.p < text.length()) throw j.err();
		return v;
	}

	private RuntimeException err() {
		return new IllegalArgumentException("bad JSON at " + p);
	}

	private void ws() {
		while (p < s.length()) {
			char c = s.charAt(p);
			if (c == '/' && p + 1 < s.length() && s.charAt(p + 1) == '/') {
				while (p < s.length() && s.charAt(p) != '\n') p++;
			} else if (Character.isWhitespace(c)) {
				p++;
			} else {
				break;
			}
		}
	}

	private Object value() {
		ws();
		if (p >= s.length()) throw err();
		char c = s.charAt(p);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			p++;
			ws();
			if (s.charAt(p) == '}') { p++; return m; }
			while (true) {
				ws();
				String k = string();
				ws();
				if (s.charAt(p++) != ':') throw err();
				m.put(k, value());
				ws();
				c = s.charAt(p++);
				if (c == '}') return m;
				if (c != ',') throw err();
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			p++;
			ws();
			if (s.charAt(p) == ']') { p++; return l; }
			while (true) {
				l.add(value());
				ws();
				c = s.charAt(p++);
				if (c == ']') return l;
				if (c != ',') throw err();
			}
		}
		if (c == '"') return string();
		for (String w : new String[] { "true", "false", "null" }) {
			if (s.startsWith(w, p)) {
				p += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w.equals("true"));
			}
		}
		// Numbers are read more loosely than the JSON standard allows. Any run of sign, digit, dot
		// and exponent characters is taken. So "+1", which the standard forbids, gives Double 1.0,
		// and "01" gives Long 1. "-12" matches the whole-number pattern and gives Long -12.
		int b = p;
		while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
		String n = s.substring(b, p);
		if (n.isEmpty()) throw err();
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private String string() {
		if (s.charAt(p++) != '"') throw err();
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(p++);
			if (c == '"') return b.toString();
			if (c == '\\') {
				c = s.charAt(p++);
				switch (c) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
				default: b.append(c);
				}
			} else {
				b.append(c);
			}
		}
	}

	/** Map, List, String, Number, Boolean or null -> JSON text. */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) b.append(',');
				first = false;
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			for (int i = 0; i < ((List<?>) v).size(); i++) {
				if (i > 0) b.append(',');
				write(b, ((List<?>) v).get(i));
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean || v == null) {
			b.append(v);
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String t) {
		b.append('"');
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c == '\n') b.append("\\n");
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	/** A JSON object under construction: obj("k", v, "k2", v2 ...). */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o == null ? new ArrayList<Object>() : (List<Object>) o;
	}

	static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v.toString();
	}

	static int num(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	static double dbl(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}
}
