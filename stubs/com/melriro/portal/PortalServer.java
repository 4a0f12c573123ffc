/*
 * Stands in for the insurer's portal server, which is not available here. It answers the app's
 * ticket sign-in (/cas/rest/v1/rbtickets), opens the session (/ipaid/) and serves the REST records
 * the app loads at sign-in (user id, profile, vehicles, subscriptions), all computed from records
 * held in memory and seeded from a JSON data file. Plain http, on 127.0.0.1 only.
 *
 * Data file:
 *   { "users": [ {
 *       "username": "ann@example.com",    sign-in name, matched without regard to case
 *       "password": "secret",
 *       "active": true,                   optional; false refuses sign-in (reason INACTIVE_ACCOUNT)
 *       "profile": { "userId": "1001", "firstName": "Ann", ... },
 *                                         the profile record as the app reads it; userId is
 *                                         required and unique
 *       "vehicles": [ { "vehicleId": "v-1", "nickName": "Red car", ... } ],
 *                                         each answer gets the user as "userId" and, on
 *                                         expand=usersByRole, as its OWNER
 *       "subscriptions": [ { "id": "s-1", "type": "TRIAL", "expirationDate": 1893456000000 } ]
 *                                         each answer gets "active" = (now < expirationDate, epoch
 *                                         ms) when the record has an expirationDate
 *       "eulaAccepted": false             optional; the portal asks for the EULA: every signed-in
 *                                         call but the profile and the EULA's own answers 409
 *                                         until the user accepts it (see AuthEndpoints)
 *   } ] }
 *
 * Standalone: java -cp <classes> com.melriro.portal.PortalServer <data file> [port]
 * (no port or 0 = a free port); it prints its base URL, e.g. http://127.0.0.1:8080, for the app's
 * PortalUrl setting. From tests: PortalServer.start(dataFile or JSON text, 0), getBaseUrl(), stop().
 */
