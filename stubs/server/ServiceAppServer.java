/*
 * Stand-in for the app's web service at <base>/serviceApp/<endpoint>, which can't be had here.
 * It serves every endpoint the app calls (see shared notes/server-api.md, the contract) from state
 * kept in memory: accounts (password digests as the app sends them), profiles, avatar images,
 * vibration and mail settings, step and sleep goals, QQ links, product bindings, day data per
 * (account, product, date) and one firmware package.
 *
 * Run alone:   java stubs/server/ServiceAppServer.java PORT [PACKAGE_DIR]
 *              (PACKAGE_DIR holds `version` (hex text), `image.bin` and `res.bin`); it prints the
 *              base URL and serves until killed. Point the app at it with -DserviceApp.url=<base URL>.
 * In-process:  new ServiceAppServer(0).start(); ... baseUrl() ... stop(); start() again serves
 *              on the same port, with the same state.
 * JDK only (com.sun.net.httpserver).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests arrive on pool threads, but every read or write of the maps and package fields happens
 * under this object's monitor, through the synchronized public methods and the synchronized blocks
 * in handle around the package lookup and answer(). Tests can therefore read state while the
 * server serves. Parsing and sending happen outside the lock.
 */
public class ServiceAppServer {
    /**
     * The order of these keys is the order in which myInfo writes them into replies. blank() fills
     * them by position from its own array of defaults, so both arrays must keep the same length
     * and order.
     */
    static final String[] MYINFO = {"accountNumber", "nickname", "height", "bodyWeight", "age", "sex", "imageUrl", "heightType"};
    /**
     * CUSTOM_DEFAULTS pairs with these keys by index: the phone count defaults to "3", the EMS
     * count to "1", and so on. All ten keys are added to INT_KEYS, so replies carry them as JSON
     * numbers.
     */
    static final String[] CUSTOM = {"vibrationNumber_phone", "vibrationNumber_EMS", "vibrationNumber_mail", "vibrationNumber_schedule",
            "vibrationNumber_lowPowe", "vibrationNumber_breakOff", "vibrationNumber_weiXin", "vibrationNumber_qq",
            "vibrationNumber_clock", "vibrationNumber_Normal"};
    static final String[] CUSTOM_DEFAULTS = {"3", "1", "2", "2", "1", "1", "2", "2", "2", "2"};
    static final String[] MAIL = {"mailAccount", "mailPassword", "imap", "port"};
    static final String[] STEP_GOAL = {"stepsNumber", "kilometerNumber", "calories"};
    static final String[] SLEEP_GOAL = {"startTime", "timeInterval"};
    /**
     * copy() sends the values under these keys as JSON numbers through Integer.valueOf. store()
     * only accepts integers for them, and blank() gives port "0" rather than "", so stored values
     * can always be parsed. The list is a mutable ArrayList so that the static block can append
     * CUSTOM.
     */
    static final List<String> INT_KEYS = new ArrayList<>(List.of("sex", "heightType", "port", "status", "upgradeType"));
    static { INT_KEYS.addAll(List.of(CUSTOM)); }

    /**
     * This is the port handed to HttpServer.create, where 0 lets the OS pick a free one. stop()
     * overwrites it with the port actually bound, so a later start() listens on that same port.
     */
    private int requestedPort;
    private HttpServer http;
    private ExecutorService pool;

    // State: account -> its fields (reply keys, plus kind, password, openid/email link, access_token).
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    private final Map<String, String[]> bindings = new HashMap<>();      // productNumber -> {account, mac}
    /**
     * A TreeMap keeps the keys sorted as account, product and date joined by "\0". The scans in
     * braceletDataSearch and requestSynchronous therefore meet days in that order.
     */
    private final Map<String, String> days = new TreeMap<>();            // account \0 product \0 date -> data
    /**
     * Avatar ids start at 1 and are assigned as size()+1. Nothing is ever removed, so the ids stay
     * dense and unique.
     */
    private final Map<Integer, byte[]> images = new HashMap<>();
    /**
     * Holds the accounts for which getPasswordBack succeeded, in request order, with duplicates
     * kept.
     */
    private final List<String> passwordResets = new ArrayList<>();
    /**
     * All three fields stay null until setPackage runs. Until then, appUpgradePackageDownAsk
     * reports version "0" and every download answers 404.
     */
    private String packageVersion;
    private byte[] packageImage, packageRes;

