/*
 * A stand-in for the Internet Archive's public API (advanced search, item metadata, downloads,
 * cover images), used by the app's tests and by the README's demo start. It serves its own small
 * invented catalogue: <dataDir>/catalogue.txt and the media files in <dataDir>/media/.
 *
 *   java stubs/archive/ArchiveStandIn.java [port] [dataDir]      (from the project root)
 *   HttpServer server = ArchiveStandIn.start(0, Path.of("stubs/archive"));    (in tests)
 */
package archive;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class ArchiveStandIn {

    static final class Item {
        String id, mediatype = "", title = "", year = "";
        boolean titleAsArray;
        final List<String> subjects = new ArrayList<>(), paragraphs = new ArrayList<>(), files = new ArrayList<>();
        final List<String[]> reviews = new ArrayList<>();
    }

    private static final String TEXT = "text/plain; charset=utf-8", JSON = "application/json; charset=utf-8";
    private static final Pattern MEDIATYPE = Pattern.compile("(?i)mediatype\\s*:\\s*\\(?\\s*\"?([\\w-]+)");
    private static final Pattern SUBJECT = Pattern.compile("(?i)subject\\s*:\\s*(\\([^)]*\\)|\"[^\"]*\"|\\S+)");
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|([^\\s()\"]+)");
    private static final Pattern RANGE = Pattern.compile("\\s*bytes\\s*=\\s*(\\d{0,15})\\s*-\\s*(\\d{0,15})\\s*(,.*)?");

    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Path media;

    private ArchiveStandIn(Path dataDir) throws IOException {
        media = dataDir.resolve("media");
        Item item = null;
        int n = 0;
        for (String line : Files.readAllLines(dataDir.resolve("catalogue.txt"), UTF_8)) {
            n++;
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int colon = line.indexOf(':');
            String key = colon < 0 ? "" : line.substring(0, colon).strip(), value = line.substring(colon + 1).strip();
            if (key.equals("id")) {
                items.put(value, item = new Item());
                item.id = value;
                continue;
            }
            if (item == null) throw new IOException("catalogue.txt line " + n + ": no id yet");
            String[] review = value.split("\\s*\\|\\s*", 3);
            switch (key) {
                case "mediatype" -> item.mediatype = value;
                case "title", "title[]" -> { item.title = value; item.titleAsArray = key.equals("title[]"); }
                case "year" -> item.year = value;
                case "subject" -> item.subjects.add(value);
                case "description" -> item.paragraphs.add(value);
                case "file" -> item.files.add(value);
                case "review" -> item.reviews.add(review);
                default -> throw new IOException("catalogue.txt line " + n + ": cannot read " + line);
            }
            if ((key.equals("file") && !Files.isRegularFile(media.resolve(value))) || (key.equals("review") && review.length < 3)) {
                throw new IOException("catalogue.txt line " + n + ": bad " + key + " " + value);
            }
        }
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port), serving dataDir's catalogue. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ArchiveStandIn standIn = new ArchiveStandIn(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                standIn.handle(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "archive-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/archive");
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, dataDir);
        System.out.println("Archive stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/ (" + dataDir + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getRawPath().replaceFirst("^/+", "").split("/", -1);
        for (int i = 0; i < p.length; i++) p[i] = decode(p[i], false);
        if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
            send(ex, 405, TEXT, "Method not allowed");
        } else if (p.length == 1 && p[0].equals("advancedsearch.php")) {
            send(ex, 200, JSON, search(parseQuery(ex.getRequestURI().getRawQuery())));
        } else if (p.length == 2 && p[0].equals("metadata")) {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
            boolean known = items.containsKey(p[1]);
            send(ex, known ? 200 : 404, JSON, known ? metadata(items.get(p[1]), host) : "{}");
        } else if (p.length == 3 && p[0].equals("download")) {
            download(ex, items.get(p[1]), p[2]);
        } else if (p.length == 3 && p[0].equals("services") && p[1].equals("img") && items.containsKey(p[2])) {
            send(ex, 200, "image/png", cover(p[2]));
        } else {
            send(ex, 404, TEXT, "Not found");
        }
    }

    // ---- advancedsearch.php?q=mediatype:(movies) AND subject:("Horror" OR "Sci-Fi") AND (night city) ----

    private String search(Map<String, List<String>> params) {
        String q = params.getOrDefault("q", List.of("")).get(0);
        Matcher m = MEDIATYPE.matcher(q);
        String mediatype = m.find() ? m.group(1) : null;
        List<String> subjects = new ArrayList<>();
        m = SUBJECT.matcher(q);
        boolean bySubject = m.find();
        for (Matcher t = TOKEN.matcher(bySubject ? m.group(1) : ""); t.find(); ) {
            String token = t.group(1) != null ? t.group(1).strip() : t.group(2);
            if (t.group(1) != null || !token.equalsIgnoreCase("OR")) subjects.add(token.toLowerCase());
        }
        List<String> words = new ArrayList<>();
        for (String word : freeWords(q).replace("\"", " ").toLowerCase().split("\\s+")) {
            if (!word.isEmpty() && !word.equals("and")) words.add(word);
        }
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            String text = (item.title + "\n" + String.join("\n", item.paragraphs) + "\n" + String.join("\n", item.subjects)).toLowerCase();
            // The real advanced search parses a full query language. This stub reads only the
            // first mediatype, the first subject group and the last free parenthesised group. It
            // keeps items whose lowercased title, description and subjects contain every free word
            // as a plain substring, in catalogue order.
            if ((mediatype == null || item.mediatype.equalsIgnoreCase(mediatype))
                    && (!bySubject || item.subjects.stream().anyMatch(s -> subjects.contains(s.toLowerCase())))
                    && words.stream().allMatch(text::contains)) found.add(item);
        }
        int rows = Math.max(0, number(params, "rows", 50)), page = Math.max(1, number(params, "page", 1));
        List<String> fields = new ArrayList<>();
        for (String fl : params.getOrDefault("fl[]", params.getOrDefault("fl", List.of()))) {
            for (String f : fl.split(",")) if (!f.isBlank()) fields.add(f.strip());
        }
        // The real JSON also carries a responseHeader object and a start offset inside response;
        // this stub writes only numFound and docs.
        StringBuilder out = new StringBuilder("{\"response\":{\"numFound\":" + found.size() + ",\"docs\":[");
        long from = (long) (page - 1) * rows;
        for (long i = from; i < Math.min(found.size(), from + rows); i++) {
            Item item = found.get((int) i);
            Map<String, String> doc = new LinkedHashMap<>();
            doc.put("identifier", quote(item.id));
            doc.put("title", item.titleAsArray ? array(List.of(item.title)) : quote(item.title));
            if (!item.paragraphs.isEmpty()) doc.put("description", stringOrArray(item.paragraphs));
            doc.put("mediatype", quote(item.mediatype));
            doc.put("year", quote(item.year));
            if (!item.subjects.isEmpty()) doc.put("subject", stringOrArray(item.subjects));
            if (!fields.isEmpty()) doc.keySet().retainAll(fields);
            out.append(i > from ? "," : "").append(doc.entrySet().stream().map(e -> quote(e.getKey()) + ":" + e.getValue())
                    .collect(Collectors.joining(",", "{", "}")));
        }
        return out.append("]}}").toString();
    }

    /** The last top-level "( ... )" group that is not a field's value, e.g. "night city". */
    private static String freeWords(String q) {
        String free = "";
        int depth = 0, start = 0;
        boolean isField = false;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '"' && q.indexOf('"', i + 1) > 0) {
                i = q.indexOf('"', i + 1);
            } else if (c == '(' && depth++ == 0) {
                start = i;
                isField = q.substring(0, i).strip().endsWith(":");
            } else if (c == ')' && depth > 0 && --depth == 0 && !isField) {
                free = q.substring(start + 1, i);
            }
        }
        return free;
    }

    // ---- metadata/<identifier> ----

    private String metadata(Item item, String host) throws IOException {
        // Here the _meta.xml and thumbnail entries get fixed sizes, and every file shares one
        // fixed mtime. The real metadata API reports each file's actual size and modification
        // time. This stub serves neither of those two files for download.
        StringBuilder out = new StringBuilder("{\"files\":[").append(file(item.id + "_meta.xml", "original", "Metadata", 1187));
        for (String name : item.files) {
            out.append(',').append(file(name, "original", name.endsWith(".mp3") ? "VBR MP3" : "h.264", Files.size(media.resolve(name))));
        }
        out.append(',').append(file(item.id + "_thumb.jpg", "derivative", "JPEG", 4321));
        // The real metadata object holds all of the item's fields, subjects among them; this one
        // gives only identifier, title, description and mediatype.
        out.append("],\"metadata\":{\"identifier\":").append(quote(item.id)).append(",\"title\":").append(quote(item.title));
        if (!item.paragraphs.isEmpty()) out.append(",\"description\":").append(quote(String.join("\n\n", item.paragraphs)));
        // The real server and dir name the storage host holding the item and its directory there.
        // This stub returns the request's Host and /download/<id>, so joining server, dir and a
        // file name reaches this stub's download route.
        out.append(",\"mediatype\":").append(quote(item.mediatype)).append("},\"server\":").append(quote(host))
                .append(",\"dir\":").append(quote("/download/" + item.id));
        if (!item.reviews.isEmpty()) out.append(",\"reviews\":").append(item.reviews.stream().map(r -> "{\"reviewer\":" + quote(r[0])
                + ",\"reviewdate\":" + quote(r[1]) + ",\"reviewbody\":" + quote(r[2]) + "}").collect(Collectors.joining(",", "[", "]")));
        return out.append('}').toString();
    }

    private static String file(String name, String source, String format, long size) {
        return "{\"name\":" + quote(name) + ",\"source\":" + quote(source) + ",\"format\":" + quote(format)
                + ",\"size\":" + quote(Long.toString(size)) + ",\"mtime\":\"1614852672\"}";
    }

    // ---- download/<identifier>/<file>, with byte ranges ----

    private void download(HttpExchange ex, Item item, String name) throws IOException {
        if (item == null || !item.files.contains(name)) {
            send(ex, 404, TEXT, "Not found");
            return;
        }
        byte[] data = Files.readAllBytes(media.resolve(name));
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range);
        String a = m.matches() ? m.group(1) : "", b = m.matches() ? m.group(2) : "";
        if ((a.isEmpty() && b.isEmpty()) || (!a.isEmpty() && !b.isEmpty() && Long.parseLong(b) < Long.parseLong(a))) {
            send(ex, 200, type, data); // no range, or an invalid one: the whole file
            return;
        }
        long length = data.length, to = length - 1;
        long from = a.isEmpty() ? (Long.parseLong(b) == 0 ? length : Math.max(0, length - Long.parseLong(b))) : Long.parseLong(a);
        if (!a.isEmpty() && !b.isEmpty()) to = Math.min(to, Long.parseLong(b));
        if (from >= length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(ex, 416, TEXT, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        send(ex, 206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
    }

    // ---- services/img/<identifier>: one solid colour from the identifier's hash ----

    private static byte[] cover(String id) throws IOException {
        int hash = id.hashCode();
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        var g = image.createGraphics();
        g.setColor(Color.getHSBColor((hash & 0xffff) / 65536f, 0.5f, 0.75f));
        g.fillRect(0, 0, 120, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            params.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq), true), k -> new ArrayList<>())
                    .add(eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
        return params;
    }

    /** Percent-decodes; '+' means a space in query strings and a plus in paths. */
    private static String decode(String s, boolean query) {
        try {
            return URLDecoder.decode(query ? s : s.replace("+", "%2B"), UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int number(Map<String, List<String>> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.getOrDefault(key, List.of("")).get(0).strip());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String stringOrArray(List<String> values) {
        return values.size() == 1 ? quote(values.get(0)) : array(values);
    }

    private static String array(List<String> values) {
        return values.stream().map(ArchiveStandIn::quote).collect(Collectors.joining(",", "[", "]"));
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c == '\n') out.append("\\n");
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
