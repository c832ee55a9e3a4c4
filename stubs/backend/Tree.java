/*
 * Writes reply trees built with o either as JSON text or as an XML document with a declaration,
 * and parses request bodies: JSON into insertion-ordered maps and lists, urlencoded forms into a
 * name-to-value map, and multipart/form-data into its text fields plus a file part. Every map made
 * here is a LinkedHashMap, so keys are written and read back in the order they were put in. The
 * writers and parsers keep no shared state; each call works only on the input it is given.
 */
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's own backend (see BackendServer): the reply tree and its two
 * wire forms, and the readers of request bodies. A reply is a tree of maps in which "@name" is an
 * attribute, "$" the element's text, a map a child element and a list repeated children; it is
 * written as the JSON the client reads (keys as they are) or as XML (attributes without "@").
 */
final class Tree {

    private Tree() {
    }

    /** A map from alternating keys and values; null values are left out. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        json(sb, v);
        return sb.toString();
    }

    private static void json(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, e.getKey().toString());
                sb.append(':');
                json(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                json(sb, list.get(i));
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            quote(sb, String.valueOf(v));
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    static String xml(String tag, Map<String, Object> m) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        element(sb, tag, m);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static void element(StringBuilder sb, String tag, Map<String, Object> m) {
        sb.append('<').append(tag);
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (e.getKey().startsWith("@")) {
                sb.append(' ').append(e.getKey().substring(1)).append("=\"").append(escape(e.getValue())).append('"');
            }
        }
        sb.append('>');
        for (Map.Entry<String, Object> e : m.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if (k.equals("$")) {
                sb.append(escape(v));
            } else if (v instanceof Map) {
                element(sb, k, (Map<String, Object>) v);
            } else if (v instanceof List) {
                for (Object item : (List<?>) v) {
                    element(sb, k, (Map<String, Object>) item);
                }
            } else if (!k.startsWith("@")) {
                sb.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>');
            }
        }
        sb.append("</").append(tag).append('>');
    }

    private static String escape(Object v) {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a JSON text into maps, lists, strings, doubles, booleans and null. */
    static Object parseJson(String s) {
        int[] pos = {0};
        Object v = value(s, pos);
        skip(s, pos);
        if (pos[0] != s.length()) throw new IllegalArgumentException("trailing text");
        return v;
    }

    private static void skip(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
    }

    private static Object value(String s, int[] p) {
        skip(s, p);
        if (p[0] >= s.length()) throw new IllegalArgumentException("end of text");
        char c = s.charAt(p[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            p[0]++;
            skip(s, p);
            if (s.charAt(p[0]) == '}') { p[0]++; return m; }
            while (true) {
                skip(s, p);
                String key = (String) value(s, p);
                skip(s, p);
                expect(s, p, ':');
                m.put(key, value(s, p));
                skip(s, p);
                if (s.charAt(p[0]) == ',') { p[0]++; continue; }
                expect(s, p, '}');
                return m;
            }
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            p[0]++;
            skip(s, p);
            if (s.charAt(p[0]) == ']') { p[0]++; return list; }
            while (true) {
                list.add(value(s, p));
                skip(s, p);
                if (s.charAt(p[0]) == ',') { p[0]++; continue; }
                expect(s, p, ']');
                return list;
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            p[0]++;
            while (s.charAt(p[0]) != '"') {
                char ch = s.charAt(p[0]++);
                if (ch == '\\') {
                    char esc = s.charAt(p[0]++);
                    switch (esc) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
                        default: sb.append(esc);
                    }
                } else {
                    sb.append(ch);
                }
            }
            p[0]++;
            return sb.toString();
        }
        for (String word : new String[]{"true", "false", "null"}) {
            if (s.startsWith(word, p[0])) {
                p[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = p[0];
        while (p[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(p[0])) >= 0) p[0]++;
        return Double.valueOf(s.substring(start, p[0]));
    }

    private static void expect(String s, int[] p, char c) {
        if (s.charAt(p[0]) != c) throw new IllegalArgumentException("expected " + c);
        p[0]++;
    }

    /** The fields of an urlencoded form; a repeated name keeps its last value. */
    static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) return m;
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    /** One file part of a multipart body. */
    static final class Part {
        String fileName, mime;
        byte[] data;
    }

    /**
     * Splits a multipart/form-data body: its text fields go into {@code fields}, its file part is
     * returned (null when there is none).
     */
    static Part multipart(byte[] body, String contentType, Map<String, String> fields) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        Part file = null;
        for (String chunk : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = chunk.substring(0, headEnd);
            String content = chunk.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName == null) {
                if (name != null) fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                file = new Part();
                file.fileName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                file.data = content.getBytes(StandardCharsets.ISO_8859_1);
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) file.mime = line.substring(13).trim();
                }
            }
        }
        return file;
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
