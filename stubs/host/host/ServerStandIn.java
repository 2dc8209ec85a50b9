package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game SDK's server, on the JDK's HTTP server at the port of the ServerUrl
 * setting. Users, tokens, orders and mailed codes live in memory, and every answer is computed
 * from the request; each request and each mailed code is printed. The public fields are the
 * product's settings, which a test may change; an order stays unpaid unless a store purchase is
 * verified or a test's own call marks it paid.
 */
public final class ServerStandIn {
    public static List<String> loginTypes = new ArrayList<>(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "13", "14"));
    public static boolean guestShowBind = true;
    public static boolean onGoToPUrl = true;
    public static String productId = "1";
    public static boolean sandbox = true;
    public static JSONArray payTypes = new JSONArray().put(new JSONObject(Map.of("showName", "Card -10%", "params", "card")));
    /** Each request, as "path {fields}". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Map<String, Boolean> orders = new HashMap<>();
    /** The codes mailed to each account: the stand-in's mailbox. */
    public static final Map<String, String> mailedCodes = new HashMap<>();
    private static final Random random = new Random();
    private static HttpServer server;
    private static String base;
    private static int nextId = 10001;

    private static final class User {
        final String uid = String.valueOf(nextId++);
        String userName, openType, password, email = "";
        boolean guest;

        User(String userName, String openType, boolean guest) {
            this.userName = userName;
            this.openType = openType;
            this.guest = guest;
        }
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts listening at the address of the ServerUrl setting, once. */
    public static synchronized void start(String serverUrl) throws IOException {
        if (server != null) {
            return;
        }
        base = serverUrl;
        URI uri = URI.create(serverUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", ServerStandIn::handle);
        server.start();
    }

    /** The pay-result address of an order, as its pay page links to it. */
    public static synchronized String resultUrl(String orderNo) {
        return base + "pay/result?orderNo=" + orderNo + "&state=" + (Boolean.TRUE.equals(orders.get(orderNo)) ? "paid" : "unpaid");
    }

    public static synchronized void markPaid(String orderNo) {
        orders.put(orderNo, true);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = parse((query == null ? "" : query) + "&" + body);
        requests.add(path + " " + fields);
        System.out.println("[server] " + path + " " + fields);
        String answer, type = "application/json";
        synchronized (ServerStandIn.class) {
            try {
                Object data = answer(path, fields);
                if (data instanceof String) {
                    answer = (String) data;
                    type = "text/html";
                } else {
                    answer = new JSONObject().put("code", 0).put("data", data).toString();
                }
            } catch (Failure f) {
                answer = new JSONObject(Map.of("code", f.code, "message", f.getMessage())).toString();
            } catch (JSONException e) {
                answer = new JSONObject(Map.of("code", 500, "message", e.toString())).toString();
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static Object answer(String path, Map<String, String> f) throws Failure, JSONException {
        switch (path) {
            case "init":
                return new JSONObject().put("loginTypes", new JSONArray(loginTypes)).put("status", 0).put("webUrl", base + "web")
                        .put("productConfig", new JSONObject().put("guestShowBind", guestShowBind).put("onGoToPUrl", onGoToPUrl)
                                .put("onGoToPUrlData", base + "more"));
            case "login/account": {
                String account = need(f, "account");
                User user = users.get("account:" + account);
                if (user == null) {
                    user = new User(account, "1", false);
                    user.password = need(f, "password");
                    user.email = account;
                    users.put("account:" + account, user);
                } else if (!user.password.equals(f.get("password"))) {
                    throw new Failure(101, "wrong password");
                }
                return login(user);
            }
            case "login/guest":
                return login(users.computeIfAbsent("guest:" + need(f, "deviceId"), k -> new User("", "2", true)));
            case "login/third": {
                need(f, "accessToken");
                String openType = need(f, "openType");
                return login(users.computeIfAbsent(openType + ":" + need(f, "uid"), k -> new User(f.get("userName"), openType, false)));
            }
            case "login/auto":
                return login(user(f));
            case "user/bind": {
                User user = user(f);
                String email = need(f, "email");
                if (users.containsKey("account:" + email)) {
                    throw new Failure(104, "email already used");
                }
                user.email = email;
                user.password = need(f, "password");
                user.guest = false;
                users.put("account:" + email, user);
                return json(user, "");
            }
            case "user/code": {
                String account = need(f, "account");
                if (!users.containsKey("account:" + account)) {
                    throw new Failure(105, "no such account");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                mailedCodes.put(account, code);
                System.out.println("[server] mail to " + account + ": your code is " + code);
                return new JSONObject();
            }
            case "user/password": {
                String account = need(f, "account");
                if (!need(f, "code").equals(mailedCodes.get(account))) {
                    throw new Failure(106, "wrong code");
                }
                mailedCodes.remove(account);
                users.get("account:" + account).password = need(f, "password");
                return new JSONObject();
            }
            case "pay/types":
                return new JSONObject().put("productId", productId).put("payTypes", payTypes);
            case "pay/order": {
                user(f);
                String orderNo = "QG" + nextId++;
                orders.put(orderNo, false);
                return new JSONObject().put("orderNo", orderNo);
            }
            case "pay/verify": {
                String orderNo = need(f, "orderNo");
                if (!orders.containsKey(orderNo) || need(f, "signature").isEmpty() || need(f, "purchaseToken").isEmpty()) {
                    throw new Failure(107, "purchase not verified");
                }
                orders.put(orderNo, true);
                return new JSONObject().put("isSandbox", sandbox ? 1 : 0).put("message", "verified " + orderNo);
            }
            case "pay/page": {
                String orderNo = need(f, "orderNo");
                return "<html><body><p>Order " + orderNo + " (" + f.get("params") + ")</p><a href=\"" + resultUrl(orderNo)
                        + "\">Pay</a></body></html>";
            }
            case "pay/result":
                return "<html><body>" + resultUrl(need(f, "orderNo")) + "</body></html>";
            case "role/submit":
            case "role/update":
            case "event":
                return new JSONObject();
            default:
                throw new Failure(404, "no such path: " + path);
        }
    }

    private static String need(Map<String, String> f, String key) throws Failure {
        String value = f.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure(100, key + " is missing");
        }
        return value;
    }

    private static User user(Map<String, String> f) throws Failure {
        User user = tokens.get(f.get("token"));
        if (user == null) {
            throw new Failure(102, "token expired");
        }
        return user;
    }

    private static JSONObject login(User user) throws JSONException {
        String token = Long.toHexString(random.nextLong());
        tokens.put(token, user);
        return json(user, token);
    }

    private static JSONObject json(User user, String token) throws JSONException {
        return new JSONObject().put("uid", user.uid).put("token", token).put("userName", user.guest ? "guest" + user.uid : user.userName)
                .put("isGuest", user.guest).put("openType", user.openType).put("email", user.email);
    }
}
