package ru.pelrera.refresh.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the hosts the app talks to and that cannot be had here: the main backend and its
 * services API (Rest, RestUpsu), the office door controller (Rest.getApiIntLabPacs), the orders
 * host (RestHeroku), the lunch-card partner host (RestYandexEat), the realtime-database JSON files
 * that ApiUpsu reads by absolute URL, and a bank's 3-D Secure page. One JDK HTTP server serves them
 * all on one port, one path prefix per host:
 * <pre>
 *   /api/v1/      main backend       -Drefresh.backend.url
 *   /office/api/  door controller    -Drefresh.office.url
 *   /orders/      orders host        -Drefresh.orders.url
 *   /partner/     partner host       -Drefresh.partner.url
 *   /rtdb/        realtime database  -Drefresh.rtdb.url
 *   /acs/, /3ds/term/   3-D Secure page and the TermUrl it posts back to
 *   /pay/             bundled SDK's Pay backend    -Dyandexpay.backend.url
 *   /pay-processing/  its card processing          -Dyandexpay.processing.url
 *   /media/, /pages/, /receipts/   images (one solid colour each), story pages, receipts
 * </pre>
 * State is kept in memory and seeded from stubs/backend/seed.json. Status changes that a real
 * backend makes on its own (machine, bank) advance one step each time the app reads the object.
 * Tests use {@link #start(int)}, {@link #applySettings()}, {@link #lastCode(String)},
 * {@link #subscriptionOrders()}.
 */
public class BackendServer {

    /** The app's host settings, and the path prefix each one points at. */
    private static final String[] PROPERTIES = {"refresh.backend.url", "refresh.office.url",
            "refresh.orders.url", "refresh.partner.url", "refresh.rtdb.url"};
    /**
     * Index i here pairs with PROPERTIES[i], and route's switch maps index 0 to backend, 1 to
     * office, 2 to the orders host, 3 to partner and anything later to rtdb, so a new prefix needs
     * a property and a case in the same position. Prefixes are tried in this order and the first
     * startsWith match wins.
     */
    private static final String[] PREFIXES = {"api/v1/", "office/api/", "orders/", "partner/", "rtdb/"};
    /** An order left unpaid this long ends as DONE_BY_INACTIVITY. */
    private static final long INACTIVITY_MS = 5 * 60 * 1000;
    /** A saved card charged more than this (₽) for a checkout is confirmed by 3-D Secure. */
    private static final float SECURE_LIMIT = 300;
    /**
     * Seconds precision with a numeric offset such as +03:00; seeded created_at values must match
     * it exactly or reset throws while parsing them, and now() and date_exp are written in the
     * same shape.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Source of sign-in codes, session keys, tokens, 3-D Secure MD suffixes and parcel pickup
     * codes.
     */
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String base;
    /**
     * The raw seed text is kept so that reset can parse a fresh tree; requests change the parsed
     * tree in place (stock, balances, profiles), so reparsing is what drops their changes.
     */
    private final String seedText;

    // state: the seed (the catalogue lives in it) and what requests have made since
    private JsonObject seed;
    /**
     * User id to user object; seeded users are the seed's own objects, so a profile patch changes
     * the seed tree until the next reset.
     */
    private Map<Integer, JsonObject> users;
    /**
     * Token to user id. reset creates this map only once, so tokens outlive a reset, but one
     * resolves only if its user id is again in users, which after a reset holds the seeded users
     * only.
     */
    private Map<String, Integer> tokens;
    /**
     * Session key (the id that auth/ answers) to its phone, code, channel, failed attempts and
     * start time in epoch milliseconds.
     */
    private Map<String, JsonObject> authSessions;
    /**
     * Phone digits to the newest code issued for them; a new auth/ for the same phone overwrites
     * it.
     */
    private Map<String, String> lastCodes;
    /**
     * Contacts by id; a contact that got an order also holds its id under _order.
     */
    private Map<Integer, JsonObject> contacts;
    /**
     * Vending orders by id, in insertion order; keys starting with '_' (_user, _machine, _at,
     * _seen, _secure, _redirect, _wallet) stay on the server because pub drops them.
     */
    private Map<Integer, JsonObject> orders;
    /**
     * Payments by string id; _kind is "card" for a card binding and "checkout" for a cart, and
     * accept acts on it.
     */
    private Map<String, JsonObject> payments;
    private Map<Integer, JsonObject> addresses;
    /**
     * Every parcel placed since reset; createParcel scans it to refuse a cell that is already
     * taken.
     */
    private List<JsonObject> parcels;
    /**
     * Partner orders by id; _key holds the idempotency key that partnerCreate matches on, _seen
     * marks an order that was listed once.
     */
    private Map<String, JsonObject> partnerOrders;
    private List<JsonObject> subscriptionOrders;
    /**
     * 3-D Secure checks by MD, each {kind, id, pa_req}; termUrl removes the entry, so each MD can
     * settle only one POST.
     */
    private Map<String, JsonObject> secure;
    /**
     * Uploaded photo bytes by media name, served by media before any generated image.
     */
    private Map<String, byte[]> uploads;
    /**
     * Counter behind newId and the pay endpoints' ids; reset sets it to 1000, so the first newId
     * after a reset is 1001.
     */
    private int nextId;
    // the bundled SDK's pay backend: bindings by id, binding payments by purchase token
    private final java.security.KeyPair payKeys = payKeys();
    /**
     * Binding id to {id, uid, bound, card}; bound stays false until check_payment sees its
     * purchase confirmed.
     */
    private Map<String, JsonObject> payBindings;
    /**
     * Purchase token to {binding, confirmed}; the GET of pay-processing/3ds/{token} sets
     * confirmed.
     */
    private Map<String, JsonObject> payPurchases;
    /**
     * Written on every /pay/ request before the OAuth check, so it also reflects refused requests,
     * and is null when the header was absent.
     */
    private String lastPaySession;

    /**
     * The port is bound first so that port 0 resolves to a real port before base is built from it;
     * reset needs base to fill {base} into the seed, so it must come after base and before the
     * server starts taking requests.
     */
    private BackendServer(int port, String seedText) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.seedText = seedText;
        reset();
        http.createContext("/", this::handle);
        // Four worker threads, but route runs under the server's monitor, so they overlap only in
        // parsing and I/O; the threads are daemons, so they alone do not keep the JVM running.
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    // ---------------------------------------------------------------- Java API

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free one. The seed is read from the path in
     * -Drefresh.stub.seed, else stubs/backend/seed.json under the working directory or under the
     * project that holds this class.
     */
    public static BackendServer start(int port) throws IOException {
        // The seed is read before any port is bound, so a missing seed throws IOException without
        // opening a socket.
        return new BackendServer(port, readSeed());
    }

    /** e.g. http://127.0.0.1:8089/ */
    public String baseUrl() {
        return base;
    }

    /** Points the app's five host settings at this server. Set them before Rest* are first used. */
    public void applySettings() {
        for (int i = 0; i < PROPERTIES.length; i++) {
            System.setProperty(PROPERTIES[i], base + PREFIXES[i]);
        }
        System.setProperty("yandexpay.backend.url", base + "pay/");
        System.setProperty("yandexpay.processing.url", base + "pay-processing/");
        // The key is published as the Base64 of its standard X.509 encoding, the form getEncoded
        // returns for an RSA public key.
        System.setProperty("yandexpay.processing.key", Base64.getEncoder().encodeToString(payKeys.getPublic().getEncoded()));
        // the Yandex ID sign-in stand-in (stubs/android/com/yandex/authsdk) offers the seeded pay users
        StringBuilder accounts = new StringBuilder();
        // Builds "name=token,name2=token2" from seed pay.users; the sign-in screen splits entries
        // on ',' and each at the first '=', so a name must hold neither ',' nor '=' and a token no
        // ','.
        for (JsonElement e : seed.getAsJsonObject("pay").getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            accounts.append(accounts.length() == 0 ? "" : ",").append(u.get("name").getAsString()).append('=').append(u.get("token").getAsString());
        }
        System.setProperty("yandex.authsdk.accounts", accounts.toString());
    }

    /** The RSA key the SDK's CardDataCipher encrypts card data with for /pay-processing/. */
    public java.security.PublicKey payCardKey() {
        return payKeys.getPublic();
    }

    /** The x-pay-session-id header of the last /pay/ request. */
    public synchronized String lastPaySession() {
        return lastPaySession;
    }

    /** The last sign-in code issued for a phone number ("79990000001"; "+7", spaces allowed). */
    public synchronized String lastCode(String phone) {
        // digits keeps only digits, so "+7 999 000 00 01" and "79990000001" read the same entry;
        // null when no code was issued for that number since the last reset.
        return lastCodes.get(digits(phone));
    }

    /** Signs a phone number in as check-number/ does and returns its token. */
    public synchronized String tokenFor(String phone) {
        // Skips the code step entirely: an unknown number gets a new user, and each call issues a
        // fresh token while earlier ones keep working.
        return signIn(digits(phone)).get("token").getAsString();
    }

    /** The subscription orders the orders host has taken (makeOrder/ bodies), oldest first. */
    public synchronized List<JsonObject> subscriptionOrders() {
        // A copy, so the caller's list does not grow with later orders; the order objects
        // themselves are shared with the server.
        return new ArrayList<>(subscriptionOrders);
    }

    /** Drops every change and goes back to the seed; tokens already issued to seeded users stay valid. */
    public synchronized void reset() {
        seed = JsonParser.parseString(seedText.replace("{base}", base.substring(0, base.length() - 1))).getAsJsonObject();
        users = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("users")) users.put(id(e), e.getAsJsonObject());
        if (tokens == null) tokens = new HashMap<>();
        authSessions = new HashMap<>();
        lastCodes = new HashMap<>();
        contacts = new LinkedHashMap<>();
        orders = new LinkedHashMap<>();
        payments = new LinkedHashMap<>();
        addresses = new LinkedHashMap<>();
        parcels = new ArrayList<>();
        partnerOrders = new LinkedHashMap<>();
        subscriptionOrders = new ArrayList<>();
        secure = new HashMap<>();
        uploads = new HashMap<>();
        // New objects take ids from 1001 upward, so seeded ids below that never meet a generated
        // one.
        nextId = 1000;
        payBindings = new HashMap<>();
        payPurchases = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("addresses")) addresses.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            // user and machine are renamed to underscore keys so pub hides them; _at, the creation
            // time in epoch milliseconds, drives the inactivity check in advanceOrder.
            o.addProperty("_user", o.remove("user").getAsInt());
            o.addProperty("_machine", o.remove("machine").getAsInt());
            o.addProperty("_at", OffsetDateTime.parse(o.get("created_at").getAsString(), ISO).toInstant().toEpochMilli());
            o.addProperty("receipt_url", base + "receipts/order-" + id(o));
            // Seeded orders count as already seen, so the first read may advance them; a seeded
            // PAYMENT_INITIATED order created more than five minutes earlier turns
            // DONE_BY_INACTIVITY on its first GET.
            o.addProperty("_seen", true);
            orders.put(id(o), o);
        }
        for (JsonElement e : seed.getAsJsonArray("payments")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("_user", p.remove("user").getAsInt());
            p.addProperty("_kind", "checkout");
            p.addProperty("receipt_url", base + "receipts/payment-" + p.get("id").getAsString());
            // The seeded price is replaced by the catalogue total of its lines, so a seed price
            // never reaches the app.
            p.addProperty("price", total(p.getAsJsonArray("services")));
            payments.put(p.get("id").getAsString(), p);
        }
        for (JsonElement e : seed.getAsJsonObject("partner").getAsJsonArray("orders")) {
            partnerOrders.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        // The rtdb "stores" document is derived only when the seed does not give one: store id to
        // its lock, title, company and yandex_eat. Because the seed is reparsed first, this runs
        // on a fresh tree at every reset.
        if (!seed.getAsJsonObject("rtdb").has("stores")) {
            JsonObject locks = new JsonObject();
            for (JsonElement e : seed.getAsJsonArray("stores")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject v = new JsonObject();
                v.add("lock", s.get("lock"));
                v.add("title", s.get("title"));
                v.add("company", s.get("company"));
                v.add("yandex_eat", s.get("yandex_eat"));
                locks.add(s.get("id").getAsString(), v);
            }
            seed.getAsJsonObject("rtdb").add("stores", locks);
        }
    }

    public void stop() {
        // stop(0) closes at once without waiting for exchanges in progress; HttpServer does not
        // shut down an executor given through setExecutor, so the pool is stopped here,
        // interrupting handlers still running.
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Runs the server alone: {@code BackendServer [port] }, port 8089 by default. */
    public static void main(String[] args) throws IOException {
        // A first argument that is not a number ends main with NumberFormatException.
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[backend] listening on " + server.baseUrl());
        for (int i = 0; i < PROPERTIES.length; i++) {
            // Only the five host settings are printed; the pay settings and sign-in accounts are
            // set only by applySettings.
            System.out.println("[backend]   -D" + PROPERTIES[i] + "=" + server.base + PREFIXES[i]);
        }
    }

    /**
     * Candidates are tried in order and the first existing file wins: the -Drefresh.stub.seed
     * path, then the path under the working directory, then the one two levels above this class's
     * code location.
     */
    private static String readSeed() throws IOException {
        List<File> candidates = new ArrayList<>();
        if (System.getProperty("refresh.stub.seed") != null) candidates.add(new File(System.getProperty("refresh.stub.seed")));
        candidates.add(new File("stubs/backend/seed.json"));
        // A code location that is not a file URL throws here; that candidate is then skipped and
        // the earlier ones remain.
        try {
            // target/test-classes -> project root
            File classes = new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            candidates.add(new File(classes.getParentFile().getParentFile(), "stubs/backend/seed.json"));
        } catch (Exception ignored) {
        }
        for (File f : candidates) {
            if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        throw new IOException("seed.json not found in " + candidates);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request as the handlers see it. */
    private static class Req {
        String method;
        String path;
        /**
         * Path segments after the matched prefix, percent-decoded, with empty ones dropped; for
         * the unprefixed routes they include the first segment.
         */
        String[] seg;
        Map<String, String> query;
        /**
         * Never null: empty unless the body is URL-encoded form data, so handlers call
         * getOrDefault on it freely.
         */
        Map<String, String> form;
        /**
         * Null unless the body starts with '{' after trimming, whatever the Content-Type.
         */
        JsonObject json;
        byte[] body;
        /**
         * The text "null" when the header is missing, because of String.valueOf, so the startsWith
         * checks never see a null.
         */
        String contentType;
        String host;
        /**
         * Set only by "Authorization: Token <value>"; the pay endpoints read their OAuth header
         * from headers instead.
         */
        String token;
        com.sun.net.httpserver.Headers headers;
    }

    /** One answer. */
    private static class Reply {
        /**
         * A null type sends no Content-Type header, a null or empty body sends no body, and a
         * non-null location adds a Location header.
         */
        int code;
        String type;
        byte[] body;
        String location;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Reads the whole request into a Req, routes it and writes the Reply; a RuntimeException from
     * parsing or a handler becomes a 500 JSON answer, while an IOException while reading or
     * writing leaves this method.
     */
    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getRawPath();
            req.query = parseForm(ex.getRequestURI().getRawQuery());
            req.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            req.host = ex.getRequestHeaders().getFirst("Host");
            req.headers = ex.getRequestHeaders();
            try (InputStream in = ex.getRequestBody()) {
                req.body = in.readAllBytes();
            }
            // the two payments/ bodies are told apart by their content: JSON checkout, form card
            String text = new String(req.body, StandardCharsets.UTF_8);
            req.form = new HashMap<>();
            // Body text opening with '{' that is not valid JSON throws JsonSyntaxException, a
            // RuntimeException, and is answered 500.
            if (text.trim().startsWith("{")) {
                req.json = JsonParser.parseString(text).getAsJsonObject();
            } else if (req.contentType.startsWith("application/x-www-form-urlencoded")) {
                req.form = parseForm(text);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // The scheme must be exactly "Token "; any other header leaves token null, so user()
            // finds nobody and the main backend answers 401.
            if (auth != null && auth.startsWith("Token ")) req.token = auth.substring(6).trim();
            // All state is read and changed under this monitor, the same one the synchronized test
            // methods use.
            synchronized (this) {
                reply = route(req);
            }
            System.out.println("[backend] " + req.method + " " + ex.getRequestURI() + " -> " + reply.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, error("detail", "Ошибка сервера: " + e));
        }
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.body == null || reply.body.length == 0;
        // A length of -1 tells HttpExchange there is no body, while 0 would mean a chunked body of
        // unknown length, so empty replies must take -1.
        ex.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(Req req) {
        // The leading '/' is dropped, so "/api/v1/auth" is matched as "api/v1/auth" against the
        // prefixes.
        String p = req.path.substring(1);
        for (int i = 0; i < PREFIXES.length; i++) {
            if (p.startsWith(PREFIXES[i])) {
                req.seg = segments(p.substring(PREFIXES[i].length()));
                switch (i) {
                    case 0: return backend(req);
                    case 1: return office(req);
                    case 2: return ordersHost(req);
                    case 3: return partner(req);
                    default: return rtdb(req);
                }
            }
        }
        // No host prefix matched: the whole path is split, so /pay/user_info arrives at pay with
        // seg ["pay", "user_info"] and "/" gives no segments and the status page.
        req.seg = segments(p);
        if (req.seg.length == 0) return html(200, "Сервер-заменитель", "<p>Работает.</p>");
        switch (req.seg[0]) {
            case "acs": return acsPage(req);
            case "3ds": return termUrl(req);
            case "media": return media(req);
            case "pages": return html(200, "История", "<p>" + esc(req.seg.length > 1 ? req.seg[1] : "") + "</p>");
            case "receipts": return receipt(req);
            case "pay": return pay(req);
            case "pay-processing": return payProcessing(req);
            default: return notFound();
        }
    }

    /**
     * Empty pieces from doubled or trailing slashes are dropped, so "orders/12/" and "orders//12"
     * both give ["orders", "12"]; URLDecoder also turns '+' into a space.
     */
    private static String[] segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
        }
        return out.toArray(new String[0]);
    }

    /**
     * A pair without '=' maps its key to "", a repeated key keeps its last value, and null or
     * empty input gives an empty map.
     */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /**
     * Method and segment count must match exactly; "*" accepts any one segment, so ("POST",
     * "auth", "*", "check-sms") matches ["auth", "k1", "check-sms"] but not a longer path.
     */
    private boolean is(Req req, String method, String... path) {
        if (!req.method.equals(method) || req.seg.length != path.length) return false;
        for (int i = 0; i < path.length; i++) {
            if (!path[i].equals("*") && !path[i].equals(req.seg[i])) return false;
        }
        return true;
    }

    private Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only the title is escaped; body is inserted as given, so each caller escapes its own values
     * with esc.
     */
    private Reply html(int code, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Reply notFound() {
        return json(404, error("detail", "Не найдено."));
    }

    private Reply unauthorized() {
        return json(401, error("detail", "Учетные данные не были предоставлены."));
    }

    /**
     * The DRF field-error shape: {"field": ["message"]} with status 400.
     */
    private Reply bad(String field, String message) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(message);
        o.add(field, a);
        return json(400, o);
    }

    private static JsonObject error(String key, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(key, message);
        return o;
    }

    /** A DRF limit/offset page: count, next, previous, results. */
    private Reply page(Req req, List<JsonObject> items) {
        // limit defaults to 20 and offset to 0, with a negative offset clamped to 0. For 45 items
        // with limit 20 and offset 20, results are items 20 to 39, next points at offset 40 and
        // previous at offset 0.
        int limit = intOr(req.query.get("limit"), 20);
        int offset = Math.max(0, intOr(req.query.get("offset"), 0));
        JsonObject out = new JsonObject();
        out.addProperty("count", items.size());
        out.add("next", offset + limit < items.size() ? new com.google.gson.JsonPrimitive(pageUrl(req, limit, offset + limit)) : JsonNull.INSTANCE);
        // previous never goes below 0: offset 10 with limit 20 gives a previous link at offset 0.
        out.add("previous", offset > 0 ? new com.google.gson.JsonPrimitive(pageUrl(req, limit, Math.max(0, offset - limit))) : JsonNull.INSTANCE);
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) results.add(items.get(i));
        out.add("results", results);
        return json(200, out);
    }

    /**
     * Rebuilds the request URL from the Host header and the raw path, keeping the other query
     * parameters in their order and replacing or appending limit and offset; the trailing '&' is
     * cut off at the end.
     */
    private String pageUrl(Req req, int limit, int offset) {
        Map<String, String> q = new LinkedHashMap<>(req.query);
        q.put("limit", String.valueOf(limit));
        q.put("offset", String.valueOf(offset));
        StringBuilder sb = new StringBuilder("http://").append(req.host).append(req.path).append('?');
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        return sb.substring(0, sb.length() - 1);
    }

    // ---------------------------------------------------------------- bundled SDK: Pay backend, card processing

    private static java.security.KeyPair payKeys() {
        // RSA key generation in 2048 bits is required of every Java platform, so the checked
        // exception is only wrapped.
        try {
            java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The seeded pay user whose token is in "Authorization: OAuth ...", or null. */
    private JsonObject payUser(Req req) {
        // Compares the trimmed text after "OAuth " with each seeded pay user's token; pay users
        // come only from the seed, so requests cannot add one.
        String auth = req.headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("OAuth ")) return null;
        for (JsonElement e : seed.getAsJsonObject("pay").getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(auth.substring(6).trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The mobile backend's answer: status, code and the fields of data. */
    private Reply payAnswer(int code, String message, JsonObject fields) {
        // The given fields object is changed in place and returned with status and code; a failure
        // also gets a message and a req_id that uses up one counter value.
        JsonObject o = fields == null ? new JsonObject() : fields;
        o.addProperty("status", code == 200 ? "success" : "fail");
        o.addProperty("code", code);
        if (code != 200) {
            o.addProperty("req_id", "req-" + (nextId++));
            o.addProperty("message", message);
        }
        return json(code, o);
    }

    /** /pay/: user_info (needs the session header), verify_binding, cards; users by OAuth token. */
    private Reply pay(Req req) {
        JsonObject user = payUser(req);
        // Recorded before the OAuth check, so a refused request still overwrites the last session
        // id.
        lastPaySession = req.headers.getFirst("x-pay-session-id");
        if (user == null) return payAnswer(401, "Invalid OAuth token", null);
        if (is(req, "GET", "pay", "user_info")) {
            // user_info answers with data only, not through payAnswer, so its body has no status
            // or code keys.
            if (req.headers.getFirst("x-pay-session-id") == null) return payAnswer(400, "No session id", null);
            JsonObject info = new JsonObject();
            for (String k : new String[]{"name", "uid", "avatar"}) info.add(k, user.get(k));
            JsonObject out = new JsonObject();
            out.add("data", info);
            return json(200, out);
        }
        if (is(req, "POST", "pay", "verify_binding")) {
            // The binding must carry the uid sent in the X-Uid header; verifying creates a new
            // unconfirmed purchase each time, even for a binding that is already bound.
            JsonObject binding = req.json == null ? null : payBindings.get(req.json.get("binding_id").getAsString());
            if (binding == null || !binding.get("uid").getAsString().equals(req.headers.getFirst("X-Uid"))) {
                return payAnswer(404, "Binding not found", null);
            }
            String token = "purchase-" + (nextId++);
            JsonObject purchase = new JsonObject();
            purchase.addProperty("binding", binding.get("id").getAsString());
            purchase.addProperty("confirmed", false);
            payPurchases.put(token, purchase);
            JsonObject out = new JsonObject();
            out.addProperty("purchase_token", token);
            return payAnswer(200, null, out);
        }
        if (is(req, "GET", "pay", "cards")) {
            JsonArray cards = new JsonArray();
            for (JsonObject b : payBindings.values()) {
                // Only bindings that check_payment has marked bound are listed, and only those of
                // this OAuth user's uid.
                if (b.get("uid").equals(user.get("uid")) && b.get("bound").getAsBoolean()) cards.add(b.get("card"));
            }
            JsonObject data = new JsonObject();
            data.add("cards", cards);
            JsonObject out = new JsonObject();
            out.add("data", data);
            return payAnswer(200, null, out);
        }
        if (is(req, "GET", "pay", "button_cashback")) {
            // the cashback share the pay button shows, the same for every merchant
            JsonObject data = new JsonObject();
            data.add("category", seed.getAsJsonObject("pay").get("button_cashback"));
            JsonObject out = new JsonObject();
            out.add("data", data);
            return payAnswer(200, null, out);
        }
        if (is(req, "POST", "pay", "validate") && req.json != null) {
            // refused (answered with status "fail" and the reason): an empty merchant id, a total
            // that is no positive number, a currency other than RUB
            String amount = req.json.has("amount") ? req.json.get("amount").getAsString() : "";
            // Checks run in order and the first refusal wins: merchant "m1" with amount "0" gives
            // INVALID_AMOUNT, amount "10.50" with currency "USD" gives INVALID_CURRENCY, and "1e3"
            // fails the amount pattern.
            String refusal = req.json.get("merchant_id").getAsString().isEmpty() ? "INVALID_MERCHANT"
                    : !amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0 ? "INVALID_AMOUNT"
                    : !"RUB".equals(req.json.get("currency_code").getAsString()) ? "INVALID_CURRENCY" : null;
            if (refusal == null) return payAnswer(200, null, null);
            JsonObject o = new JsonObject();
            o.addProperty("status", "fail");
            o.addProperty("code", 400);
            JsonObject data = new JsonObject();
            data.addProperty("message", refusal);
            o.add("data", data);
            // A refusal still comes with HTTP 200: the failure is only in the body's status, code
            // and data.message.
            return json(200, o);
        }
        if (is(req, "POST", "pay", "checkout") && req.json != null) {
            // pays with one of the user's bound cards: answers a payment token for the merchant
            for (JsonObject b : payBindings.values()) {
                JsonObject card = b.getAsJsonObject("card");
                if (b.get("uid").equals(user.get("uid")) && b.get("bound").getAsBoolean()
                        && card.get("id").getAsString().equals(req.json.get("card_id").getAsString())) {
                    JsonObject method = new JsonObject();
                    method.addProperty("type", "CARD");
                    method.add("card_last4", card.get("last4"));
                    method.add("card_network", card.get("card_network"));
                    JsonObject data = new JsonObject();
                    data.addProperty("payment_token", "pay-token-" + (nextId++));
                    data.add("payment_method_info", method);
                    JsonObject out = new JsonObject();
                    out.add("data", data);
                    return payAnswer(200, null, out);
                }
            }
            return payAnswer(404, "Card not found", null);
        }
        return payAnswer(404, "Not found", null);
    }

    /**
     * /pay-processing/: bindings (card data RSA-encrypted with {@link #payCardKey()}), check_payment
     * (waits for 3-D Secure until its page 3ds/{token} has been opened, then the card is bound).
     */
    private Reply payProcessing(Req req) {
        JsonObject out = new JsonObject();
        // Opening the page is the whole confirmation: no OAuth is asked, and an unknown token
        // falls through to the 404 at the end.
        if (is(req, "GET", "pay-processing", "3ds", "*") && payPurchases.containsKey(req.seg[2])) {
            payPurchases.get(req.seg[2]).addProperty("confirmed", true);
            return html(200, "3-D Secure", "<p>Платёж подтверждён.</p>");
        }
        if (is(req, "POST", "pay-processing", "bindings")) {
            JsonObject user = payUser(req);
            String mask = null;
            try {
                // The SDK's card data, OAEP with SHA-256, decrypted with this instance's private
                // key into JSON with card_number, expiration_month, expiration_year and cvn.
                javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                c.init(javax.crypto.Cipher.DECRYPT_MODE, payKeys.getPrivate());
                JsonObject card = JsonParser.parseString(new String(c.doFinal(Base64.getDecoder().decode(
                        req.json.get("card_data_encrypted").getAsString())), StandardCharsets.UTF_8)).getAsJsonObject();
                String year = card.get("expiration_year").getAsString();
                // The card is rebuilt as a cryptogram with public id "pay" so cardOf applies its
                // Luhn, expiry and 3-digit CVV checks; the year keeps its last two digits, so
                // expiration_month must be two digits such as "05" to pass the MMYY pattern.
                mask = cardOf(Base64.getEncoder().encodeToString((card.get("card_number").getAsString() + "|"
                        + card.get("expiration_month").getAsString() + year.substring(year.length() - 2) + "|"
                        + card.get("cvn").getAsString() + "|pay").getBytes(StandardCharsets.UTF_8)));
            } catch (java.security.GeneralSecurityException | RuntimeException ignored) {
                // an unreadable card is answered below
            }
            // A decryption or parse failure leaves mask null; a missing OAuth user is reported
            // first, even for a readable card.
            if (user == null || mask == null) {
                out.addProperty("status", "error");
                out.addProperty("code", 400);
                out.addProperty("status_desc", user == null ? "invalid_oauth_token" : "invalid_card");
                return json(400, out);
            }
            // The binding id is the counter value as text, while the card's own id is "card-x"
            // plus it; both share the number.
            String id = String.valueOf(nextId++);
            JsonObject card = new JsonObject();
            card.addProperty("id", "card-x" + id);
            card.addProperty("uid", user.get("uid").getAsLong());
            card.addProperty("last4", mask.substring(mask.length() - 4));
            // The network comes from the first digit of the mask: 4 gives VISA, 2 gives MIR,
            // anything else MASTERCARD, so a card starting 5555 is reported as MASTERCARD.
            card.addProperty("card_network", mask.startsWith("4") ? "VISA" : mask.startsWith("2") ? "MIR" : "MASTERCARD");
            card.addProperty("issuer_bank", "BANK");
            card.add("card_art", new JsonObject());
            card.addProperty("bin", mask.substring(0, 6));
            JsonArray methods = new JsonArray();
            methods.add("PAN_ONLY");
            card.add("allowed_auth_methods", methods);
            JsonObject binding = new JsonObject();
            binding.addProperty("id", id);
            binding.add("uid", user.get("uid"));
            binding.addProperty("bound", false);
            binding.add("card", card);
            payBindings.put(id, binding);
            JsonObject b = new JsonObject();
            b.addProperty("id", id);
            out.add("binding", b);
        } else if (is(req, "POST", "pay-processing", "check_payment") && req.json != null
                && payPurchases.containsKey(req.json.get("purchase_token").getAsString())) {
            String token = req.json.get("purchase_token").getAsString();
            JsonObject purchase = payPurchases.get(token);
            if (purchase.get("confirmed").getAsBoolean()) {
                // The expected order of calls is verify_binding, check_payment (waiting), a GET of
                // redirect_url, then check_payment again, which binds the card; card_id answers
                // the binding id.
                payBindings.get(purchase.get("binding").getAsString()).addProperty("bound", true);
                out.addProperty("card_id", purchase.get("binding").getAsString());
            } else {
                out.addProperty("redirect_url", base + "pay-processing/3ds/" + token);
            }
            out.addProperty("status", purchase.get("confirmed").getAsBoolean() ? "success" : "wait_for_notification");
            out.addProperty("code", 200);
            return json(200, out);
        } else {
            out.addProperty("status", "error");
            out.addProperty("code", 404);
            return json(404, out);
        }
        // Reached only by a successful binding, which skipped the other branches.
        out.addProperty("status", "success");
        out.addProperty("code", 200);
        return json(200, out);
    }

    // ---------------------------------------------------------------- main backend

    private Reply backend(Req req) {
        // The sign-in calls are the only main-backend paths that need no token; every later path
        // answers 401 without a known token.
        if (is(req, "POST", "auth")) return authStart(req);
        if (is(req, "POST", "auth", "*", "check-number")) return authCheck(req, "number");
        if (is(req, "POST", "auth", "*", "check-sms")) return authCheck(req, "sms_code");
        JsonObject user = user(req);
        if (user == null) return unauthorized();
        String[] s = req.seg;
        if (is(req, "GET", "user", "profile")) return json(200, pub(user));
        if (is(req, "PATCH", "user", "profile")) return patchProfile(req, user);
        if (is(req, "GET", "user", "addresses")) return page(req, addressList(user));
        if (is(req, "POST", "user", "addresses")) return saveAddress(req, user, null);
        // Another user's address answers 404, not 403; a GET of one address matches neither method
        // below and falls through to the final 404.
        if (s.length == 3 && s[0].equals("user") && s[1].equals("addresses")) {
            JsonObject a = addresses.get(intOr(s[2], -1));
            if (a == null || a.get("user").getAsInt() != id(user)) return notFound();
            if (req.method.equals("PATCH") || req.method.equals("PUT")) return saveAddress(req, user, a);
            if (req.method.equals("DELETE")) {
                addresses.remove(id(a));
                return new Reply(204, null, null);
            }
        }
        if (is(req, "POST", "contacts")) return createContact(req, user);
        if (is(req, "GET", "contacts", "*")) return readContact(s[1], user);
        if (is(req, "GET", "orders")) return page(req, orderList(user));
        // Ownership is checked before the action, so every orders/{id}/... path of another user
        // answers 404.
        if (s.length >= 2 && s[0].equals("orders")) {
            JsonObject o = orders.get(intOr(s[1], -1));
            if (o == null || o.get("_user").getAsInt() != id(user)) return notFound();
            // Each GET may move the order one step through advanceOrder before it is shown.
            if (is(req, "GET", "orders", "*")) return json(200, orderJson(advanceOrder(o)));
            if (is(req, "PATCH", "orders", "*")) return patchOrder(req, o);
            if (is(req, "POST", "orders", "*", "cancel")) return cancelOrder(o, user);
            if (is(req, "POST", "orders", "*", "init_reccuring_payment")) return payRecurring(req, o);
            if (is(req, "POST", "orders", "*", "init_wallet_payment")) return payWallet(o, user);
        }
        if (is(req, "GET", "impulse-machines", "*")) {
            JsonObject m = byId("machines", "pk", s[1]);
            // Only machines with an impulse_price are found here; other machines answer 404 though
            // they exist.
            if (m == null || !m.has("impulse_price")) return notFound();
            JsonObject out = new JsonObject();
            out.add("id", m.get("pk"));
            out.add("impulse_price", m.get("impulse_price"));
            return json(200, out);
        }
        // The two POST bodies are told apart by whether the body parsed as JSON: JSON is a cart
        // checkout, anything else a card binding.
        if (is(req, "POST", "payments")) return req.json != null ? createCheckout(req, user) : createCardBinding(req, user);
        if (is(req, "GET", "payments")) return page(req, paymentList(user));
        if (is(req, "GET", "payments", "*")) {
            JsonObject pay = payments.get(s[1]);
            if (pay == null || pay.get("_user").getAsInt() != id(user)) return notFound();
            return json(200, paymentJson(advancePayment(pay)));
        }
        if (is(req, "GET", "stores")) return page(req, all("stores"));
        if (is(req, "GET", "stores", "*")) {
            JsonObject st = byId("stores", "id", s[1]);
            return st == null ? notFound() : json(200, pub(st));
        }
        if (is(req, "GET", "postamats")) return page(req, all("postamats"));
        if (is(req, "POST", "parcels")) return createParcel(req, user);
        if (is(req, "GET", "cities")) return page(req, all("cities"));
        if (is(req, "GET", "companies", "*")) {
            JsonObject c = byId("companies", "id", s[1]);
            return c == null ? notFound() : json(200, pub(c));
        }
        if (is(req, "GET", "service-types")) return page(req, serviceTypeList());
        if (is(req, "GET", "services")) return page(req, serviceList(req.query));
        if (is(req, "GET", "services", "*")) {
            JsonObject sv = byId("services", "id", s[1]);
            return sv == null ? notFound() : json(200, serviceJson(sv));
        }
        return notFound();
    }

    // ---- sign-in

    private Reply authStart(Req req) {
        // "+7 (999) 000-00-01" becomes 79990000001 and is accepted; 89990000001 is refused because
        // it must start with 7.
        String phone = digits(req.form.get("phone_number"));
        if (phone.length() != 11 || !phone.startsWith("7")) return bad("phone_number", "Введите правильный номер телефона.");
        String typeof = req.form.getOrDefault("typeof", "SMS");
        // The store-review number of Auth.codeChange takes a 6-digit code; every other number 4.
        int length = phone.equals("79999999999") ? 6 : 4;
        StringBuilder code = new StringBuilder();
        // Digits are drawn one at a time, so a code may start with 0 and is kept as text.
        for (int i = 0; i < length; i++) code.append(random.nextInt(10));
        // 16 random bytes give a 32-character hex session key, returned as the id that
        // check-number/ and check-sms/ take in the path.
        String key = hex(16);
        JsonObject session = new JsonObject();
        session.addProperty("phone", phone);
        session.addProperty("code", code.toString());
        session.addProperty("typeof", typeof);
        session.addProperty("attempts", 0);
        session.addProperty("at", System.currentTimeMillis());
        authSessions.put(key, session);
        // Several sessions for one phone can be open with different codes; lastCodes holds only
        // the newest.
        lastCodes.put(phone, code.toString());
        System.out.println("[backend] sign-in code for " + phone + " (" + typeof + "): " + code);
        JsonObject out = new JsonObject();
        out.addProperty("id", key);
        out.addProperty("typeof", typeof);
        return json(201, out);
    }

    private Reply authCheck(Req req, String field) {
        // seg[1] is the session key from the path; a session is refused 10 minutes after auth/
        // created it.
        JsonObject session = authSessions.get(req.seg[1]);
        if (session == null || System.currentTimeMillis() - session.get("at").getAsLong() > 10 * 60 * 1000) {
            return bad(field, "Код устарел, запросите новый.");
        }
        // check-number/ reads the code from "number" and check-sms/ from "sms_code"; both are
        // compared with the same code after trimming.
        String given = req.form.getOrDefault(field, "").trim();
        if (!given.equals(session.get("code").getAsString())) {
            int attempts = session.get("attempts").getAsInt() + 1;
            session.addProperty("attempts", attempts);
            // Wrong tries 1 to 4 keep the session; the fifth deletes it, so later checks get the
            // expired-code message.
            if (attempts >= 5) authSessions.remove(req.seg[1]);
            return bad(field, "Неверный код.");
        }
        // The session is removed on success, so the same code cannot sign in twice.
        authSessions.remove(req.seg[1]);
        return json(200, signIn(session.get("phone").getAsString()));
    }

    /** Finds or creates the user of a phone number and issues a token: {token, user_id}. */
    private JsonObject signIn(String phone) {
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            // When two users share a phone number the later one in the map wins.
            if (phone.equals(u.get("phone_number").getAsString())) user = u;
        }
        if (user == null) {
            // A new user starts as a CUSTOMER with balance 0 and an empty card_pan, which the
            // payment code reads as no saved card.
            user = new JsonObject();
            user.addProperty("id", newId());
            user.addProperty("phone_number", phone);
            user.addProperty("name", "");
            user.addProperty("last_name", "");
            user.addProperty("email", "");
            user.addProperty("city", "");
            user.addProperty("role", "CUSTOMER");
            user.addProperty("balance", 0.0);
            user.addProperty("card_pan", "");
            user.addProperty("save_reccuring_profile", false);
            user.add("store", JsonNull.INSTANCE);
            user.add("photo", JsonNull.INSTANCE);
            users.put(id(user), user);
        }
        // 20 random bytes give a 40-character hex token; earlier tokens of the same user stay
        // valid.
        String token = hex(20);
        tokens.put(token, id(user));
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        out.addProperty("user_id", id(user));
        return out;
    }

    private JsonObject user(Req req) {
        Integer id = req.token == null ? null : tokens.get(req.token);
        return id == null ? null : users.get(id);
    }

    // ---- profile

    private Reply patchProfile(Req req, JsonObject user) {
        // A multipart body only changes the photo; the stored name "user<id>-<newId>" is served
        // back through /media/.
        if (req.contentType.startsWith("multipart/form-data")) {
            byte[] photo = multipartPart(req, "photo");
            if (photo == null || photo.length == 0) return bad("photo", "Файл не передан.");
            String name = "user" + id(user) + "-" + newId();
            uploads.put(name, photo);
            user.addProperty("photo", base + "media/" + name);
            return json(200, pub(user));
        }
        Map<String, String> fields = new LinkedHashMap<>();
        if (req.json != null) {
            // a User serialized whole: only the fields a user may change, and only those sent
            for (String key : new String[]{"name", "last_name", "email", "city", "store", "phone_number"}) {
                JsonElement v = req.json.get(key);
                if (v != null && !v.isJsonNull()) fields.put(key, v.getAsString());
            }
        } else {
            fields.putAll(req.form);
        }
        if (fields.containsKey("email") && !fields.get("email").isEmpty() && !fields.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return bad("email", "Введите правильный адрес электронной почты.");
        }
        // The store must be an id of the seed's stores table; an empty value matches none and is
        // refused.
        if (fields.containsKey("store") && byId("stores", "id", fields.get("store")) == null) {
            return bad("store", "Неверный первичный ключ \"" + fields.get("store") + "\" - объект не существует.");
        }
        if (fields.containsKey("phone_number")) {
            // Only the digit count is checked here, not the leading 7 that sign-in asks for.
            String phone = digits(fields.get("phone_number"));
            if (phone.length() != 11) return bad("phone_number", "Введите правильный номер телефона.");
            fields.put("phone_number", phone);
        }
        // card_pan may only be cleared; clearing it makes recurring payments fall back or be
        // rejected until a card binding is accepted again.
        if (fields.containsKey("card_pan") && !fields.get("card_pan").isEmpty()) {
            return bad("card_pan", "Карту привязывает только платёж.");
        }
        for (Map.Entry<String, String> f : fields.entrySet()) {
            switch (f.getKey()) {
                case "store":
                    user.addProperty("store", Integer.parseInt(f.getValue()));
                    break;
                case "save_reccuring_profile":
                    user.addProperty("save_reccuring_profile", Boolean.parseBoolean(f.getValue()));
                    break;
                case "name":
                case "last_name":
                case "email":
                case "city":
                case "phone_number":
                case "card_pan":
                    user.addProperty(f.getKey(), f.getValue());
                    break;
                default:
                    break;
            }
        }
        return json(200, pub(user));
    }

    /** The bytes of one named part of a multipart/form-data body. */
    private static byte[] multipartPart(Req req, String name) {
        // The boundary is taken from the Content-Type, with quotes removed and any later ';'
        // parameters dropped, then prefixed with "--".
        int b = req.contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + req.contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps each byte to one character and back, so binary image bytes survive the
        // trip through String.
        String latin = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : latin.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            // The first part whose header holds name="<name>" wins; the CRLF before the next
            // boundary is not part of the data and is cut off.
            if (!head.contains("name=\"" + name + "\"")) continue;
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    // ---- addresses

    private List<JsonObject> addressList(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : addresses.values()) {
            if (a.get("user").getAsInt() == id(user)) out.add(addressJson(a));
        }
        return out;
    }

    private Reply saveAddress(Req req, JsonObject user, JsonObject existing) {
        // A form body is turned into a JSON object of strings so both body kinds go through the
        // same checks.
        JsonObject body = req.json != null ? req.json : gson.toJsonTree(req.form).getAsJsonObject();
        JsonObject a = existing != null ? existing : new JsonObject();
        // On create, city and address are required; on update each is checked only when sent, so a
        // PATCH with only a comment keeps city and address.
        if (body.has("city") || existing == null) {
            JsonObject city = body.has("city") ? byId("cities", "id", body.get("city").getAsString()) : null;
            if (city == null) return bad("city", "Выберите город.");
            a.addProperty("city", id(city));
        }
        if (body.has("address") || existing == null) {
            String text = body.has("address") && !body.get("address").isJsonNull() ? body.get("address").getAsString().trim() : "";
            if (text.isEmpty()) return bad("address", "Это поле не может быть пустым.");
            a.addProperty("address", text);
        }
        // A JSON null comment is stored as "".
        if (body.has("comment")) a.addProperty("comment", body.get("comment").isJsonNull() ? "" : body.get("comment").getAsString());
        if (existing == null) {
            a.addProperty("id", newId());
            a.addProperty("user", id(user));
            if (!a.has("comment")) a.addProperty("comment", "");
            addresses.put(id(a), a);
            return json(201, addressJson(a));
        }
        return json(200, addressJson(a));
    }

    private JsonObject addressJson(JsonObject a) {
        // A copy with city expanded from its id to the public city object.
        JsonObject out = a.deepCopy();
        out.add("city", pub(byId("cities", "id", a.get("city").getAsString())));
        return out;
    }

    // ---- vending: contacts and orders

    private Reply createContact(Req req, JsonObject user) {
        // The machine is looked up by its "pk" form field, not by id.
        JsonObject machine = byId("machines", "pk", req.form.getOrDefault("machine", ""));
        if (machine == null) return bad("machine", "Аппарат не найден.");
        JsonObject c = new JsonObject();
        c.addProperty("id", newId());
        c.addProperty("status", "CONTACT_CREATED");
        c.add("machine", machine.get("pk"));
        c.add("order", JsonNull.INSTANCE);
        c.addProperty("created_at", now());
        c.addProperty("_user", id(user));
        c.addProperty("_seen", true);
        contacts.put(id(c), c);
        return json(201, contactJson(c));
    }

    /** The machine answers the contact: it creates the order, or says it is not ready. */
    private Reply readContact(String idText, JsonObject user) {
        JsonObject c = contacts.get(intOr(idText, -1));
        if (c == null || c.get("_user").getAsInt() != id(user)) return notFound();
        // Only the first read of a new contact decides: an offline machine gives
        // VENDI_IS_NOT_READY, an online one creates the order; later reads return the stored
        // state.
        if (c.get("status").getAsString().equals("CONTACT_CREATED")) {
            JsonObject machine = byId("machines", "pk", c.get("machine").getAsString());
            if (!machine.get("online").getAsBoolean()) {
                c.addProperty("status", "VENDI_IS_NOT_READY");
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("id", newId());
                o.addProperty("status", "PAYMENT_INITIATED");
                JsonElement price = machine.getAsJsonObject("product").get("price");
                // Only coffee machines price the order themselves; other orders start with a null
                // amount that the app sends later through takeAmount.
                o.add("amount", "COFFEE".equals(machine.get("type").getAsString()) ? price : JsonNull.INSTANCE);
                o.add("contact", c.get("id"));
                o.addProperty("created_at", now());
                o.addProperty("_at", System.currentTimeMillis());
                o.addProperty("_user", id(user));
                o.add("_machine", machine.get("pk"));
                // Unseen, so the first GET of the order shows PAYMENT_INITIATED before any step is
                // taken.
                o.addProperty("_seen", false);
                orders.put(id(o), o);
                c.addProperty("status", "ORDER_CREATED");
                c.addProperty("_order", id(o));
            }
        }
        return json(200, contactJson(c));
    }

    private JsonObject contactJson(JsonObject c) {
        JsonObject out = pub(c);
        if (c.has("_order")) out.add("order", orderJson(orders.get(c.get("_order").getAsInt())));
        return out;
    }

    private List<JsonObject> orderList(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            // Inserting at the front turns the map's insertion order into newest first.
            if (o.get("_user").getAsInt() == id(user)) out.add(0, orderJson(o));
        }
        return out;
    }

    private JsonObject orderJson(JsonObject o) {
        JsonObject machine = byId("machines", "pk", o.get("_machine").getAsString());
        JsonObject out = pub(o);
        out.add("machine", machineJson(machine));
        out.add("machine_name", machine.get("name"));
        out.add("address", machine.get("place"));
        // The product is shown without its price; the amount lives on the order.
        JsonObject product = machine.getAsJsonObject("product").deepCopy();
        product.remove("price");
        out.add("product", product);
        out.add("payment_url", JsonNull.INSTANCE);
        // The 3-D Secure payload is offered only while the order waits for confirmation.
        out.add("redirect_payload", o.has("_redirect") && o.get("status").getAsString().equals("PAYMENT_AWAITS_CONFIRMATION")
                ? o.get("_redirect") : JsonNull.INSTANCE);
        // Stays null until credit adds the receipt link; seeded orders already carry one.
        if (!out.has("receipt_url")) out.add("receipt_url", JsonNull.INSTANCE);
        return out;
    }

    private JsonObject machineJson(JsonObject m) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"pk", "name", "place", "type"}) out.add(key, m.get(key));
        return out;
    }

    /**
     * What the machine and the bank do between two polls: each status is shown to the app once,
     * then the next read moves it on one step.
     */
    private JsonObject advanceOrder(JsonObject o) {
        // An unseen status is shown once unchanged; setStatus below leaves _seen true, so later
        // polls move one step each. A wallet payment shows VENDI_CREDIT_OK, then
        // VENDI_PURCHASE_ALLOWED, VENDI_VEND_SUCCESS and DONE on four successive GETs.
        if (!o.get("_seen").getAsBoolean()) {
            o.addProperty("_seen", true);
            return o;
        }
        String status = o.get("status").getAsString();
        switch (status) {
            case "PAYMENT_INITIATED":
                // Stays PAYMENT_INITIATED until more than INACTIVITY_MS has passed since _at.
                if (System.currentTimeMillis() - o.get("_at").getAsLong() > INACTIVITY_MS) setStatus(o, "DONE_BY_INACTIVITY");
                break;
            case "CRYPTO_PAYMENT_INITIATED":
                // _secure comes from patchOrder: a newly entered card starts a 3-D Secure check, a
                // Google Pay payment is credited at once.
                if (o.get("_secure").getAsBoolean()) {
                    o.add("_redirect", startSecure("order", o.get("id").getAsString()));
                    setStatus(o, "PAYMENT_AWAITS_CONFIRMATION");
                } else {
                    credit(o);
                }
                break;
            case "RECURRING_PAYMENT_INITIATED":
                // no saved card: the order waits for another payment, and the app asks for a card
                if (users.get(o.get("_user").getAsInt()).get("card_pan").getAsString().isEmpty()) {
                    setStatus(o, "PAYMENT_INITIATED");
                } else {
                    credit(o);
                }
                break;
            case "VENDI_CREDIT_OK":
                setStatus(o, "VENDI_PURCHASE_ALLOWED");
                break;
            case "VENDI_PURCHASE_ALLOWED":
                setStatus(o, "VENDI_VEND_SUCCESS");
                break;
            case "VENDI_VEND_SUCCESS":
                setStatus(o, "DONE");
                break;
            // Final and waiting statuses, such as DONE, CANCELED, PAYMENT_REJECTED or
            // PAYMENT_AWAITS_CONFIRMATION, are left as they are.
            default:
                break;
        }
        return o;
    }

    /**
     * Leaves _seen alone; actionStatus is the variant that also makes the new status be shown
     * once.
     */
    private void setStatus(JsonObject o, String status) {
        o.addProperty("status", status);
    }

    private void credit(JsonObject o) {
        setStatus(o, "VENDI_CREDIT_OK");
        // The receipt link appears only once the order is credited.
        o.addProperty("receipt_url", base + "receipts/order-" + id(o));
    }

    /** A status the app set by its own request; shown once before it moves on. */
    private void actionStatus(JsonObject o, String status) {
        setStatus(o, status);
        o.addProperty("_seen", false);
    }

    private Reply patchOrder(Req req, JsonObject o) {
        // Only an unpaid order can be changed; an amount alone is stored and answered without
        // starting a payment.
        if (!o.get("status").getAsString().equals("PAYMENT_INITIATED")) return bad("status", "Заказ уже оплачивается или завершён.");
        Reply amount = takeAmount(req, o);
        if (amount != null) return amount;
        String cryptogram = req.form.get("cryptogram");
        if (cryptogram != null) {
            if (o.get("amount").isJsonNull()) return bad("amount", "Укажите сумму.");
            // a card entered anew passes 3-D Secure; a Google Pay token is already verified
            boolean googlePay = "Google Pay".equals(req.form.get("cardholder"));
            // A cryptogram that cardOf refuses rejects the order for good: advanceOrder leaves
            // PAYMENT_REJECTED and cancelOrder refuses it.
            if (!googlePay && cardOf(cryptogram) == null) {
                actionStatus(o, "PAYMENT_REJECTED");
                return bad("cryptogram", "Карта не принята.");
            }
            o.addProperty("_secure", !googlePay);
            actionStatus(o, "CRYPTO_PAYMENT_INITIATED");
        }
        return json(200, orderJson(o));
    }

    /** Water orders take their amount from the app; a coffee order's amount is its product's price. */
    private Reply takeAmount(Req req, JsonObject o) {
        String amount = req.form.get("amount");
        // A request without amount changes nothing, and a non-water order ignores the sent amount
        // and keeps its product price.
        if (amount == null) return null;
        JsonObject machine = byId("machines", "pk", o.get("_machine").getAsString());
        if (!"WATER".equals(machine.get("type").getAsString())) return null;
        float value;
        try {
            value = Float.parseFloat(amount);
        } catch (NumberFormatException e) {
            return bad("amount", "Требуется численное значение.");
        }
        // "abc" is refused as not numeric, "0" and "-5" as not positive.
        if (value <= 0) return bad("amount", "Сумма должна быть больше нуля.");
        o.addProperty("amount", value);
        return null;
    }

    private Reply payRecurring(Req req, JsonObject o) {
        if (!o.get("status").getAsString().equals("PAYMENT_INITIATED")) return bad("status", "Заказ уже оплачивается или завершён.");
        JsonObject machine = byId("machines", "pk", o.get("_machine").getAsString());
        // The product form field must be the pk of the machine's product.
        if (!machine.getAsJsonObject("product").get("pk").getAsString().equals(req.form.getOrDefault("product", ""))) {
            return bad("product", "Продукт не относится к заказу.");
        }
        Reply amount = takeAmount(req, o);
        if (amount != null) return amount;
        if (o.get("amount").isJsonNull()) return bad("amount", "Укажите сумму.");
        actionStatus(o, "RECURRING_PAYMENT_INITIATED");
        return json(200, orderJson(o));
    }

    private Reply payWallet(JsonObject o, JsonObject user) {
        if (!o.get("status").getAsString().equals("PAYMENT_INITIATED")) return bad("status", "Заказ уже оплачивается или завершён.");
        if (o.get("amount").isJsonNull()) return bad("amount", "Укажите сумму.");
        // With balance 100 and amount 40 the balance becomes 60 and the order is credited; with
        // balance 30 the order is rejected.
        float amount = o.get("amount").getAsFloat();
        float balance = user.get("balance").getAsFloat();
        if (balance < amount) {
            actionStatus(o, "PAYMENT_REJECTED");
            return bad("balance", "Недостаточно средств на балансе.");
        }
        user.addProperty("balance", balance - amount);
        // Marks the order for a balance refund if it is cancelled while VENDI_CREDIT_OK.
        o.addProperty("_wallet", true);
        credit(o);
        // Unseen again, so the next read shows VENDI_CREDIT_OK before advancing.
        o.addProperty("_seen", false);
        return json(200, orderJson(o));
    }

    private Reply cancelOrder(JsonObject o, JsonObject user) {
        String status = o.get("status").getAsString();
        // Unpaid or waiting orders are cancelled; a credited order is revoked, with the wallet
        // amount returned; from VENDI_PURCHASE_ALLOWED on nothing can be cancelled.
        switch (status) {
            case "PAYMENT_INITIATED":
            case "CRYPTO_PAYMENT_INITIATED":
            case "RECURRING_PAYMENT_INITIATED":
            case "PAYMENT_AWAITS_CONFIRMATION":
                actionStatus(o, "CANCELED");
                break;
            case "VENDI_CREDIT_OK":
                // paid but not poured: the money goes back
                if (o.has("_wallet")) user.addProperty("balance", user.get("balance").getAsFloat() + o.get("amount").getAsFloat());
                actionStatus(o, "PAYMENT_REVOKED");
                break;
            default:
                return bad("status", "Заказ нельзя отменить.");
        }
        JsonObject out = new JsonObject();
        out.add("id", o.get("id"));
        out.add("status", o.get("status"));
        return json(200, out);
    }

    // ---- payments: card binding (form) and checkout (JSON)

    private Reply createCardBinding(Req req, JsonObject user) {
        // The card is stored as its mask; it reaches the user's card_pan only when 3-D Secure
        // confirms and accept runs for kind "card".
        String pan = cardOf(req.form.getOrDefault("cryptogram", ""));
        if (pan == null) return bad("cryptogram", "Карта не принята.");
        JsonObject p = newPayment(user, "card");
        p.addProperty("is_holding", Boolean.parseBoolean(req.form.getOrDefault("is_holding", "false")));
        p.addProperty("cardholder", req.form.getOrDefault("cardholder", ""));
        p.addProperty("price", 1.0);
        p.addProperty("currency", "RUB");
        p.addProperty("_pan", pan);
        p.add("_redirect", startSecure("payment", p.get("id").getAsString()));
        // A card binding skips "created" and waits for 3-D Secure from the start, so
        // advancePayment leaves it alone.
        p.addProperty("status", "awaits_confirmation");
        return json(201, paymentJson(p));
    }

    private Reply createCheckout(Req req, JsonObject user) {
        JsonObject body = req.json;
        JsonArray items = body.has("services") && body.get("services").isJsonArray() ? body.getAsJsonArray("services") : new JsonArray();
        if (items.size() == 0) return bad("services", "Корзина пуста.");
        JsonArray lines = new JsonArray();
        String company = null;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String serviceId = firstString(item, "service");
            // A missing count reads as 0 and is refused below.
            int count = item.has("count") ? item.get("count").getAsInt() : 0;
            JsonObject service = serviceId == null ? null : byId("services", "id", serviceId);
            if (service == null || !service.get("is_active").getAsBoolean() || service.get("archived").getAsBoolean()) {
                return bad("services", "Товар " + serviceId + " недоступен.");
            }
            if (count < 1) return bad("services", "Неверное количество.");
            if (!service.get("unlimited").getAsBoolean() && service.get("available_quantity").getAsInt() < count) {
                return bad("services", "Недостаточно товара «" + service.get("title").getAsString() + "».");
            }
            // Every line must belong to one company: a cart with services of companies 1 and 2 is
            // refused.
            if (company != null && !company.equals(service.get("company").getAsString())) {
                return bad("services", "Товары разных компаний оплачиваются отдельно.");
            }
            company = service.get("company").getAsString();
            JsonObject line = new JsonObject();
            line.addProperty("id", String.valueOf(newId()));
            line.add("service", service.get("id"));
            line.addProperty("count", count);
            lines.add(line);
        }
        // The address is optional, but when given it must be one of this user's addresses.
        if (body.has("address") && !body.get("address").isJsonNull()) {
            JsonObject a = addresses.get(body.get("address").getAsInt());
            if (a == null || a.get("user").getAsInt() != id(user)) return bad("address", "Адрес не найден.");
        }
        String cryptogram = firstString(body, "cryptogram");
        // A cryptogram is optional; when given it must pass cardOf, and it routes the payment to
        // 3-D Secure.
        if (cryptogram != null && cardOf(cryptogram) == null) return bad("cryptogram", "Карта не принята.");
        JsonObject p = newPayment(user, "checkout");
        p.add("services", lines);
        // The price comes from the catalogue and the counts; any price the app sends is ignored.
        p.addProperty("price", total(lines));
        for (String key : new String[]{"currency", "comment", "address", "store", "payment_system", "is_recurring"}) {
            p.add(key, body.has(key) ? body.get(key) : JsonNull.INSTANCE);
        }
        p.addProperty("is_holding", body.has("is_holding") && !body.get("is_holding").isJsonNull() && body.get("is_holding").getAsBoolean());
        if (cryptogram != null) p.addProperty("_cryptogram", true);
        // Left "created" so the bank's decision happens on the first GET of the payment.
        p.addProperty("status", "created");
        return json(201, paymentJson(p));
    }

    private JsonObject newPayment(JsonObject user, String kind) {
        JsonObject p = new JsonObject();
        // Registered at once under its id; callers build the payment only after their checks pass.
        p.addProperty("id", String.valueOf(newId()));
        p.addProperty("created_at", now());
        p.add("services", new JsonArray());
        p.addProperty("_user", id(user));
        p.addProperty("_kind", kind);
        payments.put(p.get("id").getAsString(), p);
        return p;
    }

    /**
     * The bank's answer to a created checkout: a new card goes through 3-D Secure, a saved one is
     * charged, or confirmed by 3-D Secure first when the sum is above SECURE_LIMIT.
     */
    private JsonObject advancePayment(JsonObject p) {
        // Only a "created" payment changes, on its first GET. A recurring one (is_recurring true
        // or payment_system 2, as number or text) with a saved card goes to 3-D Secure above
        // SECURE_LIMIT: price 450 waits for confirmation, price 250 is accepted. Without a saved
        // card, or without cryptogram or recurring flag, it is rejected.
        if ("created".equals(p.get("status").getAsString())) {
            JsonObject user = users.get(p.get("_user").getAsInt());
            if (p.has("_cryptogram")) {
                p.add("_redirect", startSecure("payment", p.get("id").getAsString()));
                p.addProperty("status", "awaits_confirmation");
            } else if (isTrue(p.get("is_recurring")) || intOr(str(p.get("payment_system")), 0) == 2) {
                if (user.get("card_pan").getAsString().isEmpty()) {
                    p.addProperty("status", "rejected");
                } else if (p.get("price").getAsFloat() > SECURE_LIMIT) {
                    p.add("_redirect", startSecure("payment", p.get("id").getAsString()));
                    p.addProperty("status", "awaits_confirmation");
                } else {
                    accept(p);
                }
            } else {
                p.addProperty("status", "rejected");
            }
        }
        return p;
    }

    /**
     * A card binding saves the mask as the user's card and turns on recurring payments; a checkout
     * takes the counts off limited stock and sets date_exp from the longest duration_days, so
     * lines of 30 and 90 days give now plus 90 days.
     */
    private void accept(JsonObject p) {
        p.addProperty("status", "accepted");
        p.addProperty("receipt_url", base + "receipts/payment-" + p.get("id").getAsString());
        if ("card".equals(p.get("_kind").getAsString())) {
            JsonObject user = users.get(p.get("_user").getAsInt());
            user.addProperty("card_pan", p.get("_pan").getAsString());
            user.addProperty("save_reccuring_profile", true);
            return;
        }
        int days = 0;
        for (JsonElement e : p.getAsJsonArray("services")) {
            JsonObject service = byId("services", "id", e.getAsJsonObject().get("service").getAsString());
            if (!service.get("unlimited").getAsBoolean()) {
                service.addProperty("available_quantity", service.get("available_quantity").getAsInt() - e.getAsJsonObject().get("count").getAsInt());
            }
            if (service.has("duration_days")) days = Math.max(days, service.get("duration_days").getAsInt());
        }
        if (days > 0) p.addProperty("date_exp", ISO.format(OffsetDateTime.now().plusDays(days)));
    }

    private List<JsonObject> paymentList(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : payments.values()) {
            // Newest first, as in orderList.
            if (p.get("_user").getAsInt() == id(user)) out.add(0, paymentJson(p));
        }
        return out;
    }

    /** One payment, in the keys of PanCardResponse, Purchase and HistoryParent alike. */
    private JsonObject paymentJson(JsonObject p) {
        JsonObject out = pub(p);
        String status = p.get("status").getAsString();
        // A past date_exp is shown as "expended" while the stored status stays "accepted".
        if (status.equals("accepted") && p.has("date_exp")
                && OffsetDateTime.parse(p.get("date_exp").getAsString(), ISO).isBefore(OffsetDateTime.now())) {
            status = "expended";
        }
        out.addProperty("status", status);
        JsonArray lines = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("services")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.add("service", serviceJson(byId("services", "id", line.get("service").getAsString())));
            lines.add(line);
        }
        out.add("services", lines);
        // service and count repeat the first line for readers of a single-service payment; with no
        // lines they are null and 0.
        out.add("service", lines.size() > 0 ? lines.get(0).getAsJsonObject().get("service") : JsonNull.INSTANCE);
        out.addProperty("count", lines.size() > 0 ? lines.get(0).getAsJsonObject().get("count").getAsInt() : 0);
        for (String key : new String[]{"date_exp", "receipt_url"}) {
            if (!out.has(key)) out.add(key, JsonNull.INSTANCE);
        }
        if (!out.has("is_holding")) out.addProperty("is_holding", false);
        // The 3-D Secure payload is offered only while the shown status is awaits_confirmation.
        out.add("redirect_payload", p.has("_redirect") && status.equals("awaits_confirmation") ? p.get("_redirect") : JsonNull.INSTANCE);
        return out;
    }

    private float total(JsonArray lines) {
        float sum = 0;
        for (JsonElement e : lines) {
            JsonObject service = byId("services", "id", e.getAsJsonObject().get("service").getAsString());
            // Each line costs the catalogue price times its count: 2 of a 150 service and 1 of a
            // 99.5 service give 399.5.
            sum += service.get("price").getAsFloat() * e.getAsJsonObject().get("count").getAsInt();
        }
        return sum;
    }

    // ---- 3-D Secure

    /** Starts a 3-D Secure check and returns the redirect payload: {url, data{MD, PaReq, TermUrl}}. */
    private JsonObject startSecure(String kind, String id) {
        // MD is kind, id and 8 hex characters, such as "order-1005-" followed by them; PaReq is
        // the Base64 of MD, ':' and 16 more hex characters.
        String md = kind + "-" + id + "-" + hex(4);
        String paReq = Base64.getEncoder().encodeToString((md + ":" + hex(8)).getBytes(StandardCharsets.UTF_8));
        JsonObject tx = new JsonObject();
        tx.addProperty("kind", kind);
        tx.addProperty("id", id);
        tx.addProperty("pa_req", paReq);
        secure.put(md, tx);
        JsonObject data = new JsonObject();
        data.addProperty("MD", md);
        data.addProperty("PaReq", paReq);
        // TermUrl always points at this server's 3ds/term/, whatever URL the app later posts.
        data.addProperty("TermUrl", base + "3ds/term/");
        JsonObject payload = new JsonObject();
        payload.addProperty("url", base + "acs/");
        payload.add("data", data);
        return payload;
    }

    /**
     * PaRes is derived from PaReq alone, so termUrl can recompute the expected value from the
     * stored pa_req.
     */
    private static String paRes(String paReq) {
        return Base64.getEncoder().encodeToString(("confirmed:" + paReq).getBytes(StandardCharsets.UTF_8));
    }

    /** The bank's page: it receives PaReq, MD and TermUrl and posts MD and PaRes back to TermUrl. */
    private Reply acsPage(Req req) {
        // MD, PaReq and TermUrl may come in the query or the form; form values override query
        // values of the same name.
        Map<String, String> f = new HashMap<>(req.query);
        f.putAll(req.form);
        String md = f.getOrDefault("MD", "");
        String paReq = f.getOrDefault("PaReq", "");
        String termUrl = f.getOrDefault("TermUrl", "");
        JsonObject tx = secure.get(md);
        // MD must be open and paired with the same PaReq; any non-empty TermUrl is taken as the
        // form target.
        if (tx == null || !tx.get("pa_req").getAsString().equals(paReq) || termUrl.isEmpty()) {
            return html(400, "3-D Secure", "<p>Неверный запрос подтверждения.</p>");
        }
        String confirm = "<form method=\"post\" action=\"" + esc(termUrl) + "\">"
                + "<input type=\"hidden\" name=\"MD\" value=\"" + esc(md) + "\">"
                + "<input type=\"hidden\" name=\"PaRes\" value=\"" + esc(paRes(paReq)) + "\">"
                + "<button type=\"submit\">Подтвердить</button></form>";
        // The decline form posts an empty PaRes, which never equals the expected value, so termUrl
        // treats it as refused.
        String decline = "<form method=\"post\" action=\"" + esc(termUrl) + "\">"
                + "<input type=\"hidden\" name=\"MD\" value=\"" + esc(md) + "\">"
                + "<input type=\"hidden\" name=\"PaRes\" value=\"\">"
                + "<button type=\"submit\">Отклонить</button></form>";
        return html(200, "Подтверждение платежа", "<p>Тестовый банк: подтвердите операцию.</p>" + confirm + decline);
    }

    /**
     * TermUrl: a POST carries MD and PaRes from the bank page; it settles the payment or order and
     * redirects to a GET of the same URL, which the app's 3-D Secure dialog recognises.
     */
    private Reply termUrl(Req req) {
        // The GET after the redirect only shows the outcome; it changes nothing.
        if (req.method.equals("GET")) {
            boolean ok = "ok".equals(req.query.get("result"));
            return html(200, ok ? "Оплата подтверждена" : "Оплата отклонена", "<p>Можно вернуться в приложение.</p>");
        }
        String md = req.form.getOrDefault("MD", "");
        // Removing the check first means a second POST with the same MD gets the not-found page.
        JsonObject tx = secure.remove(md);
        if (tx == null) return html(400, "3-D Secure", "<p>Операция не найдена.</p>");
        boolean ok = paRes(tx.get("pa_req").getAsString()).equals(req.form.getOrDefault("PaRes", ""));
        if (tx.get("kind").getAsString().equals("order")) {
            JsonObject o = orders.get(Integer.parseInt(tx.get("id").getAsString()));
            // An order cancelled or otherwise moved on meanwhile is left as it is; only a waiting
            // one is credited or rejected.
            if (o != null && o.get("status").getAsString().equals("PAYMENT_AWAITS_CONFIRMATION")) {
                if (ok) {
                    credit(o);
                    // Unseen, so the next poll shows VENDI_CREDIT_OK before the vending steps.
                    o.addProperty("_seen", false);
                } else {
                    actionStatus(o, "PAYMENT_REJECTED");
                }
            }
        } else {
            JsonObject p = payments.get(tx.get("id").getAsString());
            if (p != null && p.get("status").getAsString().equals("awaits_confirmation")) {
                if (ok) {
                    accept(p);
                } else {
                    p.addProperty("status", "rejected");
                }
            }
        }
        // 303 makes the browser follow with a GET to TermUrl carrying MD and result=ok or
        // result=fail.
        Reply r = new Reply(303, null, null);
        r.location = base + "3ds/term/?MD=" + URLEncoder.encode(md, StandardCharsets.UTF_8) + "&result=" + (ok ? "ok" : "fail");
        return r;
    }

    /**
     * Reads a cryptogram of the CloudPayments stand-in (stubs/android ru.cloudpayments.sdk.card.Card):
     * Base64 of "number|MMYY|cvv|publicId". Returns the card mask (first 6 and last 4 digits), or
     * null when it is unreadable, the number fails the Luhn check, the card has expired or the CVV
     * is not 3 digits.
     */
    static String cardOf(String cryptogram) {
        String[] f;
        try {
            // Invalid Base64 is answered null; the -1 limit keeps trailing empty fields, so
            // "n|1227|123|" still splits into four.
            f = new String(Base64.getDecoder().decode(cryptogram.trim()), StandardCharsets.UTF_8).split("\\|", -1);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (f.length != 4 || !f[0].matches("\\d{12,19}") || !f[1].matches("(0[1-9]|1[0-2])\\d\\d") || !f[2].matches("\\d{3}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < f[0].length(); i++) {
            int d = f[0].charAt(f[0].length() - 1 - i) - '0';
            // Every second digit from the right is doubled, less 9 when above 9: for
            // 4242424242424242 the eight 2s add 16 and the eight doubled 4s add 64, giving 80,
            // which passes.
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        // YY is read as 20YY; isBefore compares whole months, so a card stays valid through its
        // last month.
        YearMonth expiry = YearMonth.of(2000 + Integer.parseInt(f[1].substring(2)), Integer.parseInt(f[1].substring(0, 2)));
        if (sum % 10 != 0 || expiry.isBefore(YearMonth.now())) return null;
        // Keeps the first 6 and last 4 digits: 4242424242424242 becomes 424242******4242.
        return f[0].substring(0, 6) + "******" + f[0].substring(f[0].length() - 4);
    }

    // ---- catalogue

    private List<JsonObject> serviceTypeList() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("service_types")) {
            JsonObject t = pub(e.getAsJsonObject());
            JsonArray companies = new JsonArray();
            // Company ids are replaced by the public company objects.
            for (JsonElement c : t.getAsJsonArray("companies")) companies.add(pub(byId("companies", "id", c.getAsString())));
            t.add("companies", companies);
            out.add(t);
        }
        return out;
    }

    private List<JsonObject> serviceList(Map<String, String> q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("services")) {
            JsonObject s = e.getAsJsonObject();
            // The filters combine: each given query parameter must match, and a missing one does
            // not filter.
            if (q.containsKey("company") && !q.get("company").equals(s.get("company").getAsString())) continue;
            if (q.containsKey("type")) {
                // -1 asks for the services that have no type
                String type = s.get("type").isJsonNull() ? "-1" : s.get("type").getAsString();
                if (!q.get("type").equals(type)) continue;
            }
            if (q.containsKey("barcode") && !q.get("barcode").equals(str(s.get("barcode")))) continue;
            if (q.containsKey("archived") && Boolean.parseBoolean(q.get("archived")) != s.get("archived").getAsBoolean()) continue;
            if (q.containsKey("is_active") && Boolean.parseBoolean(q.get("is_active")) != s.get("is_active").getAsBoolean()) continue;
            // A case-insensitive substring search over title and both descriptions; q=latte
            // matches a title "Latte".
            if (q.containsKey("q") && !q.get("q").isEmpty()) {
                String needle = q.get("q").toLowerCase(Locale.ROOT);
                String hay = (str(s.get("title")) + " " + str(s.get("short_description")) + " " + str(s.get("full_description"))).toLowerCase(Locale.ROOT);
                if (!hay.contains(needle)) continue;
            }
            out.add(serviceJson(s));
        }
        return out;
    }

    private JsonObject serviceJson(JsonObject s) {
        JsonObject out = pub(s);
        out.add("company", pub(byId("companies", "id", s.get("company").getAsString())));
        if (!s.get("type").isJsonNull()) {
            JsonObject type = pub(byId("service_types", "id", s.get("type").getAsString()));
            // The embedded type drops its company list, which serviceTypeList shows instead.
            type.remove("companies");
            out.add("type", type);
        }
        out.add("currency", pub(byId("currencies", "id", s.get("currency").getAsString())));
        String id = s.get("id").getAsString();
        // Photo ids are the service id times 10 plus the photo index: service 7 has main photo 70
        // at media/service7.png and photos 70 and 71, the second at media/service7-1.png.
        out.add("main_photo", photo(Integer.parseInt(id) * 10, "service" + id));
        JsonArray photos = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject sp = new JsonObject();
            sp.addProperty("id", Integer.parseInt(id) * 10 + i);
            sp.addProperty("is_main", i == 0);
            sp.addProperty("title", s.get("title").getAsString());
            sp.addProperty("service", Integer.parseInt(id));
            sp.add("photo", photo(Integer.parseInt(id) * 10 + i, "service" + id + (i == 0 ? "" : "-" + i)));
            photos.add(sp);
        }
        out.add("photos", photos);
        return out;
    }

    private JsonObject photo(int id, String name) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("url", base + "media/" + name + ".png");
        return p;
    }

    // ---- parcels

    private Reply createParcel(Req req, JsonObject user) {
        // Only users with role COURIER may place parcels; others get 403.
        if (!"COURIER".equals(user.get("role").getAsString())) return json(403, error("detail", "Недостаточно прав."));
        JsonObject postamat = byId("postamats", "id", req.form.getOrDefault("postamat_id", ""));
        if (postamat == null) return bad("postamat_id", "Постамат не найден.");
        String phone = digits(req.form.get("phone_number"));
        if (phone.length() != 11) return bad("phone_number", "Введите правильный номер телефона.");
        int cell = intOr(req.form.get("cell"), 0);
        // Cells are numbered from 1 to the postamat's cells count.
        if (cell < 1 || cell > postamat.get("cells").getAsInt()) return bad("cell", "Нет такой ячейки.");
        // A cell stays taken for the server's life, since parcels are removed only by reset.
        for (JsonObject p : parcels) {
            if (p.get("postamat").getAsInt() == id(postamat) && p.get("cell").getAsInt() == cell) return bad("cell", "Ячейка занята.");
        }
        JsonObject parcel = new JsonObject();
        parcel.addProperty("id", newId());
        parcel.addProperty("postamat", id(postamat));
        parcel.addProperty("cell", cell);
        parcel.addProperty("phone_number", phone);
        parcel.addProperty("first_name", req.form.getOrDefault("first_name", ""));
        parcel.addProperty("last_name", req.form.getOrDefault("last_name", ""));
        parcel.addProperty("courier", id(user));
        parcel.addProperty("status", "placed");
        parcel.addProperty("created_at", now());
        parcels.add(parcel);
        System.out.println("[backend] parcel " + id(parcel) + " in postamat " + postamat.get("identificator").getAsString()
                + " cell " + cell + ": pickup code for " + phone + " is " + (100000 + random.nextInt(900000)));
        return json(201, parcel);
    }

    // ---------------------------------------------------------------- office: doors

    private Reply office(Req req) {
        // Only POST doors/{id}/double-switch exists; the path is checked before the token, so
        // other paths answer 404 even without one.
        if (!is(req, "POST", "doors", "*", "double-switch")) return notFound();
        JsonObject user = user(req);
        if (user == null) return unauthorized();
        JsonObject door = byId("doors", "id", req.seg[1]);
        if (door == null) return notFound();
        JsonObject out = new JsonObject();
        out.add("id", door.get("id"));
        // Refusals are answered 200 with denial_reason and no opened_at; only an opening answers
        // 201.
        if (!door.get("enabled").getAsBoolean()) {
            out.addProperty("denial_reason", "Дверь временно не работает");
            return json(200, out);
        }
        JsonArray roles = door.getAsJsonArray("roles");
        // An empty roles list lets any signed-in role open the door.
        if (roles.size() > 0 && !roles.contains(user.get("role"))) {
            out.addProperty("denial_reason", "У вас нет доступа к этой двери");
            return json(200, out);
        }
        System.out.println("[backend] door " + door.get("id").getAsString() + " opened for user " + id(user));
        out.addProperty("opened_at", now());
        return json(201, out);
    }

    // ---------------------------------------------------------------- orders host

    private Reply ordersHost(Req req) {
        if (!is(req, "POST", "makeOrder") || req.json == null) return notFound();
        // Each listed key must hold a non-empty value; the first missing one is reported.
        for (String key : new String[]{"orderName", "orderDates", "orderTime", "orderAddress", "userPhone"}) {
            String v = firstString(req.json, key);
            if (v == null || v.isEmpty()) return bad(key, "Обязательное поле.");
        }
        // The whole body is kept as sent, with id and received_at added.
        JsonObject order = req.json.deepCopy();
        order.addProperty("id", newId());
        order.addProperty("received_at", now());
        subscriptionOrders.add(order);
        System.out.println("[backend] subscription order " + id(order) + ": " + order.get("orderName").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("status", "ok");
        out.add("id", order.get("id"));
        return json(201, out);
    }

    // ---------------------------------------------------------------- partner host

    private Reply partner(Req req) {
        if (is(req, "POST", "callback", "init") && req.json != null) return partnerCreate(req.json);
        if (is(req, "GET", "orders")) {
            String phone = digits(req.query.get("user__phone_number"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : partnerOrders.values()) {
                // Orders are matched on the phone's digits as stored at creation.
                if (!phone.equals(o.get("user").getAsString())) continue;
                // the employee pays in the partner's own app; the next look finds it completed
                if (o.has("_seen") && "created".equals(o.get("status").getAsString())) o.addProperty("status", "completed");
                o.addProperty("_seen", true);
                // Front insertion lists newest first.
                out.add(0, pub(o));
            }
            return page(req, out);
        }
        return notFound();
    }

    private Reply partnerCreate(JsonObject body) {
        JsonObject out = new JsonObject();
        String key = firstString(body, "idempotency_key");
        String phone = digits(firstString(body, "user"));
        JsonArray detals = body.has("detals") && body.get("detals").isJsonArray() ? body.getAsJsonArray("detals") : new JsonArray();
        String failure = null;
        // Checks in order: idempotency key, phone among the seeded employees, non-empty detals; a
        // failure still answers 200 with its status and the body echoed back.
        if (key == null || key.isEmpty()) failure = "idempotency_key_required";
        else if (!seed.getAsJsonObject("partner").getAsJsonArray("employees").contains(new com.google.gson.JsonPrimitive(phone))) failure = "user_not_found";
        else if (detals.size() == 0) failure = "empty_order";
        if (failure != null) {
            out.addProperty("status", failure);
            out.addProperty("order_id", "");
            out.addProperty("is_prod", 0);
            out.add("data", body);
            return json(200, out);
        }
        JsonObject order = null;
        // A known idempotency key answers the existing order unchanged, even when phone or detals
        // differ.
        for (JsonObject o : partnerOrders.values()) {
            if (key.equals(str(o.get("_key")))) order = o;
        }
        if (order == null) {
            order = new JsonObject();
            order.addProperty("id", "ye-" + newId());
            order.addProperty("user", phone);
            order.addProperty("status", "created");
            order.addProperty("_key", key);
            JsonArray lines = new JsonArray();
            for (JsonElement d : detals) {
                JsonObject line = d.getAsJsonObject().deepCopy();
                line.addProperty("created_at", now());
                lines.add(line);
            }
            order.add("detals", lines);
            partnerOrders.put(order.get("id").getAsString(), order);
        }
        out.addProperty("status", "ok");
        out.add("order_id", order.get("id"));
        out.addProperty("is_prod", 0);
        out.add("data", body);
        return json(200, out);
    }

    // ---------------------------------------------------------------- realtime database, media

    private Reply rtdb(Req req) {
        // Only one segment ending in ".json" is read: /rtdb/stores.json answers seed rtdb.stores,
        // and an unknown name answers a JSON null with 200.
        if (req.seg.length != 1 || !req.seg[0].endsWith(".json")) return json(404, error("error", "404 Not Found"));
        String name = req.seg[0].substring(0, req.seg[0].length() - 5);
        JsonElement value = seed.getAsJsonObject("rtdb").get(name);
        return json(200, value == null ? JsonNull.INSTANCE : value);
    }

    /** /media/NAME: an uploaded photo, or a square of one solid colour picked by NAME. */
    private Reply media(Req req) {
        if (req.seg.length != 2) return notFound();
        String name = req.seg[1];
        // Uploads win over generated images and are labelled image/png whatever bytes they hold.
        byte[] upload = uploads.get(name);
        if (upload != null) return new Reply(200, "image/png", upload);
        Color[] palette = {new Color(0x2E7D32), new Color(0x1565C0), new Color(0xC62828), new Color(0xEF6C00),
                new Color(0x6A1B9A), new Color(0x00838F), new Color(0x4E342E), new Color(0x9E9D24)};
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // floorMod keeps negative hash codes inside the palette, so one name always gives the same
        // colour.
        int rgb = palette[Math.floorMod(name.hashCode(), palette.length)].getRGB();
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    private Reply receipt(Req req) {
        if (req.seg.length != 2) return notFound();
        // The limit of 2 keeps any further '-' inside the id: "order-1005" splits into "order" and
        // "1005".
        String[] ref = req.seg[1].split("-", 2);
        if (ref.length == 2 && ref[0].equals("order") && orders.containsKey(intOr(ref[1], -1))) {
            JsonObject o = orderJson(orders.get(intOr(ref[1], -1)));
            return html(200, "Чек по заказу " + ref[1], "<p>" + esc(o.get("machine_name").getAsString()) + ": "
                    + esc(o.getAsJsonObject("product").getAsJsonObject("type").get("title").getAsString())
                    + "</p><p>Сумма: " + esc(str(o.get("amount"))) + " ₽</p><p>" + esc(o.get("created_at").getAsString()) + "</p>");
        }
        // A payment receipt lists each line's service title and count, then the payment's price.
        if (ref.length == 2 && ref[0].equals("payment") && payments.containsKey(ref[1])) {
            JsonObject p = paymentJson(payments.get(ref[1]));
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : p.getAsJsonArray("services")) {
                JsonObject line = e.getAsJsonObject();
                sb.append("<p>").append(esc(line.getAsJsonObject("service").get("title").getAsString())).append(" × ")
                        .append(line.get("count").getAsInt()).append("</p>");
            }
            return html(200, "Чек по заказу " + ref[1], sb + "<p>Сумма: " + esc(str(p.get("price"))) + " ₽</p>");
        }
        return notFound();
    }

    // ---------------------------------------------------------------- small helpers

    private List<JsonObject> all(String table) {
        List<JsonObject> out = new ArrayList<>();
        // Copies without server keys; byId, by contrast, returns the live seed object.
        for (JsonElement e : seed.getAsJsonArray(table)) out.add(pub(e.getAsJsonObject()));
        return out;
    }

    /**
     * Compares the string form of the key, so "5" finds a numeric id 5; the object returned is
     * part of the seed, so changes to it last until reset.
     */
    private JsonObject byId(String table, String key, String id) {
        for (JsonElement e : seed.getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A copy without the server's own keys (those starting with "_"). */
    private static JsonObject pub(JsonObject o) {
        // A deep copy, so changing the result never touches the stored object.
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) out.add(e.getKey(), e.getValue().deepCopy());
        }
        return out;
    }

    private static int id(JsonElement o) {
        return o.getAsJsonObject().get("id").getAsInt();
    }

    /**
     * Pre-increment: the counter holds the last id handed out.
     */
    private int newId() {
        return ++nextId;
    }

    /**
     * Two lowercase hex characters per random byte.
     */
    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String now() {
        return ISO.format(OffsetDateTime.now());
    }

    /**
     * Null gives "", so callers can test the length without a null check.
     */
    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /**
     * A null or non-numeric text gives the fallback; surrounding spaces are trimmed, so " 12 "
     * gives 12.
     */
    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isTrue(JsonElement e) {
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /**
     * Returns the first key with a non-null value as text, or null when none has one.
     */
    private static String firstString(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k).getAsString();
        }
        return null;
    }

    /**
     * '&' is replaced first so the entities added after it are not escaped twice; single quotes
     * are left as they are.
     */
    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
