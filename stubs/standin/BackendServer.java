/*
 * Stand-in for the app's backend, which can't be had here: the API server (api.learnapp.example:9095,
 * test.learnapp.example:80, api.learnapp.example:80/daoxueke, lottery-api, api.example:9095), the device
 * report (stats.example), the photo search server (search.example:9096), the pay server (pay.example /
 * release.pay.example:9095 and their test hosts), the radar and question pages (radar.example,
 * quest.example) and WeChat's OAuth endpoints (https://api.weixin.qq.com on 443, key made by
 * android-build.sh). stubs/hosts points those names here.
 * It keeps users, favourites, history, comments, praise, notices and orders in memory; what only the
 * server owns (questions, headlines, publishers, papers, banners, pages, the update file) comes from
 * stubs/standin/data.json, read at start from the working directory, the answers' audio and video from stubs/standin/file/.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Routes each request by the path after its first segment, under one lock on the instance, over
 * state kept in maps that live as long as the JVM. Of the services it serves, only WeChat's OAuth
 * endpoints are a public service whose behaviour is known, and those are imitated loosely, as
 * noted at their routes.
 */
public class BackendServer implements HttpHandler {
    private static final String API = "http://api.learnapp.example:9095/LFT-GuidanceLearn/";
    private static final String NO_LOGIN = "请先登录", RELOGIN = "账号已在别处登录，请重新登录";
    private static BackendServer instance;

    private final JSONObject data;
    private final byte[] updateFile;
    private final Map<Long, JSONObject> pictures = new HashMap<>();
    private final Map<String, User> users = new HashMap<>(), accounts = new HashMap<>();
    private final List<Comment> feedback = new ArrayList<>(), comments = new ArrayList<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final Map<Integer, Set<String>> praises = new HashMap<>();
    private final Map<Integer, Integer> browses = new HashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>(), logs = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> wechatTokens = new HashMap<>(), texts = new HashMap<>();
    private final Random random = new Random();
    private int ids, stingers;

    static class User {
        String openId, token, source, phone, nickName, head, custody = "";
        long vipUntil;
        final Map<String, String> favs = new LinkedHashMap<>(), history = new LinkedHashMap<>();
        final List<JSONObject> photos = new ArrayList<>();
    }

    static class Comment {
        int id, pId;
        String key, user, content, time = now(), img = "", commentedUserId = "", commentedUserName = "";
        final Set<String> praisers = new HashSet<>();
    }

