/*
 * Stand-in for the school diary's API server, which can't be had here. A small HTTP server that
 * keeps its state in memory, seeded from data.json beside it: users, the school, its menu, the
 * terms, and message threads shared by their participants. Every call but login and the school's
 * files needs the token that login gave (else 401).
 * Run: java stubs.ApiStandIn [port] (default 8089, the app's api_base_url).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiStandIn {
    public static final File FOLDER = new File("stubs/api");

    public static class User {
        public String password, name;
        public int role;
    }

    public static class Message {
        public String author, text;
        public Set<String> checkedBy = new HashSet<>();
    }

    public static class MessageThread {
        public int functionalityId;
        public boolean closed;
        public List<String> participants = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
    }

    public static class Data {
        public Map<String, String> school;
        public String terms;
        public Map<String, User> users;
        public List<JsonObject> menu;
        public Map<String, MessageThread> threads;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    public final Data data;
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Set<String> acceptedTerms = ConcurrentHashMap.newKeySet();
    public final Map<String, Set<String>> pushTokens = new ConcurrentHashMap<>();
    /** Requests answered, by path. */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public ApiStandIn(int port) throws IOException {
        try (Reader reader = new FileReader(new File(FOLDER, "data.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new ApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
    }

    public ApiStandIn start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The token of a new login, or null when the user and password don't match. */
    public String login(String login, String password) {
        User user = data.users.get(login);
        if (user == null || !user.password.equals(password)) return null;
        String token = UUID.randomUUID().toString();
        tokens.put(token, login);
        return token;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        boolean post = exchange.getRequestMethod().equals("POST");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String user = authorization == null ? null : tokens.get(authorization.replace("Bearer ", ""));
        String[] route = path.split("/");
        MessageThread thread = route.length > 4 && route[3].equals("threads") ? data.threads.get(route[4]) : null;
        Object answer = null;

        if (path.equals("/files/" + data.school.get("logo"))) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(FOLDER, data.school.get("logo")).toPath()));
            return;
        } else if (post && path.equals("/api/v2/login")) {
            String token = login(form.get("User"), form.get("Password"));
            if (token == null) {
                send(exchange, 401, "Usuário ou senha inválidos");
                return;
            }
            JsonObject login = new JsonObject();
            login.addProperty("token", token);
            login.addProperty("schoolName", data.school.get("name"));
            login.addProperty("schoolUrl", base + "files/" + data.school.get("logo"));
            answer = login;
        } else if (user == null) {
            send(exchange, 401, "");
            return;
        } else if (path.equals("/api/v2/terms")) {
            answer = data.terms;
        } else if (path.equals("/api/v2/terms/get-accepted-terms")) {
            answer = String.valueOf(acceptedTerms.contains(user));
        } else if (post && path.equals("/api/v2/terms/accept")) {
            acceptedTerms.add(user);
            answer = "true";
        } else if (post && path.equals("/api/v2/push/register")) {
            pushTokens.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(form.get("Token"));
            answer = "true";
        } else if (path.equals("/api/v2/Menu")) {
            List<JsonObject> menu = new ArrayList<>();
            for (JsonObject entry : data.menu) {
                JsonObject copy = entry.deepCopy();
                if (copy.has("resource"))
                    copy.addProperty("resource", copy.get("resource").getAsString().replace("{api}", base + "api/"));
                copy.addProperty("uncheckCount", countUnchecked(user, copy.get("functionalityId").getAsInt()));
                menu.add(copy);
            }
            answer = menu;
        } else if (thread != null && thread.participants.contains(user)) {
            String id = route[4];
            if (route.length == 6 && route[5].equals("check") && post) {
                for (Message message : thread.messages) message.checkedBy.add(user);
                answer = "true";
            } else if (route.length == 5 && post && !thread.closed && form.containsKey("Message")) {
                Message message = new Message();
                message.author = user;
                message.text = form.get("Message");
                thread.messages.add(message);
                answer = toEntry(id, thread, message, user);
            } else if (route.length == 5 && !post) {
                List<Map<String, Object>> messages = new ArrayList<>();
                for (Message message : thread.messages) messages.add(toEntry(id, thread, message, user));
                answer = messages;
            }
        }

        if (answer == null) send(exchange, 404, "");
        else if (answer instanceof String) send(exchange, 200, (String) answer);
        else send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** Messages of the entry's threads that others wrote and the user hasn't checked. */
    private int countUnchecked(String user, int functionalityId) {
        int count = 0;
        for (MessageThread thread : data.threads.values())
            if (thread.functionalityId == functionalityId && thread.participants.contains(user))
                for (Message message : thread.messages)
                    if (!message.author.equals(user) && !message.checkedBy.contains(user)) count++;
        return count;
    }

    private Map<String, Object> toEntry(String id, MessageThread thread, Message message, String user) {
        User author = data.users.get(message.author);
        Map<String, Object> entry = new HashMap<>();
        entry.put("message", message.text);
        entry.put("author", author.name);
        entry.put("authorRole", author.role);
        entry.put("isSelf", message.author.equals(user));
        entry.put("isChecked", message.author.equals(user) || message.checkedBy.contains(user));
        entry.put("isClosed", thread.closed);
        entry.put("checkAction", "v2/threads/" + id + "/check");
        return entry;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
