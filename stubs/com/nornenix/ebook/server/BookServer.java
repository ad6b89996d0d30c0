/*
 * Replaces the app's book server (api.example:777 and the update.example paths), which can't be had.
 * A small working server on the JDK's HTTP server: it serves every path ApiUrls names from the data set
 * books.json beside this file (books, chapters, sites with their chapter pages and rules, fonts, users,
 * book lists, comments), keeps what the app posts in memory, and answers in the app's envelope
 * {"status":1,"info":"","data":...} (status 0 and an info text when it refuses).
 * Start alone: java -cp <classes>:<gson jar> com.nornenix.ebook.server.BookServer [port]
 */
package com.nornenix.ebook.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BookServer {
    private static final String DIR = "stubs/com/nornenix/ebook/server/";
    private static final String COOKIE = "BSID";
    private static final List<String> BOOK_ORDERS = Arrays.asList("allvisit", "monthvisit", "download", "votenum", "lastupdate", "postdate");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "book-server");
        t.setDaemon(true);
        return t;
    });
    private final JsonObject db;
    private final List<JsonObject> books = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    /** Starts the server on a loopback port (0 takes a free one). */
    public static BookServer start(int port) throws IOException {
        return new BookServer(port);
    }

    public static void main(String[] args) throws IOException {
        BookServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8777);
        System.out.println("Book server at " + server.getBaseUrl());
    }

    private BookServer(int port) throws IOException {
        db = JsonParser.parseString(new String(read("books.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : db.getAsJsonArray("books")) {
            books.add(e.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the app's base URL setting, e.g. http://127.0.0.1:8777/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    /** What the app has stored here: "users", "comments", "booklists", "feedback" or "marks". */
    public synchronized JsonArray stored(String kind) {
        return db.getAsJsonArray(kind).deepCopy();
    }

    /** A data file beside this source (the working folder is the project's), else from the class path. */
    static byte[] read(String name) throws IOException {
        File file = new File(DIR + name);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        try (InputStream in = BookServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("no " + name + " in " + new File(DIR).getAbsolutePath() + " or on the class path");
            }
            return in.readAllBytes();
        }
    }

    // ---- transport ----

    private static class Reply {
        final int code;
        final String type;
        final byte[] bytes;
        String cookie;

        Reply(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            if (uri.getScheme() == null && uri.getRawAuthority() != null) {
                // getBaseUrl()+"/api/..." gives "//api/...", which reads as an authority
                path = "/" + uri.getRawAuthority() + path;
            }
            path = decode(path.replaceAll("/{2,}", "/").replace("+", "%2B"));
            Map<String, String> q = new LinkedHashMap<>();
            if (!path.startsWith("/api/user/")) { // login and register read the credentials from the POST body alone
                parseForm(uri.getRawQuery(), q);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.contains("json")) {
                    JsonElement json = JsonParser.parseString(text);
                    if (json.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                            q.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                        }
                    }
                } else {
                    parseForm(text, q);
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/";
            String session = null;
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && COOKIE.equals(kv[0])) {
                            session = kv[1];
                        }
                    }
                }
            }
            synchronized (this) {
                reply = route(path, q, base, session);
                if (reply == null && path.endsWith(".html") && path.lastIndexOf('/') > 0) {
                    // path-style URL (ApiUrls.buildPathUrl): /api/x/list/k1_v1_k2_v2.html
                    int slash = path.lastIndexOf('/');
                    String[] parts = path.substring(slash + 1, path.length() - 5).split("_");
                    for (int i = 0; i + 1 < parts.length; i += 2) {
                        q.put(parts[i], parts[i + 1]);
                    }
                    reply = route(path.substring(0, slash) + ".html", q, base, session);
                }
            }
            if (reply == null) {
                reply = new Reply(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("服务器错误: " + e);
        }
        if (reply.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + reply.cookie + "; Path=/");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            } catch (IllegalArgumentException e) {
                into.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
    }

    private static Reply ok(Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("status", 1);
        env.addProperty("info", "");
        if (data instanceof JsonElement) {
            env.add("data", (JsonElement) data);
        } else {
            env.addProperty("data", String.valueOf(data));
        }
        return new Reply(200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply fail(String info) {
        JsonObject env = new JsonObject();
        env.addProperty("status", 0);
        env.addProperty("info", info);
        return new Reply(200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- routes ----

    private Reply route(String path, Map<String, String> q, String base, String session) throws IOException {
        String uid = session == null ? null : sessions.get(session);
        switch (path) {
            case "/api/system/index.html":
                return ok(index(base));
            case "/api/novel/category.html":
                return ok(categories());
            case "/api/novel/list.html":
                return ok(bookArray(page(query(q), q, "pagesize", 10), base));
            case "/api/novel/info.html": {
                JsonObject book = book(q.get("novelid"));
                return book == null ? fail("书籍不存在") : ok(bookJson(book, base));
            }
            case "/api/novel/author.html":
                return ok(authorBooks(q, base));
            case "/api/novel/randhot.html":
                return ok(randHot(q, base));
            case "/api/novel/multi.html": {
                List<JsonObject> found = new ArrayList<>();
                for (String id : q.getOrDefault("novelids", "").split("[,|]")) {
                    if (book(id.trim()) != null) {
                        found.add(book(id.trim()));
                    }
                }
                return ok(bookArray(found, base));
            }
            case "/api/novel/dir.html":
                return dir(q, base);
            case "/api/chapter/same.html":
                return same(q, base);
            case "/api/chapter/read.html":
                return proxy(q.getOrDefault("url", ""));
            case "/api/system/site.html":
                return ok(sites(base));
            case "/api/system/chapterrule.html":
                return ok(chapterRules(base));
            case "/api/search/index.html":
                return ok(bookArray(page(search(q.getOrDefault("searchkey", "")), q, "pagesize", 10), base));
            case "/api/search/suggest.html":
                return ok(suggest(q.getOrDefault("searchkey", "")));
            case "/api/user/register.html":
                return register(q);
            case "/api/user/login.html":
                return login(q);
            case "/api/vote/add.html":
                return uid == null ? fail("请先登录") : vote(q);
            case "/api/comment/list.html":
                return ok(comments(q));
            case "/api/comment/addtopic.html":
                return uid == null ? fail("请先登录") : addComment(q, uid);
            case "/api/booklist/list.html":
                return ok(bookLists(q));
            case "/api/booklist/mark.html":
                return ok(markedBookLists(q.getOrDefault("userid", "")));
            case "/api/booklist/detail.html":
            case "/api/booklist/markadd.html":
            case "/api/booklist/markdel.html":
            case "/api/booklist/addgood.html":
            case "/api/booklist/addbad.html":
            case "/api/booklist/delete.html":
            case "/api/booklist/add.html":
            case "/api/booklist/noveladd.html":
            case "/api/booklist/setcover.html":
                return uid == null ? fail("请先登录") : bookList(path.substring("/api/booklist/".length(), path.length() - 5), q, uid, base);
            case "/api/mark/list.html":
            case "/api/mark/update.html":
            case "/api/mark/remove.html":
            case "/api/mark/sync.html":
                return uid == null ? fail("请先登录") : mark(path.substring("/api/mark/".length(), path.length() - 5), q, uid, base);
            case "/api/system/feedback.html":
                return feedback(q, uid);
            case "/extra/fontlist.json":
                return ok(fonts(base));
            case "/extra/bconf.json":
                return ok(db.getAsJsonArray("plugins"));
            case "/api/system/version.html": {
                JsonObject data = new JsonObject();
                JsonObject version = db.getAsJsonObject("version").deepCopy();
                version.addProperty("file", base + str(version, "file").replaceFirst("^/", ""));
                data.add("android", version);
                return ok(data);
            }
            case "/api/news/detail.html":
                for (JsonElement e : db.getAsJsonArray("news")) {
                    if (str(e, "id").equals(q.get("id"))) {
                        return ok(e);
                    }
                }
                return fail("没有这条公告");
            default:
                break;
        }
        if (path.matches("/(cover|avatar)/[^/]+\\.png")) {
            // Every /cover/ or /avatar/ path gets the same stored image whatever the id, so all
            // books share one cover and all users one avatar; the category pictures built as
            // /cover/c{id}.png land here too.
            return new Reply(200, "image/png", read(path.startsWith("/cover/") ? "cover.png" : "avatar.png"));
        }
        if (path.startsWith("/extra/fonts/")) {
            for (JsonElement f : db.getAsJsonArray("fonts")) {
                File file = new File(str(f, "file"));
                if (file.getName().equals(path.substring("/extra/fonts/".length())) && file.isFile()) {
                    return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            }
        }
        if (path.equals(str(db.get("version"), "file"))) {
            return new Reply(200, "application/vnd.android.package-archive", placeholderPackage());
        }
        if (path.startsWith("/site/")) {
            return chapterPage(path);
        }
        return null;
    }

    // ---- books ----

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private JsonObject book(String id) {
        for (JsonObject b : books) {
            if (str(b, "id").equals(id)) {
                return b;
            }
        }
        return null;
    }

    private JsonObject byId(String kind, String id) {
        for (JsonElement e : db.getAsJsonArray(kind)) {
            if (str(e, "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /** The Book shape the app reads: novel, author, category, last, source, data, url. */
    private JsonObject bookJson(JsonObject b, String base) {
        JsonObject o = new JsonObject();
        o.add("novel", obj("id", str(b, "id"), "name", str(b, "name"), "cover", "/cover/" + str(b, "id") + ".png", "intro", str(b, "intro")));
        o.add("author", obj("name", str(b, "author")));
        JsonObject category = byId("categories", str(b, "category"));
        o.add("category", obj("id", str(b, "category"), "name", category == null ? "" : str(category, "name")));
        JsonArray chapters = b.getAsJsonArray("chapters");
        o.add("last", obj("oid", String.valueOf(chapters.size()), "name", str(chapters.get(chapters.size() - 1), "name"),
                "time", str(b, "lastupdate")));
        JsonObject site = byId("sites", b.getAsJsonArray("sites").get(0).getAsString());
        o.add("source", obj("sitename", str(site, "name")));
        // Both are always sent as empty objects here, whatever the book's data holds.
        o.add("data", new JsonObject());
        o.add("url", new JsonObject());
        return o;
    }

    private JsonArray bookArray(List<JsonObject> list, String base) {
        JsonArray a = new JsonArray();
        for (JsonObject b : list) {
            a.add(bookJson(b, base));
        }
        return a;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q, String sizeKey, int defSize) {
        int size = Math.max(1, num(q.getOrDefault(sizeKey, ""), defSize));
        int from = Math.min(all.size(), (Math.max(1, num(q.getOrDefault("page", ""), 1)) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static void sort(List<JsonObject> list, String field, boolean desc) {
        Comparator<JsonObject> byField = Comparator.comparingLong(o -> o.has(field) ? o.get(field).getAsLong() : 0L);
        list.sort((desc ? byField.reversed() : byField).thenComparingInt(o -> num(str(o, "id"), 0)));
    }

    /** novel/list: filters by category ("1|2|.." or one id), isover and isgood, sorts by order, desc unless sort=asc. */
    private List<JsonObject> query(Map<String, String> q) {
        String category = q.getOrDefault("category", "");
        Set<String> categories = category.isEmpty() ? null : new HashSet<>(Arrays.asList(category.split("[|,]")));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : books) {
            if ((categories == null || categories.contains(str(b, "category")))
                    && (!"1".equals(q.get("isover")) || "1".equals(str(b, "isover")))
                    && (!"1".equals(q.get("isgood")) || "1".equals(str(b, "isgood")))) {
                found.add(b);
            }
        }
        String order = q.getOrDefault("order", "");
        sort(found, BOOK_ORDERS.contains(order) ? order : "lastupdate", !"asc".equalsIgnoreCase(q.get("sort")));
        return found;
    }

    private JsonArray index(String base) {
        JsonArray sections = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("index")) {
            Map<String, String> q = new HashMap<>();
            for (Map.Entry<String, JsonElement> p : e.getAsJsonObject().getAsJsonObject("query").entrySet()) {
                q.put(p.getKey(), p.getValue().getAsString());
            }
            JsonObject section = obj("id", str(e, "id"), "title", str(e, "title"));
            section.add("novel", bookArray(page(query(q), q, "pagesize", 4), base));
            sections.add(section);
        }
        return sections;
    }

    private JsonArray categories() {
        JsonArray a = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("categories")) {
            String id = str(e, "id");
            Map<String, String> q = new HashMap<>();
            if (!"all".equals(str(e, "key"))) {
                q.put("category", id);
            }
            a.add(obj("id", id, "name", str(e, "name"), "pic", "/cover/c" + id + ".png", "num", String.valueOf(query(q).size()), "key", str(e, "key")));
        }
        return a;
    }

    private JsonArray authorBooks(Map<String, String> q, String base) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : books) {
            if (str(b, "author").equals(q.get("author")) && !str(b, "id").equals(q.get("ignoreid"))) {
                found.add(b);
            }
        }
        String order = q.getOrDefault("order", "");
        sort(found, BOOK_ORDERS.contains(order) ? order : "allvisit", true);
        return bookArray(found.subList(0, Math.min(found.size(), num(q.getOrDefault("num", ""), 10))), base);
    }

    /** num books drawn at random from the randnum most visited of a category. */
    private JsonArray randHot(Map<String, String> q, String base) {
        Map<String, String> filter = new HashMap<>();
        filter.put("category", q.getOrDefault("categoryid", ""));
        filter.put("order", "allvisit");
        List<JsonObject> pool = query(filter);
        pool = new ArrayList<>(pool.subList(0, Math.min(pool.size(), num(q.getOrDefault("randnum", ""), 50))));
        Collections.shuffle(pool, random);
        return bookArray(pool.subList(0, Math.min(pool.size(), num(q.getOrDefault("num", ""), 3))), base);
    }

    private List<JsonObject> search(String key) {
        List<JsonObject> found = new ArrayList<>();
        String k = key.trim().toLowerCase();
        if (!k.isEmpty()) {
            for (JsonObject b : books) {
                if (str(b, "name").toLowerCase().contains(k) || str(b, "author").toLowerCase().contains(k)) {
                    found.add(b);
                }
            }
        }
        sort(found, "allvisit", true);
        return found;
    }

    /** Book names and authors that start with the key, then those that contain it. */
    private JsonArray suggest(String key) {
        List<String> first = new ArrayList<>();
        List<String> then = new ArrayList<>();
        String k = key.trim().toLowerCase();
        if (!k.isEmpty()) {
            for (JsonObject b : books) {
                for (String name : new String[]{str(b, "name"), str(b, "author")}) {
                    List<String> to = name.toLowerCase().startsWith(k) ? first : name.toLowerCase().contains(k) ? then : null;
                    if (to != null && !first.contains(name) && !then.contains(name)) {
                        to.add(name);
                    }
                }
            }
        }
        first.addAll(then);
        JsonArray a = new JsonArray();
        for (String s : first.subList(0, Math.min(first.size(), 10))) {
            a.add(s);
        }
        return a;
    }

    // ---- chapters, sites, rules ----

    private boolean onSite(JsonObject book, String siteId) {
        for (JsonElement s : book.getAsJsonArray("sites")) {
            if (s.getAsString().equals(siteId)) {
                return true;
            }
        }
        return false;
    }

    private static String chapterUrl(String base, String siteId, String novelId, int oid) {
        return base + "site/" + siteId + "/" + novelId + "/" + oid + ".html";
    }

    /** dir: the chapters from fromid on, on the given site or the book's first one. */
    private Reply dir(Map<String, String> q, String base) {
        JsonObject b = book(q.get("novelid"));
        if (b == null) {
            return fail("书籍不存在");
        }
        String site = q.getOrDefault("siteid", "");
        if (site.isEmpty()) {
            site = b.getAsJsonArray("sites").get(0).getAsString();
        } else if (!onSite(b, site)) {
            return fail("该站点没有这本书");
        }
        JsonArray chapters = b.getAsJsonArray("chapters");
        JsonArray a = new JsonArray();
        for (int oid = Math.max(1, num(q.getOrDefault("fromid", ""), 1)); oid <= chapters.size(); oid++) {
            a.add(obj("oid", String.valueOf(oid), "name", str(chapters.get(oid - 1), "name"),
                    "url", chapterUrl(base, site, str(b, "id"), oid), "siteid", site));
        }
        return ok(a);
    }

    /** same: that chapter on every site that has the book. */
    private Reply same(Map<String, String> q, String base) {
        JsonObject b = book(q.get("novelid"));
        int oid = num(q.getOrDefault("chapterid", ""), 0);
        if (b == null || oid < 1 || oid > b.getAsJsonArray("chapters").size()) {
            return fail("没有这个章节");
        }
        JsonArray a = new JsonArray();
        JsonArray sites = b.getAsJsonArray("sites");
        for (int i = 0; i < sites.size(); i++) {
            String site = sites.get(i).getAsString();
            // The per-site times are made up: site i reports lastupdate minus i*600 seconds, so
            // with lastupdate 5000 and three sites the times are 5000, 4400 and 3800.
            a.add(obj("siteid", site, "name", str(b.getAsJsonArray("chapters").get(oid - 1), "name"),
                    "time", String.valueOf(num(str(b, "lastupdate"), 0) - i * 600), "url", chapterUrl(base, site, str(b, "id"), oid),
                    "oid", String.valueOf(oid)));
        }
        return ok(a);
    }

    private JsonArray sites(String base) {
        JsonArray a = new JsonArray();
        for (JsonElement s : db.getAsJsonArray("sites")) {
            a.add(obj("id", str(s, "id"), "name", str(s, "name"), "url", base + "site/" + str(s, "id") + "/", "desc", str(s, "desc"),
                    "isoriginal", str(s, "isoriginal"), "key", str(s, "key"), "weight", str(s, "weight")));
        }
        return a;
    }

    private JsonArray chapterRules(String base) {
        JsonArray a = new JsonArray();
        for (JsonElement s : db.getAsJsonArray("sites")) {
            JsonObject rule = new JsonObject();
            rule.addProperty("siteid", str(s, "id"));
            JsonObject api = s.getAsJsonObject().getAsJsonObject("chapter_api").deepCopy();
            api.addProperty("rule", str(api, "rule").replace("{base}", base));
            rule.add("chapter_api", api);
            rule.add("rule", s.getAsJsonObject().get("rule").deepCopy());
            a.add(rule);
        }
        return a;
    }

    /** /site/{siteid}/{novelid}/{oid}.html in the site's own layout and charset. */
    private Reply chapterPage(String path) {
        String[] p = path.substring("/site/".length()).replace(".html", "").split("/");
        JsonObject site = p.length == 3 ? byId("sites", p[0]) : null;
        JsonObject b = p.length == 3 ? book(p[1]) : null;
        int oid = p.length == 3 ? num(p[2], 0) : 0;
        if (site == null || b == null || !onSite(b, p[0]) || oid < 1 || oid > b.getAsJsonArray("chapters").size()) {
            return new Reply(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        JsonElement chapter = b.getAsJsonArray("chapters").get(oid - 1);
        StringBuilder body = new StringBuilder();
        for (String para : str(chapter, "text").split("\n")) {
            body.append(str(site, "paragraph").replace("{p}", para));
        }
        String html = str(site, "page").replace("{book}", str(b, "name")).replace("{title}", str(chapter, "name"))
                .replace("{body}", body.toString());
        return new Reply(200, str(site, "contentType"), html.getBytes(Charset.forName(str(site, "charset"))));
    }

    /** The chapter API a site's rule may name: answers with the page at url, as the site serves it. */
    private Reply proxy(String url) {
        try {
            String path = URI.create(url).getPath();
            if (path != null && path.replaceAll("/{2,}", "/").startsWith("/site/")) {
                return chapterPage(path.replaceAll("/{2,}", "/"));
            }
        } catch (IllegalArgumentException e) {
            // not a URL of ours
        }
        return new Reply(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray fonts(String base) {
        JsonArray a = new JsonArray();
        for (JsonElement f : db.getAsJsonArray("fonts")) {
            File file = new File(str(f, "file"));
            if (file.isFile()) {
                a.add(obj("fontname", str(f, "fontname"), "url", base + "extra/fonts/" + file.getName(),
                        "size", (file.length() + 1023) / 1024 + "KB", "sort", str(f, "sort")));
            }
        }
        return a;
    }

    /** The update's package: a placeholder, a zip that holds only a note, not an installable app. */
    private static byte[] placeholderPackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Placeholder update package served by the book server replacement.\n".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    // ---- users ----

    private JsonObject userByName(String name) {
        for (JsonElement u : db.getAsJsonArray("users")) {
            if (str(u, "name").equals(name)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userJson(String userId) {
        JsonObject u = byId("users", userId);
        return obj("name", u == null ? "" : str(u, "name"), "avatar", "/avatar/" + userId + ".png");
    }

    private Reply register(Map<String, String> q) {
        String name = q.getOrDefault("username", "").trim();
        String password = q.getOrDefault("password", "");
        if (name.isEmpty() || password.isEmpty()) {
            return fail("用户名和密码不能为空");
        }
        if (userByName(name) != null) {
            return fail("用户名已被注册");
        }
        db.getAsJsonArray("users").add(obj("id", String.valueOf(nextId++), "name", name, "password", password));
        return ok("注册成功");
    }

    private Reply login(Map<String, String> q) {
        JsonObject u = userByName(q.getOrDefault("username", "").trim());
        if (u == null || !str(u, "password").equals(q.get("password"))) {
            return fail("用户名或密码错误");
        }
        // Sessions live only in this in-memory map and never expire, so stopping the server logs
        // every user out.
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, str(u, "id"));
        JsonObject data = obj("avatar", "/avatar/" + str(u, "id") + ".png", "name", str(u, "name"));
        data.add("data", obj("user_id", str(u, "id")));
        Reply reply = ok(data);
        reply.cookie = session;
        return reply;
    }

    private Reply vote(Map<String, String> q) {
        JsonObject b = book(q.get("novelid"));
        if (b == null) {
            return fail("书籍不存在");
        }
        // At least one vote is always added: a num of 0, a negative num or one that does not parse
        // counts as 1.
        b.addProperty("votenum", b.get("votenum").getAsLong() + Math.max(1, num(q.getOrDefault("num", ""), 1)));
        return ok("投票成功");
    }

    private Reply feedback(Map<String, String> q, String uid) {
        if (q.getOrDefault("content", "").trim().isEmpty()) {
            return fail("请填写反馈内容");
        }
        db.getAsJsonArray("feedback").add(obj("content", q.get("content"), "qq", q.getOrDefault("qq", ""),
                "type", q.getOrDefault("type", ""), "userid", uid == null ? "" : uid, "time", now()));
        return ok("感谢您的反馈");
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // ---- comments ----

    private JsonArray comments(Map<String, String> q) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement c : db.getAsJsonArray("comments")) {
            if (str(c, "novelid").equals(q.get("id"))) {
                found.add(c.getAsJsonObject());
            }
        }
        sort(found, "datetime", true);
        JsonArray a = new JsonArray();
        for (JsonObject c : page(found, q, "pagesize", 10)) {
            JsonObject o = obj("id", str(c, "id"), "content", str(c, "content"), "datetime", str(c, "datetime"));
            o.add("user", userJson(str(c, "userid")));
            a.add(o);
        }
        return a;
    }

    private Reply addComment(Map<String, String> q, String uid) {
        String content = q.getOrDefault("content", "").trim();
        if (book(q.get("id")) == null) {
            return fail("书籍不存在");
        }
        if (content.isEmpty()) {
            return fail("评论内容不能为空");
        }
        db.getAsJsonArray("comments").add(obj("id", String.valueOf(nextId++), "novelid", q.get("id"), "userid", uid,
                "content", content, "datetime", now()));
        return ok("评论成功");
    }

    // ---- book lists ----

    private static boolean has(JsonObject list, String key, String value) {
        for (JsonElement e : list.getAsJsonArray(key)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonObject list, String key, String value) {
        JsonArray a = list.getAsJsonArray(key);
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).getAsString().equals(value)) {
                a.remove(i);
            }
        }
    }

    private JsonObject bookListJson(JsonObject l) {
        JsonObject o = obj("id", str(l, "id"), "name", str(l, "name"), "intro", str(l, "intro"));
        String cover = str(l, "cover");
        if (cover.isEmpty() && l.getAsJsonArray("novels").size() > 0) {
            cover = "/cover/" + l.getAsJsonArray("novels").get(0).getAsString() + ".png";
        }
        o.addProperty("cover", cover);
        o.add("user", userJson(str(l, "userid")));
        o.addProperty("novel_num", String.valueOf(l.getAsJsonArray("novels").size()));
        o.addProperty("mark_num", String.valueOf(l.getAsJsonArray("markers").size()));
        o.addProperty("good_num", String.valueOf(l.getAsJsonArray("good").size()));
        o.addProperty("bad_num", String.valueOf(l.getAsJsonArray("bad").size()));
        o.addProperty("view_num", str(l, "view_num"));
        o.addProperty("create_time", str(l, "create_time"));
        return o;
    }

    private List<JsonObject> allBookLists() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("booklists")) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    /** booklist/list: everyone's lists (or one user's), newest, most liked or most viewed first, num a page. */
    private JsonArray bookLists(Map<String, String> q) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject l : allBookLists()) {
            if (!q.containsKey("userid") || str(l, "userid").equals(q.get("userid"))) {
                found.add(l);
            }
        }
        String order = q.getOrDefault("order", "create_time");
        Comparator<JsonObject> by = "good_num".equals(order) ? Comparator.comparingInt(l -> l.getAsJsonArray("good").size())
                : "view_num".equals(order) ? Comparator.comparingLong(l -> l.get("view_num").getAsLong())
                : Comparator.comparingLong(l -> l.get("create_time").getAsLong());
        found.sort(by.reversed().thenComparingInt(l -> num(str(l, "id"), 0)));
        JsonArray a = new JsonArray();
        for (JsonObject l : page(found, q, "num", 10)) {
            a.add(bookListJson(l));
        }
        return a;
    }

    private JsonArray markedBookLists(String userId) {
        JsonArray a = new JsonArray();
        for (JsonObject l : allBookLists()) {
            if (has(l, "markers", userId)) {
                a.add(bookListJson(l));
            }
        }
        return a;
    }

    private Reply bookList(String op, Map<String, String> q, String uid, String base) {
        if ("add".equals(op)) {
            String name = q.getOrDefault("name", "").trim();
            if (name.isEmpty()) {
                return fail("书单名不能为空");
            }
            JsonObject l = obj("id", String.valueOf(nextId++), "name", name, "intro", q.getOrDefault("intro", ""), "cover", "",
                    "userid", uid, "view_num", "0", "create_time", now());
            for (String key : new String[]{"novels", "markers", "good", "bad"}) {
                l.add(key, new JsonArray());
            }
            db.getAsJsonArray("booklists").add(l);
            return ok(obj("id", str(l, "id")));
        }
        JsonObject l = byId("booklists", q.get("id"));
        if (l == null) {
            return fail("书单不存在");
        }
        switch (op) {
            case "detail": {
                l.addProperty("view_num", l.get("view_num").getAsLong() + 1);
                JsonObject data = obj("good_num", String.valueOf(l.getAsJsonArray("good").size()),
                        "bad_num", String.valueOf(l.getAsJsonArray("bad").size()));
                JsonArray items = new JsonArray();
                for (JsonElement id : l.getAsJsonArray("novels")) {
                    JsonObject b = book(id.getAsString());
                    if (b != null) {
                        JsonObject item = new JsonObject();
                        item.add("info", bookJson(b, base));
                        items.add(item);
                    }
                }
                data.add("data", items);
                return ok(data);
            }
            case "markadd":
                if (has(l, "markers", uid)) {
                    return fail("已经收藏过了");
                }
                l.getAsJsonArray("markers").add(uid);
                return ok("收藏成功");
            case "markdel":
                if (!has(l, "markers", uid)) {
                    return fail("没有收藏这个书单");
                }
                remove(l, "markers", uid);
                return ok("已取消收藏");
            case "addgood":
            case "addbad":
                if (has(l, "good", uid) || has(l, "bad", uid)) {
                    return fail("已经评价过了");
                }
                l.getAsJsonArray("addgood".equals(op) ? "good" : "bad").add(uid);
                return ok("评价成功");
            default:
                break;
        }
        if (!str(l, "userid").equals(uid)) {
            return fail("只能修改自己的书单");
        }
        if ("delete".equals(op)) {
            db.getAsJsonArray("booklists").remove(l);
            return ok("已删除");
        }
        if ("noveladd".equals(op)) {
            String novelId = q.getOrDefault("novelid", "");
            if (book(novelId) == null) {
                return fail("书籍不存在");
            }
            if (has(l, "novels", novelId)) {
                return fail("书单里已有这本书");
            }
            l.getAsJsonArray("novels").add(novelId);
            return ok("添加成功");
        }
        // setcover: the app sends the cover's URL as novelid
        String cover = q.getOrDefault("novelid", "").trim();
        if (cover.isEmpty()) {
            return fail("封面不能为空");
        }
        l.addProperty("cover", cover);
        return ok("设置成功");
    }

    // ---- shelf marks ----

    private JsonObject mark(String uid, String novelId) {
        for (JsonElement m : db.getAsJsonArray("marks")) {
            if (str(m, "userid").equals(uid) && str(m, "novelid").equals(novelId)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply mark(String op, Map<String, String> q, String uid, String base) {
        JsonArray marks = db.getAsJsonArray("marks");
        switch (op) {
            case "list": {
                JsonArray a = new JsonArray();
                for (JsonElement m : marks) {
                    JsonObject b = book(str(m, "novelid"));
                    if (str(m, "userid").equals(uid) && b != null) {
                        JsonObject o = bookJson(b, base);
                        o.addProperty("readchapterid", str(m, "chapterid"));
                        o.addProperty("lastupdate", str(b, "lastupdate"));
                        a.add(o);
                    }
                }
                return ok(a);
            }
            case "update": {
                String novelId = q.getOrDefault("novelid", "");
                if (book(novelId) == null) {
                    return fail("书籍不存在");
                }
                if (mark(uid, novelId) == null) {
                    // A new shelf mark always starts at chapter 1, because update takes no chapter
                    // from the request; only sync sets a chapter.
                    marks.add(obj("userid", uid, "novelid", novelId, "chapterid", "1"));
                }
                return ok("已加入书架");
            }
            case "remove":
                for (String id : q.getOrDefault("novelids", "").split("[,|]")) {
                    JsonObject m = mark(uid, id.trim());
                    if (m != null) {
                        marks.remove(m);
                    }
                }
                return ok("已移出书架");
            default: {
                // sync: data='[{"novelid":"..","chapterid":".."}]'
                JsonElement data = JsonParser.parseString(q.getOrDefault("data", "[]"));
                if (!data.isJsonArray()) {
                    return fail("数据格式错误");
                }
                for (JsonElement e : data.getAsJsonArray()) {
                    String novelId = str(e, "novelid");
                    if (book(novelId) == null) {
                        continue;
                    }
                    JsonObject m = mark(uid, novelId);
                    if (m == null) {
                        marks.add(obj("userid", uid, "novelid", novelId, "chapterid", str(e, "chapterid")));
                    } else {
                        m.addProperty("chapterid", str(e, "chapterid"));
                    }
                }
                return ok("同步成功");
            }
        }
    }
}
