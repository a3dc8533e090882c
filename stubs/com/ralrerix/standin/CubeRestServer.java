/*
 * Stands in for the back-end server's JSON data REST API over its intelligent cubes, which the cube
 * plug-in (002, IntelligentCubeRestClient) calls on the port of the setting ralrerix.rest.port. The
 * real API belongs to the back-end host program; this plain replacement (the JDK's HTTP server)
 * answers, under /json-data-api, from the cubes of the stand-in's data file (BackEndData.cubes):
 *
 * - POST /sessions: logs in with the headers x-username, x-password and x-projectname (a wrong
 *   login or password is refused with 401, an unknown project with 404); answers {"authToken"}.
 * - GET /cubes/{id}: the cube's definition, {"result": {"definition": {"availableObjects":
 *   {"attributes": [{id, name, type}], "metrics": [...]}}}}.
 * - POST /cubes/{id}/instances?limit=N: the cube's data for the requested objects of the body
 *   ({"requestedObjects": {"attributes": [{id, name}], "metrics": [...]}}, all when there is no
 *   body): {"result": {"definition": {"attributes": [{name}], "metrics": [{name}]}, "data": {"root":
 *   {"children": [...]}}}}, a tree with one level per requested attribute (depth, element name)
 *   whose leaves hold the metrics ({name: {"rv": value}}) summed over the rows of that leaf; at most
 *   limit leaves.
 *
 * Every call but the session's needs the header X-MSTR-AuthToken of an open session (401 without).
 * BackEndServer.main starts it beside the back-end server.
 */