    /** Starts the server once per JVM on 9095, 9096, 80 and (with buildDir/standin.p12) 443, on the address that stubs/hosts gives the server names (loopback). */
    public static synchronized void start(String buildDir) {
        if (instance != null) return;
        try {
            instance = new BackendServer(JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/standin/data.json")), UTF_8)));
            ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
            for (int port : new int[] {9095, 9096, 80}) {
                listen(HttpServer.create(), port, pool);
            }
            File key = new File(buildDir, "standin.p12");
            if (key.exists()) {
                HttpsServer https = HttpsServer.create();
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(key)));
                listen(https, 443, pool);
            } else {
                System.err.println("standin: no " + key + ", WeChat OAuth (443) not served");
            }
        } catch (Exception e) {
            throw new IllegalStateException("standin backend did not start", e);
        }
    }

    /** The last verification code texted to a phone (what its owner reads in the SMS), or null. */
    public static String textedCode(String phone) {
        synchronized (instance) {
            return instance.texts.get(phone);
        }
    }

    private static void listen(HttpServer server, int port, ExecutorService pool) {
        try {
            server.bind(new InetSocketAddress(InetAddress.getByName("api.learnapp.example"), port), 0);
            server.createContext("/", instance);
            server.setExecutor(pool);
            server.start();
        } catch (IOException e) {
            System.err.println("standin: port " + port + " not served: " + e);
        }
    }

    private static SSLContext sslContext(File key) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        // Under Robolectric, Conscrypt is installed and the JDK's own TLS no longer starts: use Conscrypt there.
        SSLContext context = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private BackendServer(JSONObject data) {
        this.data = data;
        updateFile = data.getJSONObject("update").getString("content").getBytes(UTF_8);
        for (JSONObject q : list("questions")) {
            pictures.put(digest(pattern(q.getString("picture"))), q);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object out;
        int code = 200;
        boolean json = true;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                out = route(r);
                json = out instanceof JSONObject;
                out = json ? JSON.toJSONString(out).getBytes(UTF_8) : out;
            }
        } catch (IllegalStateException e) {
            out = JSON.toJSONString(RELOGIN.equals(e.getMessage()) ? fail(RELOGIN).fluentPut("errorcode", 100) : fail(e.getMessage())).getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            out = JSON.toJSONString(fail(e.toString())).getBytes(UTF_8);
            code = 500;
        }
        String type;
        byte[] body;
        if (out == null) {
            body = "not found".getBytes(UTF_8);
            type = "text/plain";
            code = 404;
        } else if (out instanceof String) {
            body = ((String) out).getBytes(UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            body = (byte[]) out;
            type = json ? "application/json; charset=utf-8" : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
            type = type != null ? type : "application/octet-stream";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object route(Req r) throws Exception {
        String rest = r.rest;
        if (rest.matches("(img|upload|page|file)/.*")) return resource(r, rest.split("/"));
        String key = r.root.equals("LFT-GuidanceLearn") ? rest : r.root + "/" + rest;
        User u;
        JSONObject q;
        switch (key) {
            // --- login and profile ---
            case "user/phoneVerify":
                if (!r.p("phone").matches("1\\d{10}")) return fail("请输入正确的手机号码");
                texts.put(r.p("phone"), String.format("%06d", random.nextInt(1000000)));
                return ok("vcode", texts.get(r.p("phone")), "message", "");
            case "user/grantLogin": {
                String account = r.p("source") + "/" + r.p("token");
                if (r.p("source").isEmpty() || r.p("token").isEmpty()) return fail("登录信息不完整");
                u = accounts.get(account);
                if (u == null) {
                    u = new User();
                    u.openId = uuid();
                    u.source = r.p("source");
                    u.phone = u.source.equals("phone") ? r.p("token") : r.p("phone");
                    u.nickName = r.p("nickName").isEmpty() ? u.phone : r.p("nickName");
                    u.head = r.p("head").isEmpty() ? r.base + "img/head/" + u.openId + ".png" : r.p("head");
                    accounts.put(account, u);
                    users.put(u.openId, u);
                }
                u.token = uuid();
                return ok("head", u.head, "nickName", u.nickName, "source", u.source, "phone", u.phone, "grade", 0, "token", u.token,
                        "openId", u.openId, "custodyPassword", u.custody, "vip", JSON.toJSONString(vip(u)));
            }
            case "user/updateUserJHPassword":
                user(r, true).custody = r.p("jhPassword");
                return ok();
            case "user/editUserInfo":
                u = user(r, true);
                if (r.files.containsKey("head")) u.head = r.base + "upload/" + store(r.files.get("head"));
                if (!decode(r.p("nickName")).isEmpty()) u.nickName = decode(r.p("nickName"));
                return ok("message", "修改成功", "head", u.head, "nickName", u.nickName);
            case "user/updateUserEquipment":
                user(r, true);
                return ok("equipment", r.p("equipment"));
            case "user/addUserRegion":
                user(r, true);
                return ok("region", r.p("province") + " " + r.p("city") + " " + r.p("district"));
            case "app/HandlerAppInfo.ashx": // the device report (stats.example)
                return ok("device_model", r.p("device_model"), "city", r.p("city"));
            case "user/selectUserPressLabel": {
                Map<Integer, Integer> counts = new HashMap<>();
                for (String dxh : user(r, true).history.keySet()) counts.merge(quest(dxh).getIntValue("press"), 1, Integer::sum);
                Integer top = counts.isEmpty() ? null : Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
                return ok("press_label", top == null ? "" : press(top).getString("name"));
            }
            // --- answers, favourites, history ---
            case "quest/openQuestion":
                q = quest(r.p("dxh"));
                if (q == null) return fail("没有找到该导学号").fluentPut("errorcode", 1);
                u = user(r, false);
                String logid = "" + ++ids;
                logs.put(logid, obj("reported", false));
                if (u != null) {
                    u.history.remove(q.getString("dxh"));
                    u.history.put(q.getString("dxh"), now());
                }
                return answer(q, r).fluentPut("errorcode", 0).fluentPut("logid", logid);
            case "quest/openQuestionBySid":
                q = bySid(r.p("sid"));
                return q == null ? fail("没有找到这道题").fluentPut("errorcode", 1).fluentPut("status", "1") : answer(q, r).fluentPut("errorcode", 0);
            case "stinger/obtainStinger": {
                int i = stingers++ % list("stingers").size();
                JSONObject s = list("stingers").get(i);
                return ok("title", s.getString("title"), "content", s.getString("content"), "shareUrl", r.base + "page/stinger/" + i);
            }
            case "quest/editDXHLog": {
                int n = 0;
                for (String id : r.p("ids").split(",")) {
                    if (logs.containsKey(id) && !logs.get(id).getBooleanValue("reported")) {
                        logs.get(id).put("reported", true);
                        n++;
                    }
                }
                return ok("count", n);
            }
            case "reflect/questShare":
                q = quest(r.p("dxh"));
                return q == null ? fail("没有找到这道题") : ok("url", r.base + "page/quest/" + q.getString("dxh"), "title", q.getString("title"));
            case "quest/selectDXH":
                q = quest(r.p("dxh"));
                if (q == null) return fail("没有找到这道题");
                u = user(r, false);
                return ok("sid", q.getString("sid"), "favoritsCount", u != null && u.favs.containsKey(q.getString("dxh")) ? 1 : 0);
            case "quest/favoritesQuest": {
                u = user(r, true);
                if (r.p("dxh").isEmpty()) return fail("请选择题目");
                boolean add = !r.p("action").equals("0");
                for (String dxh : r.p("dxh").split(",")) {
                    if (add && quest(dxh) == null) return fail("没有找到这道题");
                    u.favs.remove(dxh);
                    if (add) u.favs.put(dxh, now());
                }
                return ok();
            }
            case "quest/obtainFavorites": {
                u = user(r, true);
                List<JSONObject> rows = new ArrayList<>();
                for (Map.Entry<String, String> f : u.favs.entrySet()) {
                    rows.add(0, questRow(f.getKey(), r).fluentPut("time", f.getValue()).fluentPut("userId", u.openId));
                }
                return page(rows, r, "rows", null);
            }
            case "quest/historyRecord": {
                List<JSONObject> rows = new ArrayList<>();
                for (Map.Entry<String, String> h : user(r, true).history.entrySet()) {
                    rows.add(0, questRow(h.getKey(), r).fluentPut("checkTime", h.getValue()));
                }
                return page(rows, r, "pageSize", null, 0);
            }
            case "quest/removeHistory":
                u = user(r, true);
                for (String dxh : r.p("dxh").split(",")) u.history.remove(dxh);
                return ok("message", "");
            case "quest/clearHistory":
                user(r, true).history.clear();
                return ok();
            // --- feedback comments on a question ---
            case "dxhComment/selectDxhComments": {
                u = user(r, false);
                List<Comment> found = new ArrayList<>();
                for (Comment c : feedback) if (c.key.equals(r.p("sid"))) found.add(0, c);
                if (r.p("order").equals("praise_count")) found.sort(Comparator.comparingInt(c -> -c.praisers.size()));
                List<JSONObject> rows = new ArrayList<>();
                for (Comment c : found) {
                    rows.add(obj("id", "" + c.id, "head", users.get(c.user).head, "nickname", users.get(c.user).nickName, "content", c.content,
                            "createTime", c.time, "img", c.img, "praise_count", c.praisers.size(), "isPraise", praised(c.praisers, u)));
                }
                return page(rows, r, "rows", "maxPage");
            }
            case "dxhComment/insertDxhComment": {
                u = user(r, true);
                Comment c = comment(r.p("sid"), u, decode(r.p("content")).trim());
                List<String> names = new ArrayList<>(r.files.keySet());
                Collections.sort(names);
                for (String name : names) c.img += (c.img.isEmpty() ? "" : ",") + r.base + "upload/" + store(r.files.get(name));
                if (c.content.isEmpty() && c.img.isEmpty()) return fail("请填写反馈内容");
                feedback.add(c);
                return ok("id", c.id);
            }
            case "dxhComment/insertDxhCommentPraise": {
                Comment c = find(feedback, r.i("comment_id", 0));
                if (c == null) return fail("评论不存在");
                return c.praisers.add(user(r, true).openId) ? ok("praise_count", c.praisers.size()) : fail("已经赞过了");
            }
            // --- headlines ---
            case "headline/getlist":
            case "headline/getPressHistorylist": {
                u = user(r, false);
                List<JSONObject> rows = new ArrayList<>();
                String maxSendtime = "";
                for (JSONObject h : list("headlines")) {
                    if (key.endsWith("Historylist") && h.getIntValue("press") != r.i("pressId", 0)) continue;
                    rows.add(headlineRow(h, u, r));
                    if (h.getString("sendtime").compareTo(maxSendtime) > 0) maxSendtime = h.getString("sendtime");
                }
                rows.sort(Comparator.comparing((JSONObject h) -> h.getString("sendtime")).reversed());
                return page(rows, r, "rows", "maxpage").fluentPut("maxSendtime", maxSendtime);
            }
            case "headline/getPressInfo": {
                JSONObject p = press(r.i("id", 0));
                return p == null ? fail("出版社不存在")
                        : ok("id", p.getIntValue("id"), "name", p.getString("name"), "about", p.getString("about"), "logo", r.base + "img/press/" + p.getIntValue("id") + ".png");
            }
            case "headline/urlBrowse":
                if (headline(r.i("id", 0)) == null) return fail("头条不存在");
                browses.merge(r.i("id", 0), 1, Integer::sum);
                return ok();
            case "headline/userPraise": {
                JSONObject h = headline(r.i("messageId", 0));
                if (h == null) return fail("头条不存在");
                Set<String> set = praises.computeIfAbsent(h.getIntValue("id"), k -> new HashSet<>());
                return set.add(user(r, true).openId) ? ok("praiseCount", set.size()) : fail("已经赞过了");
            }
            case "headline/userCommentPraise": {
                Comment c = find(comments, r.i("commentId", 0));
                if (c == null) return fail("评论不存在");
                return c.praisers.add(user(r, true).openId) ? ok("praiseCount", c.praisers.size()) : fail("已经赞过了");
            }
            case "headline/userComment": {
                u = user(r, true);
                JSONObject h = headline(r.i("messageId", 0));
                if (h == null) return fail("头条不存在");
                Comment c = comment("" + h.getIntValue("id"), u, r.p("content").trim());
                if (c.content.isEmpty()) return fail("评论内容不能为空");
                if (r.i("pId", 0) != 0) {
                    Comment p = find(comments, r.i("pId", 0));
                    if (p == null) return fail("评论不存在");
                    c.pId = p.id;
                    c.commentedUserId = r.p("commentedUserId").isEmpty() ? p.user : r.p("commentedUserId");
                    User target = users.get(c.commentedUserId);
                    c.commentedUserName = !r.p("commentedUserName").isEmpty() ? r.p("commentedUserName") : target == null ? "" : target.nickName;
                    String replied = p.content;
                    for (Comment x : comments) if (x.pId == p.id && x.user.equals(c.commentedUserId)) replied = x.content;
                    if (!c.commentedUserId.equals(u.openId)) {
                        notices.add(obj("to", c.commentedUserId, "read", false, "messageId", h.getIntValue("id"), "title", h.getString("title"),
                                "overview", h.getString("overview"), "url", r.base + "page/headline/" + h.getIntValue("id"),
                                "shareUrl", r.base + "page/headline/" + h.getIntValue("id"), "userName", u.nickName, "head", u.head,
                                "commentedContent", replied, "content", c.content, "dateTime", c.time));
                    }
                }
                comments.add(c);
                return ok("message", "评论成功", "id", c.id);
            }
            case "headline/getComment": {
                u = user(r, false);
                List<JSONObject> rows = new ArrayList<>();
                for (Comment c : comments) {
                    if (c.pId == 0 && c.key.equals(r.p("id"))) rows.add(0, commentRow(c, u));
                }
                return page(rows, r, "rows", "maxpage");
            }
            case "headline/getOneComment": {
                u = user(r, false);
                Comment p = find(comments, r.i("id", 0));
                if (p == null) return fail("评论不存在");
                List<JSONObject> rows = new ArrayList<>();
                for (Comment c : comments) if (c.pId == p.id) rows.add(0, replyRow(c));
                return page(rows, r, "rows", "maxpage").fluentPut("pcomment", commentRow(p, u).fluentPut("topNewId", Integer.parseInt(p.key)));
            }
            case "headline/notices": {
                u = user(r, true);
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject n : notices) if (n.getString("to").equals(u.openId) && !n.getBooleanValue("read")) rows.add(0, n);
                return ok("count", rows.size(), "rows", rows);
            }
            case "headline/cleanNotices":
                u = user(r, true);
                for (JSONObject n : notices) if (n.getString("to").equals(u.openId)) n.put("read", true);
                return ok();
            // --- papers ---
            case "paper/getUserPaper": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject p : list("papers")) {
                    if ((r.p("grade").isEmpty() || r.p("grade").equals(p.getString("gradeCode")))
                            && (r.p("subject").isEmpty() || r.p("subject").equals(p.getString("subjectCode")))) {
                        rows.add(new JSONObject(new LinkedHashMap<>(p)).fluentPut("downloadCount", downloads.getOrDefault(p.getString("dxh"), 0))
                                .fluentPut("url", r.base + "page/paper/" + p.getString("dxh")));
                    }
                }
                List<JSONObject> banners = new ArrayList<>();
                for (Object b : data.getJSONArray("banners")) banners.add(obj("src", r.base + "img/banner/" + b + ".png", "url", r.base + "page/" + b));
                return page(rows, r, "rows", "maxPage").fluentPut("banner", banners);
            }
            case "paper/getUserPaperClassify": {
                Map<Integer, JSONObject> grades = new LinkedHashMap<>();
                for (JSONObject p : list("papers")) {
                    if (!r.p("grade").isEmpty() && !r.p("grade").equals(p.getString("gradeCode"))) continue;
                    JSONObject g = grades.computeIfAbsent(p.getIntValue("gradeCode"),
                            c -> obj("code", c, "name", p.getString("grade"), "item", new JSONArray()));
                    JSONObject item = obj("code", p.getIntValue("subjectCode"), "name", p.getString("subject"));
                    if (!g.getJSONArray("item").contains(item)) g.getJSONArray("item").add(item);
                }
                return ok("rows", grades.values());
            }
            case "paper/download":
                return ok("downloadCount", downloads.merge(r.p("dxh"), 1, Integer::sum));
            // --- update ---
            case "checkUpdate/android": {
                JSONObject up = data.getJSONObject("update");
                int versionCode = r.i("versionCode", 0);
                return ok("update", versionCode < up.getIntValue("versionCode"), "forceUpdate", versionCode < up.getIntValue("minVersionCode"),
                        "versionName", up.getString("versionName"), "url", r.base + "file/" + up.getString("file"), "md5", md5(updateFile),
                        "size", String.format("%.2fKB", updateFile.length / 1024.0), "info", up.getString("info"));
            }
            // --- membership, paid lessons, payment ---
            case "uservip/createVipOrder": {
                u = user(r, true);
                JSONObject plan = data.getJSONObject("vipPlans").getJSONObject(r.p("vipNumber"));
                if (plan == null) return fail("没有这种会员");
                JSONObject o = order(null, u.openId, "dxh-user-vip", plan.getString("price"),
                        plan.getString("subject"), plan.getString("body")).fluentPut("days", plan.getIntValue("days"));
                return ok("message", "", "projectName", o.getString("project"), "price", o.getString("price"), "subject", o.getString("subject"),
                        "body", o.getString("body"), "busTradeNo", o.getString("id"));
            }
            case "uservip/getUserVip":
                return vip(user(r, true));
            case "lottery-api/v4/activity/getActivity":
                return obj("meta", obj("success", true, "message", ""), "data", obj("mainUrl", r.base + "page/promotion", "urlInfo", r.base + "page/promotion"));
            case "lottery-api/v1/member/activity": {
                List<JSONObject> rows = new ArrayList<>();
                for (Object a : data.getJSONArray("memberActivities")) rows.add(obj("urlInfo", r.base + "page/" + a, "activityImg", r.base + "img/activity/" + a + ".png"));
                return obj("meta", obj("success", true, "message", ""), "data", rows);
            }
            case "daoxueke/dxhke_order": {
                u = user(r, true);
                q = quest(r.p("dxh"));
                if (q == null) return fail("没有找到这道题");
                if (paid(u, q.getString("dxh"))) return fail("已经购买过这道题的讲解");
                JSONObject o = order(null, u.openId, "dxh-ke", data.getString("videoPrice"),
                        q.getString("title") + " 视频讲解", "导学号 " + q.getString("dxh")).fluentPut("dxh", q.getString("dxh"));
                return ok("message", "", "result", obj("price", o.getString("price"), "userId", u.openId, "id", o.getString("id"),
                        "project", o.getString("project"), "body", o.getString("body"), "subject", o.getString("subject")));
            }
            case "daoxueke/tixing/readable":
                u = user(r, false);
                return ok("dxh", r.p("dxh"), "readable", u != null && paid(u, r.p("dxh")));
            case "daoxueke/tixing":
                q = quest(r.p("dxh"));
                return q == null ? fail("没有找到这道题") : ok("dxh", q.getString("dxh"), "title", q.getString("title"), "knowledge", q.getString("knowledge"));
            case "PayApp/ali/getParam":
            case "PayApp/wechat/getParam":
            case "PayApp/ali/getParamQR":
            case "PayApp/wechat/getParamQR": {
                String no = r.p("busTradeNo");
                if (no.isEmpty() || r.p("price").isEmpty()) return fail("订单参数不完整");
                JSONObject o = orders.get(no);
                if (o == null) o = order(no, r.p("userId"), r.p("payProjectName"), r.p("price"), r.p("subject"), r.p("body"));
                if (o.getBooleanValue("paid")) return fail("订单已支付");
                return ok("message", "", "results", key.endsWith("QR") ? obj("codeUrl", r.base + "page/order/" + no)
                        : key.startsWith("PayApp/wechat") ? obj("appid", "wxstandin", "partnerid", "standin", "prepayid", "wx" + no, "noncestr", uuid(), "timestamp", "" + System.currentTimeMillis() / 1000, "package", "Sign=WXPay", "sign", "standin")
                        : obj("payInfo", "out_trade_no=\"" + no + "\"&subject=\"" + o.getString("subject") + "\"&total_fee=\"" + o.getString("price") + "\""));
            }
            case "PayApp/order/query": {
                JSONObject o = orders.get(r.p("busTradeNo"));
                return o == null ? fail("订单不存在") : ok("message", "", "results", o.getBooleanValue("paid"));
            }
            case "PayApp/notify": {
                // What the payment provider calls once an order is paid (tests call it to set an order paid).
                JSONObject o = orders.get(r.p("busTradeNo"));
                if (o == null || o.getBooleanValue("paid")) return fail("订单不存在或已支付");
                o.put("paid", true);
                u = users.get(o.getString("user"));
                if (u != null && o.containsKey("days")) u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + o.getIntValue("days") * 86400000L;
                return ok();
            }
            // --- photo search ---
            case "SearchService/search.json":
                return search(r, r.files.get("image"), false);
            case "SearchService/ocrsearchJson":
            case "SearchService/ocrsearch":
                return search(r, Base64.getMimeDecoder().decode(decode(r.p("key"))), true);
            case "SearchService/history": // 10 a page (no size parameter), pages from 0
                return ok("result", obj("logs", page(user(r, true).photos, r, "", null, 0).get("rows")));
            case "SearchService/history/delete": {
                List<Long> removed = new ArrayList<>();
                for (String t : r.all("timestamp")) {
                    if (user(r, true).photos.removeIf(l -> l.getString("timestamp").equals(t))) removed.add(Long.parseLong(t));
                }
                return ok("result", removed);
            }
            case "SearchService/history/clear":
                user(r, true).photos.clear();
                return ok();
            // --- pages: question, radar ---
            case "questinfo/dest/android/quest":
                return resource(r, new String[] {"page", "quest", r.p("dxh")});
            case "statistic/v2/web/QuestKnowInfoBySid":
            case "statistic/v2/web/selectQuestKnowInfoByDxhId":
            case "statistic/v2/web/zipBook": {
                q = key.endsWith("Sid") ? bySid(r.p("sid")) : quest(r.p("dxh"));
                if (q == null) return html("知识雷达", "<p>没有找到这道题。</p>");
                StringBuilder body = new StringBuilder();
                for (JSONObject x : list("questions")) {
                    if (x == q || key.endsWith("zipBook") && x.getString("book").equals(q.getString("book"))) {
                        body.append("<p>").append(x.getString("title")).append("：").append(x.getString("knowledge")).append("</p>");
                    }
                }
                return html(key.endsWith("zipBook") ? q.getString("book") : "知识雷达", body.toString());
            }
            // --- WeChat OAuth ---
            case "sns/oauth2/access_token": {
                // Real WeChat codes are opaque values that its authorization page issues; they
                // expire within minutes and can be exchanged only once. Here any code with a
                // non-empty part after its first dot works, any number of times, and the openid
                // comes from that part. For example, "x.alice" and "y.alice" both give the same
                // openid. Unlike the real endpoint, appid, secret and grant_type are never
                // checked.
                String wxUser = r.p("code").substring(r.p("code").indexOf('.') + 1); // the code's user; its fresh part before the dot
                if (wxUser.isEmpty()) return obj("errcode", 40029, "errmsg", "invalid code");
                String openid = "wx" + md5(wxUser.getBytes(UTF_8)).substring(0, 24), token = uuid();
                wechatTokens.put(token, openid);
                // The real response also carries a refresh_token, which this one leaves out, so a
                // client that refreshes its token has nothing to send. The 7200 seconds in
                // expires_in are reported but never enforced here.
                return obj("access_token", token, "expires_in", 7200, "openid", openid, "scope", "snsapi_userinfo");
            }
            case "sns/userinfo": {
                String openid = wechatTokens.get(r.p("access_token"));
                // Unlike WeChat, where an access token stops working after its expires_in seconds,
                // a token stays valid here for as long as the server runs. It must still come with
                // the same openid it was issued for.
                if (openid == null || !openid.equals(r.p("openid"))) return obj("errcode", 40001, "errmsg", "invalid credential");
                // The real userinfo also returns province, city, country and privilege, which are
                // missing here. The nickname is built from the openid, for example "微信用户" followed
                // by its characters 2 to 5. The head image URL points at this server's img/head
                // route rather than at WeChat's image servers.
                return obj("openid", openid, "nickname", "微信用户" + openid.substring(2, 6), "headimgurl", API + "img/head/" + openid + ".png", "sex", 0);
            }
            default:
                return null;
        }
    }

    /** The user a request comes from: headers openId/token, else the userId parameter. */
    private User user(Req r, boolean required) {
        String id = r.header("openId"), token = r.header("token");
        if (id.isEmpty()) {
            id = r.p("userId").isEmpty() ? r.p("userid") : r.p("userId");
            token = null;
        }
        User u = users.get(id);
        if (u != null && (token == null || token.equals(u.token))) return u;
        if (required) throw new IllegalStateException(id.isEmpty() ? NO_LOGIN : RELOGIN);
        return null;
    }

    private Object search(Req r, byte[] image, boolean asPage) throws IOException {
        BufferedImage decoded = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
        JSONObject q = decoded == null ? null : pictures.get(digest(decoded));
        User u = user(r, false);
        if (u != null && image != null) {
            long last = u.photos.isEmpty() ? 0 : u.photos.get(0).getLongValue("timestamp");
            u.photos.add(0, obj("timestamp", Math.max(System.currentTimeMillis(), last + 1), "date", now(), "success", q != null,
                    "sid", q == null ? "" : q.getString("sid"), "imageUrl", r.base + "upload/" + store(image)));
        }
        if (q == null) return fail("没有找到这道题").fluentPut("status", "1");
        return asPage ? questPage(q) : answer(q, r);
    }

    private Object resource(Req r, String[] p) throws IOException {
        String name = p.length > 1 ? p[p.length - 1].replaceAll("@.*", "") : "";
        switch (p[0]) {
            case "upload":
                return uploads.get(name);
            case "file":
                if (name.equals(data.getJSONObject("update").getString("file"))) return updateFile;
                Path served = Paths.get("stubs/standin/file", name);
                return Files.isRegularFile(served) ? Files.readAllBytes(served) : null;
            case "img": {
                String kind = p.length > 2 ? p[1] : "", id = name.replace(".png", "");
                JSONObject q = kind.equals("quest") ? quest(id) : null;
                BufferedImage img = q != null ? pattern(q.getString("picture"))
                        : new BufferedImage(kind.equals("banner") ? 750 : 240, kind.equals("banner") ? 300 : 160, BufferedImage.TYPE_INT_RGB);
                if (!kind.equals("quest")) {
                    Graphics2D g = img.createGraphics();
                    g.setColor(Color.getHSBColor(Math.floorMod((kind + id).hashCode(), 360) / 360f, 0.45f, 0.85f));
                    g.fillRect(0, 0, img.getWidth(), img.getHeight());
                    g.dispose();
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return out.toByteArray();
            }
            default: {
                String kind = p.length > 2 ? p[1] : name;
                JSONObject q = quest(name), h = headline(num(name, 0));
                if (kind.equals("quest")) return q == null ? null : questPage(q);
                if (kind.equals("headline") && h != null) {
                    browses.merge(h.getIntValue("id"), 1, Integer::sum);
                    JSONObject press = press(h.getIntValue("press"));
                    String call = "androiddaoxuehao.viewPressPage('" + press.getIntValue("id") + "','" + press.getString("name") + "','" + r.base + "img/press/" + press.getIntValue("id") + ".png')";
                    return html(h.getString("title"), "<p><a href=\"javascript:" + call + "\">" + press.getString("name") + "</a> " + h.getString("sendtime") + "</p>" + h.getString("content"));
                }
                if (kind.equals("paper")) {
                    for (JSONObject x : list("papers")) if (x.getString("dxh").equals(name)) return html(x.getString("title"), "<p>" + x.getString("grade") + " " + x.getString("subject") + "</p>");
                }
                if (kind.equals("stinger")) {
                    JSONObject s = list("stingers").get(num(name, 0) % list("stingers").size());
                    return html(s.getString("title"), s.getString("content"));
                }
                if (kind.equals("order") && orders.containsKey(name)) {
                    JSONObject o = orders.get(name);
                    return html("订单 " + name, "<p>" + o.getString("subject") + " ￥" + o.getString("price") + "</p><p>" + (o.getBooleanValue("paid") ? "已支付" : "待支付") + "</p>");
                }
                JSONObject page = data.getJSONObject("pages").getJSONObject(kind);
                return page == null ? null : html(page.getString("title"), page.getString("body"));
            }
        }
    }

    // --- rows and pages built from the store ---

    private JSONObject answer(JSONObject q, Req r) {
        String dxh = q.getString("dxh");
        return ok("status", "0", "type", q.getIntValue("type"), "dxh", dxh, "sids", q.getString("sid"), "sid", q.getString("sid"),
                "title", q.getString("title"), "subject", q.getString("subject"), "grade", q.getString("grade"), "book", q.getString("book"),
                "pressName", press(q.getIntValue("press")).getString("name"), "question", q.getString("question"), "answer", q.getString("answer"),
                "analysis", q.getString("analysis"), "knowledge", q.getString("knowledge"), "url", r.base + "page/quest/" + dxh,
                "previewImgPath", r.base + "img/quest/" + dxh + ".png", "audio", media(q, "audio", r), "video", media(q, "video", r));
    }

    /** The URL of a question's audio or video file under file/; null (left out of the answer) when it has none. */
    private static String media(JSONObject q, String kind, Req r) {
        return q.containsKey(kind) ? r.base + "file/" + q.getString(kind) : null;
    }

    private String questPage(JSONObject q) {
        return html(q.getString("title"), "<p>" + q.getString("question") + "</p><p>答案：" + q.getString("answer") + "</p><p>解析："
                + q.getString("analysis") + "</p>");
    }

    private JSONObject questRow(String dxh, Req r) {
        JSONObject q = quest(dxh);
        return obj("dxh", dxh, "sid", q.getString("sid"), "subject", q.getString("subject"), "title", q.getString("title"),
                "previewImgPath", r.base + "img/quest/" + dxh + ".png");
    }

    private JSONObject headlineRow(JSONObject h, User u, Req r) {
        int id = h.getIntValue("id"), comments = 0;
        for (Comment c : this.comments) if (c.key.equals("" + id)) comments++;
        List<String> images = new ArrayList<>();
        for (int i = 0; i < (h.getIntValue("template") == 2 ? 3 : 1); i++) images.add(r.base + "img/headline/" + id + "-" + i + ".png");
        Set<String> praisers = praises.getOrDefault(id, Collections.emptySet());
        return obj("id", id, "template", h.getIntValue("template"), "ishot", h.getIntValue("ishot"), "category", h.getIntValue("category"),
                "title", h.getString("title"), "overview", h.getString("overview"), "sendtime", h.getString("sendtime"),
                "pressId", h.getIntValue("press"), "pressName", press(h.getIntValue("press")).getString("name"),
                "pressLogo", r.base + "img/press/" + h.getIntValue("press") + ".png", "url", r.base + "page/headline/" + id,
                "shareUrl", r.base + "page/headline/" + id, "previewimage", images, "praiseCount", praisers.size(),
                "isPraise", praised(praisers, u), "browseCount", browses.getOrDefault(id, 0), "commentCount", comments);
    }

    private JSONObject commentRow(Comment c, User u) {
        List<JSONObject> children = new ArrayList<>();
        for (Comment x : comments) if (x.pId == c.id) children.add(0, replyRow(x));
        return obj("id", c.id, "userId", c.user, "userName", users.get(c.user).nickName, "head", users.get(c.user).head, "content", c.content,
                "dateTime", c.time, "praiseCount", c.praisers.size(), "isPraise", praised(c.praisers, u), "childrenCount", children.size(),
                "children", children.subList(0, Math.min(2, children.size())));
    }

    private JSONObject replyRow(Comment c) {
        return obj("id", c.id, "userId", c.user, "userName", users.get(c.user).nickName, "head", users.get(c.user).head, "content", c.content,
                "dateTime", c.time, "commentedUserId", c.commentedUserId, "commentedUserName", c.commentedUserName);
    }

    private JSONObject page(List<JSONObject> rows, Req r, String sizeParam, String maxKey) {
        return page(rows, r, sizeParam, maxKey, 1);
    }

    /** A page of rows; first is the number of the first page (the history list counts from 0). */
    private JSONObject page(List<JSONObject> rows, Req r, String sizeParam, String maxKey, int first) {
        int size = Math.max(1, r.i(sizeParam, 10)), from = Math.min(rows.size(), (Math.max(first, r.i("page", first)) - first) * size);
        JSONObject out = ok("rows", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
        return maxKey == null ? out : out.fluentPut(maxKey, (rows.size() + size - 1) / size);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"description\" content=\"" + title + "\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    // --- store helpers ---

    private JSONObject vip(User u) {
        return ok("message", "", "isvip", u.vipUntil > System.currentTimeMillis() ? 1 : 0,
                "expireTime", u.vipUntil == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.vipUntil)));
    }

    /** An order; no: the pay server's number, null for a new one. */
    private JSONObject order(String no, String user, String project, String price, String subject, String body) {
        if (no == null) no = "" + System.currentTimeMillis() + ++ids;
        JSONObject o = obj("id", no, "user", user, "project", project, "price", price, "subject", subject, "body", body, "paid", false);
        orders.put(no, o);
        return o;
    }

    private boolean paid(User u, String dxh) {
        for (JSONObject o : orders.values()) {
            if (o.getBooleanValue("paid") && u.openId.equals(o.getString("user")) && dxh.equals(o.getString("dxh"))) return true;
        }
        return false;
    }

    private Comment comment(String key, User u, String content) {
        Comment c = new Comment();
        c.id = ++ids;
        c.key = key;
        c.user = u.openId;
        c.content = content;
        return c;
    }

    private static Comment find(List<Comment> list, int id) {
        for (Comment c : list) if (c.id == id) return c;
        return null;
    }

    private static int praised(Set<String> praisers, User u) {
        return u != null && praisers.contains(u.openId) ? 1 : 0;
    }

    private String store(byte[] bytes) throws IOException {
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes)), name = md5(bytes).substring(0, 16);
        name += type == null ? "" : "." + type.substring(type.indexOf('/') + 1);
        uploads.put(name, bytes);
        return name;
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> list(String name) {
        return (List<JSONObject>) (List<?>) data.getJSONArray(name);
    }

    private JSONObject quest(String dxh) {
        for (JSONObject q : list("questions")) if (q.getString("dxh").equals(dxh)) return q;
        return null;
    }

    private JSONObject bySid(String sid) {
        for (JSONObject q : list("questions")) if (q.getString("sid").equals(sid)) return q;
        return null;
    }

    private JSONObject headline(int id) {
        for (JSONObject h : list("headlines")) if (h.getIntValue("id") == id) return h;
        return null;
    }

    private JSONObject press(int id) {
        for (JSONObject p : list("publishers")) if (p.getIntValue("id") == id) return p;
        return null;
    }

    /** A question picture: an 8x8 grid of dark and light cells, one cell per bit of its "picture" hex. */
    private static BufferedImage pattern(String hex) {
        long bits = Long.parseUnsignedLong(hex, 16);
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < 64; i++) {
            g.setColor((bits >>> (63 - i) & 1) == 1 ? Color.DARK_GRAY : Color.WHITE);
            g.fillRect(i % 8 * 32, i / 8 * 32, 32, 32);
        }
        g.dispose();
        return img;
    }

    /** Digest of a picture that survives scaling and JPEG: which of 8x8 cells are darker than the mean. */
    private static long digest(BufferedImage img) {
        double[] sum = new double[64];
        int[] count = new int[64];
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y), cell = y * 8 / img.getHeight() * 8 + x * 8 / img.getWidth();
                sum[cell] += (rgb >> 16 & 255) * 0.299 + (rgb >> 8 & 255) * 0.587 + (rgb & 255) * 0.114;
                count[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < 64; i++) mean += (sum[i] /= Math.max(1, count[i])) / 64;
        long bits = 0;
        for (int i = 0; i < 64; i++) if (sum[i] < mean) bits |= 1L << (63 - i);
        return bits;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(Object... kv) {
        return obj("success", true).fluentPutAll(obj(kv));
    }

    private static JSONObject fail(String message) {
        return obj("success", false, "message", message);
    }

    /** One request: its route, its query/form/multipart parameters and files, and its base URL. */
    static class Req {
        final HttpExchange ex;
        final String root, rest, base;
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String[] path = ex.getRequestURI().getRawPath().substring(1).split("/", 2);
            root = path[0];
            rest = (path.length > 1 ? path[1] : "").replace("/v2.0/", "/");
            base = "http://" + (header("Host").isEmpty() ? "api.learnapp.example:9095" : header("Host")) + "/" + root + "/";
            parse(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = header("Content-Type");
            if (!type.startsWith("multipart/")) {
                parse(new String(body, UTF_8));
                return;
            }
            String text = new String(body, ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) continue;
                byte[] value = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) files.put(name.group(1), value);
                else params.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(value, UTF_8));
            }
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                params.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        String header(String name) {
            String value = ex.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        List<String> all(String name) {
            return params.getOrDefault(name, Collections.emptyList());
        }

        String p(String name) {
            return all(name).isEmpty() ? "" : all(name).get(0);
        }

        int i(String name, int fallback) {
            return num(p(name), fallback);
        }
    }
}
