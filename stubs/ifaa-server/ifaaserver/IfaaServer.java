// Stand-in for the IFAA server (Utils.getIfaaUrl + "/user/ifaa/auth"): registrations, challenges and tokens, on 127.0.0.1.
package ifaaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /user/ifaa/auth with the device's JSON {op: reg|auth|dereg|status, userID, authType, transactionID, ...}.
 * reg and auth take two steps: the first gets a challenge, the second (with the challenge and keyId) ends the flow.
 * Every reply is {code: 0 or -1, message, op, transactionID, ...}; a passed auth carries {"ifaa":{"token":...}}.
 */
public class IfaaServer {

    private final Map<String, String> registrations = new ConcurrentHashMap<>(); // userID|authType -> keyId
    private final Map<String, String> challenges = new ConcurrentHashMap<>(); // transactionID -> op|user|challenge
    private HttpServer server;

    /** Starts on a free port and returns the base URL, http://127.0.0.1:PORT. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/ifaa/auth", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String reply;
        try {
            reply = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (JSONException e) {
            reply = "{\"code\":-1,\"message\":\"报文无效\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(JSONObject msg) throws JSONException {
        String op = msg.optString("op"), tx = msg.optString("transactionID"), keyId = msg.optString("keyId");
        String user = msg.optString("userID") + "|" + msg.optString("authType");
        String registered = registrations.get(user);
        JSONObject reply = new JSONObject().put("code", 0).put("op", op).put("transactionID", tx);
        if (!msg.has("challenge")) {
            switch (op) {
                case "auth":
                    if (registered == null) {
                        return fail(reply, "用户未注册");
                    }
                    // registered: a challenge, as for reg
                case "reg":
                    String challenge = UUID.randomUUID().toString();
                    challenges.put(tx, op + "|" + user + "|" + challenge);
                    return reply.put("challenge", challenge);
                case "dereg":
                    if (!keyId.equals(registered)) {
                        return fail(reply, "用户未注册");
                    }
                    registrations.remove(user);
                    return reply;
                case "status":
                    return reply.put("registered", keyId.equals(registered));
                default:
                    return fail(reply, "未知操作");
            }
        }
        String issued = challenges.remove(tx);
        if (!(op + "|" + user + "|" + msg.optString("challenge")).equals(issued) || keyId.isEmpty()) {
            return fail(reply, "挑战值无效");
        }
        if (op.equals("reg")) {
            registrations.put(user, keyId);
            return reply;
        }
        if (op.equals("auth") && keyId.equals(registered)) {
            return reply.put("ifaa", new JSONObject().put("token", UUID.randomUUID().toString()));
        }
        return fail(reply, "认证失败");
    }

    private static JSONObject fail(JSONObject reply, String message) throws JSONException {
        return reply.put("code", -1).put("message", message);
    }
}