package com.ralrerix.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CubeRestServer {

    static final String BASE_PATH = "/json-data-api";

    private static final Pattern CUBE = Pattern.compile(BASE_PATH + "/cubes/([0-9A-Fa-f]{32})(/instances)?");

    private final BackEndData data;
    private final HttpServer http;
    /** Open sessions: auth token to login. */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    /** Starts listening on the back-end server's address and the given port (0: a free one). */
    public CubeRestServer(BackEndServer server, int port) throws IOException {
        this.data = server.getData();
        http = HttpServer.create(new InetSocketAddress(server.getHost(), port), 50);
        http.createContext(BASE_PATH, this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals(BASE_PATH + "/sessions") && "POST".equals(method)) {
                createSession(exchange);
                return;
            }
            Matcher cube = CUBE.matcher(path);
            if (!cube.matches()) {
                send(exchange, 404, error("The resource " + path + " was not found."));
                return;
            }
            if (!sessions.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("X-MSTR-AuthToken")))) {
                send(exchange, 401, error("The auth token is missing or not of an open session."));
                return;
            }
            BackEndData.Cube found = data.cubes.get(cube.group(1).toUpperCase());
            if (found == null) {
                send(exchange, 404, error("The cube " + cube.group(1) + " was not found."));
            } else if (cube.group(2) == null && "GET".equals(method)) {
                send(exchange, 200, definition(found));
            } else if (cube.group(2) != null && "POST".equals(method)) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, instance(found, body, limit(exchange.getRequestURI().getRawQuery())));
            } else {
                send(exchange, 405, error("The method " + method + " is not allowed on " + path + "."));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("The request could not be read: " + e.getMessage()));
        }
    }

    private void createSession(HttpExchange exchange) throws IOException {
        String login = String.valueOf(exchange.getRequestHeaders().getFirst("x-username"));
        String password = exchange.getRequestHeaders().getFirst("x-password");
        String project = exchange.getRequestHeaders().getFirst("x-projectname");
        BackEndData.User user = data.users.get(login.toLowerCase());
        if (user == null || !user.password.equals(password == null ? "" : password)) {
            send(exchange, 401, error("Login failure: wrong login or password."));
            return;
        }
        if (project != null && project.length() > 0 && !project.equalsIgnoreCase(data.projectName)) {
            send(exchange, 404, error("The project " + project + " was not found."));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.login);
        JsonObject answer = new JsonObject();
        answer.addProperty("authToken", token);
        send(exchange, 201, answer);
    }

    private static JsonObject definition(BackEndData.Cube cube) {
        JsonObject available = new JsonObject();
        available.add("attributes", new JsonArray());
        available.add("metrics", new JsonArray());
        for (BackEndData.Column column : cube.columns) {
            JsonObject object = new JsonObject();
            object.addProperty("id", columnId(cube, column));
            object.addProperty("name", column.name);
            object.addProperty("type", column.attribute ? "Attribute" : "Metric");
            available.getAsJsonArray(column.attribute ? "attributes" : "metrics").add(object);
        }
        JsonObject definition = new JsonObject();
        definition.add("availableObjects", available);
        return result(definition, null);
    }

    /**
     * The rows of the cube grouped by the requested attributes (in the order requested), with the
     * requested metrics summed in each group.
     */
    private static JsonObject instance(BackEndData.Cube cube, String body, int limit) {
        List<Integer> attributes = new ArrayList<Integer>();
        List<Integer> metrics = new ArrayList<Integer>();
        JsonObject requested = body.trim().length() == 0 ? null
                : JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("requestedObjects");
        for (int i = 0; i < cube.columns.size(); i++) {
            BackEndData.Column column = cube.columns.get(i);
            if (requested == null) {
                (column.attribute ? attributes : metrics).add(i);
            }
        }
        if (requested != null) {
            select(cube, requested.getAsJsonArray("attributes"), true, attributes);
            select(cube, requested.getAsJsonArray("metrics"), false, metrics);
        }

        Map<List<String>, BigDecimal[]> groups = new LinkedHashMap<List<String>, BigDecimal[]>();
        for (String[] row : cube.rows) {
            List<String> key = new ArrayList<String>();
            for (int a : attributes) {
                key.add(a < row.length ? row[a] : "");
            }
            BigDecimal[] sums = groups.get(key);
            if (sums == null) {
                if (groups.size() >= limit) {
                    continue;
                }
                sums = new BigDecimal[metrics.size()];
                groups.put(key, sums);
            }
            for (int m = 0; m < metrics.size(); m++) {
                String value = metrics.get(m) < row.length ? row[metrics.get(m)] : "";
                if (value.length() > 0) {
                    BigDecimal number = new BigDecimal(value);
                    sums[m] = sums[m] == null ? number : sums[m].add(number);
                }
            }
        }

        JsonObject root = new JsonObject();
        for (Map.Entry<List<String>, BigDecimal[]> group : groups.entrySet()) {
            JsonObject node = root;
            for (int depth = 0; depth < attributes.size(); depth++) {
                node = child(node, depth, group.getKey().get(depth));
            }
            JsonObject values = new JsonObject();
            for (int m = 0; m < metrics.size(); m++) {
                JsonObject value = new JsonObject();
                BigDecimal sum = group.getValue()[m];
                value.addProperty("rv", sum == null ? "" : sum.toPlainString());
                values.add(cube.columns.get(metrics.get(m)).name, value);
            }
            node.add("metrics", values);
        }

        JsonObject definition = new JsonObject();
        definition.add("attributes", names(cube, attributes));
        definition.add("metrics", names(cube, metrics));
        JsonObject data = new JsonObject();
        data.add("root", root);
        return result(definition, data);
    }

    /** The columns of the cube the requested objects name (by id, else by name), in their order. */
    private static void select(BackEndData.Cube cube, JsonArray objects, boolean attribute, List<Integer> selected) {
        if (objects == null) {
            return;
        }
        for (JsonElement element : objects) {
            JsonObject object = element.getAsJsonObject();
            for (int i = 0; i < cube.columns.size(); i++) {
                BackEndData.Column column = cube.columns.get(i);
                boolean named = object.has("id") ? columnId(cube, column).equalsIgnoreCase(object.get("id").getAsString())
                        : column.name.equals(object.get("name").getAsString());
                if (column.attribute == attribute && named && !selected.contains(i)) {
                    selected.add(i);
                }
            }
        }
    }

    /** The child of a tree node for the element of the given depth, made when missing. */
    private static JsonObject child(JsonObject node, int depth, String element) {
        if (!node.has("children")) {
            node.add("children", new JsonArray());
        }
        JsonArray children = node.getAsJsonArray("children");
        JsonElement last = children.size() == 0 ? null : children.get(children.size() - 1);
        if (last != null && element.equals(last.getAsJsonObject().getAsJsonObject("element").get("name").getAsString())) {
            return last.getAsJsonObject();
        }
        JsonObject child = new JsonObject();
        child.addProperty("depth", depth);
        JsonObject name = new JsonObject();
        name.addProperty("name", element);
        child.add("element", name);
        children.add(child);
        return child;
    }

    private static JsonArray names(BackEndData.Cube cube, List<Integer> columns) {
        JsonArray array = new JsonArray();
        for (int i : columns) {
            JsonObject object = new JsonObject();
            object.addProperty("id", columnId(cube, cube.columns.get(i)));
            object.addProperty("name", cube.columns.get(i).name);
            array.add(object);
        }
        return array;
    }

    /** The id of a cube's attribute or metric, made from the cube and the column. */
    private static String columnId(BackEndData.Cube cube, BackEndData.Column column) {
        return UUID.nameUUIDFromBytes((cube.id + "/" + column.name).getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").toUpperCase();
    }

    private static JsonObject result(JsonObject definition, JsonObject data) {
        JsonObject result = new JsonObject();
        result.add("definition", definition);
        if (data != null) {
            result.add("data", data);
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    /** The limit parameter of the query, no limit when absent. */
    private static int limit(String query) {
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("limit=")) {
                    return Integer.parseInt(parameter.substring(6));
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.mstr.dataapi.v0+json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
