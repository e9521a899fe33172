/*
 * Stands in for the app's own account and drawing server, which cannot be had, and for its SMS
 * gateway: an in-memory HTTP server on this machine answering exactly what the app sends
 * (login, registration by email or phone, the SMS code request, adding and updating drawings).
 * An issued SMS code is printed on the console instead of being sent.
 */
package com.zalrivel.draw.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    private final HttpServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    /** user name (email or phone) -> password */
    private final Map<String, String> mUsers = new HashMap<>();
    /** phone -> last code issued to it */
    private final Map<String, String> mCodes = new HashMap<>();
    /** token -> user name */
    private final Map<String, String> mTokens = new HashMap<>();
    /** drawing id -> {owner, name, data} */
    private final Map<Integer, String[]> mModels = new HashMap<>();
    private int mNextId = 1;

    private StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/api/user/Login/", handler(this::login));
        mServer.createContext("/api/user/register", handler(this::register));
        mServer.createContext("/api/user/sendcode", handler(this::sendCode));
        mServer.createContext("/api/model/add", handler(this::addModel));
        mServer.createContext("/api/model/update", handler(this::updateModel));
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + port);
    }

    /** A reply: HTTP status and body (JSON on success, the error text otherwise). */
    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private interface Action {
        Reply run(Map<String, String> form);
    }

    private HttpHandler handler(final Action action) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                if (!"POST".equals(exchange.getRequestMethod())) {
                    reply = new Reply(405, "只支持 POST");
                } else {
                    reply = action.run(parseForm(exchange.getRequestBody()));
                }
                byte[] body = reply.body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type",
                        (reply.status == 200 ? "application/json" : "text/plain") + "; charset=UTF-8");
                exchange.sendResponseHeaders(reply.status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        };
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String userName(Map<String, String> form) {
        return form.containsKey("Phone") ? form.get("Phone") : form.get("Email");
    }

    private Reply login(Map<String, String> form) {
        String name = userName(form);
        String pwd = mUsers.get(name);
        if (pwd == null || !pwd.equals(form.get("Password"))) {
            return new Reply(400, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        mTokens.put(token, name);
        return new Reply(200, "{\"Token\": \"" + token + "\"}");
    }

    private Reply register(Map<String, String> form) {
        String name = "0".equals(form.get("Type")) ? form.get("Phone") : form.get("Email");
        String pwd = form.get("Password");
        if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) {
            return new Reply(400, "注册信息不完整");
        }
        if (mUsers.containsKey(name)) {
            return new Reply(400, "该用户已注册");
        }
        if ("0".equals(form.get("Type"))) {
            String code = mCodes.get(name);
            if (code == null || !code.equals(form.get("Code"))) {
                return new Reply(400, "验证码错误");
            }
            mCodes.remove(name);
        }
        mUsers.put(name, pwd);
        return new Reply(200, "{}");
    }

    private Reply sendCode(Map<String, String> form) {
        String phone = form.get("Phone");
        if (phone == null || !phone.matches("\\d+")) {
            return new Reply(400, "手机号不正确");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return new Reply(200, "{}");
    }

    private Reply addModel(Map<String, String> form) {
        String user = mTokens.get(form.get("Token"));
        if (user == null) {
            return new Reply(401, "登录已失效，请重新登录");
        }
        int id = mNextId++;
        mModels.put(id, new String[]{user, form.get("Name"), form.get("Data")});
        return new Reply(200, "{\"ID\": " + id + "}");
    }

    private Reply updateModel(Map<String, String> form) {
        String user = mTokens.get(form.get("Token"));
        if (user == null) {
            return new Reply(401, "登录已失效，请重新登录");
        }
        String[] model;
        try {
            model = mModels.get(Integer.parseInt(form.get("ID")));
        } catch (NumberFormatException e) {
            model = null;
        }
        if (model == null || !model[0].equals(user)) {
            return new Reply(400, "数据不存在");
        }
        model[1] = form.get("Name");
        model[2] = form.get("Data");
        return new Reply(200, "{\"ID\": " + form.get("ID") + "}");
    }
}
