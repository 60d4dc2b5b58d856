/*
 * Stand-in for the app's backend (MyHttpConnection.host_url, www.service.example), which can't be had
 * here: a small HTTP server on this machine that keeps its state in Db and computes every answer from
 * it. The app reaches it through the JVM hosts file stubs/hosts (-Djdk.net.hosts.file), which points the
 * service's host names at 127.0.0.1; it listens on port 80 there.
 * POST /index.php/Api/<Controller>/<action> goes to the endpoint registered under "<Controller>/<action>";
 * GET paths go to the page whose prefix matches.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class Server {
    /** An API call: the form fields in, the JSON reply out. */
    public interface Endpoint {
        JSONObject handle(Request request) throws Exception;
    }

    /** A GET page: the request in, the body out. */
    public interface Page {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        /** Uploaded files of a multipart body, by field name. */
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        Request(String path) {
            this.path = path;
        }

        /** The field, or "" when it was not sent. */
        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The user that userId and oauthToken name; a bad token answers status -10. */
        public JSONObject user() {
            JSONObject user = Db.find("users", "userIdx", get("userId"));
            if (user == null || !get("oauthToken").equals(user.get("oauthToken"))) {
                throw new Reply(reply("-10", "登录已失效，请重新登录"));
            }
            return user;
        }
    }

    public static final class Response {
        final String type;
        final byte[] body;

        public Response(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by an endpoint to answer at once with the reply it holds. */
    public static final class Reply extends RuntimeException {
        final JSONObject body;

        public Reply(JSONObject body) {
            super(String.valueOf(body.get("msg")));
            this.body = body;
        }
    }

    private static final Map<String, Endpoint> API = new HashMap<String, Endpoint>();
    private static final TreeMap<String, Page> PAGES = new TreeMap<String, Page>();
    private static HttpServer http;
    static final String HOST = "www.service.example";

    private Server() {
    }

    public static void api(String name, Endpoint endpoint) {
        API.put(name, endpoint);
    }

    public static void page(String prefix, Page page) {
        PAGES.put(prefix, page);
    }

    /** A one-item reply: status and msg. */
    public static JSONObject reply(String status, String msg) {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("msg", msg);
        return o;
    }

    public static JSONObject ok() {
        return reply("0", "操作成功");
    }

    /** The reply with one more field. */
    public static JSONObject withField(JSONObject reply, String key, Object value) {
        reply.put(key, value);
        return reply;
    }

    /** Ends the call with status -1 and the message. */
    public static Reply fail(String msg) {
        return new Reply(reply("-1", msg));
    }

    /** An array reply: result, msg and list. */
    public static JSONObject list(List<?> rows) {
        JSONObject o = new JSONObject();
        o.put("result", "0");
        o.put("msg", "");
        JSONArray list = new JSONArray();
        list.addAll(rows);
        o.put("list", list);
        return o;
    }

    /** Starts the server once per process, with the state Db loads; later calls return at once. */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        Db.load();
        Apis.registerAll();
        // Listens where the hosts file sends the service's name, so that setting alone places it.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 50);
        http.createContext("/", Server::serve);
        http.start();
    }

    private static void serve(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            Request request = new Request(path);
            parseQuery(ex.getRequestURI().getRawQuery(), request.params);
            byte[] raw = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Multipart.parse(raw, contentType, request);
            } else {
                parseQuery(new String(raw, StandardCharsets.UTF_8), request.params);
            }
            synchronized (Db.class) {
                int api = path.indexOf("/Api/");
                Endpoint endpoint = api < 0 ? null : API.get(path.substring(api + 5).replaceAll("/+$", ""));
                if (endpoint != null) {
                    JSONObject reply;
                    try {
                        reply = endpoint.handle(request);
                    } catch (Reply r) {
                        reply = r.body;
                    }
                    Db.save();
                    body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
                } else {
                    Map.Entry<String, Page> page = PAGES.floorEntry(path);
                    if (page == null || !path.startsWith(page.getKey())) {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    Response response = page.getValue().handle(request);
                    type = response.type;
                    body = response.body;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
