/*
 * A stand-in for the QuickBooks Online API, written for this project's tests and example:
 * a small HTTP server that keeps one company in memory (loaded from an XML seed file) and
 * answers the v3 query, read, create, update and delete calls the driver makes, after
 * checking the OAuth 1.0a (HMAC-SHA1) signature of every request; it also stores and serves
 * attachments (upload, download), computes a CustomerSales report, the change data (what was
 * changed or deleted since a time) and the entitlements of the company, and holds a plain OAuth 1.0a
 * sign-in stand-in that issues, renews and revokes tokens (see "Sign-in stand-in" below). Only JDK
 * classes are used.
 *
 * By hand: java stubs/qbo/QboStandIn.java [port] [datafile]   (defaults: 8765, stubs/company.xml)
 */
package qbo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class QboStandIn {
    static final String NS = "http://schema.intuit.com/finance/v3";
    static final ZoneId ZONE = ZoneId.of("America/Los_Angeles");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
    static final Set<String> SYSTEM = Set.of("Id", "SyncToken", "MetaData");
    static final String FULL = " domain=\"QBO\" sparse=\"false\"";
    static final Pattern HEADER_PARAM = Pattern.compile("([^\\s=,]+)\\s*=\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final Document doc; // owns every stored element
    private final Map<String, List<Element>> store = new LinkedHashMap<>();
    private final List<Element> deletions = new ArrayList<>(); // status="Deleted" stubs of deleted objects
    private Element entitlements;
    private final List<String> queries = new ArrayList<>();
    private final String realmId, consumerKey, consumerSecret;
    private final Map<String, String> accessTokens = new HashMap<>(), requestTokens = new HashMap<>(); // token -> secret
    private final Map<String, String> verifiers = new HashMap<>(); // authorized request token -> verifier
    private final Map<String, byte[]> files = new HashMap<>(), downloads = new HashMap<>(); // Id / download key -> file
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/company.xml");
        QboStandIn s = start(port, data);
        System.out.println("QuickBooks Online stand-in on " + s.baseUrl() + " (company " + s.realmId + ")");
    }

    /** Starts a stand-in on 127.0.0.1 (port 0 = any free port) with a fresh store loaded from dataFile. */
    public static QboStandIn start(int port, Path dataFile) throws Exception {
        QboStandIn s = new QboStandIn(port, dataFile);
        s.server.start();
        return s;
    }

    private QboStandIn(int port, Path dataFile) throws Exception {
        Element company = parse(Files.readAllBytes(dataFile)).getDocumentElement();
        if (!name(company).equals("Company")) throw new IllegalArgumentException(dataFile + ": root must be Company");
        realmId = required(company, "realmId");
        consumerKey = required(company, "consumerKey");
        consumerSecret = required(company, "consumerSecret");
        accessTokens.put(required(company, "accessToken"), required(company, "accessTokenSecret"));
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Only Customer, Invoice and Attachable always exist here, and other entity types only if
        // the seed file holds them. QuickBooks Online itself serves many more entities, such as
        // Vendor, Item and Bill, which this stub refuses when it holds none of them.
        store.put("Customer", new ArrayList<>());
        store.put("Invoice", new ArrayList<>());
        store.put("Attachable", new ArrayList<>());
        for (Element e : kids(company)) {
            if (name(e).equals("Entitlements")) entitlements = copy(e);
            else if (e.getAttribute("status").equals("Deleted")) deletions.add(copy(e));
            else store.computeIfAbsent(name(e), k -> new ArrayList<>()).add(copy(e));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    /** Every query text the query endpoint received, decoded, in order. */
    public synchronized List<String> queries() {
        return List.copyOf(queries);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (path.startsWith("/files/")) { // a temporary download URL: the file, once, with no signature
            byte[] file;
            synchronized (this) {
                file = downloads.remove(path.substring(7));
            }
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) ex.getResponseBody().write(file);
            ex.close();
            return;
        }
        int status = 200;
        String body;
        try {
            synchronized (this) {
                body = dispatch(ex);
            }
        } catch (Fault f) {
            status = f.status;
            body = envelope(f.xml());
        } catch (Exception e) {
            status = 500;
            body = envelope(new Fault(500, "SystemFault", "10000",
                    "An application error has occurred while processing your request", e.toString()).xml());
        }
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "application/xml"
                : body.startsWith("{") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String dispatch(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath();
        Map<String, List<String>> params = formParams(ex.getRequestURI().getRawQuery());
        if (rawPath.startsWith("/oauth/") || rawPath.startsWith("/Connect/") || rawPath.startsWith("/api/v1/connection/")) {
            return signIn(ex, method, rawPath, params);
        }
        authenticate(ex, method, rawPath, params, accessTokens, "an access token of company " + realmId);
        if (method.equals("GET") && rawPath.equals("/manage/entitlements/v3/" + enc(realmId))) return entitlements();

        String[] seg = rawPath.split("/"); // "", "v3", "company", realm, what [, id]
        if (seg.length < 5 || seg.length > 6 || !seg[1].equals("v3") || !seg[2].equals("company")) {
            throw unsupported(method, rawPath);
        }
        String realm = pctDecode(seg[3]);
        if (!realm.equals(realmId)) {
            throw new Fault(400, "ValidationFault", "4003", "Invalid Company",
                    "Company (realm) " + realm + " is not known; this stand-in serves company " + realmId);
        }
        String what = pctDecode(seg[4]);
        if (method.equals("GET") && seg.length == 5 && what.equals("query")) return query(first(params, "query"));
        if (method.equals("POST") && seg.length == 5 && what.equals("upload")) return upload(ex, body);
        if (method.equals("GET") && seg.length == 6 && what.equals("download")) return download(pctDecode(seg[5]));
        if (method.equals("GET") && seg.length == 6 && what.equals("reports")) return report(pctDecode(seg[5]), params);
        if (method.equals("GET") && seg.length == 5 && what.equals("cdc")) return cdc(first(params, "entities"), first(params, "changedSince"));
        String type = store.keySet().stream().filter(what::equalsIgnoreCase).findFirst().orElse(null);
        if (type == null) throw unsupported(method, rawPath);
        if (method.equals("GET") && seg.length == 6) return answer(lookup(type, pctDecode(seg[5])));
        String op = first(params, "operation");
        if (method.equals("POST") && seg.length == 5) {
            if (op == null || op.equals("create")) return answer(create(type, parseBody(body, type)));
            if (op.equals("update")) return answer(update(type, parseBody(body, type)));
            if (op.equals("delete")) return delete(type, parseBody(body, type));
        }
        throw unsupported(method, rawPath);
    }

    private static String answer(Element entity) {
        return envelope(entityXml(entity, FULL));
    }

    private static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><IntuitResponse xmlns=\"" + NS
                + "\" time=\"" + ZonedDateTime.now(ZONE).format(STAMP) + "\">" + inner + "</IntuitResponse>";
    }

    private static Map<String, List<String>> formParams(String rawQuery) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (rawQuery == null) return out;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String n = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            out.computeIfAbsent(n, k -> new ArrayList<>()).add(v);
        }
        return out;
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> vs = params.get(name);
        return vs == null ? null : vs.get(0);
    }

    // ---- OAuth 1.0a ----

    /**
     * Checks the signature with the secret that tokens holds for the oauth_token sent (tokens null:
     * no token, as when a request token is asked for); returns the oauth_ parameters.
     */
    private Map<String, String> authenticate(HttpExchange ex, String method, String rawPath,
            Map<String, List<String>> query, Map<String, String> tokens, String kind) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || header.isBlank()) throw authFault("No Authorization header was sent");
        if (!header.regionMatches(true, 0, "OAuth ", 0, 6)) {
            throw authFault("The Authorization header is not an OAuth 1.0a header (it must start with \"OAuth \")");
        }
        Map<String, String> oauth = new TreeMap<>();
        Matcher m = HEADER_PARAM.matcher(header.substring(6));
        while (m.find()) oauth.put(pctDecode(m.group(1)), pctDecode(m.group(2)));
        String token = oauth.get("oauth_token");
        if (tokens != null && token == null) throw authFault("oauth_token is missing from the Authorization header");
        String tokenSecret = tokens == null ? "" : tokens.get(token);
        if (tokenSecret == null) throw authFault("oauth_token is not " + kind);
        if (!consumerKey.equals(oauth.get("oauth_consumer_key"))) {
            throw authFault("oauth_consumer_key is missing or is not the consumer key of this app");
        }
        if (!"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            throw authFault("oauth_signature_method must be HMAC-SHA1, not " + oauth.get("oauth_signature_method"));
        }
        String signature = oauth.get("oauth_signature");
        if (signature == null) throw authFault("oauth_signature is missing from the Authorization header");
        List<String[]> pairs = new ArrayList<>();
        query.forEach((k, vs) -> vs.forEach(v -> pairs.add(new String[] {enc(k), enc(v)})));
        oauth.forEach((k, v) -> {
            if (k.startsWith("oauth_") && !k.equals("oauth_signature")) pairs.add(new String[] {enc(k), enc(v)});
        });
        pairs.sort(Comparator.<String[], String>comparing(p -> p[0]).thenComparing(p -> p[1]));
        String normalized = pairs.stream().map(p -> p[0] + "=" + p[1]).collect(Collectors.joining("&"));
        String host = ex.getRequestHeaders().getFirst("Host");
        String uri = "http://" + (host == null ? "127.0.0.1:" + port() : host.toLowerCase(Locale.ROOT)) + rawPath;
        String base = method.toUpperCase(Locale.ROOT) + "&" + enc(uri) + "&" + enc(normalized);
        String expected = hmacSha1(enc(consumerSecret) + "&" + enc(tokenSecret), base);
        if (!MessageDigest.isEqual(expected.getBytes(UTF_8), signature.getBytes(UTF_8))) {
            throw authFault("oauth_signature does not verify; the signature base string is: " + base);
        }
        return oauth;
    }

    private static String hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 3986 percent-encoding as OAuth 1.0a wants it. */
    static String enc(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(UTF_8)) {
            int c = b & 0xff;
            boolean unreserved = c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'
                    || c > 0 && "-._~".indexOf(c) >= 0;
            sb.append(unreserved ? String.valueOf((char) c) : String.format("%%%02X", c));
        }
        return sb.toString();
    }

    /** Percent-decoding that leaves '+' alone. */
    static String pctDecode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
    }

    // ---- Sign-in stand-in ----
    // A plain OAuth 1.0a token issuer, not a sign-in service: a signed request gets a request token;
    // visiting its authorization URL authorizes it at once and the page shows the verifier (no one is
    // asked); the request token and verifier get an access token; reconnect replaces an access token
    // (the old one stops working) and disconnect revokes it. Tokens are random and kept in memory.

    private String signIn(HttpExchange ex, String method, String path, Map<String, List<String>> query) {
        switch (path) {
            case "/oauth/v1/get_request_token" -> {
                Map<String, String> oauth = authenticate(ex, method, path, query, null, null);
                if (blank(oauth.get("oauth_callback"))) throw authFault("oauth_callback is missing (oob for none)");
                return form(issue(requestTokens)) + "&oauth_callback_confirmed=true";
            }
            case "/Connect/Begin" -> {
                String token = first(query, "oauth_token");
                if (token == null || !requestTokens.containsKey(token)) throw authFault("oauth_token is not a request token");
                verifiers.put(token, newToken());
                return "oauth_verifier=" + verifiers.get(token) + "&realmId=" + realmId;
            }
            case "/oauth/v1/get_access_token" -> {
                Map<String, String> oauth = authenticate(ex, method, path, query, requestTokens, "a request token");
                String token = oauth.get("oauth_token");
                if (verifiers.get(token) == null || !verifiers.get(token).equals(oauth.get("oauth_verifier"))) {
                    throw authFault("oauth_verifier is not the verifier of this authorized request token");
                }
                requestTokens.remove(token);
                verifiers.remove(token);
                return form(issue(accessTokens));
            }
            case "/api/v1/connection/reconnect", "/api/v1/connection/disconnect" -> {
                String root = path.endsWith("/reconnect") ? "ReconnectResponse" : "PlatformResponse";
                Map<String, String> oauth;
                try {
                    oauth = authenticate(ex, method, path, query, accessTokens, "a valid access token");
                } catch (Fault f) { // the platform answers a refused token in its own shape
                    return platform(root, "270", "OAuth Token rejected: " + f.detail, "");
                }
                accessTokens.remove(oauth.get("oauth_token"));
                if (root.equals("PlatformResponse")) return platform(root, "0", "", "");
                String[] t = issue(accessTokens);
                return platform(root, "0", "", "<OAuthToken>" + t[0] + "</OAuthToken><OAuthTokenSecret>" + t[1] + "</OAuthTokenSecret>");
            }
            default -> throw unsupported(method, path);
        }
    }

    /** A new random token and secret, kept in tokens. */
    private String[] issue(Map<String, String> tokens) {
        String[] t = {newToken(), newToken()};
        tokens.put(t[0], t[1]);
        return t;
    }

    private String newToken() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String form(String[] t) {
        return "oauth_token=" + enc(t[0]) + "&oauth_token_secret=" + enc(t[1]);
    }

    private static String platform(String root, String code, String message, String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + " xmlns=\"http://platform.intuit.com/api/v1\"><ErrorMessage>"
                + esc(message) + "</ErrorMessage><ErrorCode>" + code + "</ErrorCode><ServerTime>"
                + ZonedDateTime.now(ZONE).format(STAMP) + "</ServerTime>" + inner + "</" + root + ">";
    }

    // ---- Attachments ----

    /** A multipart body: part file_content_0 is the file, part file_metadata_0 its Attachable. */
    private String upload(HttpExchange ex, byte[] body) {
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher b = Pattern.compile("multipart/form-data;.*boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) throw invalid("The upload is not multipart/form-data with a boundary");
        byte[] content = null;
        Element meta = null;
        for (String part : ("\r\n" + new String(body, ISO_8859_1)).split(Pattern.quote("\r\n--" + b.group(1)))) {
            int end = part.indexOf("\r\n\r\n"); // one char per byte, so the parts keep their bytes
            if (part.startsWith("--") || end < 0) continue;
            byte[] data = part.substring(end + 4).getBytes(ISO_8859_1);
            if (part.substring(0, end).contains("name=\"file_content_0\"")) content = data;
            if (part.substring(0, end).contains("name=\"file_metadata_0\"")) meta = parseBody(data, "Attachable");
        }
        if (content == null || meta == null) throw missing(content == null ? "file_content_0" : "file_metadata_0");
        Element ref = kid(meta, "AttachableRef");
        Element entity = ref == null ? null : kid(ref, "EntityRef");
        if (entity != null) {
            String of = entity.getAttribute("type"), id = entity.getTextContent().trim();
            if (!store.containsKey(of) || find(of, id) == null) {
                throw new Fault(400, "ValidationFault", "2500", "Invalid Reference Id",
                        "Invalid Reference Id : AttachableRef names " + of + " " + id + ", which does not exist");
            }
            if (kid(ref, "IncludeOnSend") == null) ref.appendChild(ref.getOwnerDocument().createElement("IncludeOnSend")).setTextContent("false");
        }
        Element e = create("Attachable", meta);
        String id = text(e, "Id");
        set(e, "Size", String.valueOf(content.length));
        set(e, "FileAccessUri", "/v3/company/" + realmId + "/download/" + id);
        files.put(id, content);
        Element shown = (Element) e.cloneNode(true);
        add(shown, "TempDownloadUri", download(id));
        shown.setAttribute("domain", "QBO");
        shown.setAttribute("sparse", "false");
        return "{\"AttachableResponse\":[{\"Attachable\":" + json(shown) + "}],\"time\":"
                + quote(ZonedDateTime.now(ZONE).format(STAMP)) + "}";
    }

    /** The URL of a one-time download of the attachable's file, on this stand-in. */
    private String download(String id) {
        lookup("Attachable", id);
        if (!files.containsKey(id)) throw invalid("Attachable " + id + " has no file");
        String key = newToken();
        downloads.put(key, files.get(id));
        return baseUrl() + "/files/" + key;
    }

    /**
     * An element as JSON: a leaf is a string (or a bare number or boolean), anything else an object
     * of its attributes (its text as "value") and non-empty children; AttachableRef is an array.
     */
    private static String json(Element e) {
        List<Element> ks = kids(e);
        NamedNodeMap attrs = e.getAttributes();
        String text = ks.isEmpty() ? e.getTextContent().trim() : "";
        if (ks.isEmpty() && attrs.getLength() == 0) {
            return text.matches("-?(0|[1-9]\\d*)(\\.\\d+)?|true|false") ? text : quote(text);
        }
        StringJoiner out = new StringJoiner(",", "{", "}");
        for (int k = 0; k < attrs.getLength(); k++) out.add(quote(name(attrs.item(k))) + ":" + quote(attrs.item(k).getNodeValue()));
        if (ks.isEmpty()) out.add("\"value\":" + quote(text));
        for (Element k : ks) {
            if (kids(k).isEmpty() && !k.hasAttributes() && k.getTextContent().isBlank()) continue;
            String n = name(k).equals("Lat") ? "Latitude" : name(k).equals("Long") ? "Longitude" : name(k);
            out.add(quote(n) + ":" + (n.equals("AttachableRef") ? "[" + json(k) + "]" : json(k)));
        }
        return out.toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    // ---- Query ----

    private String query(String text) {
        if (text == null) throw Parser.error("no query parameter was sent");
        queries.add(text);
        Query q = new Parser(text, store.keySet()).parse();
        List<Element> rows = new ArrayList<>();
        for (Element e : store.get(q.entity)) if (q.where.stream().allMatch(c -> matches(e, c))) rows.add(e);
        if (q.count) return envelope("<QueryResponse totalCount=\"" + rows.size() + "\"/>");
        for (Order o : q.order) { // a field no stored object of the entity holds is not one of its fields
            if (store.get(q.entity).stream().allMatch(e -> values(e, o.path()).isEmpty())) {
                throw new Fault(400, "ValidationFault", "4001", "Invalid query",
                        "QueryValidationError: property '" + o.path() + "' is not queryable for " + q.entity);
            }
        }
        rows.sort(ordering(q.order));
        int from = Math.min(q.start - 1, rows.size());
        List<Element> page = rows.subList(from, Math.min(from + q.max, rows.size()));
        if (page.isEmpty()) return envelope("<QueryResponse/>");
        StringBuilder sb = new StringBuilder("<QueryResponse startPosition=\"" + q.start
                + "\" maxResults=\"" + page.size() + "\">");
        for (Element e : page) {
            if (q.all) {
                sb.append(entityXml(e, FULL));
                continue;
            }
            Element p = (Element) e.cloneNode(false); // only Id and the selected top-level elements
            for (Element k : kids(e)) {
                if (name(k).equals("Id") || q.fields.contains(name(k))) p.appendChild(k.cloneNode(true));
            }
            sb.append(entityXml(p, " domain=\"QBO\" sparse=\"true\""));
        }
        return envelope(sb.append("</QueryResponse>").toString());
    }

    private static boolean matches(Element e, Cond c) {
        List<String> vs = values(e, c.path());
        if (vs.isEmpty()) return c.op().equals("!=");
        return vs.stream().anyMatch(v -> test(v, c));
    }

    private static boolean test(String v, Cond c) {
        String w = c.values().get(0);
        return switch (c.op()) {
            case "LIKE" -> like(v, w);
            case "IN" -> c.values().stream().anyMatch(x -> compare(v, x) == 0);
            case "=" -> compare(v, w) == 0;
            case "!=" -> compare(v, w) != 0;
            case "<" -> compare(v, w) < 0;
            case ">" -> compare(v, w) > 0;
            case "<=" -> compare(v, w) <= 0;
            default -> compare(v, w) >= 0; // ">="
        };
    }

    private static boolean like(String v, String pattern) {
        String regex = Arrays.stream(pattern.split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                .matcher(v).matches();
    }

    /** Numbers compare as numbers, anything else as strings. */
    static int compare(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException notNumbers) {
            return a.compareTo(b);
        }
    }

    private static Comparator<Element> ordering(List<Order> order) {
        Comparator<Element> c = (a, b) -> 0;
        for (Order o : order) {
            Comparator<Element> k = (a, b) -> {
                List<String> va = values(a, o.path()), vb = values(b, o.path());
                if (va.isEmpty() || vb.isEmpty()) return Boolean.compare(!va.isEmpty(), !vb.isEmpty()); // missing first
                return compare(va.get(0), vb.get(0));
            };
            c = c.thenComparing(o.desc() ? k.reversed() : k);
        }
        return c;
    }

    /** Texts of all elements reached by a dotted path below the entity. */
    static List<String> values(Element e, String path) {
        List<Element> cur = List.of(e);
        for (String seg : path.split("\\.")) {
            List<Element> next = new ArrayList<>();
            for (Element c : cur) next.addAll(kids(c, seg));
            cur = next;
        }
        return cur.stream().map(x -> x.getTextContent().trim()).collect(Collectors.toList());
    }

    static final class Query {
        String entity;
        boolean count, all;
        final Set<String> fields = new LinkedHashSet<>();
        final List<Cond> where = new ArrayList<>();
        final List<Order> order = new ArrayList<>();
        int start = 1, max = 100;
    }

    record Cond(String path, String op, List<String> values) {}
    record Order(String path, boolean desc) {}
    /** A token: kind 'w' word (names, numbers, *), 's' quoted string, 'p' punctuation, 'e' end. */
    record Tok(char kind, String text, int pos) {}

    /** Parses SELECT ... FROM ... [WHERE] [ORDERBY] [STARTPOSITION] [MAXRESULTS]. */
    static final class Parser {
        static final Pattern PATH = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");
        static final Pattern STAR = Pattern.compile("(" + PATH.pattern() + "\\.)?\\*"); // * or Line.*
        static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
        /** A quoted string with backslash escapes, a word (name, number, *, Line.*), or an operator. */
        static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^'\\\\]|\\\\.)*'|-?[\\w.*]+|!=|<=|>=|[(),=<>])");
        static final Set<String> OPS = Set.of("=", "!=", "<", ">", "<=", ">=");
        private final String src;
        private final Set<String> entities;
        private final List<Tok> toks = new ArrayList<>();
        private int i;

        Parser(String src, Set<String> entities) {
            this.src = src;
            this.entities = entities;
            lex();
        }

        Query parse() {
            Query q = new Query();
            expect("SELECT");
            if (accept("COUNT")) {
                for (String s : new String[] {"(", "*", ")"}) expect(s);
                q.count = true;
            } else {
                do {
                    Tok t = next();
                    String s = t.text();
                    if (t.kind() == 'w' && STAR.matcher(s).matches()) q.all = true;
                    else if (t.kind() == 'w' && PATH.matcher(s).matches()) q.fields.add(s.split("\\.")[0]);
                    else throw unexpected(t, "a field name or *");
                } while (accept(","));
            }
            expect("FROM");
            Tok e = next();
            if (e.kind() != 'w' || !entities.contains(e.text())) {
                throw error("Invalid entity " + show(e) + " at " + at(e.pos()) + "; known entities are "
                        + String.join(", ", entities));
            }
            q.entity = e.text();
            String expected = "WHERE, ORDERBY, STARTPOSITION, MAXRESULTS or the end of the query";
            if (accept("WHERE")) {
                do { q.where.add(cond()); } while (accept("AND"));
                expected = "AND, ORDERBY, STARTPOSITION, MAXRESULTS or the end of the query";
            }
            if (accept("ORDERBY")) {
                do {
                    String p = path();
                    boolean desc = accept("DESC");
                    if (!desc) accept("ASC");
                    q.order.add(new Order(p, desc));
                } while (accept(","));
                expected = "a comma, STARTPOSITION, MAXRESULTS or the end of the query";
            }
            for (boolean more = true; more; ) {
                if (accept("STARTPOSITION")) q.start = Math.max(1, integer());
                else if (accept("MAXRESULTS")) q.max = Math.min(1000, integer());
                else more = false;
                if (more) expected = "STARTPOSITION, MAXRESULTS or the end of the query";
            }
            Tok t = next();
            if (t.kind() != 'e') {
                String hint = t.text().equalsIgnoreCase("OR") ? " (OR is not supported, only AND)" : "";
                throw unexpected(t, expected + hint);
            }
            return q;
        }

        private Cond cond() {
            String p = path();
            Tok t = next();
            String op = t.text().toUpperCase(Locale.ROOT);
            if (t.kind() == 'p' && OPS.contains(op) || t.kind() == 'w' && op.equals("LIKE")) {
                return new Cond(p, op, List.of(value()));
            }
            if (t.kind() == 'w' && op.equals("IN")) {
                expect("(");
                List<String> vs = new ArrayList<>();
                do { vs.add(value()); } while (accept(","));
                expect(")");
                return new Cond(p, op, vs);
            }
            throw unexpected(t, "an operator (=, !=, <, >, <=, >=, LIKE or IN)");
        }

        private String path() {
            Tok t = next();
            if (t.kind() != 'w' || !PATH.matcher(t.text()).matches()) throw unexpected(t, "a field name");
            return t.text();
        }

        private String value() {
            Tok t = next();
            if (t.kind() == 's' || t.kind() == 'w' && NUMBER.matcher(t.text()).matches()) return t.text();
            if (t.kind() == 'w' && (t.text().equalsIgnoreCase("true") || t.text().equalsIgnoreCase("false"))) {
                return t.text().toLowerCase(Locale.ROOT);
            }
            throw unexpected(t, "a value (a quoted string, a number, true or false)");
        }

        private int integer() {
            Tok t = next();
            if (t.kind() != 'w' || !t.text().matches("\\d{1,9}")) throw unexpected(t, "a whole number");
            return Integer.parseInt(t.text());
        }

        private Tok next() {
            return toks.get(Math.min(i++, toks.size() - 1));
        }

        /** Consumes the next token if it is the given keyword (any case) or symbol. */
        private boolean accept(String s) {
            Tok t = toks.get(Math.min(i, toks.size() - 1));
            boolean ok = t.kind() != 's' && t.kind() != 'e' && t.text().equalsIgnoreCase(s);
            if (ok) i++;
            return ok;
        }

        private void expect(String s) {
            if (!accept(s)) throw unexpected(next(), "\"" + s + "\"");
        }

        private void lex() {
            Matcher m = TOKEN.matcher(src);
            for (int p = 0; !src.substring(p).isBlank(); p = m.end()) {
                if (!m.region(p, src.length()).lookingAt()) {
                    int s = p + src.substring(p).indexOf(src.substring(p).strip());
                    char c = src.charAt(s);
                    String what = c == '\'' ? "Unterminated string starting" : "Unexpected character '" + c + "'";
                    throw error(what + " at " + at(s));
                }
                String t = m.group(1);
                char kind = t.charAt(0) == '\'' ? 's' : "!<>=(),".indexOf(t.charAt(0)) >= 0 ? 'p' : 'w';
                if (kind == 's') t = t.substring(1, t.length() - 1).replaceAll("\\\\(.)", "$1");
                toks.add(new Tok(kind, t, m.start(1)));
            }
            toks.add(new Tok('e', "", src.length()));
        }

        private String at(int pos) {
            String before = src.substring(0, pos);
            int line = before.split("\n", -1).length, col = pos - before.lastIndexOf('\n');
            return "line " + line + ", column " + col;
        }

        private static String show(Tok t) {
            return t.kind() == 'e' ? "<EOF>" : t.kind() == 's' ? "'" + t.text() + "'" : "\"" + t.text() + "\"";
        }

        private Fault unexpected(Tok t, String expected) {
            return error("Encountered " + show(t) + " at " + at(t.pos()) + "; expected " + expected);
        }

        static Fault error(String detail) {
            return new Fault(400, "ValidationFault", "4000", "Error parsing query", "QueryParserError: " + detail);
        }
    }

    // ---- Reports, change data, entitlements ----

    /**
     * CustomerSales: per customer (of the customer Ids listed in customer, if given), the invoices
     * dated from start_date to end_date, in a Total column, after one column per ProductsAndServices
     * item (line amounts) if summarize_column_by asks; a GrandTotal summary row ends the rows. Any
     * other argument is refused.
     */
    private String report(String type, Map<String, List<String>> params) {
        // Only CustomerSales is computed here. The QuickBooks Online Reports API also serves
        // reports such as ProfitAndLoss and BalanceSheet, which this stub refuses with a 400
        // ValidationFault.
        if (!type.equals("CustomerSales")) throw invalid("The report " + type + " is not one this stand-in computes");
        for (String p : params.keySet()) {
            if (!Set.of("start_date", "end_date", "summarize_column_by", "customer").contains(p)) {
                throw invalid("The report argument " + p + " is not one this stand-in computes");
            }
        }
        List<String> only = params.containsKey("customer") ? List.of(first(params, "customer").split(",")) : null;
        String from = Objects.toString(first(params, "start_date"), ""), to = Objects.toString(first(params, "end_date"), "9999");
        String by = Objects.toString(first(params, "summarize_column_by"), "Total");
        // QuickBooks Online also accepts other summarize_column_by values, such as Month, Quarter
        // or Year; this stub refuses everything but Total and ProductsAndServices.
        if (!List.of("Total", "ProductsAndServices").contains(by)) throw invalid("summarize_column_by " + by + " is not supported");
        Map<String, String> titles = new TreeMap<>(); // column key -> title, Total last
        Map<String, Map<String, BigDecimal>> sums = new TreeMap<>(); // customer name -> column key -> amount
        Map<String, String> ids = new HashMap<>();
        for (Element e : store.get("Invoice")) {
            String date = text(e, "TxnDate"), customer = text(e, "CustomerRef");
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0 || only != null && !only.contains(customer)) continue;
            Element c = find("Customer", customer);
            String name = c == null ? kid(e, "CustomerRef").getAttribute("name") : text(c, "DisplayName");
            ids.put(name, customer);
            Map<String, BigDecimal> row = sums.computeIfAbsent(name, k -> new HashMap<>());
            for (Element l : by.equals("ProductsAndServices") ? kids(e, "Line") : List.of(e)) {
                String a = text(l, l == e ? "TotalAmt" : "Amount");
                if (blank(a)) continue;
                BigDecimal amount = new BigDecimal(a);
                Element detail = kid(l, "SalesItemLineDetail"), item = detail == null ? null : kid(detail, "ItemRef");
                String key = item == null ? null : item.getAttribute("name");
                if (key != null) {
                    titles.put(key, key);
                    row.merge(key, amount, BigDecimal::add);
                }
                row.merge("\uffffTotal", amount, BigDecimal::add);
            }
        }
        titles.put("\uffffTotal", "Total");
        // The report header always names USD here, whatever the company; QuickBooks Online reports
        // the company's own currency.
        StringBuilder sb = new StringBuilder("<Report xmlns=\"" + NS + "\"><Header><Time>" + ZonedDateTime.now(ZONE).format(TIME)
                + "</Time><ReportName>CustomerSales</ReportName><StartPeriod>" + esc(from) + "</StartPeriod><EndPeriod>" + esc(to)
                + "</EndPeriod><SummarizeColumnsBy>" + by + "</SummarizeColumnsBy><Currency>USD</Currency></Header>"
                + "<Columns><Column><ColTitle/><ColType>Customer</ColType></Column>");
        titles.values().forEach(t -> sb.append("<Column><ColTitle>" + esc(t) + "</ColTitle><ColType>Money</ColType></Column>"));
        sb.append("</Columns><Rows>");
        Map<String, BigDecimal> total = new HashMap<>();
        sums.forEach((name, row) -> {
            sb.append("<Row><ColData value=\"" + esc(name) + "\" id=\"" + esc(ids.get(name)) + "\"/>");
            titles.keySet().forEach(k -> sb.append("<ColData value=\"" + money(row.get(k)) + "\"/>"));
            row.forEach((k, v) -> total.merge(k, v, BigDecimal::add));
            sb.append("</Row>");
        });
        sb.append("<Row type=\"Section\" group=\"GrandTotal\"><Summary><ColData value=\"TOTAL\"/>");
        titles.keySet().forEach(k -> sb.append("<ColData value=\"" + money(total.get(k)) + "\"/>"));
        return sb.append("</Summary></Row></Rows></Report>").toString();
    }

    private static String money(BigDecimal v) {
        return v == null ? "" : v.setScale(Math.max(2, v.scale())).toPlainString();
    }

    /** Per entity, the objects changed since changedSince; deleted ones as status="Deleted" stubs. */
    private String cdc(String entities, String since) {
        if (blank(entities) || blank(since)) throw missing(blank(entities) ? "entities" : "changedSince");
        ZonedDateTime from;
        try {
            // Any changedSince is accepted here, however far back it lies; the QuickBooks Online
            // change data capture endpoint only looks back 30 days.
            from = since.length() == 10 ? LocalDate.parse(since).atStartOfDay(ZONE) : ZonedDateTime.parse(since);
        } catch (Exception e) {
            throw invalid("changedSince " + since + " is not a date or a date and time");
        }
        StringBuilder sb = new StringBuilder("<CDCResponse>");
        for (String type : entities.split(",")) {
            sb.append("<QueryResponse>");
            for (Element e : store.getOrDefault(type.trim(), List.of())) if (changed(e, from)) sb.append(entityXml(e, FULL));
            for (Element e : deletions) if (name(e).equals(type.trim()) && changed(e, from)) sb.append(entityXml(e, " domain=\"QBO\""));
            sb.append("</QueryResponse>");
        }
        return envelope(sb.append("</CDCResponse>").toString());
    }

    private static boolean changed(Element e, ZonedDateTime since) {
        Element meta = kid(e, "MetaData");
        return meta != null && !ZonedDateTime.parse(text(meta, "LastUpdatedTime")).isBefore(since);
    }

    private String entitlements() {
        if (entitlements == null) throw invalid("The company has no entitlements");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<EntitlementsResponse xmlns=\"http://schema.intuit.com/platform/fdatafeed/entitlements/v3\"><QboCompany>true</QboCompany>");
        for (Element k : kids(entitlements)) write(sb, k, "");
        return sb.append("</EntitlementsResponse>").toString();
    }

    // ---- Read, create, update, delete ----

    private Element find(String type, String id) {
        for (Element e : store.get(type)) if (id.equals(text(e, "Id"))) return e;
        return null;
    }

    private Element lookup(String type, String id) {
        Element e = find(type, id);
        if (e == null) {
            throw new Fault(400, "ValidationFault", "610", "Object Not Found",
                    "Object Not Found : Something you're trying to use has been made inactive or does not exist: "
                            + type + " " + id);
        }
        return e;
    }

    private Element parseBody(byte[] body, String type) {
        Element root;
        try {
            root = parse(body).getDocumentElement();
        } catch (Exception e) {
            throw invalid("The request body is not well-formed XML: " + e.getMessage());
        }
        if (!name(root).equals(type)) throw invalid("The body is a " + name(root) + ", but the URL names " + type);
        return root;
    }

    private Element create(String type, Element posted) {
        long id = 0;
        for (Element e : store.get(type)) id = Math.max(id, number(text(e, "Id")));
        for (Element e : deletions) if (name(e).equals(type)) id = Math.max(id, number(text(e, "Id"))); // never reused
        Element e = doc.createElement(type);
        add(e, "Id", String.valueOf(id + 1));
        add(e, "SyncToken", "0");
        Element meta = add(e, "MetaData", null);
        String now = ZonedDateTime.now(ZONE).format(TIME);
        add(meta, "CreateTime", now);
        add(meta, "LastUpdatedTime", now);
        for (Element k : kids(posted)) if (!SYSTEM.contains(name(k))) e.appendChild(copy(k));
        complete(type, e);
        store.get(type).add(e);
        return e;
    }

    private Element update(String type, Element posted) {
        String id = need(posted, "Id"), sync = need(posted, "SyncToken");
        Element old = lookup(type, id);
        checkSync(type, id, old, sync);
        Element e = (Element) old.cloneNode(true); // the store changes only if all checks pass
        if ("true".equalsIgnoreCase(posted.getAttribute("sparse"))) {
            Set<String> names = new LinkedHashSet<>();
            kids(posted).forEach(k -> names.add(name(k)));
            names.removeAll(SYSTEM);
            for (String n : names) {
                List<Element> have = kids(e, n);
                for (Element p : kids(posted, n)) e.insertBefore(copy(p), have.isEmpty() ? null : have.get(0));
                have.forEach(e::removeChild);
            }
        } else {
            for (Element k : kids(e)) if (!SYSTEM.contains(name(k))) e.removeChild(k);
            for (Element k : kids(posted)) if (!SYSTEM.contains(name(k))) e.appendChild(copy(k));
        }
        set(e, "SyncToken", String.valueOf(number(sync) + 1));
        Element meta = kid(e, "MetaData");
        if (meta != null) set(meta, "LastUpdatedTime", ZonedDateTime.now(ZONE).format(TIME));
        complete(type, e);
        List<Element> list = store.get(type);
        list.set(list.indexOf(old), e);
        return e;
    }

    private String delete(String type, Element posted) {
        String id = need(posted, "Id");
        Element old = lookup(type, id);
        String sync = text(posted, "SyncToken");
        if (sync != null && !sync.isEmpty()) checkSync(type, id, old, sync);
        store.get(type).remove(old);
        Element stub = doc.createElement(type);
        stub.setAttribute("status", "Deleted");
        add(stub, "Id", id);
        add(add(stub, "MetaData", null), "LastUpdatedTime", ZonedDateTime.now(ZONE).format(TIME));
        deletions.add(stub);
        return envelope("<" + type + " status=\"Deleted\" domain=\"QBO\"><Id>" + esc(id) + "</Id></" + type + ">");
    }

    private static void checkSync(String type, String id, Element stored, String sync) {
        String current = text(stored, "SyncToken");
        if (!sync.equals(current)) {
            throw new Fault(400, "ValidationFault", "5010", "Stale Object Error",
                    "Stale Object Error : You and someone else were working on " + type + " " + id
                            + " at the same time; it now has SyncToken " + current + ", the request sent " + sync);
        }
    }

    /** Required fields and computed values of an entity about to be stored. */
    private void complete(String type, Element e) {
        if (type.equals("Customer")) {
            if (blank(text(e, "DisplayName"))) { // built from the person's name when possible
                String name = (Objects.toString(text(e, "GivenName"), "") + " "
                        + Objects.toString(text(e, "FamilyName"), "")).trim();
                if (name.isEmpty()) throw missing("DisplayName");
                set(e, "DisplayName", name);
            }
            if (kid(e, "Balance") == null) add(e, "Balance", "0");
            if (kid(e, "Active") == null) add(e, "Active", "true");
        } else if (type.equals("Invoice")) {
            String customer = text(e, "CustomerRef");
            if (blank(customer)) throw missing("CustomerRef");
            if (find("Customer", customer) == null) {
                throw new Fault(400, "ValidationFault", "2500", "Invalid Reference Id",
                        "Invalid Reference Id : CustomerRef names Customer " + customer + ", which does not exist");
            }
            List<Element> lines = kids(e, "Line");
            long nextId = 1;
            for (Element l : lines) nextId = Math.max(nextId, number(text(l, "Id")) + 1);
            BigDecimal total = BigDecimal.ZERO;
            boolean priced = false;
            int num = 0;
            for (Element l : lines) {
                num++;
                Element id = kid(l, "Id") != null ? kid(l, "Id") : doc.createElement("Id");
                if (blank(id.getTextContent())) id.setTextContent(String.valueOf(nextId++));
                l.insertBefore(id, l.getFirstChild()); // Id is always the first child
                if (kid(l, "LineNum") == null) {
                    l.insertBefore(doc.createElement("LineNum"), id.getNextSibling()).setTextContent("" + num);
                }
                String amount = text(l, "Amount");
                if (!blank(amount)) {
                    try {
                        total = total.add(new BigDecimal(amount));
                    } catch (NumberFormatException x) {
                        throw invalid("The Amount \"" + amount + "\" of Line " + num + " is not a number");
                    }
                    priced = true;
                }
            }
            if (!priced) throw missing("Line.Amount");
            // TotalAmt here is only the sum of the line Amounts; QuickBooks Online also counts
            // sales tax in an invoice's TotalAmt.
            String sum = total.setScale(Math.max(2, total.scale())).toPlainString();
            set(e, "TotalAmt", sum);
            set(e, "Balance", sum);
        }
    }

    private static String need(Element posted, String field) {
        String v = text(posted, field);
        if (blank(v)) throw missing(field);
        return v;
    }

    // ---- Faults ----

    /** An error answered as an IntuitResponse Fault. */
    static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String type, code, detail;

        Fault(int status, String type, String code, String message, String detail) {
            super(message, null, false, false); // no stack trace: it is an answer, not a bug
            this.status = status;
            this.type = type;
            this.code = code;
            this.detail = detail;
        }

        String xml() {
            return "<Fault type=\"" + esc(type) + "\"><Error code=\"" + esc(code) + "\"><Message>" + esc(getMessage())
                    + "</Message><Detail>" + esc(detail) + "</Detail></Error></Fault>";
        }
    }

    private static Fault authFault(String detail) {
        String message = "message=AuthenticationFailed; errorCode=003200; statusCode=401";
        return new Fault(401, "AUTHENTICATION", "3200", message, detail);
    }

    private static Fault missing(String field) {
        return new Fault(400, "ValidationFault", "2020",
                "Required param missing, need to supply the required value for the API",
                "Required parameter " + field + " is missing in the request");
    }

    private static Fault invalid(String detail) {
        return new Fault(400, "ValidationFault", "2010", "Request has invalid or unsupported property", detail);
    }

    private static Fault unsupported(String method, String path) {
        return new Fault(404, "ValidationFault", "4004", "Unsupported request",
                method + " " + path + " is not a request this stand-in understands");
    }

    // ---- XML helpers ----

    private static Document parse(byte[] bytes) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }

    /** Copies an element into the store document: no namespace, no whitespace-only text. */
    private Element copy(Element src) {
        Element out = doc.createElement(name(src));
        NamedNodeMap attrs = src.getAttributes();
        for (int k = 0; k < attrs.getLength(); k++) {
            Attr a = (Attr) attrs.item(k);
            if (!a.getName().matches("xmlns(:.*)?")) out.setAttribute(name(a), a.getValue());
        }
        List<Element> children = kids(src);
        if (children.isEmpty()) {
            String t = src.getTextContent();
            if (!t.isBlank()) out.setTextContent(t);
        }
        for (Element c : children) out.appendChild(copy(c));
        return out;
    }

    /** Writes an element compactly; extra is raw attribute text for the top element. */
    private static String entityXml(Element e, String extra) {
        StringBuilder sb = new StringBuilder();
        write(sb, e, extra);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Element e, String extra) {
        sb.append('<').append(name(e));
        NamedNodeMap attrs = e.getAttributes();
        for (int k = 0; k < attrs.getLength(); k++) {
            Node a = attrs.item(k);
            sb.append(' ').append(name(a)).append("=\"").append(esc(a.getNodeValue())).append('"');
        }
        sb.append(extra);
        List<Element> children = kids(e);
        String text = children.isEmpty() ? e.getTextContent() : "";
        if (children.isEmpty() && text.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>').append(esc(text));
        for (Element c : children) write(sb, c, "");
        sb.append("</").append(name(e)).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String name(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    static List<Element> kids(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) out.add((Element) n);
        }
        return out;
    }

    static List<Element> kids(Element e, String name) {
        return kids(e).stream().filter(k -> name(k).equals(name)).collect(Collectors.toList());
    }

    static Element kid(Element e, String name) {
        List<Element> ks = kids(e, name);
        return ks.isEmpty() ? null : ks.get(0);
    }

    /** Trimmed text of the first child element with this name, or null. */
    static String text(Element e, String name) {
        Element k = kid(e, name);
        return k == null ? null : k.getTextContent().trim();
    }

    private Element add(Element parent, String name, String value) {
        Element k = doc.createElement(name);
        if (value != null) k.setTextContent(value);
        return (Element) parent.appendChild(k);
    }

    /** Sets the text of the first child with this name, adding it at the end if missing. */
    private void set(Element parent, String name, String value) {
        Element k = kid(parent, name);
        if (k == null) add(parent, name, value);
        else k.setTextContent(value);
    }

    private static String required(Element e, String attribute) {
        String v = e.getAttribute(attribute);
        if (v.isEmpty()) throw new IllegalArgumentException("The Company element needs a " + attribute + " attribute");
        return v;
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    /** A whole number, or 0 if the text is not one. */
    static long number(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