    public ServiceAppServer(int port) { requestedPort = port; }

    public synchronized void start() throws IOException {
        // A backlog of 0 selects the system default.
        http = HttpServer.create(new InetSocketAddress(requestedPort), 0);
        // Daemon threads keep the pool from holding the JVM open. A cached pool adds a thread for
        // each concurrent exchange.
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "serviceApp"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        // A single context at "/" sends every path to handle. Only the last path segment picks the
        // endpoint, so the "/serviceApp/" prefix is never checked.
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        // The bound port is saved before stopping. When the server was created with port 0, this
        // makes the next start() reuse the port the OS chose. stop(0) does not wait for exchanges
        // that are still running.
        if (http != null) { requestedPort = port(); http.stop(0); }
        if (pool != null) pool.shutdownNow();
        // port() and baseUrl() need a started server; while http is null they throw
        // NullPointerException.
        http = null;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/serviceApp/"; }

    /** Installs the firmware package: version as hex text (1-8 digits, at most 7fffffff) and the two non-empty files. */
    public synchronized void setPackage(String versionHex, byte[] imageBin, byte[] resBin) {
        // A valid version is 1 to 8 hex digits whose value is at most 0x7fffffff. For example,
        // "7fffffff" passes, while "80000000" (2147483648) fails, as do "" and "0x1". The arrays
        // are cloned, so later changes to the caller's arrays do not alter the package.
        if (!versionHex.matches("[0-9a-fA-F]{1,8}") || Long.parseLong(versionHex, 16) > 0x7fffffffL
                || imageBin.length == 0 || resBin.length == 0) throw new IllegalArgumentException("bad package");
        packageVersion = versionHex; packageImage = imageBin.clone(); packageRes = resBin.clone();
    }

    /** A copy of an account's stored fields (profile, settings, mail, goals, link, productNumber, macAddress), or null. */
    public synchronized Map<String, String> account(String accountNumber) {
        Map<String, String> a = accounts.get(accountNumber);
        if (a == null) return null;
        // The copy keeps blank()'s key order with later fields after it. Changing the copy leaves
        // the server's state as it was.
        Map<String, String> copy = new LinkedHashMap<>(a);
        // productNumber and macAddress are not stored in the account; they are looked up from
        // bindings, and are "" when the account has no binding.
        String[] b = bindingOf(accountNumber);
        copy.put("productNumber", b == null ? "" : b[0]);
        copy.put("macAddress", b == null ? "" : b[1]);
        return copy;
    }

    /** Creates an email account with the given password digest and the default profile. */
    public synchronized void addAccount(String accountNumber, String passwordDigest) {
        // newAccount replaces any existing entry under the same number, so this also resets that
        // account's profile and settings to the defaults.
        newAccount(accountNumber, "email").put("password", passwordDigest);
    }

    /** The stored data text of one day, or null. */
    public synchronized String dayData(String account, String product, String date) { return days.get(dayKey(account, product, date)); }

    /**
     * Stores the data as given, without the date, JSON, CRC and empty-day checks that
     * braceletReportedData applies.
     */
    public synchronized void putDayData(String account, String product, String date, String data) { days.put(dayKey(account, product, date), data); }

    /** The bytes of an avatar by its URL, or null. */
    public synchronized byte[] image(String url) {
        // The pattern is anchored only at the end, so any path ending in /img/<digits>.png works:
        // "/x/img/3.png" returns image 3.
        Matcher m = Pattern.compile("/img/(\\d+)\\.png$").matcher(url);
        return m.find() ? images.get(Integer.valueOf(m.group(1))) : null;
    }

    public synchronized List<String> passwordResets() { return new ArrayList<>(passwordResets); }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            // The base URL comes from the Host header the client sent, so an avatar URL built in
            // appUsersUpdate points back at the address the client reached. Without the header, it
            // falls back to loopback and the bound port.
            String host = x.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/serviceApp/";
            byte[] body = x.getRequestBody().readAllBytes();
            // Every GET is treated as an avatar fetch, whatever its path. An unknown image gives
            // 404 with no body.
            if ("GET".equals(x.getRequestMethod())) {
                byte[] img = image(path);
                send(x, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : img, false);
                return;
            }
            // String.valueOf turns a missing header into the text "null". startsWith then fails,
            // and the body is parsed as a form.
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            boolean multi = ct.startsWith("multipart/form-data");
            Map<String, String> p = new HashMap<>();
            // A one-element array serves as an out-parameter. It stays null unless parseMultipart
            // finds a file part named "file".
            byte[][] file = new byte[1][];
            if (multi) parseMultipart(body, ct, p, file); else parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
            // The endpoint is the last path segment: "/serviceApp/appUsersLogin" gives
            // "appUsersLogin". A trailing slash gives "", which answer() does not know, so the
            // reply is 404.
            String ep = path.substring(path.lastIndexOf('/') + 1);
            // This endpoint is handled here because it returns raw bytes instead of JSON.
            // upgradeType "3" selects image.bin and "2" selects res.bin. Any other type, or no
            // installed package, gives 404. The fields are read under the lock so that setPackage
            // cannot run halfway through the lookup.
            if (ep.equals("appUpgradePackageDown")) {
                byte[] f;
                synchronized (this) { f = packageImage == null ? null : "3".equals(p.get("upgradeType")) ? packageImage : "2".equals(p.get("upgradeType")) ? packageRes : null; }
                send(x, f == null ? 404 : 200, "application/octet-stream", f == null ? new byte[0] : f, false);
                return;
            }
            Map<String, Object> r;
            // Running answer() under the lock makes each endpoint's state change atomic with
            // respect to other requests and the public accessors.
            synchronized (this) { r = answer(ep, p, file[0], base); }
            if (r == null) { send(x, 404, "text/plain", new byte[0], multi); return; }
            // Replies to multipart requests also ask the client to close the connection.
            send(x, 200, "application/json; charset=UTF-8", json(r).getBytes(StandardCharsets.UTF_8), multi);
        } catch (RuntimeException e) {
            // Any RuntimeException, including parse failures, becomes an empty 500 reply. An
            // IOException propagates to HttpServer. finally closes the exchange in both cases.
            e.printStackTrace();
            send(x, 500, "text/plain", new byte[0], true);
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body, boolean close) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        if (close) x.getResponseHeaders().set("Connection", "close");
        // For sendResponseHeaders, -1 means the reply has no body, while 0 would mean chunked
        // encoding. Empty bodies must therefore pass -1.
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = x.getResponseBody()) { os.write(body); }
    }

    private static void parseForm(String body, Map<String, String> p) {
        // Keys and values are percent-decoded as UTF-8, and "+" becomes a space. "a=1&b&&c=x%2By"
        // gives a="1", b="" and c="x+y"; empty pieces are skipped, and a repeated key keeps its
        // last value.
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                  i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to p (UTF-8); the part named "file" goes to file[0]. Bytes are handled as ISO-8859-1 text, 1:1. */
    private static void parseMultipart(byte[] body, String ct, Map<String, String> p, byte[][] file) {
        // Takes the boundary from Content-Type, whether or not it is quoted. Without a boundary,
        // nothing is parsed.
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return;
        String s = new String(body, StandardCharsets.ISO_8859_1);
        // Splitting on "--boundary" also yields the preamble and the closing "--" tail. These have
        // no blank line after headers, so the check below skips them.
        for (String part : s.split(Pattern.quote("--" + bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            // The name must start the header block or follow ";" or whitespace, so the "name"
            // inside filename="..." is not taken as the part's name.
            Matcher nm = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (!nm.find()) continue;
            // Drops the CRLF that comes before the next boundary, so the value holds exactly the
            // part's bytes.
            String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            // File parts other than "file" are dropped. Text parts are turned back into bytes and
            // decoded as UTF-8, which is lossless because ISO-8859-1 maps each byte to one
            // character.
            if (part.substring(0, h).contains("filename=")) { if (nm.group(1).equals("file")) file[0] = v.getBytes(StandardCharsets.ISO_8859_1); }
            else p.put(nm.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** Flat JSON, as any JSON writer sends it. */
    static String json(Map<String, Object> r) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : r.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append('"').append(e.getKey()).append("\":");
            if (e.getValue() instanceof Integer) { sb.append(e.getValue()); continue; }
            sb.append('"');
            for (char c : String.valueOf(e.getValue()).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
        return sb.append('}').toString();
    }

    // ---- Endpoints ----

    private Map<String, Object> answer(String ep, Map<String, String> p, byte[] file, String base) {
        // A LinkedHashMap makes the JSON keys appear in the order the cases put them.
        Map<String, Object> r = new LinkedHashMap<>();
        // A missing accountNumber becomes "", and a is null for an unknown account. Each case
        // checks a before using it.
        String acc = p.getOrDefault("accountNumber", "");
        Map<String, String> a = accounts.get(acc);
        switch (ep) {
            case "appUsersLogin" -> {
                // Status 3 means there is no such email account, which includes QQ accounts; 2
                // means a wrong password digest; 1 means success. A failed login still gets a full
                // reply built from default values.
                int st = a == null || !"email".equals(a.get("kind")) ? 3 : a.get("password").equals(p.get("password")) ? 1 : 2;
                r.put("status", st);
                Map<String, String> who = st == 1 ? a : blank();
                myInfo(r, who); copy(r, who, CUSTOM); copy(r, who, MAIL);
            }
            case "loginQQ" -> {
                String openid = p.getOrDefault("openid", ""), token = p.getOrDefault("access_token", "");
                Map<String, String> who = blank();
                boolean ok = !openid.isEmpty() && !token.isEmpty();
                if (ok) {
                    // A QQ account is created the first time an openid is seen, keyed by the
                    // openid. The token is replaced on every login. If the account is linked to an
                    // email account, the reply carries that account's profile.
                    Map<String, String> q = accounts.containsKey(openid) ? accounts.get(openid) : newAccount(openid, "qq");
                    q.put("access_token", token);
                    who = q.containsKey("email") ? accounts.get(q.get("email")) : q;
                }
                r.put("status", ok ? 1 : 2);
                myInfo(r, who); copy(r, who, CUSTOM); copy(r, who, MAIL);
                // This is "true" only when the profile sent is not the openid's own, meaning the
                // QQ account is linked to an email account.
                r.put("isBindUser", ok && !who.get("accountNumber").equals(openid) ? "true" : "false");
            }
            case "getPasswordBack" -> {
                boolean ok = a != null && "email".equals(a.get("kind"));
                if (ok) passwordResets.add(acc);
                r.put("status", ok ? 1 : 3);
            }
            case "saveAppUsersInformation" -> {
                String pw = p.getOrDefault("password", "");
                // Status 3 means the account or password is missing, and 2 means the number is
                // taken by any account, QQ accounts included. Only status 1 creates the account.
                int st = acc.isEmpty() || pw.isEmpty() ? 3 : a != null ? 2 : 1;
                if (st == 1) newAccount(acc, "email").put("password", pw);
                r.put("status", st);
                r.put("imageUrl", "");
            }
            case "appUsersUpdate" -> {
                // Height and weight accept whatever Float.parseFloat accepts. Sex and heightType
                // must pass isInt. Nickname and age only need to be present, so they may be empty.
                boolean ok = a != null && isFloat(p.get("height")) && isFloat(p.get("bodyWeight"))
                        && isInt(p.get("sex")) && isInt(p.get("heightType")) && p.get("age") != null && p.get("nickname") != null;
                if (ok) {
                    for (String k : MYINFO) if (!k.equals("accountNumber") && !k.equals("imageUrl")) a.put(k, p.get(k));
                    // Without an uploaded file, the previous imageUrl is kept. With two images
                    // already stored, the next one gets id 3 and the URL base + "img/3.png".
                    if (file != null && file.length > 0) {
                        int id = images.size() + 1;
                        images.put(id, file);
                        a.put("imageUrl", base + "img/" + id + ".png");
                    }
                }
                r.put("status", ok ? 1 : 2);
                r.put("imageUrl", ok ? a.get("imageUrl") : "");
            }
            case "changePassword" -> {
                // Requires an existing email account and a non-empty new password; only then is
                // the stored digest replaced.
                boolean ok = a != null && "email".equals(a.get("kind")) && !p.getOrDefault("password", "").isEmpty();
                if (ok) a.put("password", p.get("password"));
                r.put("status", ok ? 1 : 2);
            }
            case "bindUserInfo" -> {
                String openid = p.getOrDefault("openId", ""), product = p.getOrDefault("productNumber", "");
                // Status 4 means the account is not an email account. Status 3 means a wrong
                // password digest or a missing openId. Status 2 means the email account is already
                // linked to a different openid. Status 1 means the link is made.
                int st = a == null || !"email".equals(a.get("kind")) ? 4 : !a.get("password").equals(p.get("password")) || openid.isEmpty() ? 3
                        : a.containsKey("openid") && !a.get("openid").equals(openid) ? 2 : 1;
                if (st == 1) {
                    Map<String, String> q = accounts.containsKey(openid) ? accounts.get(openid) : newAccount(openid, "qq");
                    // If the openid was linked to another email account, that link is removed
                    // first. Each openid therefore links to at most one email account, and each
                    // email account to at most one openid.
                    if (q.containsKey("email")) accounts.get(q.get("email")).remove("openid");
                    q.put("email", acc);
                    a.put("openid", openid);
                    // The product moves only if it is currently bound to the QQ account; otherwise
                    // bindings stay as they are.
                    moveBinding(product, openid, acc);
                }
                r.put("status", st);
                myInfo(r, st == 1 ? a : blank());
            }
            case "unBindUserInfo" -> {
                String openid = p.getOrDefault("openId", "");
                // The link is found from the openId alone; the accountNumber sent is not
                // consulted. The product moves back to the QQ account only if it is bound to the
                // email account.
                Map<String, String> q = accounts.get(openid);
                boolean ok = q != null && q.containsKey("email");
                if (ok) {
                    String email = q.remove("email");
                    accounts.get(email).remove("openid");
                    moveBinding(p.getOrDefault("productNumber", ""), email, openid);
                }
                r.put("status", ok ? 1 : 2);
                myInfo(r, ok ? q : blank());
            }
            // All ten vibration counts must be present and must be integers.
            case "custom" -> r.put("status", store(a, p, CUSTOM, CUSTOM) ? 1 : 2);
            // All four mail fields must be present, and only port must be an integer.
            case "addMailTableInfo" -> r.put("status", store(a, p, MAIL, "port") ? 1 : 2);
            // All three goals must be integers, so a kilometerNumber such as "2.5" is refused.
            case "targetSports" -> r.put("status", store(a, p, STEP_GOAL, STEP_GOAL) ? 1 : 2);
            case "targetSleeping" -> {
                // Both times must be digits separated by a colon, such as "22:30" or "8:00". The
                // hours and minutes are not range-checked.
                boolean ok = p.getOrDefault("startTime", "").matches("\\d+:\\d+") && p.getOrDefault("timeInterval", "").matches("\\d+:\\d+");
                r.put("status", ok && store(a, p, SLEEP_GOAL) ? 1 : 2);
            }
            case "targetSportsSearch" -> {
                // Checking one key is enough, because store() writes all the keys of a goal
                // together. An unset goal replies "0" for each field with status 2.
                boolean ok = a != null && a.containsKey("stepsNumber");
                for (String k : STEP_GOAL) r.put(k, ok ? a.get(k) : "0");
                r.put("status", ok ? 1 : 2);
            }
            case "targetSleepingSearch" -> {
                boolean ok = a != null && a.containsKey("startTime");
                for (String k : SLEEP_GOAL) r.put(k, ok ? a.get(k) : "00:00");
                r.put("status", ok ? 1 : 2);
            }
            case "braceletProductListBind" -> {
                String product = p.getOrDefault("productNumber", ""), mac = p.getOrDefault("macAddress", "");
                String[] b = bindings.get(product);
                String owner = "";
                // Status 2 means the account is unknown or the product or MAC is missing. Status 3
                // means another account owns the product. Status 1 means the product is bound.
                int st = a == null || product.isEmpty() || mac.isEmpty() ? 2 : b != null && !b[0].equals(acc) ? 3 : 1;
                if (st == 1) {
                    // Before binding, the account's other bindings are removed, so an account
                    // holds at most one product. bindingOf relies on this.
                    bindings.values().removeIf(v -> v[0].equals(acc));
                    bindings.put(product, new String[]{acc, mac});
                } else if (st == 3) {
                    Map<String, String> o = accounts.get(b[0]);
                    // For an email owner, the reply names the account number; for a QQ owner, its
                    // nickname; if the owner's account is gone, "".
                    owner = o == null ? "" : "email".equals(o.get("kind")) ? b[0] : o.get("nickname");
                }
                r.put("status", st);
                r.put("bindUser", owner);
            }
            case "braceletProductListUnbind" -> {
                String[] b = bindings.get(p.getOrDefault("productNumber", ""));
                // Unbinding a product nobody holds succeeds. The request fails only when another
                // account owns the product.
                boolean ok = b == null || b[0].equals(acc);
                if (ok) bindings.remove(p.getOrDefault("productNumber", ""));
                r.put("status", ok ? 1 : 2);
            }
            case "braceletDataSearch" -> {
                String date = p.getOrDefault("searchDateTime", ""), product = p.getOrDefault("productNumber", "");
                String data = product.isEmpty() ? null : days.get(dayKey(acc, product, date));
                // Keys run in sorted order. Stored data is replaced only while it is empty, so the
                // result is the first non-empty day, or otherwise the last empty one found.
                // Nothing found gives "[]" with status 2.
                if (data == null) // the same account and date under any product, a non-empty day first
                    for (Map.Entry<String, String> e : days.entrySet())
                        if (e.getKey().startsWith(acc + "\0") && e.getKey().endsWith("\0" + date) && (data == null || isEmptyDay(data))) data = e.getValue();
                r.put("data", data == null ? "[]" : data);
                r.put("status", data == null ? 2 : 1);
                r.put("searchDateTime", date);
            }
            case "braceletReportedData" -> {
                String data = p.getOrDefault("data", ""), key = dayKey(acc, p.getOrDefault("productNumber", ""), p.getOrDefault("dateTime", ""));
                // The short-circuit runs parseInt only after the regex has accepted 1 to 4 hex
                // digits. The value must equal crc16 of the data text exactly as sent.
                boolean ok = a != null && p.getOrDefault("dateTime", "").matches("\\d{4}-\\d{2}-\\d{2}") && isJsonArray(data)
                        && p.getOrDefault("CRCverify", "").matches("[0-9a-fA-F]{1,4}") && Integer.parseInt(p.get("CRCverify"), 16) == crc16(data);
                // An empty day never overwrites stored non-empty data under the same key. Any
                // other valid report replaces what is stored.
                if (ok && !(isEmptyDay(data) && days.containsKey(key) && !isEmptyDay(days.get(key)))) days.put(key, data);
                r.put("status", ok ? 1 : 2);
            }
            case "requestSynchronous" -> {
                String product = p.getOrDefault("productNumber", ""), latest = "";
                for (String k : days.keySet()) {
                    String[] f = k.split("\0", -1);
                    // Dates are compared as strings, which orders yyyy-MM-dd dates correctly.
                    // split with -1 keeps empty fields, so a key with an empty product still
                    // yields three parts.
                    if (f[0].equals(acc) && (product.isEmpty() || f[1].equals(product)) && f[2].compareTo(latest) > 0) latest = f[2];
                }
                String today = LocalDate.now().toString();
                r.put("startTime", latest);
                // endTime is today, unless a stored date lies after today, in which case it is
                // that date.
                r.put("endTime", latest.compareTo(today) > 0 ? latest : today);
                // Status 3 means an unknown account, 2 means no stored days (startTime ""), and 1
                // means there is data.
                r.put("status", a == null ? 3 : latest.isEmpty() ? 2 : 1);
            }
            case "appUpgradePackageDownAsk" -> {
                r.put("versionNumber", packageVersion == null ? "0" : packageVersion);
                // The upgrade type is always 3, sent as a JSON number.
                r.put("upgradeType", 3);
                r.put("status", 1);
            }
            // A null result makes handle reply 404.
            default -> { return null; }
        }
        return r;
    }

    // ---- State helpers ----

    private Map<String, String> newAccount(String number, String kind) {
        // Replaces any entry already held under the same number.
        Map<String, String> a = blank();
        a.put("accountNumber", number);
        a.put("kind", kind);
        accounts.put(number, a);
        return a;
    }

    private static Map<String, String> blank() {
        Map<String, String> a = new LinkedHashMap<>();
        // These values pair with MYINFO by index: nickname "", height "0.0", weight "0.0", age
        // "1990.01.01", sex "1", imageUrl "", heightType "1". accountNumber is filled in by
        // newAccount.
        String[] v = {"", "", "0.0", "0.0", "1990.01.01", "1", "", "1"};
        for (int i = 0; i < MYINFO.length; i++) a.put(MYINFO[i], v[i]);
        for (int i = 0; i < CUSTOM.length; i++) a.put(CUSTOM[i], CUSTOM_DEFAULTS[i]);
        for (String k : MAIL) a.put(k, "");
        // Overwrites MAIL's "" with "0" so that copy() can parse port as an integer.
        a.put("port", "0");
        return a;
    }

    /**
     * Returns {productNumber, mac}. Binding and moving both remove an account's other bindings, so
     * the first match found is the account's only one.
     */
    private String[] bindingOf(String account) {
        for (Map.Entry<String, String[]> e : bindings.entrySet())
            if (e.getValue()[0].equals(account)) return new String[]{e.getKey(), e.getValue()[1]};
        return null;
    }

    /** Moves product's binding from one account to another (dropping the other's old binding). */
    private void moveBinding(String product, String from, String to) {
        String[] b = bindings.get(product);
        // Does nothing unless the product is currently bound to from. The MAC address moves along
        // with the binding.
        if (product.isEmpty() || b == null || !b[0].equals(from)) return;
        bindings.values().removeIf(v -> v[0].equals(to));
        bindings.put(product, new String[]{to, b[1]});
    }

    /** Stores the keys from p into account a if all are present and the int-typed ones are integers. */
    private static boolean store(Map<String, String> a, Map<String, String> p, String[] keys, String... intKeys) {
        // Every check runs before any write, so a refused request leaves the account unchanged.
        // With no intKeys given, only presence is checked.
        if (a == null) return false;
        for (String k : keys) if (p.get(k) == null) return false;
        for (String k : intKeys) if (!isInt(p.get(k))) return false;
        for (String k : keys) a.put(k, p.get(k));
        return true;
    }

    private void myInfo(Map<String, Object> r, Map<String, String> a) {
        // putIfAbsent keeps a status the caller has already set. Replies whose status is put
        // afterwards overwrite this default 1.
        r.putIfAbsent("status", 1);
        copy(r, a, MYINFO);
        // The blank profile has an empty accountNumber, so it skips the scan and gets "" for both
        // product fields.
        String[] b = a.get("accountNumber").isEmpty() ? null : bindingOf(a.get("accountNumber"));
        r.put("productNumber", b == null ? "" : b[0]);
        r.put("macAddress", b == null ? "" : b[1]);
    }

    private static void copy(Map<String, Object> r, Map<String, String> a, String[] keys) {
        for (String k : keys) r.put(k, INT_KEYS.contains(k) ? (Object) Integer.valueOf(a.get(k)) : a.get(k));
    }

    private static String dayKey(String account, String product, String date) { return account + "\0" + product + "\0" + date; }

    /**
     * At most 9 digits (999999999) always fits in an int, so Integer.valueOf in copy() cannot
     * overflow.
     */
    private static boolean isInt(String s) { return s != null && s.matches("-?\\d{1,9}"); }

    private static boolean isFloat(String s) {
        // Float.parseFloat(null) throws NullPointerException, so a missing field also yields
        // false.
        try { Float.parseFloat(s); return true; } catch (RuntimeException e) { return false; }
    }

    /**
     * Whitespace is ignored, so "[ ]" and "[\n]" also count as empty.
     */
    private static boolean isEmptyDay(String data) { return data.replaceAll("\\s", "").equals("[]"); }

    // ---- Data checks ----

    /** The app's CRCverify: text upper-cased, read as hex pairs (a non-hex character counts -1), CRC-16 poly A001, init FFFF, MSB first. */
    static int crc16(String data) {
        String s = data.toUpperCase(Locale.ROOT), hex = "0123456789ABCDEF";
        int crc = 0xFFFF;
        // Reads the text two characters at a time, and an odd last character is ignored. A non-hex
        // character gives -1, so "[]" reads as byte 0xFF. Starting from FFFF, byte 0x00 at bit 7
        // gives fb 1, the shift gives FFFE, and the XOR with A001 gives 5FFF.
        for (int k = 0; k + 1 < s.length(); k += 2) {
            int b = ((hex.indexOf(s.charAt(k)) << 4) | hex.indexOf(s.charAt(k + 1))) & 0xFF;
            for (int i = 7; i >= 0; i--) {
                int fb = ((crc >> 15) & 1) ^ ((b >> i) & 1);
                crc = (crc << 1) & 0xFFFF;
                if (fb != 0) crc ^= 0xA001;
            }
        }
        return crc;
    }

    static boolean isJsonArray(String s) {
        try {
            int[] i = {0};
            ws(s, i);
            // The first non-space character must be "[". After one complete value, only whitespace
            // may follow: "[1,2]" passes, while "[1,]" and "[1] x" fail.
            if (i[0] >= s.length() || s.charAt(i[0]) != '[') return false;
            value(s, i);
            ws(s, i);
            return i[0] == s.length();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Skips one JSON value at i[0]; throws if there is none. */
    private static void value(String s, int[] i) {
        ws(s, i);
        char c = s.charAt(i[0]);
        if (c == '[' || c == '{') {
            char end = c == '[' ? ']' : '}';
            i[0]++;
            ws(s, i);
            if (s.charAt(i[0]) == end) { i[0]++; return; }
            while (true) {
                // An object key must be a string, which the scalar branch consumes before the
                // colon. Nested arrays and objects recurse, so the recursion depth follows the
                // nesting.
                if (end == '}') { ws(s, i); if (s.charAt(i[0]) != '"') throw new IllegalArgumentException(); value(s, i); ws(s, i); expect(s, i, ':'); }
                value(s, i);
                ws(s, i);
                if (s.charAt(i[0]) == end) { i[0]++; return; }
                expect(s, i, ',');
            }
        }
        Matcher m = SCALAR.matcher(s).region(i[0], s.length());
        if (!m.lookingAt()) throw new IllegalArgumentException();
        i[0] = m.end();
    }

    /**
     * Strings may contain any backslash escape. Numbers have no leading "+" or bare leading dot.
     * "true", "false" and "null" are the only keywords.
     */
    private static final Pattern SCALAR = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?|true|false|null");

    private static void expect(String s, int[] i, char c) { if (s.charAt(i[0]++) != c) throw new IllegalArgumentException(); }

    private static void ws(String s, int[] i) { while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++; }

    // ---- Running alone ----

    public static void main(String[] args) throws IOException {
        ServiceAppServer s = new ServiceAppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            File d = new File(args[1]);
            // trim() lets the version file end with a newline. A bad version or an empty file
            // makes setPackage throw before the server starts.
            s.setPackage(Files.readString(new File(d, "version").toPath()).trim(),
                    Files.readAllBytes(new File(d, "image.bin").toPath()), Files.readAllBytes(new File(d, "res.bin").toPath()));
        }
        s.start();
        // Prints the base URL for use with -DserviceApp.url.
        System.out.println(s.baseUrl());
    }
}
