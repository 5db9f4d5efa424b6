package backend;

// Stand-in for the app's two servers: the Zendatro project server (project/...) and the skills API (/api/v1/...).

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final int PAGE = 10;
    static final String[] TEXT_FIELDS = {"email", "sex", "major", "university", "biography", "website", "address", "landline_phone"};

    static class Pt { double latitude, longitude; }
    static class Cat { int id; Integer parent; String title, image; }
    static class Skill { int id, category; String title, price; }
    static class Deg { int id; String degree; }
    static class Help { int id; String title, short_description, content, datetime; }
    static class USkill { int skill, level; String expire_at; boolean is_active; }
    static class Review { int id, user_source, user_destination, rate; String title, description, update_at; }
    static class Notif { int id; String title, description, datetime, type, url; boolean is_read; }
    static class Order { int id, user, total; List<Integer> skills = new ArrayList<>(); String title, status = "pending"; }
    static class Payment { int order; String uuid, date, method, callback, status = "unpaid"; }
    static class Part { String type; byte[] data; }
    static class Ref {
        int user; String at;
        Ref(int user, String at) { this.user = user; this.at = at; }
    }
    static class User {
        int id, city = -1;
        Integer degree;
        String uuid, username, first_name, last_name, email, birthdate, landline_phone, sex, last_login, address, avatar,
                invitation_code, invited_by, biography, website, major, university, shake_at;
        boolean is_online, is_new_registered;
        Pt point, last_point;
        List<USkill> skills = new ArrayList<>();
        List<Ref> bookmarks = new ArrayList<>(), recently = new ArrayList<>(), calls = new ArrayList<>(), invites = new ArrayList<>();
        List<Notif> notifications = new ArrayList<>();
    }
    static class Seed {
        List<JsonObject> cities, sliders;
        List<Cat> categories;
        List<Skill> skills;
        List<Deg> degrees;
        List<Help> news;
        List<User> users;
        List<Review> reviews;
        JsonObject about_us, project_about, banner;
    }
    static class Req {
        String method, path;
        boolean multipart;
        Map<String, String> q = new LinkedHashMap<>(), f = new LinkedHashMap<>();
        Map<String, Part> files = new HashMap<>();
        JsonObject json;
        User me;
    }
    static class Raw {
        String type; byte[] data;
        Raw(String type, byte[] data) { this.type = type; this.data = data; }
    }
    static class Err extends RuntimeException {
        int code; JsonObject body;
        Err(int code, JsonObject body) { super(body.toString(), null, false, false); this.code = code; this.body = body; }
    }
    interface Handler { Object run(Req r, String[] a) throws Exception; }
    static class Route {
        String methods; Pattern path; Handler handler;
        Route(String methods, String path, Handler handler) { this.methods = methods; this.path = Pattern.compile(path); this.handler = handler; }
    }

    final Seed seed;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
    final Map<String, Part> media = new HashMap<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<JsonObject> registrations = new ArrayList<>();
    final List<Route> routes = new ArrayList<>();
    final SecureRandom rnd = new SecureRandom();
    int seq, bannerTaps, failures;
    String latest, base, api;
    boolean force;
    HttpServer http;
    ExecutorService pool;

    BackendServer() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        if (in == null) in = new FileInputStream("stubs/data/seed.json");
        try (InputStreamReader rd = new InputStreamReader(in, UTF_8)) {
            seed = GSON.fromJson(rd, Seed.class);
        }
        for (Review x : seed.reviews) x.id = ++seq;
        for (User u : seed.users) {
            u.uuid = UUID.nameUUIDFromBytes(("user" + u.id).getBytes(UTF_8)).toString();
            u.invitation_code = newInvitationCode();
            users.put(u.id, u);
        }
        routes();
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
            s.api = s.base + "/api/v1/";
            s.pool = Executors.newCachedThreadPool(rn -> {
                Thread t = new Thread(rn, "backend");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Backend stand-in at " + s.baseUrl());
    }

    public String baseUrl() { return base; }

    public synchronized String lastCode(String mobile) { return sent.get(mobile); }

    public synchronized void setLatestVersion(String version) { latest = version; }

    public synchronized void setForceUpdate(boolean forceUpdate) { force = forceUpdate; }

    public synchronized String userJson(String mobile) {
        User u = byMobile(mobile);
        return u == null ? null : GSON.toJson(user(u, u, true));
    }

    /** The mobiles of those who fetched this user's phone, newest first. */
    public synchronized List<String> callers(String mobile) { return mobiles(byMobile(mobile).calls); }

    /** The mobiles of the users who registered with this user's invitation code. */
    public synchronized List<String> invites(String mobile) { return mobiles(byMobile(mobile).invites); }

    private List<String> mobiles(List<Ref> refs) {
        List<String> out = new ArrayList<>();
        for (Ref x : refs) out.add(users.get(x.user).username);
        return out;
    }

    /** Whether the project server has a registration for this mobile. */
    public synchronized boolean registered(String mobile) {
        for (JsonObject j : registrations) if (mobile.equals(j.get("mobile").getAsString())) return true;
        return false;
    }

    public synchronized int bannerTaps() { return bannerTaps; }

    /** The next count calls to the API answer 503, as a server down for a moment does. */
    public synchronized void failNext(int count) { failures = count; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void routes() {
        on("POST", "project/home", (r, a) -> o("software_version", version(r.f.get("version_number")), "about_us", absAll(seed.project_about)));
        on("POST", "project/user/register", (r, a) -> register(r));
        String v = "api/v1/";
        on("POST", v + "user/login", (r, a) -> login(r));
        on("POST", v + "user/token", (r, a) -> token(r));
        on("POST", v + "user/token/verify", (r, a) -> {
            Integer id = tokens.get(r.f.getOrDefault("token", ""));
            if (id == null) throw bad("non_field_errors", "توکن نامعتبر است.");
            return o("token", r.f.get("token"), "user", user(users.get(id), users.get(id), true));
        });
        on("GET|POST", v + "home", (r, a) -> home(r));
        on("GET|POST", v + "users/list", (r, a) -> usersList(r, null, false));
        on("GET|POST", v + "skill/(\\d+)/users", (r, a) -> usersList(r, skill(a[0]).id, false));
        on("GET|POST", v + "skill/(\\d+)/maps", (r, a) -> usersList(r, skill(a[0]).id, true));
        on("GET", v + "users", (r, a) -> user(need(r), r.me, true));
        on("GET", v + "users/online", (r, a) -> {
            need(r).is_online = !r.me.is_online;
            return o("success", true, "msg", "", "data", o("is_online", r.me.is_online));
        });
        on("GET", v + "users/(\\d+)", (r, a) -> detail(r, user(a[0])));
        on("PUT", v + "users/(\\d+)/update", (r, a) -> update(r, user(a[0])));
        on("GET", v + "users/(\\d+)/call", (r, a) -> call(r, user(a[0])));
        on("GET", v + "users/(\\d+)/review", (r, a) -> {
            User u = user(a[0]);
            List<Review> l = select(reviews(), x -> x.user_destination == u.id);
            l.sort(Comparator.comparingInt((Review x) -> x.id).reversed());
            return page(r, l, x -> comment(x, r.me));
        });
        on("POST", v + "users/(\\d+)/review/add", (r, a) -> addReview(r, user(a[0])));
        on("GET", v + "users/(\\d+)/bookmark", (r, a) -> {
            User me = need(r), u = user(a[0]);
            if (me == u) throw bad("non_field_errors", "نمی‌توانید خودتان را نشان کنید.");
            if (!me.bookmarks.removeIf(x -> x.user == u.id)) me.bookmarks.add(0, new Ref(u.id, now()));
            return user(u, me, false);
        });
        on("GET", v + "review/(\\d+)", (r, a) -> comment(find(reviews(), x -> x.id == Integer.parseInt(a[0])), r.me));
        on("GET", v + "call", (r, a) -> page(r, need(r).calls, x -> ref(x, r.me)));
        on("GET", v + "recently", (r, a) -> page(r, need(r).recently, x -> ref(x, r.me)));
        on("GET", v + "bookmark", (r, a) -> page(r, need(r).bookmarks, x -> ref(x, r.me)));
        on("GET", v + "invite", (r, a) -> page(r, need(r).invites, x -> o("update_at", x.at, "invite", user(users.get(x.user), r.me, true))));
        on("GET", v + "skill-category", (r, a) -> page(r, select(seed.categories, c -> c.parent == null), this::cat));
        on("GET", v + "skill-category/search", (r, a) -> page(r, select(seed.categories, c -> holds(c.title, r.q.get("search"))), this::cat));
        on("GET", v + "skill-category/(\\d+)", (r, a) -> cat(cat(a[0])));
        on("GET", v + "skill-category/(\\d+)/child", (r, a) -> page(r, select(seed.categories, c -> Objects.equals(c.parent, cat(a[0]).id)), this::cat));
        on("GET", v + "skill-category/(\\d+)/skills", (r, a) -> page(r, select(seed.skills, s -> s.category == cat(a[0]).id), this::skill));
        on("GET", v + "skill", (r, a) -> page(r, select(seed.skills, s -> holds(s.title, r.q.get("search"))), this::skill));
        on("GET", v + "skill/(\\d+)", (r, a) -> skill(skill(a[0])));
        on("POST", v + "skill/(\\d+)/add", (r, a) -> addSkill(r, skill(a[0])));
        on("POST", v + "skill/(\\d+)/remove", (r, a) -> {
            User me = need(r);
            USkill us = find(me.skills, x -> x.skill == skill(a[0]).id);
            if (us == null) throw bad("non_field_errors", "این مهارت در فهرست شما نیست.");
            me.skills.remove(us);
            return userSkill(me, us);
        });
        on("POST", v + "order/add", (r, a) -> addOrder(r));
        on("GET", v + "order/(\\d+)", (r, a) -> order(order(r, a[0])));
        on("POST", v + "order/(\\d+)/pay", (r, a) -> requestPay(r, order(r, a[0])));
        on("POST", v + "location/create", (r, a) -> {
            JsonObject p = r.json != null && r.json.has("point") && r.json.get("point").isJsonObject() ? r.json.getAsJsonObject("point") : null;
            if (p == null || !p.has("latitude") || !p.has("longitude")) throw bad("point", "مختصات ارسال نشده است.");
            need(r).last_point = GSON.fromJson(p, Pt.class);
            return o("point", r.me.last_point);
        });
        on("GET", v + "shake", (r, a) -> {
            need(r).shake_at = now();
            return o("success", true);
        });
        on("GET", v + "banner/tap", (r, a) -> {
            bannerTaps++;
            return o("success", true);
        });
        on("GET", v + "notification", (r, a) -> page(r, need(r).notifications, this::notif));
        on("GET", v + "notification/read", (r, a) -> {
            for (Notif n : need(r).notifications) n.is_read = true;
            return o("success", true, "msg", "");
        });
        on("GET", v + "notification/(\\d+)/read", (r, a) -> {
            Notif n = find(need(r).notifications, x -> x.id == Integer.parseInt(a[0]));
            if (n == null) throw notFound();
            n.is_read = true;
            return notif(n);
        });
        on("GET", v + "news", (r, a) -> page(r, seed.news, this::help));
        on("GET", v + "news/(\\d+)", (r, a) -> help(orNotFound(find(seed.news, h -> h.id == Integer.parseInt(a[0])))));
        on("GET", v + "aboutus", (r, a) -> absAll(seed.about_us));
        on("GET", v + "educations/degree", (r, a) -> page(r, seed.degrees, this::degree));
        on("GET", v + "educations/degree/(\\d+)", (r, a) -> degree(orNotFound(find(seed.degrees, d -> d.id == Integer.parseInt(a[0])))));
        on("GET", "media/(.+)", (r, a) -> media(a[0]));
        on("GET", "staticmap", (r, a) -> {
            String[] size = r.q.getOrDefault("size", "1x1").split("x");
            return png(Integer.parseInt(size[0]), Integer.parseInt(size[1]), new Color(0xE8E4D8), true);
        });
        on("GET", "pay/([\\w-]+)", (r, a) -> payPage(orNotFound(payments.get(a[0]))));
        // Every page name gets the same placeholder HTML here, with no real content. This includes
        // the download page that version() gives as update_link.
        on("GET", "page/(\\w+)", (r, a) -> html(a[0], "صفحه «" + a[0] + "» در نسخه آزمایشی اسکیل"));
    }

    void on(String methods, String path, Handler handler) { routes.add(new Route(methods, path, handler)); }

    // ---- HTTP plumbing

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object res;
            synchronized (this) {
                Req r = parse(ex);
                if (failures > 0 && r.path.startsWith("api/v1/")) {
                    failures--;
                    throw new Err(503, o("detail", "Service temporarily unavailable."));
                }
                res = dispatch(r);
            }
            if (res instanceof Raw) {
                type = ((Raw) res).type;
                out = ((Raw) res).data;
            } else {
                out = GSON.toJson((JsonElement) res).getBytes(UTF_8);
            }
        } catch (Err e) {
            code = e.code;
            out = GSON.toJson(e.body).getBytes(UTF_8);
        } catch (NumberFormatException e) {
            code = 400;
            out = GSON.toJson(o("non_field_errors", Collections.singletonList("عدد نامعتبر: " + e.getMessage()))).getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = GSON.toJson(o("detail", String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = URLDecoder.decode(ex.getRequestURI().getRawPath(), UTF_8).replaceAll("^/+|/+$", "");
        form(r.q, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) {
            r.multipart = true;
            multipart(r, body, ct);
        } else if (ct.contains("json")) {
            JsonElement j = body.length == 0 ? null : new JsonParser().parse(new String(body, UTF_8));
            r.json = j != null && j.isJsonObject() ? j.getAsJsonObject() : new JsonObject();
        } else {
            form(r.f, new String(body, UTF_8));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("JWT ")) {
            Integer id = tokens.get(auth.substring(4).trim());
            if (id != null) r.me = users.get(id);
        }
        return r;
    }

    Object dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route rt : routes) {
            Matcher m = rt.path.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!("|" + rt.methods + "|").contains("|" + r.method + "|")) continue;
            String[] a = new String[m.groupCount()];
            for (int i = 0; i < a.length; i++) a[i] = m.group(i + 1);
            return rt.handler.run(r, a);
        }
        if (pathKnown) throw new Err(405, o("detail", "Method \"" + r.method + "\" not allowed."));
        throw notFound();
    }

    static void form(Map<String, String> m, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8);
            if (!k.isEmpty()) m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static void multipart(Req r, byte[] body, String ct) {
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = data.getBytes(ISO_8859_1);
            if (file.find()) {
                Part p = new Part();
                p.type = type.find() ? type.group(1) : "application/octet-stream";
                p.data = bytes;
                r.files.put(name.group(1), p);
            } else {
                r.f.put(name.group(1), new String(bytes, UTF_8));
            }
        }
    }

    // ---- helpers

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    static Err bad(String field, String msg) { return new Err(400, o(field, Collections.singletonList(msg))); }

    static Err notFound() { return new Err(404, o("detail", "Not found.")); }

    static <T> T orNotFound(T t) {
        if (t == null) throw notFound();
        return t;
    }

    static void addErr(JsonObject errs, String field, String msg) {
        if (!errs.has(field)) errs.add(field, new JsonArray());
        errs.getAsJsonArray(field).add(new JsonPrimitive(msg));
    }

    static <T> T find(Collection<T> l, Predicate<T> p) {
        for (T t : l) if (p.test(t)) return t;
        return null;
    }

    static <T> List<T> select(Collection<T> l, Predicate<T> p) { return l.stream().filter(p).collect(Collectors.toList()); }

    static boolean holds(String title, String text) { return text == null || title.toLowerCase().contains(text.trim().toLowerCase()); }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static String now() { return LocalDateTime.now().format(ISO); }

    static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

    String abs(String s) { return s != null && s.startsWith("/") ? base + s : s; }

    JsonElement absAll(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject j = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) j.add(x.getKey(), absAll(x.getValue()));
            return j;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absAll(x));
            return a;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? new JsonPrimitive(abs(e.getAsString())) : e;
    }

    <T> JsonObject page(Req r, List<T> items, Function<T, JsonElement> f) { return page(r, items, f, PAGE); }

    <T> JsonObject page(Req r, List<T> items, Function<T, JsonElement> f, int size) {
        int n = Integer.parseInt(r.q.getOrDefault("page", "1"));
        int from = (n - 1) * size;
        if (n < 1 || (n > 1 && from >= items.size())) throw new Err(404, o("detail", "Invalid page."));
        JsonArray res = new JsonArray();
        for (T t : items.subList(from, Math.min(items.size(), from + size))) res.add(f.apply(t));
        return o("count", items.size(), "next", from + size < items.size() ? pageUrl(r, n + 1) : null,
                "previous", n > 1 ? pageUrl(r, n - 1) : null, "results", res);
    }

    String pageUrl(Req r, int n) {
        StringBuilder s = new StringBuilder(base + "/" + r.path + "/?");
        for (Map.Entry<String, String> e : r.q.entrySet())
            if (!e.getKey().equals("page")) s.append(enc(e.getKey())).append('=').append(enc(e.getValue())).append('&');
        return n == 1 ? s.substring(0, s.length() - 1) : s + "page=" + n;
    }

    User need(Req r) {
        if (r.me == null) throw new Err(401, o("detail", "اطلاعات برای اعتبارسنجی ارسال نشده است."));
        return r.me;
    }

    User byMobile(String mobile) { return find(users.values(), u -> u.username.equals(mobile)); }

    User user(String id) { return orNotFound(users.get(Integer.parseInt(id))); }

    Cat cat(String id) { return orNotFound(find(seed.categories, c -> c.id == Integer.parseInt(id))); }

    Skill skill(String id) { return orNotFound(find(seed.skills, s -> s.id == Integer.parseInt(id))); }

    Skill skillOf(int id) { return find(seed.skills, s -> s.id == id); }

    List<Review> reviews() { return seed.reviews; }

    Float rating(User u) {
        List<Review> l = select(reviews(), x -> x.user_destination == u.id);
        return l.isEmpty() ? null : Math.round(l.stream().mapToInt(x -> x.rate).sum() * 10f / l.size()) / 10f;
    }

    String newInvitationCode() {
        String code;
        do {
            code = "";
            for (int i = 0; i < 6; i++) code += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32));
            String c = code;
            if (find(users.values(), u -> c.equals(u.invitation_code)) == null) return code;
        } while (true);
    }

    void notify(User to, String type, String title, String description, String url) {
        Notif n = new Notif();
        n.id = ++seq;
        n.type = type;
        n.title = title;
        n.description = description;
        n.url = url;
        n.datetime = now();
        to.notifications.add(0, n);
    }

    static String name(User u) { return (Objects.toString(u.first_name, "") + " " + Objects.toString(u.last_name, "")).trim(); }

    // ---- JSON of the entities

    JsonObject user(User u, User viewer, boolean priv) {
        String url = api + "users/" + u.id + "/";
        JsonArray skills = new JsonArray();
        List<String> titles = new ArrayList<>();
        for (USkill s : u.skills) {
            skills.add(userSkill(u, s));
            titles.add(skillOf(s.skill).title);
        }
        Deg d = u.degree == null ? null : find(seed.degrees, x -> x.id == u.degree);
        JsonObject banner = (JsonObject) absAll(seed.banner);
        banner.addProperty("url_tap", api + "banner/tap/");
        Float avg = rating(u);
        return o("uuid", u.uuid, "username", priv ? u.username : null, "first_name", u.first_name, "last_name", u.last_name,
                "email", u.email, "is_online", u.is_online, "birthdate", u.birthdate,
                "landline_phone", priv ? u.landline_phone : null, "sex", u.sex, "last_login", u.last_login,
                "is_new_registered", u.is_new_registered, "point", u.point, "address", u.address, "avatar", abs(u.avatar),
                "current_city", u.city >= 0 && u.city < seed.cities.size() ? seed.cities.get(u.city) : null,
                "invitation_code", priv ? u.invitation_code : null, "url_call", url + "call/",
                "url_update", viewer == u ? url + "update/" : null, "biography", u.biography, "website", u.website,
                "major", u.major, "university", u.university, "degree", d == null ? null : degree(d), "last_point", u.last_point,
                "url_review", url + "review/", "url_review_add", url + "review/add/", "review_avg", avg == null ? 0 : avg,
                "skill_category", String.join("، ", titles), "url_bookmark", url + "bookmark/",
                "is_bookmark", viewer != null && find(viewer.bookmarks, x -> x.user == u.id) != null,
                "banner", banner, "url", url, "skills", skills);
    }

    JsonObject userSkill(User u, USkill s) {
        return o("user", u.id, "skill", skill(skillOf(s.skill)), "level", s.level, "expire_at", s.expire_at, "is_active", s.is_active);
    }

    JsonObject cat(Cat c) {
        String url = api + "skill-category/" + c.id + "/";
        boolean kids = find(seed.categories, x -> Objects.equals(x.parent, c.id)) != null;
        boolean skills = find(seed.skills, s -> s.category == c.id) != null;
        return o("id", c.id, "title", c.title, "url_child", kids ? url + "child/" : null, "url_skills", skills ? url + "skills/" : null,
                "image", abs(c.image), "url", url, "parent", c.parent == null ? null : cat(cat("" + c.parent)));
    }

    JsonObject skill(Skill s) {
        String url = api + "skill/" + s.id + "/";
        return o("id", s.id, "category", cat(cat("" + s.category)), "title", s.title, "price", s.price, "is_buy", false,
                "url_order", null, "url_add", url + "add/", "url_remove", url + "remove/", "url_users_list", url + "users/",
                "url_users_maps", url + "maps/", "url_users_gather", null, "url", url);
    }

    JsonObject degree(Deg d) { return o("id", d.id, "degree", d.degree, "url", api + "educations/degree/" + d.id + "/"); }

    JsonObject help(Help h) {
        return o("id", h.id, "title", h.title, "short_description", h.short_description, "content", h.content,
                "datetime", h.datetime, "url", api + "news/" + h.id + "/");
    }

    JsonObject comment(Review x, User viewer) {
        orNotFound(x);
        return o("title", x.title, "description", x.description, "rate", x.rate, "update_at", x.update_at,
                "url", api + "review/" + x.id + "/", "user_source", user(users.get(x.user_source), viewer, false));
    }

    JsonObject notif(Notif n) {
        return o("title", n.title, "description", n.description, "is_read", n.is_read, "datetime", n.datetime,
                "url_read", api + "notification/" + n.id + "/read/", "url", n.url, "notification_type", o("name", n.type, "icon", null));
    }

    JsonObject ref(Ref x, User viewer) {
        return o("user_destination", user(users.get(x.user), viewer, false), "update_at", x.at, "url", api + "users/" + x.user + "/");
    }

    JsonObject order(Order od) {
        String url = api + "order/" + od.id + "/";
        return o("title", od.title, "total_cost", od.total, "status", od.status, "discount", 0, "total_cost_order", od.total,
                "url_coupon", null, "url_request_pay", url + "pay/", "url", url);
    }

    JsonObject payment(Payment p) {
        String url = base + "/pay/" + p.uuid + "/";
        return o("url", url, "date", p.date, "status", p.status, "url_pay", url, "url_pay_cancel", null, "uuid", p.uuid,
                "method", o("name", p.method, "icon", null), "bank_reference", null,
                "order", order(find(orders, x -> x.id == p.order)));
    }

    // ---- calls

    JsonObject version(String appVersion) {
        String last = latest == null ? appVersion : latest;
        boolean update = appVersion != null && last != null && compareVersions(appVersion, last) < 0;
        return o("parameter_number", 1, "parameter_name", "v", "update_link", base + "/page/download/", "domain", base,
                "is_update", update, "is_force_update", force);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("^\\D+", "").split("\\D+"), y = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    Object register(Req r) {
        JsonObject j = o("first_name", r.f.get("first_name"), "last_name", r.f.get("last_name"), "mobile", r.f.get("mobile"),
                "device_id", r.f.get("device_id"), "device_name", r.f.get("device_name"), "software_version", version(r.f.get("version_number")));
        registrations.add(j);
        return j;
    }

    Object login(Req r) {
        String m = r.f.getOrDefault("username", "").trim();
        if (!m.matches("09\\d{9}")) throw bad("username", "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود.");
        if (byMobile(m) == null) {
            User u = new User();
            u.id = users.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1;
            u.uuid = UUID.randomUUID().toString();
            u.username = m;
            u.is_new_registered = true;
            u.invitation_code = newInvitationCode();
            users.put(u.id, u);
            notify(u, "welcome", "خوش آمدید", "به اسکیل خوش آمدید؛ مهارت‌های خود را معرفی کنید.", null);
        }
        String code = String.format("%04d", rnd.nextInt(10000));
        codes.put(m, code);
        sent.put(m, code);
        // No SMS goes out here. The code is only printed and kept in sent for lastCode, even
        // though the reply tells the app that it was texted.
        System.out.println("SMS to " + m + ": " + code);
        return o("success", true, "msg", "کد تایید به شماره " + m + " پیامک شد.");
    }

    Object token(Req r) {
        String m = r.f.getOrDefault("username", "").trim(), code = r.f.get("password");
        if (code == null || !code.trim().equals(codes.get(m))) throw bad("non_field_errors", "کد وارد شده صحیح نیست.");
        codes.remove(m);
        User u = byMobile(m);
        u.last_login = now();
        String t = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(rnd.nextLong());
        tokens.put(t, u.id);
        return o("token", t, "user", user(u, u, true));
    }

    Object home(Req r) {
        int unread = 0;
        JsonArray last = new JsonArray();
        if (r.me != null) for (Notif n : r.me.notifications) {
            if (!n.is_read) unread++;
            if (last.size() < PAGE) last.add(notif(n));
        }
        return o("success", true, "msg", "", "data", o("user", r.me == null ? null : user(r.me, r.me, true),
                "notification_unread_count", unread, "url_about_us", api + "aboutus/", "url_shake", api + "shake/",
                "url_users", api + "users/list/", "city", absAll(GSON.toJsonTree(seed.cities)), "notification", last,
                "sliders", absAll(GSON.toJsonTree(seed.sliders))));
    }

    static Double num(JsonObject b, String k) {
        return b.has(k) && !b.get(k).isJsonNull() && !b.get(k).getAsString().isEmpty() ? b.get(k).getAsDouble() : null;
    }


    static double km(Pt a, double lat, double lng) {
        double dLat = Math.toRadians(lat - a.latitude), dLng = Math.toRadians(lng - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    Object usersList(Req r, Integer pathSkill, boolean all) {
        JsonObject b = r.json == null ? new JsonObject() : r.json;
        Double skill = num(b, "skill"), lat = num(b, "latitude"), lng = num(b, "longitude"), dist = num(b, "distance"), rate = num(b, "rate_avg");
        String online = b.has("is_online") && !b.get("is_online").isJsonNull() ? b.get("is_online").getAsString() : null;
        boolean near = lat != null && lng != null;
        List<User> l = new ArrayList<>();
        for (User u : users.values()) {
            if (u.is_new_registered) continue;
            if (pathSkill != null && find(u.skills, s -> s.skill == pathSkill) == null) continue;
            if (skill != null && find(u.skills, s -> s.skill == skill.intValue()) == null) continue;
            if (near && dist != null && dist > 0 && (u.last_point == null || km(u.last_point, lat, lng) > dist)) continue;
            Float avg = rating(u);
            if (rate != null && avg != null && avg < rate) continue;
            if (online != null && u.is_online != (online.equalsIgnoreCase("true") || online.equals("1"))) continue;
            l.add(u);
        }
        Comparator<User> c = Comparator.comparing((User u) -> Objects.toString(u.shake_at, "")).reversed();
        if (near) c = c.thenComparingDouble(u -> u.last_point == null ? Double.MAX_VALUE : km(u.last_point, lat, lng));
        l.sort(c.thenComparingInt(u -> u.id));
        return page(r, l, u -> user(u, r.me, r.me == u), all ? Math.max(1, l.size()) : PAGE);
    }

    Object detail(Req r, User u) {
        if (r.me != null && r.me != u) {
            r.me.recently.removeIf(x -> x.user == u.id);
            r.me.recently.add(0, new Ref(u.id, now()));
        }
        return user(u, r.me, r.me == u);
    }

    static String isoDate(String s) {
        Matcher m = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2})(:\\d{2})?.*)?").matcher(s.trim());
        if (!m.matches()) return null;
        try {
            LocalDate.parse(m.group(1));
        } catch (Exception e) {
            return null;
        }
        return m.group(1) + "T" + (m.group(2) == null ? "00:00" : m.group(2)) + (m.group(3) == null ? ":00" : m.group(3));
    }

    Object update(Req r, User u) throws Exception {
        User me = need(r);
        if (me != u) throw new Err(403, o("detail", "شما اجازه انجام این کار را ندارید."));
        if (r.multipart) {
            Part p = r.files.get("avatar");
            if (p == null || p.data.length == 0) throw bad("avatar", "تصویری ارسال نشده است.");
            String file = "avatars/" + me.id + "-" + (++seq) + (p.type.contains("jp") ? ".jpg" : ".png");
            media.put(file, p);
            me.avatar = "/media/" + file;
        }
        Map<String, String> f = r.f;
        JsonObject errs = new JsonObject();
        for (String k : new String[]{"first_name", "last_name"})
            if (f.containsKey(k) && blank(f.get(k))) addErr(errs, k, "این فیلد نمی‌تواند خالی باشد.");
        String birth = blank(f.get("birthdate")) ? null : isoDate(f.get("birthdate"));
        if (!blank(f.get("birthdate")) && birth == null) addErr(errs, "birthdate", "تاریخ تولد نامعتبر است.");
        if (!blank(f.get("email")) && !f.get("email").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) addErr(errs, "email", "ایمیل نامعتبر است.");
        String deg = f.get("deg");
        boolean clearDeg = deg != null && (blank(deg) || deg.trim().equals("-1"));
        Deg d = deg == null || clearDeg ? null : find(seed.degrees, x -> String.valueOf(x.id).equals(deg.trim()));
        if (deg != null && !clearDeg && d == null) addErr(errs, "deg", "مقطع تحصیلی نامعتبر است.");
        String code = f.get("invited_by");
        User inviter = blank(code) ? null : find(users.values(), x -> code.trim().equalsIgnoreCase(x.invitation_code));
        if (!blank(code) && (inviter == null || inviter == me)) addErr(errs, "invited_by", "کد دعوت نامعتبر است.");
        else if (inviter != null && me.invited_by != null) addErr(errs, "invited_by", "کد دعوت قبلا ثبت شده است.");
        Pt point = null;
        if (!blank(f.get("latitude")) && !blank(f.get("longitude"))) {
            point = new Pt();
            point.latitude = Double.parseDouble(f.get("latitude"));
            point.longitude = Double.parseDouble(f.get("longitude"));
        }
        if (!errs.entrySet().isEmpty()) throw new Err(400, errs);

        if (f.containsKey("first_name")) me.first_name = f.get("first_name").trim();
        if (f.containsKey("last_name")) me.last_name = f.get("last_name").trim();
        if (f.containsKey("birthdate")) me.birthdate = birth;
        for (String k : TEXT_FIELDS) if (f.containsKey(k)) User.class.getDeclaredField(k).set(me, f.get(k).trim());
        if (deg != null) me.degree = d == null ? null : d.id;
        if (!blank(f.get("cc"))) me.city = Integer.parseInt(f.get("cc").trim());
        if (point != null) me.point = point;
        if (inviter != null) {
            me.invited_by = inviter.invitation_code;
            inviter.invites.add(0, new Ref(me.id, now()));
            notify(inviter, "invite", "دعوت موفق", "کاربر " + me.username + " با کد دعوت شما ثبت‌نام کرد.", api + "invite/");
        }
        if (!blank(me.first_name) && !blank(me.last_name)) me.is_new_registered = false;
        return user(me, me, true);
    }

    Object call(Req r, User u) {
        User me = need(r);
        if (me != u) {
            u.calls.add(0, new Ref(me.id, now()));
            notify(u, "call", "تماس جدید", name(me) + " شماره شما را دریافت کرد.", api + "users/" + me.id + "/");
        }
        return o("success", true, "msg", "", "data", o("phone", o("phone", Objects.toString(u.landline_phone, ""), "mobile", u.username)));
    }

    Object addReview(Req r, User u) {
        User me = need(r);
        JsonObject errs = new JsonObject();
        if (blank(r.f.get("title"))) addErr(errs, "title", "عنوان نظر را وارد کنید.");
        if (blank(r.f.get("description"))) addErr(errs, "description", "متن نظر را وارد کنید.");
        double rate = blank(r.f.get("rate")) ? -1 : Double.parseDouble(r.f.get("rate").trim());
        if (!(rate >= 0 && rate <= 5)) addErr(errs, "rate", "امتیاز باید بین ۰ تا ۵ باشد.");
        if (me == u) addErr(errs, "non_field_errors", "نمی‌توانید برای خودتان نظر ثبت کنید.");
        if (!errs.entrySet().isEmpty()) throw new Err(400, errs);
        Review x = new Review();
        x.id = ++seq;
        x.user_source = me.id;
        x.user_destination = u.id;
        x.rate = (int) Math.round(rate);
        x.title = r.f.get("title").trim();
        x.description = r.f.get("description").trim();
        x.update_at = now();
        reviews().add(x);
        notify(u, "review", "نظر جدید", name(me) + " برای شما نظر ثبت کرد: " + x.title, api + "users/" + u.id + "/review/");
        return comment(x, me);
    }

    Object addSkill(Req r, Skill s) {
        User me = need(r);
        String lv = r.f.getOrDefault("level", "").trim();
        if (!lv.matches("[1-5]")) throw bad("level", "سطح مهارت باید بین ۱ تا ۵ باشد.");
        USkill us = find(me.skills, x -> x.skill == s.id);
        if (us == null) {
            us = new USkill();
            us.skill = s.id;
            us.expire_at = now();
            me.skills.add(us);
        }
        us.level = Integer.parseInt(lv);
        return userSkill(me, us);
    }

    Object addOrder(Req r) {
        User me = need(r);
        Order od = new Order();
        List<String> titles = new ArrayList<>();
        for (String id : r.f.getOrDefault("products_id", "").split(",")) {
            USkill us = id.trim().matches("\\d+") ? find(me.skills, x -> x.skill == Integer.parseInt(id.trim())) : null;
            if (us == null || od.skills.contains(us.skill)) continue;
            Skill s = skillOf(us.skill);
            od.skills.add(s.id);
            od.total += Integer.parseInt(s.price);
            titles.add(s.title);
        }
        if (od.skills.isEmpty()) throw bad("products_id", "هیچ‌یک از مهارت‌های انتخاب‌شده در فهرست شما نیست.");
        od.id = ++seq;
        od.user = me.id;
        od.title = "پرمیوم: " + String.join("، ", titles);
        orders.add(od);
        return o("success", true, "msg", "", "data", o("order", order(od)));
    }

    Order order(Req r, String id) {
        User me = need(r);
        return orNotFound(find(orders, x -> x.id == Integer.parseInt(id) && x.user == me.id));
    }

    Object requestPay(Req r, Order od) {
        Payment p = new Payment();
        p.uuid = UUID.randomUUID().toString();
        p.order = od.id;
        p.date = now();
        p.method = r.f.getOrDefault("method", "");
        p.callback = r.f.get("call_back_url");
        payments.put(p.uuid, p);
        return o("success", true, "msg", "", "data", o("url", base + "/pay/" + p.uuid + "/", "payment", payment(p)));
    }

    Raw payPage(Payment p) {
        Order od = find(orders, x -> x.id == p.order);
        return html("پرداخت", od.title + "<br>مبلغ: " + od.total + " تومان<br>وضعیت: " + (p.status.equals("unpaid") ? "پرداخت نشده" : p.status));
    }

    static Raw html(String title, String body) {
        String s = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
        return new Raw("text/html; charset=utf-8", s.getBytes(UTF_8));
    }

    Raw media(String name) throws IOException {
        Part p = media.get(name);
        if (p != null) return new Raw(p.type, p.data);
        if (!name.endsWith(".png")) throw notFound();
        // An image name that was never uploaded but ends in .png gets a generated 64x64 square
        // coloured from the name's hash, so seed image URLs resolve without real files. Other
        // unknown names give 404.
        return png(64, 64, new Color(name.hashCode() | 0x404040), false);
    }

    /** A plain PNG of the size, filled; the static map's (a renderer, not rebuilt) has a dot at the centre for its marker. */
    static Raw png(int width, int height, Color fill, boolean dot) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, width, height);
        if (dot) {
            g.setColor(Color.RED);
            g.fillOval(width / 2 - 4, height / 2 - 4, 8, 8);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw("image/png", out.toByteArray());
    }
}
