/*
 * Stand-in for the cloud that the app calls but that can't be had here: the knowledge-graph
 * SPARQL endpoints (/kg/ssg/query, /kg/uav/query, answered by Apache Jena ARQ over
 * stubs/data/ssg.ttl and uav.ttl), the REST API under /api/v1 (feedback, votes, stats, posts,
 * likes, replies, tickets, notices, statistics, and a plain sign-in stand-in that "sends" its
 * codes to stubs/target/mail.log), the official site page (GET /) and the update server
 * (updates.example, files published from stubs/target/updates). It serves https on
 * 127.0.0.1:443; the app's JVM reaches it through stubs/hosts and the trust store made by
 * stubs/start.sh. State lives in memory while it runs; statistics go to stubs/target/track.log.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.riot.RDFDataMgr;
import org.json.JSONArray;
import org.json.JSONObject;

public class CloudStub {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path dir;
    private final Map<String, Dataset> graphs = new HashMap<>();

    // REST state, kept in memory while the stub runs
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> votes = new ArrayList<>();
    private final Map<Integer, JSONObject> posts = new LinkedHashMap<>();
    private final List<JSONObject> replies = new ArrayList<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final Map<String, String[]> codes = new HashMap<>();   // phone -> {code, expiry ms}
    private final Map<String, JSONObject> usersByPhone = new HashMap<>();
    private final Map<String, JSONObject> usersByToken = new HashMap<>();
    private int nextId = 1;

    CloudStub(Path dir) {
        this.dir = dir;
        for (String name : new String[] {"ssg", "uav"}) {
            Dataset ds = DatasetFactory.create();
            RDFDataMgr.read(ds.getDefaultModel(), dir.resolve("data/" + name + ".ttl").toString());
            graphs.put(name, ds);
        }
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs").toAbsolutePath();
        CloudStub stub = new CloudStub(dir);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("target/server.p12").toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.parseInt(System.getProperty("stub.port", "443"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("cloud stub listening on https://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if (host.equals("updates.example")) {
                serveFile(ex, dir.resolve("target/updates").resolve(path.substring(path.lastIndexOf('/') + 1)));
            } else if (path.startsWith("/kg/")) {
                sparql(ex, path);
            } else if (path.startsWith("/api/v1/")) {
                JSONObject res;
                synchronized (this) {
                    res = api(ex, path.substring("/api/v1/".length()));
                }
                send(ex, 200, "application/json; charset=utf-8", res.toString());
            } else if (path.equals("/")) {
                send(ex, 200, "text/html; charset=utf-8",
                    "<!doctype html><html><head><meta charset=\"utf-8\"><title>双休购 官方网站</title></head>"
                        + "<body><h1>双休购</h1><p>用消费投票，让双休成为企业的竞争力。</p></body></html>");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---------- SPARQL ----------
    private void sparql(HttpExchange ex, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = "";
        if (auth != null && auth.startsWith("Basic ")) {
            user = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2)[0];
        }
        if (!user.equals("kg_app")) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"kg\"");
            send(ex, 401, "text/plain", "unauthorized");
            return;
        }
        Dataset ds = graphs.get(path.replaceAll("^/kg/([a-z]+)/query$", "$1"));
        if (ds == null || !ex.getRequestMethod().equals("POST")) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String query = body(ex);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (QueryExecution qe = QueryExecutionFactory.create(query, ds)) {
            ResultSetFormatter.outputAsJSON(out, qe.execSelect());
        } catch (Exception e) {
            send(ex, 400, "text/plain", "bad query: " + e.getMessage());
            return;
        }
        send(ex, 200, "application/sparql-results+json", out.toString(StandardCharsets.UTF_8));
    }

    // ---------- REST ----------
    private JSONObject api(HttpExchange ex, String name) throws IOException {
        boolean post = ex.getRequestMethod().equals("POST");
        String raw = post ? body(ex) : "";
        JSONObject in = raw.isBlank() ? new JSONObject() : new JSONObject(raw);
        Map<String, String> q = query(ex);
        JSONObject user = usersByToken.get(String.valueOf(ex.getRequestHeaders().getFirst("X-SSG-Token")));
        String now = LocalDateTime.now().format(TIME);
        switch (name) {
            case "feedback":
                if (!post) {
                    JSONArray items = new JSONArray();
                    feedback.stream().filter(f -> f.getString("enterprise_name").equals(q.get("enterprise"))).forEach(items::put);
                    return new JSONObject().put("items", items);
                }
                if (in.optString("enterpriseName").isBlank() || in.optString("content").isBlank()) return error("required");
                feedback.add(new JSONObject().put("id", nextId++).put("enterprise_name", in.getString("enterpriseName"))
                    .put("is_employee", in.optBoolean("isEmployee")).put("verify_method", in.optString("verifyMethod"))
                    .put("verified", in.optBoolean("verified")).put("rating", in.optInt("rating"))
                    .put("content", in.getString("content")).put("created_at", now));
                return ok();
            case "vote":
                if (in.optString("targetId").isBlank() && in.optString("targetName").isBlank()) return error("required");
                votes.add(new JSONObject().put("targetType", in.optString("targetType"))
                    .put("targetId", in.optString("targetId")).put("targetName", in.optString("targetName")));
                return ok();
            case "votes": {
                String target = q.getOrDefault("target", "");
                long n = votes.stream().filter(v -> v.getString("targetId").equals(target) || v.getString("targetName").equals(target)).count();
                return new JSONObject().put("count", n);
            }
            case "stats":
                return new JSONObject().put("feedbackCount", feedback.size()).put("voteCount", votes.size());
            case "post": {
                if (in.optString("title").isBlank() || in.optString("content").isBlank()) return error("required");
                int id = nextId++;
                posts.put(id, new JSONObject().put("id", id).put("author", in.optString("author"))
                    .put("title", in.getString("title")).put("content", in.getString("content")).put("likes", 0)
                    .put("created_at", now).put("status", 0).put("owner", user == null ? "" : user.getString("token")));
                return ok().put("id", id);
            }
            case "posts": {
                int limit = Integer.parseInt(q.getOrDefault("limit", "60"));
                JSONArray items = new JSONArray();
                List<JSONObject> list = new ArrayList<>(posts.values());
                for (int i = list.size() - 1; i >= 0 && items.length() < limit; i--) {
                    JSONObject p = list.get(i);
                    boolean mine = user != null && p.getString("owner").equals(user.getString("token"));
                    items.put(new JSONObject(p, "id", "author", "title", "content", "likes", "created_at", "status").put("mine", mine ? 1 : 0));
                }
                return new JSONObject().put("items", items);
            }
            case "like": {
                JSONObject p = posts.get(in.optInt("id"));
                if (p == null) return error("not found");
                p.put("likes", p.getInt("likes") + 1);
                return ok().put("likes", p.getInt("likes"));
            }
            case "reply": {
                if (user == null) return error("auth required");
                if (in.optString("orgName").isBlank() || in.optString("contact").isBlank()) return error("orgName and contact required");
                JSONObject p = posts.get(in.optInt("post_id"));
                if (p == null || in.optString("body").isBlank()) return error("required");
                for (JSONObject r : replies) {
                    if (r.getInt("post_id") == p.getInt("id") && r.getString("org_name").equals(in.getString("orgName"))
                        && r.getString("body").equals(in.getString("body"))) return error("duplicate");
                }
                replies.add(new JSONObject().put("id", nextId++).put("post_id", p.getInt("id"))
                    .put("org_name", in.getString("orgName")).put("body", in.getString("body")).put("created_at", now));
                if (!p.getString("owner").isEmpty()) {
                    notice(p.getString("owner"), "reply", "你的帖子收到了企业回应",
                        in.getString("orgName") + " 回应了「" + p.getString("title") + "」", now);
                }
                return ok().put("tip", "回应已提交");
            }
            case "replies": {
                List<String> ids = List.of(q.getOrDefault("post_ids", "").split(","));
                JSONArray items = new JSONArray();
                replies.stream().filter(r -> ids.contains(String.valueOf(r.getInt("post_id")))).forEach(items::put);
                return new JSONObject().put("items", items);
            }
            case "ticket":
                if (user == null) return error("auth required");
                if (in.optString("kind").isBlank() || in.optString("reason").isBlank()) return error("required");
                notice(user.getString("token"), "ticket", "投诉已受理",
                    "你对 " + in.optString("kind") + " #" + in.optInt("id") + " 的投诉（" + in.getString("reason") + "）已受理", now);
                return ok().put("tip", "投诉已受理");
            case "notices": {
                if (user == null) return error("auth required");
                JSONArray items = new JSONArray();
                notices.stream().filter(n -> n.getString("owner").equals(user.getString("token")))
                    .forEach(n -> items.put(new JSONObject(n, "id", "kind", "title", "body", "created_at")));
                return new JSONObject().put("items", items);
            }
            case "track":
                Files.writeString(dir.resolve("target/track.log"), in + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return ok();
            case "auth/request":
                return requestCode(in.optString("phone"), in.optString("email"));
            case "auth/verify":
                return verifyCode(in.optString("phone"), in.optString("code"));
            default:
                return error("unknown endpoint");
        }
    }

    private void notice(String owner, String kind, String title, String body, String now) {
        notices.add(new JSONObject().put("id", nextId++).put("owner", owner).put("kind", kind)
            .put("title", title).put("body", body).put("created_at", now));
    }

    /*
     * Sign-in stand-in: not a real sign-in service. It makes a 6-digit code per phone and "sends"
     * it by writing it to stubs/target/mail.log; the code works once, within 10 minutes.
     */
    private JSONObject requestCode(String phone, String email) throws IOException {
        if (!phone.matches("^1\\d{10}$")) return error("手机号格式不正确");
        if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) return error("邮箱格式不正确");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000)});
        Files.writeString(dir.resolve("target/mail.log"), phone + " " + email + " " + code + "\n",
            StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return ok().put("channel", "email");
    }

    private JSONObject verifyCode(String phone, String code) {
        String[] sent = codes.get(phone);
        if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() > Long.parseLong(sent[1])) {
            return error("invalid code");
        }
        codes.remove(phone);
        JSONObject user = usersByPhone.computeIfAbsent(phone, p -> {
            byte[] b = new byte[16];
            RANDOM.nextBytes(b);
            StringBuilder token = new StringBuilder();
            for (byte x : b) token.append(String.format("%02x", x));
            JSONObject u = new JSONObject().put("uid", usersByPhone.size() + 1).put("token", token.toString())
                .put("nickname", "双休用户" + p.substring(p.length() - 4));
            usersByToken.put(token.toString(), u);
            return u;
        });
        return ok().put("uid", user.getInt("uid")).put("token", user.getString("token")).put("nickname", user.getString("nickname"));
    }

    // ---------- helpers ----------
    private static JSONObject ok() {
        return new JSONObject().put("ok", true);
    }

    private static JSONObject error(String msg) {
        return new JSONObject().put("ok", false).put("error", msg);
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void serveFile(HttpExchange ex, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        byte[] data = Files.readAllBytes(file);
        ex.getResponseHeaders().add("Content-Type", file.toString().endsWith(".json") ? "application/json" : "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
    }
}
