// Stand-in for the app's content server (not served by any registry): a small HTTP server on
// 127.0.0.1 that answers the protocol ids the app calls, computing each answer from the request and
// the data files in stubs/stubserver/data, in the binary wire format that NetReader reads.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The content server: GET or POST {@code /Service/Api.ashx?act=<id>&...} (the id may also come as
 * ActionID). Answers resultState 10000 on success, 10001 with a message for an unknown id or a bad
 * request, 10011 when the balance does not cover a purchase. Balances start at zero and chapters
 * unpaid: only {@link #credit} and {@link #markPaid} (a test's own calls) change that.
 */
public final class StubServer {
    /** The port named by the app's api_url_head resource. */
    public static final int PORT = 18480;
    /** Where a chapter's text is fetched: ?BookId=&ChapterId= answers a zip holding &lt;ChapterId&gt;.txt. */
    static final String CHAPTER_PATH = "/Service/Chapter.ashx";
    /** Where a language pack is fetched: ?LangId= answers its strings as JSON (name to text). */
    static final String LANG_PATH = "/Service/Lang.ashx";
    /** Where web pages and files are fetched (the app's page and image address settings point here). */
    static final String WEB_PATH = "/web/";
    static final int OK = 10000;
    static final int FAIL = 10001;
    static final int NEED_CHARGE = 10011;

    private static HttpServer server;
    /** System property holding the running server, so that a copy of this class in another class loader (a
     * Robolectric sandbox) can stop it and take the port over. */
    private static final String RUNNING = "stubserver.running";
    private static JSONArray books;
    private static JSONObject store;
    private static JSONArray comments;
    private static JSONArray users;
    private static JSONArray gifts;
    /** The pay offers: VIP plans (40071, 10301), the reading plan (33002), coin packages (3707), after-pay banners (3014). */
    private static JSONObject pay;
    private static JSONObject user;
    private static int balance;
    /** Vote tickets: one comes with every 100 coins tipped (40006); votes (40019) spend them. */
    private static int tickets;
    private static int shopType;
    /** Points, days signed in, the day of the last sign-in, and the state of each task (0 open, 1 done, 2 claimed). */
    private static int points;
    private static int signDays;
    private static String signDay;
    private static int draws;
    private static final Map<Integer, Integer> tasks = new TreeMap<>();
    private static final Set<String> paid = new TreeSet<>();
    private static final Map<String, String> pushTokens = new HashMap<>();
    /** Users the user blocked (41001, lifted by 41002), by id; users reported (41010) and votes on support replies
     * (41007), in order; the support replies sent (id to vote: 0 none, 1 up, -1 down). */
    private static final Set<String> banned = new TreeSet<>();
    private static final List<String> chatRecords = new ArrayList<>();
    private static final Map<String, Integer> supportReplies = new HashMap<>();
    /** Chat messages sent (41000): receiver id, text. */
    private static final List<String[]> chats = new ArrayList<>();
    /** Balance changes, oldest first: time, title, coins (+ credit, - spent). */
    private static final List<String[]> ledger = new ArrayList<>();
    /** Error reports and feedback posted by the app (8101, 70032, 7001 feedback=1): their parameters. */
    private static final List<Map<String, String>> reports = new ArrayList<>();
    /** Seconds read per book id, as the app reports them (50043, 40074 DoType 7). */
    private static final Map<String, Integer> readSeconds = new TreeMap<>();

    private StubServer() {
    }

    /** Loads the data and starts listening on 127.0.0.1:PORT; does nothing when already running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        books = JSON.parseArray(read("books.json"));
        store = JSON.parseObject(read("store.json"));
        comments = JSON.parseArray(read("comments.json"));
        users = JSON.parseArray(read("users.json"));
        gifts = JSON.parseArray(read("gifts.json"));
        pay = JSON.parseObject(read("pay.json"));
        user = users.getJSONObject(0);
        balance = 0;
        tickets = 0;
        shopType = 0;
        points = 0;
        signDays = 0;
        signDay = null;
        draws = 0;
        tasks.clear();
        paid.clear();
        pushTokens.clear();
        chats.clear();
        banned.clear();
        chatRecords.clear();
        supportReplies.clear();
        ledger.clear();
        reports.clear();
        readSeconds.clear();
        Object old = System.getProperties().get(RUNNING);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        s.createContext("/Service/Api.ashx", StubServer::serve);
        s.createContext(CHAPTER_PATH, StubServer::serveChapter);
        s.createContext(LANG_PATH, StubServer::serveLangPack);
        PayStub.start(s, pay);
        s.createContext(WEB_PATH, StubServer::serveWeb);
        s.start();
        server = s;
        System.getProperties().put(RUNNING, s);
    }

    /** Stops the server; does nothing when it is not running. */
    public static void stop() {
        HttpServer s;
        // Not stopped under the lock: stop waits for the request being served, which may be waiting for the lock.
        synchronized (StubServer.class) {
            s = server;
            server = null;
        }
        if (s != null) {
            s.stop(0);
            System.getProperties().remove(RUNNING, s);
        }
    }

    /** Adds coins to the user's balance (a test's top-up). */
    public static synchronized void credit(int coins) {
        balance += coins;
        ledger.add(new String[] {now(), "Top-up", "+" + coins});
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    /** Sets which recharge screen the server names for the user (1001 userShopType: 1 the coin shop, 0 the recharge tabs). */
    public static synchronized void shopType(int type) {
        shopType = type;
    }

    /** Marks a chapter as paid for (a test's completed payment). */
    public static synchronized void markPaid(int bookId, int chapterId) {
        paid.add(bookId + "/" + chapterId);
    }

    /** What the server keeps of chat actions: the ids of the users blocked (41001/41002), then "reported &lt;id&gt;"
     * (41010) and "&lt;reply id&gt; up|down" (41007) in order. */
    public static synchronized List<String> chatState() {
        List<String> list = new ArrayList<>(banned);
        list.addAll(chatRecords);
        return list;
    }

    /** The error reports and feedback received (8101, 70032, 7001 feedback=1), oldest first: their parameters. */
    public static synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** The seconds of reading received for a book. */
    public static synchronized int readSeconds(String bookId) {
        return readSeconds.getOrDefault(bookId, 0);
    }

    /** A field of the signed-in user as stored (intro, pwd, head, ...). */
    public static synchronized String userField(String key) {
        return user.getString(key);
    }

    /** The push token last stored for a token type (41003), or null. */
    public static synchronized String pushToken(String type) {
        return pushTokens.get(type);
    }

    /** Runs the server until the process is killed. */
    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub content server on http://127.0.0.1:" + PORT + "/Service/Api.ashx");
    }

    /** A data file: from the class path (stubserver/data/) or else from stubs/stubserver/data/. */
    private static String read(String name) throws IOException {
        return new String(readBytes(name), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data/" + name)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        return Files.readAllBytes(new File("stubs/stubserver/data/" + name).toPath());
    }

    private static void serve(HttpExchange ex) throws IOException {
        byte[] body;
        try {
            Req q = new Req(ex);
            synchronized (StubServer.class) {
                body = answer(q);
            }
        } catch (RuntimeException e) {
            body = Wire.head(10002, "server error: " + e, 0).toBytes();
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request: its parameters (query and form body, names in any case), its host url and api url. */
    static final class Req {
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final String root;
        final String base;
        /** The posted body as sent (e.g. the PNG of an uploaded head image). */
        byte[] body;

        Req(HttpExchange ex) throws IOException {
            String host = ex.getRequestHeaders().getFirst("Host");
            root = "http://" + (host != null ? host : "127.0.0.1:" + PORT);
            base = root + ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                body = buf.toByteArray();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (buf.size() > 0 && (ct == null || ct.startsWith("application/x-www-form-urlencoded"))) {
                    parse(buf.toString(StandardCharsets.UTF_8));
                }
            }
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            // A name given twice in one query (the request's own, then the app's base parameters): the first counts.
            Set<String> seen = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && seen.add(decode(pair.substring(0, eq)))) {
                    p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        String str(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The url of protocol act with the given "key=value" parameters. */
        String url(int act, String params) {
            return base + "?ActionID=" + act + "&act=" + act + (params.isEmpty() ? "" : "&" + params);
        }

        String page(int act, String params) {
            return "ndaction:readbyte(" + url(act, params) + ")";
        }

        /** The url of a chapter's text (see {@link #CHAPTER_PATH}). */
        String chapterUrl(JSONObject bk, JSONObject c) {
            return root + CHAPTER_PATH + "?BookId=" + bk.getIntValue("id") + "&ChapterId=" + c.getIntValue("id");
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] answer(Req q) {
        int act = q.num("act", q.num("ActionID", -1));
        switch (act) {
            case 10011: return zoneConfig(q);
            case 8001: return page(q);
            case 5001: return search(q);
            case 5002: return suggest(q);
            case 105: return hotWords(q);
            case 40004: return bookInfo(q);
            case 1009: return chapterList(q);
            case 8004: return deepLinkBook(q);
            case 1001: return q.str("account").isEmpty() ? userInfo(q) : login(q);
            case 1204: return ok().list(new ArrayList<JSONObject>(), null).list(store.getJSONArray("personalNav")
                    .toJavaList(JSONObject.class), (w, n) -> w.s(n.getString("img")).i(n.getIntValue("red"))
                    .ss(n.getString("action"), n.getString("title"))).toBytes();
            case 10005: return ok().s(String.valueOf(giftTotal())).list(giftMoney(), (w, g) -> w.s(g.getString("source"))
                    .i(g.getIntValue("num")).s(g.getString("endTime"))).toBytes();
            case 50035: return registerPhone(q);
            case 41000: return sendChat(q);
            case 1020: return ok().i(0).s("").list(store.getJSONArray("splashAds").toJavaList(JSONObject.class),
                    (w, a) -> w.s(a.getString("adId")).i(a.getIntValue("adType"))).toBytes();
            case 1300: return langPack(q);
            case 12042: return appConfig();
            case 41003: return pushToken(q);
            case 70006: return chapterPush(q);
            case -1: return shelfCount();
            case 601: return ok().b(false).toBytes();
            case 1014: return ok().i(0).toBytes();
            case 4002: case 50016: case 70007: case 8104: case 1303: case 1025: return ok().toBytes();
            case 40054: case 3009: return shelfBooks(q, act);
            case 50037: return coupons(q);
            case 30001: case 30004: case 7001: return q.str("feedback").isEmpty() ? postComment(q) : feedback(q);
            case 6660: return commentCount(q);
            case 20002: return buyChapter(q);
            case 20011: return buyBook(q);
            case 20018: return previewChapter(q);
            case 20005: return boughtChapters(q);
            case 1033: return ok().ss("", "").toBytes();
            case 1028: return transactions(q);
            case 40026: return endRecommend(q);
            case 1301: return ok().list(store.getJSONArray("languages").toJavaList(JSONObject.class),
                    (w, l) -> w.i(l.getIntValue("id")).s(l.getString("name"))).toBytes();
            case 1023: return ok().b(user.getBooleanValue("realName")).toBytes();
            case 1024: return realName(q);
            case 602: return editProfile(q);
            case 605: return setPassword(q);
            case 606: case 609: return mail(q, act);
            case 611: return q.str("OpenId").isEmpty() ? fail("no account to link") : ok().toBytes();
            case 3503: return signInfo();
            case 3525: return signPanel(q);
            case 20008: return ok().list(store.getJSONArray("fonts").toJavaList(JSONObject.class), (w, f) -> w.s(q.root
                    + WEB_PATH + "fonts/" + f.getString("name") + ".ttf").i(f.getIntValue("id")).s(f.getString("img"))
                    .s(f.getString("name")).b(f.getBooleanValue("bought")).i(f.getIntValue("price"))).toBytes();
            case 610: return privacy(q);
            case 3505: return claimTask(q);
            case 3509: return finishTask(q);
            case 40048: return ok().s("").b(points >= LOTTERY_COST).list(List.of(1, 2, 3, 4, 5, 6, 7, 8),
                    (w, id) -> w.ss("", String.valueOf(id))).toBytes();
            case 3512: return lottery();
            case 121: case 124: return myComments(q, act);
            case 40032: return redeem(q);
            case 8101: case 70032: return report(q);
            case 50043: case 40074: return readTime(q, act);
            case 50051: return ok().toBytes();
            case 3907: return readReward(q);
            case 40010: return ok().i(balance).s("").list(List.of(TIPS), (w, t) -> w.i(t).i(t / 100)).toBytes();
            case 40006: return tip(q);
            case 40019: return vote(q);
            case 3903: return claimReadReward(q);
            case 40064: case 40021: return giftList(q, act);
            case 40071: return vipPlans();
            case 33002: return ok().s(pay.getString("subscribeCfgId")).toBytes();
            case 10301: return vipCharges(q);
            case 3707: return coinShop(q);
            case 3014: return rechargeBanner(q);
            case 6661: return commentList(q);
            case 6663: return voteComment(q);
            case 30022: return deleteComment(q);
            case 6011: return devices(q);
            case 6012: return q.str("DeviceGuid").isEmpty() ? protect(q) : blockDevice(q);
            case 6013: return logoutDevice(q);
            case 41001: case 41002: return ban(q, act == 41001);
            case 41005: return ok().toBytes();
            case 41006: return ok().s(store.getJSONObject("chatSupport").getString("serviceWord")).b(false)
                    .s(store.getJSONObject("chatSupport").getString("word")).toBytes();
            case 41007: return voteReply(q);
            case 41010: return reportUser(q);
            default: return fail("unknown protocol id " + act);
        }
    }

    private static Wire ok() {
        return Wire.head(OK, "", 0);
    }

    private static byte[] fail(String msg) {
        return Wire.head(FAIL, msg, 0).toBytes();
    }

    private static JSONObject book(int id) {
        for (int i = 0; i < books.size(); i++) {
            if (books.getJSONObject(i).getIntValue("id") == id) {
                return books.getJSONObject(i);
            }
        }
        return null;
    }

    private static int bookId(Req q) {
        return q.num("bookid", q.num("resId", q.num("id", 0)));
    }

    private static List<JSONObject> bookComments(int id) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.getJSONObject(i).getIntValue("bookId") == id) {
                list.add(comments.getJSONObject(i));
            }
        }
        return list;
    }

    // ---- store ----

    private static byte[] zoneConfig(Req q) {
        List<JSONObject> tabs = store.getJSONArray("tabs").toJavaList(JSONObject.class);
        // kept for ten minutes: the app reads it back from download/__zone7.cfg (the batch menu among others)
        Wire w = Wire.head(OK, "", 600).i(0).i(0).s("Coin shop").i(0).ss("", "", "", "", "")
                .s(q.url(5001, "")).ss("", "");
        w.i(1).obj(f -> f.list(tabs, (t, tab) -> t.ss(q.page(8001, "id=" + tab.getString("page")), tab.getString("title"))));
        return w.i(0).obj(null).toBytes();
    }

    /** 8001: a store page (id=store|rank), a book's detail page (bookid) or its comments (id=comments). */
    private static byte[] page(Req q) {
        String id = q.str("id");
        JSONObject def = store.getJSONObject("pages").getJSONObject(id);
        if (def != null) {
            List<Consumer<Wire>> forms = new ArrayList<>();
            for (Object o : def.getJSONArray("forms")) {
                JSONObject f = (JSONObject) o;
                if (f.containsKey("ads")) {
                    forms.add(w -> adForm(w, f));
                    continue;
                }
                List<JSONObject> list = new ArrayList<>();
                for (Object b : f.getJSONArray("books")) {
                    list.add(book((Integer) b));
                }
                int size = f.getIntValue("pageSize") > 0 ? f.getIntValue("pageSize") : store.getIntValue("pageSize");
                forms.add(w -> bookForm(w, q, f.getString("name"), f.getString("caption"), list, "id=" + id, size));
            }
            return pageResponse(def.getString("title"), forms);
        }
        if ("feedback".equals(id)) {
            String send = "ndaction:readuserdo(" + q.url(7001, "feedback=1") + ",20)";
            return pageResponse("Feedback", List.of(w -> form(w, "feedback", "", 14, 1, 1, 1, "",
                    List.of(d -> d.ss("", send).i(200).i(5)))));
        }
        JSONObject bk = book(q.num("bookid", 0));
        if (bk == null) {
            return fail("no such page");
        }
        List<JSONObject> cs = bookComments(bk.getIntValue("id"));
        String more = "bookid=" + bk.getIntValue("id") + "&id=comments";
        if ("comments".equals(id)) {
            return pageResponse("Comments", List.of(w -> commentForm(w, q, bk, cs, more)));
        }
        List<Consumer<Wire>> forms = new ArrayList<>();
        forms.add(w -> form(w, "detail", "", 8, 1, 1, 1, "", List.of(d -> detailItem(d, bk))));
        forms.add(w -> form(w, "intro", "Introduction", 5, 1, 1, 1, "", List.of(d -> d.ss("", "", "", bk.getString("intro"))
                .i(5).ss(bk.getString("author"), bk.getString("name"), "", "", "").i(0))));
        List<JSONObject> chapters = bk.getJSONArray("chapters").toJavaList(JSONObject.class);
        forms.add(w -> form(w, "chapters", "Chapters", 4, 1, chapters.size(), chapters.size(), "", each(chapters,
                (d, c) -> chapterItem(d, q, bk, c))));
        forms.add(w -> commentForm(w, q, bk, cs, more));
        String catalogue = q.url(1009, "bookid=" + bk.getIntValue("id") + "&siteid=" + bk.getIntValue("id") + "&name="
                + encode(bk.getString("name")));
        String read = "ndaction:readuserdo(" + catalogue + ",1)";
        // The bar: comment, tip, vote, gift, download, more, read. The detail page passes on a user action only when its
        // url names actionid=30001, 40006 or 40019 (in that case), so those name it so.
        String userdo = "ndaction:readuserdo(" + q.base + "?actionid=%1$d&act=%1$d&bookid=" + bk.getIntValue("id");
        String post = String.format(userdo, 30001) + ",12)";
        String tip = String.format(userdo, 40006) + ",15)";
        String vote = String.format(userdo, 40019) + ",16)";
        String gift = String.format(userdo, 40006) + "&booktype=0,18)";
        String download = "ndaction:readuserdo(" + catalogue + ",2)";
        forms.add(w -> form(w, "bar", "", 19, 1, 1, 1, "", List.of(d -> d.list(List.of(new Object[] {post, cs.size(), 2},
                new Object[] {tip, 0, 1}, new Object[] {vote, 0, 3}, new Object[] {gift, 0, 4}, new Object[] {download, 0, 6},
                new Object[] {q.page(8001, more), 0, 8}, new Object[] {read, 0, 5}),
                (c, o) -> c.s((String) o[0]).i((Integer) o[1]).i((Integer) o[2])))));
        return pageResponse(bk.getString("name"), forms);
    }

    private static byte[] pageResponse(String title, List<Consumer<Wire>> forms) {
        Wire w = ok().s("").bytes(null).b(false).s("").i(0).s(title);
        w.i(forms.size());
        forms.forEach(w::obj);
        return w.obj(null).toBytes();
    }

    /** A form of ads: style 1 holds one PortalItem_Style1 per ad unit (gdsId, gdsType); style 18 one
     * PortalItem_Style18 holding the head-ad images (img, href) as JSON and their column count. */
    private static void adForm(Wire w, JSONObject f) {
        JSONArray ads = f.getJSONArray("ads");
        int style = f.getIntValue("style");
        form(w, f.getString("name"), "", style, 1, ads.size(), ads.size(), "", style == 18
                ? List.of(d -> d.ss(ads.toJSONString(), String.valueOf(f.getIntValue("columns"))))
                : each(ads.toJavaList(JSONObject.class), (d, a) -> d.i(0).s(a.getString("gdsId")).i(a.getIntValue("gdsType"))
                        .ss("", "").b(false).i(0).i(0).s("")));
    }

    /** A PortalForm: its fields, then its items, each a frame of the form's style. */
    private static void form(Wire w, String name, String caption, int style, int pageIndex, int pageSize, long total,
                             String listAction, List<Consumer<Wire>> items) {
        w.s(caption).l(0).s(name).i(0).ss("", listAction, "", "").i(pageIndex).i(pageSize).l(total).i(1).i(style)
                .ss("", "", "");
        w.i(items.size());
        items.forEach(w::obj);
    }

    private static <T> List<Consumer<Wire>> each(List<T> list, BiConsumer<Wire, T> f) {
        List<Consumer<Wire>> out = new ArrayList<>();
        for (T t : list) {
            out.add(w -> f.accept(w, t));
        }
        return out;
    }

    /** The page of list that the request's pageindex (1-based) and pagesize ask for. */
    private static <T> List<T> slice(Req q, List<T> list) {
        return slice(q, list, Math.max(1, q.num("pagesize", store.getIntValue("pageSize"))));
    }

    private static <T> List<T> slice(Req q, List<T> list, int size) {
        int from = (Math.max(1, q.num("pageindex", 1)) - 1) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    /** A form of style 4 (book list) holding the requested page (pageSize books unless asked otherwise). */
    private static void bookForm(Wire w, Req q, String name, String caption, List<JSONObject> list, String params, int pageSize) {
        int size = Math.max(1, q.num("pagesize", pageSize));
        form(w, name, caption, 4, Math.max(1, q.num("pageindex", 1)), size, list.size(), q.page(q.num("act", 8001), params),
                each(slice(q, list, size), (d, bk) -> bookItem(d, q, bk)));
    }

    /** PortalItem_Style4 of a book. */
    private static void bookItem(Wire w, Req q, JSONObject bk) {
        int id = bk.getIntValue("id");
        w.i(0).s(bk.getString("category")).s(q.page(8001, "bookid=" + id)).s("").i(0).s(bk.getString("intro")).i(0)
                .ss("", String.valueOf(bookComments(id).size()), "", "", "", "", "", "").i(0).ss("", "")
                .s(bk.getString("author")).s("").s(bk.getString("name")).s("0").s(bk.getString("updated"))
                .s(bk.getString("author")).s("").i(words(bk));
    }

    private static int words(JSONObject bk) {
        int n = 0;
        for (Object c : bk.getJSONArray("chapters")) {
            n += ((JSONObject) c).getString("text").length();
        }
        return n;
    }

    /** PortalItem_Style4 of a chapter: its name, whether it is free or paid for, and a link to the catalogue (1009). */
    private static void chapterItem(Wire w, Req q, JSONObject bk, JSONObject c) {
        boolean open = open(bk, c);
        int id = bk.getIntValue("id");
        String catalogue = q.url(1009, "bookid=" + id + "&siteid=" + id + "&name=" + encode(bk.getString("name")));
        w.i(0).ss("", "ndaction:readuserdo(" + catalogue + ",1)", "").i(0).s("").i(0).ss("", "", "", "", "", "", "", "").i(0).ss("", "")
                .s(open ? "Free" : bk.getIntValue("price") + " coins").s("").s(c.getString("name"))
                .ss("", "", "", "").i(c.getString("text").length());
    }

    /** PortalItem_Style8: the head of a book's detail page. */
    private static void detailItem(Wire w, JSONObject bk) {
        int id = bk.getIntValue("id");
        w.ss(bk.getString("author") + " | " + bk.getString("category"), "", "0", "0", "0").i(0).ss("0", "0", "", "", "", "", "0", String.valueOf(id), "4.5", bk.getString("name"),
                        bk.getString("updated")).obj(null).obj(null);
    }

    /** A form of style 9 with the requested page of a book's comments. */
    private static void commentForm(Wire w, Req q, JSONObject bk, List<JSONObject> cs, String more) {
        String post = "ndaction:readuserdo(" + q.url(7001, "bookid=" + bk.getIntValue("id")) + ",12)";
        form(w, "comments", "Comments (" + cs.size() + ")", 9, Math.max(1, q.num("pageindex", 1)),
                Math.max(1, q.num("pagesize", store.getIntValue("pageSize"))), cs.size(), q.page(8001, more),
                each(slice(q, cs), (d, c) -> d.s(q.page(8001, "bookid=" + bk.getIntValue("id"))).s("")
                        .s(c.getString("id")).s("").s(c.getString("content")).i(0).ss("", "", "").i(0).i(0).i(0).i(0)
                        .ss("0", "").i(3).ss(String.valueOf(replies(c).size()), "ndaction:readuserdo(" + q.url(7001,
                                "bookid=" + bk.getIntValue("id") + "&commentid=" + c.getString("id")) + ",12)", "", "")
                        .i(c.getIntValue("score")).ss("", "", "", "", c.getString("up"), c.getString("user"), "")
                        .list(replies(c).toJavaList(JSONObject.class), (r, x) -> r.ss(c.getString("id"), x.getString("content"), "", "").i(0)
                                .ss(x.getString("toName"), x.getString("user"))).i(0)));
    }

    /** The replies to comment c, oldest first. */
    private static JSONArray replies(JSONObject c) {
        if (c.getJSONArray("replies") == null) {
            c.put("replies", new JSONArray());
        }
        return c.getJSONArray("replies");
    }

    // ---- search ----

    private static String keyword(Req q) {
        return q.str("Keyword");
    }

    private static List<JSONObject> find(String kw) {
        String k = kw.toLowerCase(Locale.ROOT);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            JSONObject bk = books.getJSONObject(i);
            String text = (bk.getString("name") + "\n" + bk.getString("author") + "\n" + bk.getString("intro")
                    + "\n" + bk.getString("category")).toLowerCase(Locale.ROOT);
            if (text.contains(k)) {
                list.add(bk);
            }
        }
        return list;
    }

    /** 5001: the books matching the posted keyword, a page at a time; the list action keeps the keyword
     * (encoded twice: the app decodes an action's argument once before it requests it). */
    private static byte[] search(Req q) {
        String kw = keyword(q);
        if (kw.isEmpty()) {
            return fail("empty keyword");
        }
        List<JSONObject> list = find(kw);
        return pageResponse("Search", List.of(w -> bookForm(w, q, "result", "Results for \"" + kw + "\": " + list.size(),
                list, "Keyword=" + encode(encode(kw)), store.getIntValue("pageSize"))));
    }

    /** 5002: suggestions for the posted keyword: matching names (style 3) and the best match (style 4). */
    private static byte[] suggest(Req q) {
        String kw = keyword(q);
        if (kw.isEmpty()) {
            return fail("empty keyword");
        }
        List<JSONObject> list = find(kw);
        List<Consumer<Wire>> forms = new ArrayList<>();
        if (!list.isEmpty()) {
            forms.add(w -> form(w, "top", "", 4, 1, 1, 1, "", List.of(d -> bookItem(d, q, list.get(0)))));
        }
        forms.add(w -> form(w, "names", "", 3, 1, list.size(), list.size(), "", each(list, (d, bk) -> d.i(0)
                .s(bk.getString("author")).s(bk.getString("name")).i(0).ss("", bk.getString("intro"), bk.getString("name"),
                        q.page(8001, "bookid=" + bk.getIntValue("id")), "", "", "", "", "", "", ""))));
        return pageResponse("Search", forms);
    }

    /** 105: the hot words; each searches for itself. */
    private static byte[] hotWords(Req q) {
        List<String> words = store.getJSONArray("hotWords").toJavaList(String.class);
        return ok().list(words, (w, word) -> w.ss("ndaction:searchbook(" + encode(word) + ")", "", word)).toBytes();
    }

    // ---- books ----

    /** 40004: BookBasicInfo of the book named by resId (or bookid). */
    private static byte[] bookInfo(Req q) {
        JSONObject bk = book(bookId(q));
        if (bk == null) {
            return fail("no such book");
        }
        return basicInfo(ok(), q, bk).toBytes();
    }

    /** The BookBasicInfo fields of bk. */
    private static Wire basicInfo(Wire w, Req q, JSONObject bk) {
        return w.s(bk.getString("author")).i(0).i(bk.getIntValue("id")).s(bk.getString("name"))
                .i(bk.getJSONArray("chapters").size()).s("").s(bk.getString("intro")).s(readHref(q, bk))
                .s(bk.getString("updated") + " 00:00:00");
    }

    /** 40032: the gift of code sn (store.json redeemCodes); a book (type 3) comes with its BookBasicInfo. */
    private static byte[] redeem(Req q) {
        JSONObject gift = store.getJSONObject("redeemCodes").getJSONObject(q.str("sn"));
        if (gift == null) {
            return fail(q.str("sn").isEmpty() ? "no code" : "invalid code: " + q.str("sn"));
        }
        JSONObject bk = book(gift.getIntValue("bookId"));
        return ok().s("").s(gift.getString("msg")).i(0).i(gift.getIntValue("type"))
                .obj(bk == null ? null : w -> basicInfo(w, q, bk)).toBytes();
    }

    private static String readHref(Req q, JSONObject bk) {
        return q.page(8001, "bookid=" + bk.getIntValue("id"));
    }

    private static JSONObject chapter(JSONObject bk, int id) {
        for (Object o : bk.getJSONArray("chapters")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static boolean open(JSONObject bk, JSONObject c) {
        return c.getBooleanValue("free") || paid.contains(bk.getIntValue("id") + "/" + c.getIntValue("id"));
    }

    /** 1009: page pi (1-based, ps chapters long) of the catalogue of BookId, then the chapter-end ads (store.json chapterAds). */
    private static byte[] chapterList(Req q) {
        JSONObject bk = book(q.num("BookId", 0));
        if (bk == null) {
            return fail("no such book");
        }
        List<JSONObject> chapters = bk.getJSONArray("chapters").toJavaList(JSONObject.class);
        JSONObject chapterAds = store.getJSONObject("chapterAds");
        int size = Math.max(1, q.num("ps", 100));
        int from = (Math.max(1, q.num("pi", 1)) - 1) * size;
        List<JSONObject> page = from >= chapters.size() ? new ArrayList<>()
                : chapters.subList(from, Math.min(chapters.size(), from + size));
        return ok().s(bk.getString("name")).i(bk.getBooleanValue("finished") ? 1 : 0)
                .i(Math.max(1, (chapters.size() + size - 1) / size))
                .list(page, (w, c) -> w.ss(c.getString("id"), c.getString("name"), q.chapterUrl(bk, c))
                        .i(c.getBooleanValue("free") ? 0 : 1).s(c.getString("id"))
                        .i(c.getBooleanValue("free") ? 0 : bk.getIntValue("price")))
                .list(chapterAds.getJSONArray("units").toJavaList(JSONObject.class), (w, u) -> w.i(u.getIntValue("adType"))
                        .i(u.getIntValue("adsdkType")).s(u.getString("gdsId")).i(u.getIntValue("ratio")))
                .obj(w -> w.ss(chapterAds.getString("delAdRemark"), chapterAds.getString("delAdUrl"))
                        .b(chapterAds.getBooleanValue("isShowDelAd"))).toBytes();
    }

    /** A chapter's text as a zip holding &lt;ChapterId&gt;.txt (UTF-8); 403 while it is charged and unpaid. */
    /** 1300: the url of the pack of LangId (md5 left empty, so the app always fetches it); empty without a pack. */
    private static byte[] langPack(Req q) {
        boolean has = store.getJSONObject("langPacks").containsKey(q.str("LangId"));
        return ok().ss("", "", "", has ? q.root + LANG_PATH + "?LangId=" + q.str("LangId") : "").toBytes();
    }

    private static void serveLangPack(HttpExchange ex) throws IOException {
        JSONObject pack;
        synchronized (StubServer.class) {
            pack = store.getJSONObject("langPacks").getJSONObject(new Req(ex).str("LangId"));
        }
        byte[] body = pack == null ? new byte[0] : pack.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(pack == null ? 404 : 200, pack == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void serveChapter(HttpExchange ex) throws IOException {
        byte[] body = null;
        int status = 404;
        Req q = new Req(ex);
        synchronized (StubServer.class) {
            JSONObject bk = book(q.num("BookId", 0));
            JSONObject c = bk == null ? null : chapter(bk, q.num("ChapterId", 0));
            if (c != null && !open(bk, c)) {
                status = 403;
            } else if (c != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(buf)) {
                    zip.putNextEntry(new ZipEntry(c.getIntValue("id") + ".txt"));
                    zip.write(c.getString("text").getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                body = buf.toByteArray();
                status = 200;
            }
        }
        ex.getResponseHeaders().set("Content-Type", body != null ? "application/zip" : "text/plain");
        ex.sendResponseHeaders(status, body != null ? body.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    // ---- web pages and files ----

    /**
     * WEB_PATH: &lt;name&gt;.html answers the page of that name in web.json as plain HTML (the query, such as the
     * privacy page's client_proid, is not needed); resource/smiley_image.zip the smiley pack; fonts/&lt;name&gt;.ttf the file
     * of a font in store.json fonts (data/&lt;name&gt;.ttf). 404 for anything else.
     */
    private static void serveWeb(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(WEB_PATH.length());
        JSONObject web = JSON.parseObject(read("web.json"));
        JSONObject page = name.endsWith(".html") ? web.getJSONObject("pages").getJSONObject(name.replace(".html", "")) : null;
        byte[] body = null;
        if (page != null) {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(page.getString("title")).append("</title></head><body><h1>").append(page.getString("title"))
                    .append("</h1>");
            for (Object p : page.getJSONArray("text")) {
                html.append("<p>").append(p).append("</p>");
            }
            body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        } else if ("resource/smiley_image.zip".equals(name)) {
            body = smileyPack(web.getJSONArray("smileys").toJavaList(JSONObject.class));
        } else if (name.startsWith("fonts/") && store.getJSONArray("fonts").stream()
                .anyMatch(f -> name.equals("fonts/" + ((JSONObject) f).getString("name") + ".ttf"))) {
            body = readBytes(name.substring("fonts/".length()));
        }
        ex.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : page != null ? "text/html; charset=utf-8"
                : name.endsWith(".ttf") ? "font/ttf" : "application/zip");
        ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** The smiley pack: downsmiley.ini (a "text=image" line a smiley) and each image, the placeholder smiley.png. */
    private static byte[] smileyPack(List<JSONObject> smileys) throws IOException {
        byte[] image = readBytes("smiley.png");
        StringBuilder ini = new StringBuilder();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            for (JSONObject smiley : smileys) {
                ini.append(smiley.getString("text")).append('=').append(smiley.getString("image")).append('\n');
                zip.putNextEntry(new ZipEntry(smiley.getString("image")));
                zip.write(image);
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("downsmiley.ini"));
            zip.write(ini.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return buf.toByteArray();
    }

    /** 8004: the book a deep link names (BookId). */
    private static byte[] deepLinkBook(Req q) {
        JSONObject bk = book(bookId(q));
        if (bk == null) {
            return fail("no such book");
        }
        return ok().i(bk.getIntValue("id")).s(bk.getString("name")).s(readHref(q, bk)).toBytes();
    }

    /** 50037: the user's coupons newer than MaxId (the highest id the app has seen), and the highest id. */
    private static byte[] coupons(Req q) {
        int max = q.num("MaxId", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : store.getJSONArray("coupons").toJavaList(JSONObject.class)) {
            if (c.getIntValue("id") > q.num("MaxId", 0)) {
                list.add(c);
                max = Math.max(max, c.getIntValue("id"));
            }
        }
        return ok().i(max).list(list, (w, c) -> w.ss("", "", c.getString("desc"), c.getString("endTime"),
                c.getString("expireTime"), "").i(c.getIntValue("id")).ss(c.getString("money"), c.getString("name"))
                .i(c.getIntValue("needCharge"))).toBytes();
    }

    /** 40054 (recommended books for the shelf) and 3009 (one recommendation group of them, then the shelf's ad cell: store.json shelfAd). */
    private static byte[] shelfBooks(Req q, int act) {
        List<JSONObject> list = books.toJavaList(JSONObject.class);
        BiConsumer<Wire, JSONObject> item = (w, bk) -> w.s(bk.getString("intro"))
                .s(bk.getString("id")).s(bk.getString("name")).s("").s(readHref(q, bk));
        if (act == 3009) {
            JSONObject ad = store.getJSONObject("shelfAd");
            return ok().list(List.of(store), (w, s) -> w.ss("1", "", q.page(8001, "id=store"), "Recommended")
                    .list(list, item)).obj(w -> w.i(ad.getIntValue("id")).i(ad.getIntValue("everyNum"))
                    .i(ad.getIntValue("positionIndex")).s(ad.getString("delAdUrl")).list(ad.getJSONArray("units")
                    .toJavaList(JSONObject.class), (u, a) -> u.i(a.getIntValue("adShowType")).i(a.getIntValue("adType"))
                    .s(a.getString("unitID"))).b(ad.getBooleanValue("isShowDelAd"))).toBytes();
        }
        return ok().list(list, item).toBytes();
    }

    // ---- user ----

    /** 1001: the user with the current balance, unexpired gift money, level icons and the tabs switched on for them. */
    private static byte[] userInfo(Req q) {
        return ok().i(1).s(user.getString("account")).ss("", "", "").i(0).s(user.getString("email")).b(false)
                .s(levelIcons(q))
                .i(user.getIntValue("expLv")).i(giftTotal()).b(false).s("").b(user.getBooleanValue("isShowNoviceEntrance"))
                .b(user.getBooleanValue("vip")).i(0).b(user.getBooleanValue("lastFunction")).i(balance).i(0).s(user.getString("nick"))
                .b(user.getBooleanValue("personalMainPage")).s(user.getString("phone")).b(false).i(0).s(String.valueOf(user.getOrDefault("head", "")))
                .i(user.getIntValue("id")).i(shopType).obj(null).toBytes();
    }

    /** 1001 with account and password: signs that user in; the first password given to an account sets it. */
    private static byte[] login(Req q) {
        JSONObject u = find("account", q.str("account"));
        if (u == null || q.str("password").isEmpty() || u.containsKey("pwd") && !u.getString("pwd").equals(q.str("password"))) {
            return fail(u == null ? "no such account" : "wrong password");
        }
        u.putIfAbsent("pwd", q.str("password"));
        user = u;
        return userInfo(q);
    }

    /** The user's level as image tags: one star a level, up to 7. */
    private static String levelIcons(Req q) {
        return ("<img src='" + q.root + "/level/star.png'/>").repeat(Math.min(7, user.getIntValue("expLv")));
    }

    /** The user's gift money (giftMoney: source, num coins, endTime) not yet expired. */
    private static List<JSONObject> giftMoney() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        List<JSONObject> list = new ArrayList<>();
        for (Object g : user.getJSONArray("giftMoney") == null ? new JSONArray() : user.getJSONArray("giftMoney")) {
            if (((JSONObject) g).getString("endTime").compareTo(now) > 0) {
                list.add((JSONObject) g);
            }
        }
        return list;
    }

    private static int giftTotal() {
        return giftMoney().stream().mapToInt(g -> g.getIntValue("num")).sum();
    }

    /** 41000: stores the chat Message to ToUserId and answers the server's time of it (text and milliseconds); to
     * support, also the answer whose keyword the message holds (or the fallback) as an auto reply to vote on. */
    private static byte[] sendChat(Req q) {
        if (q.str("ToUserId").isEmpty() || q.str("Message").isEmpty()) {
            return fail(q.str("ToUserId").isEmpty() ? "no receiver" : "empty message");
        }
        chats.add(new String[] {q.str("ToUserId"), q.str("Message")});
        JSONObject support = store.getJSONObject("chatSupport");
        String answer = null;
        if (support.getString("uid").equals(q.str("ToUserId"))) {
            answer = support.getString("fallback");
            for (JSONObject a : support.getJSONArray("answers").toJavaList(JSONObject.class)) {
                if (answer.equals(support.getString("fallback"))
                        && q.str("Message").toLowerCase(Locale.ROOT).contains(a.getString("keyword"))) {
                    answer = a.getString("text");
                }
            }
        }
        String replyId = "r" + (supportReplies.size() + 1);
        String msg = "<msg><content>" + answer + "</content><replyid>" + replyId + "</replyid></msg>";
        if (answer != null) {
            supportReplies.put(replyId, 0);
        }
        return ok().s(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date())).l(System.currentTimeMillis())
                .obj(answer == null ? null : w -> w.ss("ndaction:readmsg()", "", "", "").i(0).s(msg).l(0)
                        .s(support.getString("nick")).i(0).l(user.getIntValue("id")).s("").l(0).i(1)
                        .l(Long.parseLong(support.getString("uid")))).toBytes();
    }

    /** 50035: registers (or signs in) the user of Phone once an SMSCode is given. */
    private static byte[] registerPhone(Req q) {
        if (q.str("Phone").isEmpty() || q.str("SMSCode").isEmpty()) {
            return fail("phone and sms code needed");
        }
        user = find("phone", q.str("Phone"));
        if (user == null) {
            int id = users.getJSONObject(users.size() - 1).getIntValue("id") + 1;
            user = new JSONObject().fluentPut("id", id).fluentPut("account", "user" + id).fluentPut("nick", q.str("Phone"))
                    .fluentPut("email", "").fluentPut("phone", q.str("Phone")).fluentPut("expLv", 1);
            users.add(user);
        }
        return ok().toBytes();
    }

    private static JSONObject find(String key, String value) {
        for (int i = 0; i < users.size(); i++) {
            if (value.equals(users.getJSONObject(i).getString(key))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** 12042: the app config as key-value pairs; a value starting with "/" (a page here) becomes this server's url. */
    private static byte[] appConfig() {
        List<Map.Entry<String, Object>> list = new ArrayList<>(store.getJSONObject("config").entrySet());
        String root = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        return ok().list(list, (w, e) -> w.ss(e.getKey(), String.valueOf(e.getValue()).startsWith("/")
                ? root + e.getValue() : String.valueOf(e.getValue()))).toBytes();
    }

    /** 41003: stores the push token (ClientId) of the device. */
    private static byte[] pushToken(Req q) {
        String token = q.str("ClientId");
        if (token.isEmpty()) {
            return fail("no token");
        }
        pushTokens.put(q.str("tokentype"), token);
        return ok().toBytes();
    }

    /** 70006: turns the new-chapter push of the book BookIDS on (StateType 1) or off (0). */
    private static byte[] chapterPush(Req q) {
        int state = q.num("StateType", -1);
        return book(q.num("BookIDS", 0)) == null || state < 0 || state > 1 ? fail("bad book or state") : ok().toBytes();
    }

    /** No act: the shelf book count (the books 40054 lists), as XML. */
    private static byte[] shelfCount() {
        return ("<root><resultState><code>0</code></resultState><data><Count>" + books.size()
                + "</Count></data></root>").getBytes(StandardCharsets.UTF_8);
    }

    /** 1024: records the user as real-name checked when a Name and an IdCard are given. */
    private static byte[] realName(Req q) {
        if (q.str("Name").isEmpty() || q.str("IdCard").isEmpty()) {
            return fail("name and id card needed");
        }
        user.put("realName", true);
        return ok().toBytes();
    }

    /** 602: stores the given profile fields (NickName, Introduce, Sex, ...); a posted PNG becomes the head image, under a
     * url named by its content that 1001 answers; an empty NickName is refused. */
    private static byte[] editProfile(Req q) {
        if (q.p.containsKey("NickName") && q.str("NickName").isEmpty()) {
            return fail("empty nickname");
        }
        if (q.body.length > 8 && new String(q.body, 1, 3, StandardCharsets.ISO_8859_1).equals("PNG")) {
            user.put("head", q.root + "/head/" + user.getIntValue("id") + "-" + Arrays.hashCode(q.body) + ".png");
        }
        for (String[] f : new String[][] {{"NickName", "nick"}, {"Introduce", "intro"}, {"Sex", "sex"},
                {"Province", "province"}, {"City", "city"}, {"Birthday", "birthday"}, {"Country", "country"}}) {
            if (q.p.containsKey(f[0])) {
                user.put(f[1], q.str(f[0]));
            }
        }
        return ok().toBytes();
    }

    /** 610: stores on the user each privacy switch posted (ShowReadRecord, AcceptMessage: 1 on, 0 off). */
    private static byte[] privacy(Req q) {
        boolean any = false;
        for (String key : new String[] {"ShowReadRecord", "AcceptMessage"}) {
            if (!q.str(key).isEmpty()) {
                user.put(key, q.num(key, 1) == 1);
                any = true;
            }
        }
        return any ? ok().toBytes() : fail("no privacy switch");
    }

    /** 605: sets the password (Pwd, as the app sends it); a stored one must be matched by oldpwd. */
    private static byte[] setPassword(Req q) {
        String old = user.getString("pwd");
        if (q.str("Pwd").isEmpty() || old != null && !old.equals(q.str("oldpwd"))) {
            return fail(q.str("Pwd").isEmpty() ? "empty password" : "wrong old password");
        }
        user.put("pwd", q.str("Pwd"));
        return ok().toBytes();
    }

    /** 606 (password reset mail) and 609 (binds EMail to the account, shown by 1001). */
    private static byte[] mail(Req q, int act) {
        String mail = q.str("EMail");
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("invalid mail address");
        }
        if (act == 609) {
            user.put("email", mail);
        }
        return Wire.head(OK, act == 609 ? "mail bound" : "reset mail sent to " + mail, 0).toBytes();
    }

    // ---- sign-in and points ----

    /** Task ids: the daily sign-in (finished by signing in) and watching a video (finished by 3509 action=12). */
    static final int TASK_SIGN = 1;
    static final int TASK_VIDEO = 12;
    static final int SIGN_POINTS = 10;
    static final int TASK_POINTS = 5;
    /** The tips offered for an author (40010), in coins; every 100 coins come with a vote ticket. */
    static final Integer[] TIPS = {20, 50, 100, 200, 500, 1000};
    /** The reading task: finished once a book has READ_SECONDS of reading, worth READ_POINTS. */
    static final int TASK_READ = 20;
    static final int READ_SECONDS = 60;
    static final int READ_POINTS = 10;

    /** 3503: signs the user in for the day on its first call of the day, then answers points, tasks and sign state. */
    private static byte[] signInfo() {
        String today = today();
        if (!today.equals(signDay)) {
            signDay = today;
            signDays++;
            points += SIGN_POINTS;
            tasks.put(TASK_SIGN, 1);
            tasks.putIfAbsent(TASK_VIDEO, 0);
        }
        BiConsumer<Wire, Integer> task = (w, id) -> w.b(tasks.get(id) > 0).b(tasks.get(id) == 2).i(id).s("");
        return ok().i(points).list(List.of(TASK_SIGN), task)
                .obj(w -> w.b(true).b(tasks.get(TASK_VIDEO) > 0).i(signDays))
                .list(List.of(TASK_VIDEO), task).toBytes();
    }

    /** The day a sign-in counts for. */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    /** 3525: the shelf's sign panel: the banners and recommended books of store.json signPanel, and the sign state
     * that 3503 answers (this call signs nobody in). */
    private static byte[] signPanel(Req q) {
        JSONObject panel = store.getJSONObject("signPanel");
        List<JSONObject> recommended = new ArrayList<>();
        for (Object id : panel.getJSONArray("books")) {
            recommended.add(book((Integer) id));
        }
        boolean signed = today().equals(signDay);
        return ok().list(panel.getJSONArray("banners").toJavaList(JSONObject.class), (w, b) -> w.s(b.getString("img"))
                .s(q.page(8001, "id=" + b.getString("page"))))
                .list(recommended, (w, bk) -> w.ss(bk.getString("id"), bk.getString("name"), "", bk.getString("intro"),
                        readHref(q, bk)))
                .obj(w -> w.b(signed).b(signed && tasks.get(TASK_VIDEO) > 0).i(signDays)).toBytes();
    }

    static final int LOTTERY_COST = 20;

    /** 3512: a lottery draw for LOTTERY_COST points; the prizes 1..8 (2 points each per number) come in turn. */
    private static byte[] lottery() {
        if (points < LOTTERY_COST) {
            return fail("not enough points: " + points + " of " + LOTTERY_COST);
        }
        int id = draws++ % 8 + 1;
        points += 2 * id - LOTTERY_COST;
        return Wire.head(OK, "won " + 2 * id + " points", 0).ss("", "", String.valueOf(id), 2 * id + " points").obj(null)
                .toBytes();
    }

    /** 3505: claims the points of a finished task (taskId) once. */
    private static byte[] claimTask(Req q) {
        Integer state = tasks.get(q.num("taskId", 0));
        if (state == null || state != 1) {
            return fail(state == null || state == 0 ? "task not finished" : "reward already claimed");
        }
        tasks.put(q.num("taskId", 0), 2);
        points += TASK_POINTS;
        return Wire.head(OK, "+" + TASK_POINTS + " points", 0).i(TASK_POINTS).toBytes();
    }

    /** 3509: marks the task named by action as finished. */
    private static byte[] finishTask(Req q) {
        Integer state = tasks.get(q.num("action", 0));
        if (state == null) {
            return fail("no such task");
        }
        tasks.put(q.num("action", 0), Math.max(state, 1));
        return Wire.head(OK, "task finished", 0).toBytes();
    }

    // ---- comments ----

    /** 30001/30004/7001: stores a comment (Content or content, Score) on BookId and answers with the list. */
    private static byte[] postComment(Req q) {
        if (!q.str("commentid").isEmpty()) {
            JSONObject c = null;
            for (int i = 0; i < comments.size(); i++) {
                c = q.str("commentid").equals(comments.getJSONObject(i).getString("id")) ? comments.getJSONObject(i) : c;
            }
            if (c == null || q.str("Content").isEmpty()) {
                return fail(c == null ? "no such comment" : "empty reply");
            }
            replies(c).add(new JSONObject().fluentPut("user", user.getString("nick")).fluentPut("content", q.str("Content"))
                    .fluentPut("toName", q.str("toName")));
            return ok().i(replies(c).size()).i(1).s("reply posted").i(0).obj(null).toBytes();
        }
        JSONObject bk = book(q.num("BookId", 0));
        String text = q.str("Content");
        if (bk == null || text.isEmpty()) {
            return fail(bk == null ? "no such book" : "empty comment");
        }
        JSONObject c = new JSONObject();
        c.put("id", comments.isEmpty() ? 1 : comments.getJSONObject(comments.size() - 1).getIntValue("id") + 1);
        c.put("bookId", bk.getIntValue("id"));
        c.put("user", user.getString("nick"));
        c.put("score", q.num("Score", 5));
        c.put("up", 0);
        c.put("content", text);
        comments.add(c);
        List<JSONObject> cs = bookComments(bk.getIntValue("id"));
        // the app puts the answer's comments before those its page shows: the answer's page holds the new one alone
        q.p.put("pagesize", "1");
        Wire w = ok().i(cs.size()).i(1).s("comment posted");
        w.i(1).obj(f -> commentForm(f, q, bk, cs, "bookid=" + bk.getIntValue("id") + "&id=comments"));
        return w.obj(null).toBytes();
    }

    /** 6660: how many comments BookId has (without one: the user has written). */
    private static byte[] commentCount(Req q) {
        return ok().s(String.valueOf(commentsOf(q).size())).b(false).toBytes();
    }

    /** The comments of BookId, or without one the user's own, newest first. */
    private static List<JSONObject> commentsOf(Req q) {
        if (!q.str("bookId").isEmpty()) {
            return bookComments(q.num("bookId", 0));
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (user.getString("nick").equals(comments.getJSONObject(i).getString("user"))) {
                list.add(comments.getJSONObject(i));
            }
        }
        return list;
    }

    /** The accounts that up-voted comment c. */
    private static JSONArray voters(JSONObject c) {
        if (c.getJSONArray("voters") == null) {
            c.put("voters", new JSONArray());
        }
        return c.getJSONArray("voters");
    }

    private static JSONObject comment(String id) {
        for (int i = 0; i < comments.size(); i++) {
            if (id.equals(comments.getJSONObject(i).getString("id"))) {
                return comments.getJSONObject(i);
            }
        }
        return null;
    }

    /** 6661: page pi of the comments (see commentsOf); pages hold ps comments, commentPageSize at most. Type 1
     * (hot) orders them by up-votes. */
    private static byte[] commentList(Req q) {
        List<JSONObject> cs = commentsOf(q);
        if (q.num("type", 0) == 1) {
            cs.sort((a, b) -> b.getIntValue("up") - a.getIntValue("up"));
        }
        int size = Math.max(1, Math.min(q.num("ps", 20), store.getIntValue("commentPageSize")));
        int pi = Math.max(1, q.num("pi", 1));
        int from = (pi - 1) * size;
        List<JSONObject> page = from >= cs.size() ? new ArrayList<>() : cs.subList(from, Math.min(cs.size(), from + size));
        String me = user.getString("account");
        return ok().s("").s("Comments").list(List.of(page), (f, p) -> f.list(p, (w, c) -> w.ss("", c.getString("id"), "",
                c.getString("content")).i(voters(c).contains(me) ? 1 : 0).ss("", "").i(0).i(0).ss("0", "",
                String.valueOf(replies(c).size())).i(c.getIntValue("score")).ss("", "", String.join(",",
                voters(c).toJavaList(String.class)), c.getString("up"), c.getString("user"), "")
                .list(replies(c).toJavaList(JSONObject.class), (r, x) -> r.ss(x.getString("content"), "").i(0)
                        .ss(x.getString("toName"), x.getString("user")))))
                .obj(w -> w.i(cs.size()).i(size).i(pi).i(Math.max(1, (cs.size() + size - 1) / size))).toBytes();
    }

    /** 6663: the user up-votes CommentId (StateType 0) or takes the vote back (1); answers the new count. */
    private static byte[] voteComment(Req q) {
        JSONObject c = comment(q.str("CommentId"));
        String me = user.getString("account");
        boolean up = q.num("StateType", 0) == 0;
        if (c == null || voters(c).contains(me) == up) {
            return fail(c == null ? "no such comment" : up ? "already voted" : "not voted");
        }
        if (up) {
            voters(c).add(me);
        } else {
            voters(c).remove(me);
        }
        c.put("up", c.getIntValue("up") + (up ? 1 : -1));
        return ok().s(c.getString("up")).s(up ? "voted" : "vote withdrawn").toBytes();
    }

    /** 30022: deletes CommentId when it is the user's own. */
    private static byte[] deleteComment(Req q) {
        JSONObject c = comment(q.str("CommentId"));
        if (c == null || !user.getString("nick").equals(c.getString("user"))) {
            return fail(c == null ? "no such comment" : "not your comment");
        }
        comments.remove(c);
        return ok().s("").s("comment deleted").toBytes();
    }

    // ---- devices and chat ----

    /** The user's devices; the requesting one (guid) is added on its first request. */
    private static JSONArray deviceList(JSONObject u) {
        if (u.getJSONArray("devices") == null) {
            u.put("devices", new JSONArray());
        }
        return u.getJSONArray("devices");
    }

    private static JSONObject device(String guid) {
        for (Object o : deviceList(user)) {
            if (guid.equals(((JSONObject) o).getString("guid"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** 6011: the user's devices, this one (guid) first seen now, and which one is this. */
    private static byte[] devices(Req q) {
        if (!q.str("guid").isEmpty() && device(q.str("guid")) == null) {
            deviceList(user).add(new JSONObject().fluentPut("guid", q.str("guid")).fluentPut("name", q.str("device"))
                    .fluentPut("mt", q.num("mt", 0)).fluentPut("lastLogin", now()));
        }
        return ok().s(q.str("guid")).list(deviceList(user).toJavaList(JSONObject.class), (w, d) -> w.s(d.getString("guid"))
                .s(d.getString("name")).b(d.getBooleanValue("block")).s(d.getString("lastLogin")).i(d.getIntValue("mt")))
                .toBytes();
    }

    /** 6012 with DeviceGuid: Type 2 blocks the device, 1 lets it in again; not this device. */
    private static byte[] blockDevice(Req q) {
        JSONObject d = device(q.str("DeviceGuid"));
        if (d == null || d.getString("guid").equals(q.str("guid"))) {
            return fail(d == null ? "no such device" : "this device can not be blocked");
        }
        d.put("block", q.num("Type", 0) == 2);
        return Wire.head(OK, d.getBooleanValue("block") ? "device blocked" : "device unblocked", 0).toBytes();
    }

    /** 6012 without DeviceGuid: turns the account protection on (AcctProtect 1) or off. */
    private static byte[] protect(Req q) {
        user.put("protect", q.num("AcctProtect", 0) == 1);
        return Wire.head(OK, user.getBooleanValue("protect") ? "protection on" : "protection off", 0).toBytes();
    }

    /** 6013: signs the device LogoutDevice out, dropping it from the list; not this device. */
    private static byte[] logoutDevice(Req q) {
        JSONObject d = device(q.str("LogoutDevice"));
        if (d == null || d.getString("guid").equals(q.str("guid"))) {
            return fail(d == null ? "no such device" : "this device can not be signed out here");
        }
        deviceList(user).remove(d);
        return Wire.head(OK, "device signed out", 0).toBytes();
    }

    /** 41001 blocks BanUserId, 41002 lets the user write again. */
    private static byte[] ban(Req q, boolean on) {
        String id = q.str("BanUserId");
        if (id.isEmpty() || (on ? !banned.add(id) : !banned.remove(id))) {
            return fail(id.isEmpty() ? "no user" : on ? "already blocked" : "not blocked");
        }
        return ok().toBytes();
    }

    /** 41007: the user's vote on a support reply (replyId): IsUp 1 up, 0 down; once. */
    private static byte[] voteReply(Req q) {
        Integer vote = supportReplies.get(q.str("replyId"));
        if (vote == null || vote != 0) {
            return fail(vote == null ? "no such reply" : "already voted");
        }
        supportReplies.put(q.str("replyId"), q.num("IsUp", 0) == 1 ? 1 : -1);
        chatRecords.add(q.str("replyId") + (q.num("IsUp", 0) == 1 ? " up" : " down"));
        return ok().toBytes();
    }

    /** 41010: records a report of reportUserId. */
    private static byte[] reportUser(Req q) {
        if (q.str("reportUserId").isEmpty()) {
            return fail("no user");
        }
        chatRecords.add("reported " + q.str("reportUserId"));
        return Wire.head(OK, "report received", 0).toBytes();
    }

    // ---- purchase ----

    /** 20002: buys ChapterId of BookId from the balance; a short balance answers 10011 (unpaid). */
    private static byte[] buyChapter(Req q) {
        JSONObject bk = book(q.num("BookId", 0));
        JSONObject ch = bk == null ? null : chapter(bk, q.num("ChapterId", 0));
        if (ch == null) {
            return fail("no such chapter");
        }
        String key = bk.getIntValue("id") + "/" + ch.getIntValue("id");
        int price = bk.getIntValue("price");
        boolean open = open(bk, ch);
        if (!open && balance < price) {
            return Wire.head(NEED_CHARGE, "balance too low", 0).ss("", "").i(0).ss("", "", "balance too low")
                    .i(balance).s(String.valueOf(price)).ss("", "", "unpaid").i(0).obj(null)
                    .obj(w -> w.ss("Balance: " + balance, "", "Recharge to read on", "", "", "", "", "").i(0).i(0))
                    .i(0).toBytes();
        }
        if (!open) {
            balance -= price;
            paid.add(key);
            ledger.add(new String[] {now(), bk.getString("name") + " - " + ch.getString("name"), "-" + price});
        }
        return ok().ss("", "").i(0).ss("", "", "chapter bought").i(balance).s(open ? "0" : String.valueOf(price))
                .ss("", "", "bought").i(0).obj(null).obj(null).i(0).toBytes();
    }

    /** 20018: the pay panel of ChapterId of BookId: price, balance, its first lines; the recharge offer when short. */
    private static byte[] previewChapter(Req q) {
        JSONObject bk = book(q.num("BookId", 0));
        JSONObject ch = bk == null ? null : chapter(bk, q.num("ChapterId", 0));
        if (ch == null) {
            return fail("no such chapter");
        }
        int price = bk.getIntValue("price");
        boolean enough = balance >= price;
        String text = ch.getString("text");
        String lines = ch.getString("name") + "\n" + text.substring(0, text.indexOf('.') + 1);
        return ok().i(0).b(open(bk, ch)).b(enough).s(ch.getString("name") + ": " + price + " coins").i(balance)
                .ss("", "", "").obj(null).obj(null)
                .obj(w -> w.ss("Balance: " + balance, enough ? "" : "Recharge", enough ? "" : "Recharge to read on", "",
                        enough ? "" : "ndaction:rechargecoin(bookid=" + bk.getIntValue("id") + ")",
                        lines, null, enough ? "" : "Short of " + (price - balance) + " coins").i(0).i(0))
                .i(0).toBytes();
    }

    /** 20005: the paid chapter ids of BookId. */
    /** 20011: buys every charged chapter of BookId not paid yet, each at the book's price; 10011 when the balance is short. */
    private static byte[] buyBook(Req q) {
        JSONObject bk = book(q.num("BookId", 0));
        if (bk == null) {
            return fail("no such book");
        }
        List<String> keys = new ArrayList<>();
        for (JSONObject c : bk.getJSONArray("chapters").toJavaList(JSONObject.class)) {
            if (!open(bk, c)) {
                keys.add(bk.getIntValue("id") + "/" + c.getIntValue("id"));
            }
        }
        int price = bk.getIntValue("price") * keys.size();
        if (balance < price) {
            return Wire.head(NEED_CHARGE, "balance too low", 0).obj(null).toBytes();
        }
        balance -= price;
        paid.addAll(keys);
        ledger.add(new String[] {now(), bk.getString("name"), "-" + price});
        return ok().obj(w -> w.ss("", bk.getString("id"), bk.getString("name"), "", readHref(q, bk))).toBytes();
    }

    private static byte[] boughtChapters(Req q) {
        int id = q.num("BookId", 0);
        List<Long> ids = new ArrayList<>();
        for (String k : paid) {
            if (k.startsWith(id + "/")) {
                ids.add(Long.parseLong(k.substring(k.indexOf('/') + 1)));
            }
        }
        Wire w = ok().i(0).i(ids.size());
        ids.forEach(w::l);
        return w.toBytes();
    }

    /** 1028: the balance changes of the asked year and month (or the current one), newest first, a page (pi, ps) at a time. */
    private static byte[] transactions(Req q) {
        // Year 0 (none picked yet) asks for the current month.
        String month = q.num("year", 0) <= 0 ? now().substring(0, 7)
                : String.format(Locale.ROOT, "%04d-%02d", q.num("year", 0), q.num("month", 0));
        List<String[]> list = new ArrayList<>();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            if (ledger.get(i)[0].startsWith(month)) {
                list.add(ledger.get(i));
            }
        }
        int size = Math.max(1, q.num("ps", 20));
        int from = (Math.max(1, q.num("pi", 1)) - 1) * size;
        List<String[]> page = from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
        return ok().i(0).i(balance).list(page, (w, e) -> w.s(e[2]).i(e[2].startsWith("+") ? 1 : 2).ss(e[0], e[1]))
                .toBytes();
    }

    /** 40026: at the end of BookId, the other books of the catalogue. */
    private static byte[] endRecommend(Req q) {
        JSONObject bk = book(q.num("BookId", 0));
        if (bk == null) {
            return fail("no such book");
        }
        List<JSONObject> others = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            if (books.getJSONObject(i) != bk) {
                others.add(books.getJSONObject(i));
            }
        }
        // kept for a minute: the app opens the end screen from the cached answer
        return Wire.head(OK, "", 60).s(q.page(8001, "bookid=" + bk.getIntValue("id") + "&id=comments")).s("The end of " + bk.getString("name"))
                .b(false).ss("", "").i(0).s("").i(0).s("0").i(0)
                .list(others, (w, o) -> w.i(o.getIntValue("id")).ss(o.getString("name"), o.getString("category"),
                        o.getJSONArray("chapters").getJSONObject(0).getString("name"), o.getString("author"),
                        q.chapterUrl(o, o.getJSONArray("chapters").getJSONObject(0)), "", o.getString("intro"),
                        o.getBooleanValue("finished") ? "1" : "0", readHref(q, o))).toBytes();
    }

    /** 121 (with the user's profile: level icons, head, introduction) and 124: the user's comments, grouped by book. */
    private static byte[] myComments(Req q, int act) {
        Map<Integer, List<Integer>> byBook = new TreeMap<>();
        for (int i = 0; i < comments.size(); i++) {
            JSONObject c = comments.getJSONObject(i);
            if (user.getString("nick").equals(c.getString("user"))) {
                byBook.computeIfAbsent(c.getIntValue("bookId"), k -> new ArrayList<>()).add(c.getIntValue("id"));
            }
        }
        Wire w = ok().list(new ArrayList<>(byBook.values()), (b, ids) -> b.list(ids, (c, id) -> c.i(id).s("0")));
        if (act == 121) {
            w.obj(u -> u.ss(levelIcons(q), "", String.valueOf(user.getOrDefault("head", "")), user.getString("intro")).b(false).b(true).i(0).s(user.getString("nick")).i(0).i(0));
        }
        return w.toBytes();
    }

    /** 8101/70032: keeps an error report that the app posts. */
    private static byte[] report(Req q) {
        reports.add(new TreeMap<>(q.p));
        return ok().toBytes();
    }

    /** 40006: tips the author of BookId RewardNum coins (20 at least) from the balance; 10011 when it is short. */
    private static byte[] tip(Req q) {
        JSONObject bk = book(q.num("BookId", 0));
        int coins = q.num("RewardNum", 0);
        if (bk == null || coins < 20) {
            return fail(bk == null ? "no such book" : "tip at least 20 coins");
        }
        if (balance < coins) {
            return Wire.head(NEED_CHARGE, "balance too low", 0).s("").i(0).obj(null).toBytes();
        }
        balance -= coins;
        tickets += coins / 100;
        ledger.add(new String[] {now(), "Tip: " + bk.getString("name"), "-" + coins});
        return ok().s("You tipped " + bk.getString("author") + " " + coins + " coins").i(0).obj(null).toBytes();
    }

    /** 40019: votes num of the user's tickets for bookid. */
    private static byte[] vote(Req q) {
        JSONObject bk = book(q.num("bookid", 0));
        int num = q.num("num", 0);
        if (bk == null || num < 1) {
            return fail(bk == null ? "no such book" : "vote at least 1 ticket");
        }
        if (tickets < num) {
            return fail("not enough vote tickets");
        }
        tickets -= num;
        return ok().i(0).i(0).s("Voted " + num + " for " + bk.getString("name")).i(0).obj(null).toBytes();
    }

    /** 3907: at a chapter of bookId, offers the reading task's reward once the book has READ_SECONDS read and it is unclaimed. */
    private static byte[] readReward(Req q) {
        int read = readSeconds.getOrDefault(q.str("bookId"), 0);
        boolean show = read >= READ_SECONDS && tasks.getOrDefault(TASK_READ, 0) < 2;
        if (show) {
            tasks.put(TASK_READ, 1);
        }
        return ok().ss("Claim", "").b(show).s("").s("You have read " + read / 60 + " min").i(TASK_READ)
                .s("+" + READ_POINTS + " points for reading").toBytes();
    }

    /** 3903: claims the reading task's reward (TaskId) once it is finished, once. */
    private static byte[] claimReadReward(Req q) {
        if (q.num("TaskId", 0) != TASK_READ || tasks.getOrDefault(TASK_READ, 0) != 1) {
            return fail(tasks.getOrDefault(TASK_READ, 0) == 2 ? "reward already claimed" : "task not finished");
        }
        tasks.put(TASK_READ, 2);
        points += READ_POINTS;
        return Wire.head(OK, "+" + READ_POINTS + " points", 0).i(0).toBytes();
    }

    /** 7001 with feedback=1: keeps the posted content with the error reports. */
    private static byte[] feedback(Req q) {
        if (q.str("content").isEmpty()) {
            return fail("empty feedback");
        }
        reports.add(new TreeMap<>(q.p));
        return ok().i(0).i(1).s("Thank you for your feedback").i(0).obj(null).toBytes();
    }

    /** 50043 (Times seconds of BookId) and 40074 (reading stats; DoType 7 carries TimeSpan seconds): adds up the time read. */
    private static byte[] readTime(Req q, int act) {
        int secs = act == 50043 ? q.num("Times", 0) : "7".equals(q.str("DoType")) ? q.num("TimeSpan", 0) : 0;
        if (secs < 0 || q.str("BookId").isEmpty()) {
            return fail("bad reading time");
        }
        readSeconds.merge(q.str("BookId"), secs, Integer::sum);
        return ok().toBytes();
    }

    /** 40064 (the gift records of BookId, newest first) and 40021 (its givers ranked by coins), paged by pi/ps. */
    private static byte[] giftList(Req q, int act) {
        List<JSONObject> list = new ArrayList<>();
        Map<Integer, JSONObject> byUser = new TreeMap<>();
        for (int i = gifts.size() - 1; i >= 0; i--) {
            JSONObject g = gifts.getJSONObject(i);
            if (g.getIntValue("bookId") == q.num("BookId", 0)) {
                list.add(g);
                JSONObject u = byUser.computeIfAbsent(g.getIntValue("userId"), k -> new JSONObject());
                u.put("id", g.getIntValue("userId"));
                u.put("coin", u.getIntValue("coin") + g.getIntValue("coin"));
                ((Map<String, Integer>) u.computeIfAbsent("gifts", k -> new TreeMap<String, Integer>())).merge(g.getString("gift"), 1, Integer::sum);
            }
        }
        if (act == 40021) {
            list = new ArrayList<>(byUser.values());
            list.sort((a, b) -> b.getIntValue("coin") - a.getIntValue("coin"));
        }
        int size = Math.max(1, q.num("ps", 20));
        int from = (Math.max(1, q.num("pi", 1)) - 1) * size;
        List<JSONObject> page = from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
        Wire w = ok().ss("", act == 40064 ? "Send a gift" : "Ranking");
        if (act == 40064) {
            return w.list(page, (e, g) -> e.ss("", "", "").i(0).ss("", String.valueOf(g.getIntValue("coin")),
                    g.getString("gift"), g.getString("user"), "")).toBytes();
        }
        return w.list(page, (e, u) -> e.ss("", "").i(0).s("").i(u.getIntValue("id")).i(from + page.indexOf(u) + 1).s("")
                .list(new ArrayList<>(((Map<String, Integer>) u.get("gifts")).values()), (c, n) -> c.s("").i(n))).toBytes();
    }

    // ---- pay offers ----

    /** 40071: the VIP plans, the first one chosen, and the pay method codes of each plan type. */
    private static byte[] vipPlans() {
        List<JSONObject> plans = pay.getJSONArray("vipPlans").toJavaList(JSONObject.class);
        return ok().list(plans, (w, p) -> w.i(plans.indexOf(p) == 0 ? 1 : 0).ss(p.getString("itemId"), p.getString("money"))
                .i(p.getIntValue("type"))).obj(w -> w.list(pay.getJSONArray("vipWays").toJavaList(JSONObject.class),
                (c, t) -> {
                    List<Integer> codes = t.getJSONArray("codes").toJavaList(Integer.class);
                    c.i(t.getIntValue("type")).i(codes.size());
                    codes.forEach(c::i);
                }))
                .toBytes();
    }

    /** 10301 (action 12): the charge items of the VIP plans, their price as the needed money. */
    private static byte[] vipCharges(Req q) {
        if (q.num("action", 0) != 12) {
            return fail("unknown action");
        }
        return ok().s("vip").list(pay.getJSONArray("vipCharges").toJavaList(JSONObject.class), (w, c) -> w.i(c.getIntValue("code"))
                .ss(c.getString("shopItemId"), c.getString("itemId")).i(c.getIntValue("money")).s(c.getString("money")).i(0)
                .ss(c.getString("subTitle"), c.getString("title"))).toBytes();
    }

    /** 3707: the coin packages (paySource names the book when asked from a book's pay page) and the pay channels. */
    private static byte[] coinShop(Req q) {
        String source = "half".equals(q.str("pageSource")) ? "book_" + q.str("bookId") : "shop";
        return ok().s(source).list(new ArrayList<JSONObject>(), null).list(pay.getJSONArray("coinItems").toJavaList(JSONObject.class),
                (w, c) -> w.i(0).s("").i(0).ss("", "", "", "").i(c.getIntValue("id")).b(c.getBooleanValue("default"))
                        .ss(c.getString("itemId"), "").l(c.getIntValue("price")).i(c.getIntValue("id")).ss("", c.getString("tip"),
                        c.getString("title")).list(new ArrayList<JSONObject>(), null))
                .list(PayStub.channels(), PayStub::payInfo).toBytes();
    }

    /** 3014: the banner shown after a recharge of PayMoney: the one with the highest minimum it reaches, linking to its store page. */
    private static byte[] rechargeBanner(Req q) {
        JSONObject hit = null;
        for (JSONObject b : pay.getJSONArray("rechargeBanners").toJavaList(JSONObject.class)) {
            if (q.num("PayMoney", 0) >= b.getIntValue("minMoney") && (hit == null || b.getIntValue("minMoney") > hit.getIntValue("minMoney"))) {
                hit = b;
            }
        }
        return hit == null ? fail("no banner") : ok().ss(q.page(8001, "id=" + hit.getString("page")), hit.getString("img")).toBytes();
    }
}
