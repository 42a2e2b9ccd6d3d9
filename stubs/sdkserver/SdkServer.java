package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's server, which can't be had here: a small HTTP server on this machine that
 * takes the SDK's form posts and answers JSON. /login registers an account at its first login and
 * checks its password after that; /role keeps the role of a logged-in user; /pay checks each
 * purchase order once. Alone: java -cp target/classes sdkserver.SdkServer 18765
 */
public class SdkServer {
    private final HttpServer http;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    private final Set<String> orders = ConcurrentHashMap.newKeySet();

    public SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new SdkServer(Integer.parseInt(args[0]));
    }

    public void stop() {
        http.stop(0);
    }

    /** The last role sent for that user, or null. */
    public Map<String, String> roleOf(String username) {
        return roles.get(username);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String answer;
        try {
            answer = switch (exchange.getRequestURI().getPath()) {
                case "/login" -> login(form.getOrDefault("account", ""), form.getOrDefault("password", ""));
                case "/role" -> role(form);
                case "/pay" -> pay(form.getOrDefault("orderId", ""), form.getOrDefault("token", ""));
                default -> json("code", "0", "msg", "no such call");
            };
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String login(String account, String password) throws GeneralSecurityException {
        if (account.isEmpty() || password.isEmpty()) {
            return json("code", "0", "msg", "账号和密码不能为空");
        }
        if (!passwords.computeIfAbsent(account, a -> password).equals(password)) {
            return json("code", "0", "msg", "密码错误");
        }
        String logintime = String.valueOf(System.currentTimeMillis() / 1000);
        String realNameType = "unchecked: the stand-in makes no real-name check";
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((account + logintime + realNameType).getBytes(StandardCharsets.UTF_8));
        return json("code", "1", "username", account, "logintime", logintime, "RealNameType", realNameType,
                "sign", String.format("%032x", new BigInteger(1, digest)));
    }

    private String role(Map<String, String> form) {
        String username = form.getOrDefault("username", "");
        if (username.isEmpty()) {
            return json("code", "0", "msg", "未登录，角色未保存");
        }
        roles.put(username, form);
        return json("code", "1", "msg", "角色已保存");
    }

    private String pay(String orderId, String token) {
        if (token.isEmpty()) {
            return json("code", "0", "msg", "缺少购买凭证");
        }
        if (!orders.add(orderId)) {
            return json("code", "2", "msg", "订单已处理过");
        }
        return json("code", "1", "msg", "支付成功");
    }

    /** A JSON object of string values from name and value pairs. */
    private static String json(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i++) {
            json.append(i == 0 ? "" : i % 2 == 1 ? ":" : ",").append('"')
                    .append(pairs[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString();
    }
}