package com.melriro.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PortalServer {
    private static final String TICKETS = "/cas/rest/v1/rbtickets";
    private static final String USERS = "/ipaid/api/v2/users";
    private static final String SESSION_COOKIE = "SESSION";

    private final PortalRecords records;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;
    private boolean verbose;

    private PortalServer(PortalRecords records) {
        this.records = records;
        addRoutes();
    }

    /**
     * The endpoints: method, path ("{name}" matches one segment, a trailing slash is optional)
     * and what answers it. A new endpoint is one more line here.
     */
    private void addRoutes() {
        // Ticket sign-in, as the app's TicketClient sends it
        route("POST", TICKETS, this::grantTicket);
        route("POST", TICKETS + "/{tgt}", this::issueServiceTicket);
        route("DELETE", TICKETS + "/{tgt}", this::destroyTicket);
        route("POST", "/ipaid/", this::openSession);
        route("POST", "/ipaid/apis/account/v1.0/logout", this::closeSession);

        // Records of the signed-in user (ProfileEndpoints first: it also answers other users'
        // public profiles and the changes that carry pictures)
        ProfileEndpoints.addRoutes(this, records);
        Endpoint profile = signedIn((call, user) -> Answer.json(200, PortalRecords.profile(user)), false);
        route("GET", USERS + "/current", profile);
        route("GET", USERS + "/{userId}", profile);
        route("PUT", USERS + "/{userId}", signedIn(this::updateProfile));
        route("POST", USERS + "/{userId}", signedIn(this::updateProfile));
        route("GET", USERS + "/{userId}/vehicles", signedIn(this::listVehicles));
        route("PUT", USERS + "/{userId}/vehicles/{vehicleId}", signedIn(this::updateVehicle));
        route("POST", USERS + "/{userId}/vehicles/{vehicleId}", signedIn(this::updateVehicle));
        route("GET", USERS + "/{userId}/subscriptions", signedIn(this::listSubscriptions));
        LeaderboardEndpoints.addRoutes(this, records);
        SafetyEndpoints.addRoutes(this, records);
        TripEndpoints.addRoutes(this, records);
        SettingsEndpoints.addRoutes(this, records);
        DashboardEndpoints.addRoutes(this, records);
        AuthEndpoints.addRoutes(this, records);
        ShellEndpoints.addRoutes(this, records);
        RecordingEndpoints.addRoutes(this, records);
        DevicesEndpoints.addRoutes(this, records);
    }

    public static PortalServer start(Path dataFile, int port) throws IOException {
        return start(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), port);
    }

    /**
     * Starts on 127.0.0.1 with the given data (the data file's JSON text); port 0 takes a free
     * port.
     */
    public static PortalServer start(String dataJson, int port) throws IOException {
        PortalServer portal = new PortalServer(new PortalRecords(dataJson));
        portal.listen(port);
        return portal;
    }

    /**
     * Arguments: the data file and optionally the port. Prints the base URL, then logs each
     * request until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: PortalServer <data file> [port]");
            System.exit(2);
        }
        String data = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        PortalServer portal = new PortalServer(new PortalRecords(data));
        portal.verbose = true;
        portal.listen(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(portal.getBaseUrl());
    }

    /**
     * For example "http://127.0.0.1:8080", without a trailing slash.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The last code the portal sent to this email address or phone number (activation or password
     * reset), or null: what the user would find in the message.
     */
    public String lastMessageTo(String recipient) {
        synchronized (records) {
            return AuthEndpoints.lastMessageTo(records, recipient);
        }
    }

    /**
     * The names of the trip files the user with this id has uploaded, in order of arrival.
     */
    public List<String> uploadedFiles(String userId) {
        synchronized (records) {
            return RecordingEndpoints.uploadedFiles(records, userId);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "portal-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Username and password (form) give 201 with the TGT URL in the Location header and the TGT
     * id as the body. A wrong or missing username or password gives 401 with reason
     * BAD_CREDENTIALS, and a user marked inactive 401 with reason INACTIVE_ACCOUNT.
     */
    private Answer grantTicket(Call call) {
        Map<String, Object> user = records.findUserByName(call.field("username"));
        String password = call.field("password");
        if (user == null || password == null || !password.equals(user.get("password"))) {
            return Answer.json(401, Collections.singletonMap("reason", "BAD_CREDENTIALS"));
        }
        if (Boolean.FALSE.equals(user.get("active"))) {
            return Answer.json(401, Collections.singletonMap("reason", "INACTIVE_ACCOUNT"));
        }
        String tgt = records.grantTicket(PortalRecords.userId(user));
        return Answer.text(201, tgt).header("Location", baseUrl + TICKETS + "/" + tgt);
    }

    /**
     * POST to the TGT URL with a service parameter gives 200 with the service ticket as the body;
     * an unknown or destroyed TGT gives 401.
     */
    private Answer issueServiceTicket(Call call) {
        if (call.field("service") == null) {
            return Answer.text(400, "service parameter missing");
        }
        String st = records.issueServiceTicket(call.param("tgt"));
        return st != null ? Answer.text(200, st) : Answer.text(401, "ticket-granting ticket unknown or ended");
    }

    private Answer destroyTicket(Call call) {
        records.destroyTicket(call.param("tgt"));
        return Answer.text(200, call.param("tgt"));
    }

    /**
     * A service ticket (form field "ticket") opens a session: 200 with the session cookie in
     * Set-Cookie. An unknown or already used ticket gives 401.
     */
    private Answer openSession(Call call) {
        String session = records.openSession(call.field("ticket"));
        if (session == null) {
            return Answer.text(401, "service ticket unknown or already used");
        }
        return Answer.text(200, "").header("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
    }

    private Answer closeSession(Call call) {
        records.endSession(call.cookie(SESSION_COOKIE));
        return Answer.text(200, "");
    }

    /**
     * The fields sent (form, multipart or JSON) change the profile; the answer is the changed
     * profile.
     */
    private Answer updateProfile(Call call, Map<String, Object> user) {
        Map<String, Object> profile = PortalRecords.profile(user);
        merge(profile, call.body, "userId");
        return Answer.json(200, profile);
    }

    /**
     * The user's vehicles, each with the user as its "userId" and, when the query asks for
     * expand=usersByRole, the user's profile as its OWNER (unless the record lists its own roles).
     */
    private Answer listVehicles(Call call, Map<String, Object> user) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> vehicle : PortalRecords.list(user, "vehicles")) {
            Map<String, Object> copy = new LinkedHashMap<>(vehicle);
            copy.putIfAbsent("userId", PortalRecords.userId(user));
            if (call.expands("usersByRole") && !copy.containsKey("usersByRole")) {
                copy.put("usersByRole", Collections.singletonMap("OWNER", Collections.singletonList(PortalRecords.profile(user))));
            }
            answer.add(copy);
        }
        return Answer.json(200, answer);
    }

    private Answer updateVehicle(Call call, Map<String, Object> user) {
        for (Map<String, Object> vehicle : PortalRecords.list(user, "vehicles")) {
            if (call.param("vehicleId").equals(String.valueOf(vehicle.get("vehicleId")))) {
                merge(vehicle, call.body, "vehicleId");
                return Answer.json(200, vehicle);
            }
        }
        return Answer.json(404, error("no such vehicle"));
    }

    /**
     * Each subscription with an expirationDate is answered with "active" computed against the
     * current time.
     */
    private Answer listSubscriptions(Call call, Map<String, Object> user) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> subscription : PortalRecords.list(user, "subscriptions")) {
            Map<String, Object> copy = new LinkedHashMap<>(subscription);
            if (subscription.get("expirationDate") instanceof Number) {
                copy.put("active", System.currentTimeMillis() < ((Number) subscription.get("expirationDate")).longValue());
            }
            answer.add(copy);
        }
        return Answer.json(200, answer);
    }

    /**
     * Wraps an endpoint that needs the signed-in user (from the session cookie): no session gives
     * 401, a {userId} in the path that is not the signed-in user gives 403, and a user who has yet
     * to accept the EULA ("eulaAccepted": false) gets 409.
     */
    Endpoint signedIn(UserEndpoint endpoint) {
        return signedIn(endpoint, true);
    }

    /**
     * As signedIn(endpoint); an endpoint that answers before the EULA is accepted (the user's
     * profile, which the app reads first, and the EULA's own) passes false.
     */
    Endpoint signedIn(UserEndpoint endpoint, boolean needsEula) {
        return call -> {
            Map<String, Object> user = records.sessionUser(call.cookie(SESSION_COOKIE));
            if (user == null) {
                return Answer.json(401, error("not signed in"));
            }
            if (needsEula && Boolean.FALSE.equals(user.get("eulaAccepted"))) {
                return Answer.json(409, error("EULA not accepted"));
            }
            String userId = call.param("userId");
            if (userId != null && !userId.equals(PortalRecords.userId(user))) {
                return Answer.json(403, error("records of another user"));
            }
            return endpoint.serve(call, user);
        };
    }

    /**
     * Sets the record's fields to the values sent. An empty value clears the field; a text value
     * sent for a true/false or whole-number field is stored as that kind. The fixed fields stay.
     */
    private static void merge(Map<String, Object> record, Map<String, Object> changes, String... fixed) {
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            if (Arrays.asList(fixed).contains(change.getKey())) {
                continue;
            }
            Object value = change.getValue();
            Object old = record.get(change.getKey());
            if ("".equals(value)) {
                value = null;
            } else if (value instanceof String && old instanceof Boolean) {
                value = Boolean.valueOf((String) value);
            } else if (value instanceof String && old instanceof Number && ((String) value).matches("-?\\d+")) {
                value = Long.valueOf((String) value);
            }
            record.put(change.getKey(), value);
        }
    }

    private static Map<String, Object> error(String message) {
        return Collections.singletonMap("errorMessage", message);
    }

    void route(String method, String template, Endpoint endpoint) {
        List<String> names = new ArrayList<>();
        StringBuilder regex = new StringBuilder();
        Matcher name = Pattern.compile("\\{(\\w+)\\}").matcher(template);
        int last = 0;
        while (name.find()) {
            regex.append(Pattern.quote(template.substring(last, name.start()))).append("([^/]+)");
            names.add(name.group(1));
            last = name.end();
        }
        String rest = template.substring(last);
        if (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        regex.append(Pattern.quote(rest)).append("/?");
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, endpoint));
    }

    /**
     * Finds the route and runs it while holding the records. A path with no route gives 404, a
     * known path with another method 405, a body that does not parse 400.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = dispatch(exchange);
        } catch (IllegalArgumentException e) {
            answer = Answer.json(400, error(e.getMessage()));
        } catch (RuntimeException e) {
            answer = Answer.json(500, error(e.toString()));
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer.status);
        }
        byte[] body = answer.raw != null ? answer.raw : answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Answer dispatch(HttpExchange exchange) throws IOException {
        // Doubled slashes, as from joining a base ending in "/" with a path starting with one,
        // count as one.
        String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher match = route.path.matcher(path);
            if (!match.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(exchange.getRequestMethod())) {
                Call call = new Call(exchange);
                for (int i = 0; i < route.names.size(); i++) {
                    call.params.put(route.names.get(i), decode(match.group(i + 1)));
                }
                synchronized (records) {
                    return route.endpoint.serve(call);
                }
            }
        }
        return pathKnown ? Answer.json(405, error("method not allowed")) : Answer.json(404, error("no such resource"));
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> parseForm(String form) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                addField(fields, decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    /**
     * A name sent more than once (e.g. "a=1&a=2") keeps all its values, as a List in sending
     * order.
     */
    @SuppressWarnings("unchecked")
    private static void addField(Map<String, Object> fields, String name, String value) {
        Object old = fields.get(name);
        if (old == null) {
            fields.put(name, value);
        } else if (old instanceof List) {
            ((List<Object>) old).add(value);
        } else {
            fields.put(name, new ArrayList<>(Arrays.asList(old, value)));
        }
    }

    /**
     * The text parts of a multipart/form-data body; file parts go to files, by part name.
     */
    private static Map<String, Object> parseMultipart(byte[] bytes, String contentType, Map<String, byte[]> files,
                                                      Map<String, String> fileNames) {
        Map<String, Object> fields = new LinkedHashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the text parts can be turned back into UTF-8.
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? "" : part.substring(0, split);
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            if (head.contains("filename=")) {
                files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                fileNames.put(name.group(1), fileName.find() ? fileName.group(1) : "");
                continue;
            }
            addField(fields, name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /**
     * An endpoint computes its answer from the call and the held records.
     */
    interface Endpoint {
        Answer serve(Call call);
    }

    interface UserEndpoint {
        Answer serve(Call call, Map<String, Object> user);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final List<String> names;
        final Endpoint endpoint;

        Route(String method, Pattern path, List<String> names, Endpoint endpoint) {
            this.method = method;
            this.path = path;
            this.names = names;
            this.endpoint = endpoint;
        }
    }

    /**
     * One request: path parameters, query fields, body fields (form, multipart or JSON object)
     * and the cookies.
     */
    static final class Call {
        final Map<String, String> params = new LinkedHashMap<>();
        final String rawQuery;
        final Map<String, Object> query;
        final Map<String, Object> body;
        /** The file parts of a multipart body, by part name. */
        final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The names the file parts were sent under, by part name. */
        final Map<String, String> fileNames = new LinkedHashMap<>();
        final List<String> cookies;
        /** The Authorization header, or null. */
        final String authorization;
        /** True for a multipart/form-data body, the form a file is sent in. */
        final boolean multipart;

        @SuppressWarnings("unchecked")
        Call(HttpExchange exchange) throws IOException {
            rawQuery = exchange.getRequestURI().getRawQuery() != null ? exchange.getRequestURI().getRawQuery() : "";
            query = parseForm(rawQuery);
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String text = new String(bytes, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            type = type != null ? type.toLowerCase() : "";
            multipart = type.startsWith("multipart/form-data");
            if (multipart) {
                body = parseMultipart(bytes, type, files, fileNames);
            } else if (type.contains("json") || text.trim().startsWith("{")) {
                Object json = Json.parse(text);
                body = json instanceof Map ? (Map<String, Object>) json : new LinkedHashMap<>();
            } else {
                body = parseForm(text);
            }
            List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
            cookies = cookieHeaders != null ? cookieHeaders : Collections.emptyList();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
        }

        String param(String name) {
            return params.get(name);
        }

        /**
         * A field from the body, else from the query; null when sent in neither.
         */
        String field(String name) {
            Object value = body.containsKey(name) ? body.get(name) : query.get(name);
            return value != null ? value.toString() : null;
        }

        /**
         * True when the query has expand={what}; expand may be given several times.
         */
        boolean expands(String what) {
            return Arrays.asList(rawQuery.split("&")).contains("expand=" + what);
        }

        String cookie(String name) {
            for (String header : cookies) {
                for (String piece : header.split(";")) {
                    if (piece.trim().startsWith(name + "=")) {
                        return piece.trim().substring(name.length() + 1);
                    }
                }
            }
            return null;
        }
    }

    static final class Answer {
        final int status;
        final String contentType;
        final String body;
        /** A body that is not text, such as an image; null for a text body. */
        byte[] raw;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Answer(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer bytes(int status, String contentType, byte[] data) {
            Answer answer = new Answer(status, contentType, "");
            answer.raw = data;
            return answer;
        }

        static Answer json(int status, Object value) {
            return new Answer(status, "application/json; charset=utf-8", Json.write(value));
        }

        static Answer text(int status, String text) {
            return new Answer(status, "text/plain; charset=utf-8", text);
        }

        Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
