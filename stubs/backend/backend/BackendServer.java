package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taldania.finance.user.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the lender's backend server (the real one is not part of this project). A small
 * HTTP server on loopback, in the same JVM as the app under Robolectric, that serves every path in
 * {@link ApiUrls} and does the work in memory: accounts and passwords, SMS and image codes issued
 * and checked, session tokens, the application's profile steps, the loan from application through
 * review to withdrawal and repayment, bank cards, messages, bills, uploaded files, the
 * questionnaire, the app config, and what the two analytics SDKs upload. Requests are form POSTs
 * (multipart for uploads); replies are JSON {code, msg, data} with 200 for success.
 * <p>
 * What a phone or the lender's staff would see or do is its Java API: {@link #lastSms},
 * {@link #imageCodeText}, {@link #review}, {@link #payOut}, {@link #passDays} and the like.
 */
public final class BackendServer {

    interface Route {
        Object handle(Call c) throws Exception;
    }

    /** One request: its form fields, uploaded files and the logged-in account. */
    static final class Call {
        final Map<String, String> params = new HashMap<>();
        final List<Upload> files = new ArrayList<>();
        Account user;
        String token, path;

        String p(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null && v.trim().length() > 0) return v.trim();
            }
            return "";
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Upload {
        String id, owner, contentType, fileName;
        int kind, type;
        byte[] bytes;
    }

    static final class Sms {
        String code, text;
        long expires;
    }

    static final class Account {
        String id, mobile, password, cashPassword, createTime, headImgId = "";
        String idName = "", idNo = "", idFront = "", idBack = "", idStart = "", idEnd = "";
        int enterType, wrongPasswords, wrongCashPasswords;
        List<String> faceIds = new ArrayList<>();
        JSONObject home, work;                    // addresses
        List<String[]> contacts = new ArrayList<>(); // type, name, phone
        List<String> mediaIds = new ArrayList<>();
        List<JSONObject> cards = new ArrayList<>();
        JSONObject debitCard;
        boolean operatorAuth, submitted;
        String status = "DATA";                   // after submission: APPROVALING ... (see homeStatus)
        long submitTime, decisionTime;
        double creditLine;
        JSONArray answers;
        Map<String, String> stepErrors = new LinkedHashMap<>(); // step -> message, set by staff
        Loan loan;
        List<Loan> loans = new ArrayList<>();
        List<JSONObject> messages = new ArrayList<>();
        Set<String> readTabs = new HashSet<>();
        Map<String, String> expected = new HashMap<>(); // the expected loan the applicant saved
        List<String[]> progress = new ArrayList<>(); // status, desc, time
    }

    static final class Loan {
        String id, purpose, applyTime, payTime = "";
        double amount, fee;
        int periods;
        boolean feeUpFront, feePaid;
        long feeTime;
        List<Bill> bills = new ArrayList<>();
    }

    static final class Bill {
        String id;
        int period;
        double capital, interest;
        long due;
        String paidTime = "";

        boolean paid() {
            return paidTime.length() > 0;
        }
    }

    private static final String[][] BANKS = { // bin, code, name, card type (1 debit, 2 credit)
            {"622202", "ICBC", "工商银行", "1"}, {"621700", "CCB", "建设银行", "1"},
            {"622848", "ABC", "农业银行", "1"}, {"621661", "BOC", "中国银行", "1"},
            {"622588", "CMB", "招商银行", "1"}, {"438088", "ICBC", "工商银行", "2"},
            {"622575", "CMB", "招商银行", "2"}};
    private static final String[][] DISTRICTS = { // area code (the districts of assets/area), latitude, longitude of its centre
            {"110101", "39.929", "116.416"}, {"110105", "39.921", "116.443"}, {"440104", "23.129", "113.267"},
            {"440106", "23.125", "113.361"}, {"440305", "22.533", "113.930"}};
    private static final double MONTH_RATE = 0.0098, FEE_RATE = 0.05;
    /** Where uploaded files are served. */
    public static final String FILES = "file/";
    private static final long DAY = 24L * 3600 * 1000, SMS_LIFE = 5 * 60 * 1000L;

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>(); // by mobile
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // token -> mobile
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    private final Map<String, Sms> sms = new ConcurrentHashMap<>();
    private final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    private final Set<String> imageChecked = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, String[]> idCardsShown = new ConcurrentHashMap<>();
    private final Map<String, String> platFlows = new ConcurrentHashMap<>(); // flow no -> phone
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final File assets;
    private final Random random = new Random();
    private JSONObject version, forceNotice, operationAd;
    private boolean authorisation = true;
    private long clockOffset;
    private int ids = 1000;

    private BackendServer(File assets) throws Exception {
        this.assets = assets;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        register();
        Upload welcome = store(null, png("8888", 0x3366cc), "image/png", "welcome.png", 0, 0);
        welcome.id = "welcome";
        uploads.put("welcome", welcome);
        server.start();
    }

    /** Starts a stand-in on a free loopback port, with the app config read from src/main/assets. */
    public static BackendServer start() {
        return start(new File("src/main/assets"));
    }

    public static BackendServer start(File assetsDir) {
        try {
            return new BackendServer(assetsDir);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/", the value for the app's SERVICES_URL and SERVICES_URL_IMAGE. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---- what a phone shows and what the lender's staff do ----

    /** The text of the last SMS delivered to this number, or null. */
    public String lastSms(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.text;
    }

    /** The code in the last SMS delivered to this number, or null. */
    public String lastSmsCode(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.code;
    }

    /** The text of the image code last drawn for this number, or null. */
    public String imageCodeText(String mobile) {
        return imageCodes.get(mobile);
    }

    /** What the ID card photographed by this user reads (name, number, address), for recognition. */
    public synchronized void holdIdCard(String mobile, String name, String cardNo, String address) {
        idCardsShown.put(mobile, new String[]{name, cardNo, address});
    }

    /** The staff's decision on a submitted application: approve with a credit line, or refuse. */
    public synchronized void review(String mobile, boolean approve, double creditLine) {
        Account a = need(mobile);
        if (!"APPROVALING".equals(a.status)) throw new IllegalStateException("not under review: " + a.status);
        a.decisionTime = now();
        a.creditLine = approve ? creditLine : 0;
        a.status = approve ? "WITHDRAWAL" : "REFUSE";
        progress(a, approve ? "审核通过" : "审核未通过", approve ? "授信额度" + money(creditLine) + "元" : "综合评分不足");
        message(a, approve ? "审核通过" : "审核结果", approve ? "您的借款申请已通过，可以提现了" : "很遗憾，您的申请未通过审核");
    }

    /** The staff send a profile step back for correction (idcard, bank, address, contact, media, vivocheck). */
    public synchronized void rejectStep(String mobile, String step, String msg) {
        Account a = need(mobile);
        a.stepErrors.put(step, msg);
        a.submitted = false;
        a.status = "DATA";
    }

    /** The lender pays the requested loan out to the card (ok) or the transfer fails. */
    public synchronized void payOut(String mobile, boolean ok) {
        Account a = need(mobile);
        if (!"WITHDRAWING".equals(a.status)) throw new IllegalStateException("no withdrawal: " + a.status);
        if (!ok) {
            a.status = "WITHDRAWFAIL";
            a.loans.remove(a.loan);
            a.loan = null;
            progress(a, "放款失败", "银行卡入账失败");
            return;
        }
        Loan l = a.loan;
        l.payTime = date(now(), "yyyy-MM-dd HH:mm:ss");
        for (int k = 1; k <= l.periods; k++) {
            Bill b = new Bill();
            b.id = next();
            b.period = k;
            b.capital = round(l.amount / l.periods);
            b.interest = round(l.amount * MONTH_RATE);
            b.due = now() + 30L * k * DAY;
            l.bills.add(b);
        }
        a.status = "REPAYMENT";
        progress(a, "放款成功", "借款已到账");
        message(a, "放款成功", "您的借款" + money(l.amount) + "元已到账");
    }

    /** Moves this stand-in's clock forward (bills fall due, questionnaires expire, codes lapse). */
    public synchronized void passDays(int days) {
        clockOffset += days * DAY;
    }

    /** The lender publishes a new app version; the app's version check compares verno with it. */
    public synchronized void publishVersion(int versionNo, String name, String desc, boolean force, byte[] apk) {
        Upload u = store(null, apk, "application/vnd.android.package-archive", "app.apk", 0, 0);
        version = o("versionno", String.valueOf(versionNo), "versionname", name, "updatedesc", desc,
                "downloadurl", url() + FILES + u.id, "updatetime", date(now(), "yyyy-MM-dd"),
                "updateforce", force ? 1 : 0, "deviceType", 1, "promptrate", 1);
    }

    /** The lender's checklist asks for no personal-information authorisation: its link is left empty. */
    public synchronized void withoutAuthorisation() {
        authorisation = false;
    }

    /** The lender tells every app to close: a notice the app shows at start with only a close button. */
    public synchronized void forceExit(String title, String content) {
        forceNotice = o("title", title, "content", content, "promptrate", 0);
    }

    /**
     * The lender runs an operation advert, a full-screen page shown on the home page: promptrate 0
     * once, 1 up to times a day, 2 once for good.
     */
    public synchronized void operationAd(String adId, String link, int promptrate, int times) {
        operationAd = o("adid", adId, "url", link, "promptrate", promptrate, "times", times);
    }

    /** Someone who registered this mobile before, with this password as typed (kept hashed, as the app sends it). */
    public synchronized void registered(String mobile, String password) {
        newAccount(mobile, md5("FINBOX" + md5(password)));
    }

    /** This applicant has done every profile step and submitted the application: it is under review. */
    public synchronized void applied(String mobile) throws Exception {
        Account a = need(mobile);
        a.idName = "张三";
        a.idNo = "110101199001011234";
        a.idFront = store(mobile, png("1", 0), "image/png", "front.png", 0, 0).id;
        a.idBack = store(mobile, png("2", 0), "image/png", "back.png", 0, 0).id;
        a.faceIds.add(store(mobile, png("3", 0), "image/png", "face.png", 0, 0).id);
        a.debitCard = o("id", next(), "bankcode", "ICBC", "bankname", "工商银行", "banknumber", "6222020000000000000",
                "banktype", 1, "openprovince", "110000", "opencity", "110100", "phone", mobile, "mobile", mobile,
                "captype", 1, "flowtype", 1);
        a.cards.add(a.debitCard);
        a.home = address("110101", 1).put("fulladdr", "长安街1号");
        a.work = address("110101", 2).put("fulladdr", "长安街2号").put("companyname", "某公司");
        a.contacts.add(new String[]{"1", "李四", "13900000001"});
        a.mediaIds.add(store(mobile, new byte[16], "video/mp4", "video.mp4", 0, 0).id);
        submit(a);
    }

    /** The lender posts a notice (marquee on the home page, system messages). */
    public synchronized void addNotice(String summary, String link) {
        notices.add(o("summary", summary, "url", link, "type", 1));
    }

    /** The lender's current state of this account's loan (the home status text). */
    public synchronized String status(String mobile) {
        return homeStatus(need(mobile));
    }

    /** Everything the app posted to the upload paths (statistics, tracking, device data, feedback), in order. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (received) {
            for (Map<String, String> m : received) if (path.equals(m.get("path"))) out.add(m);
        }
        return out;
    }

    /** The bytes of an uploaded file, by the id the upload returned. */
    public byte[] file(String id) {
        Upload u = uploads.get(id);
        return u == null ? null : u.bytes;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith(FILES) && "GET".equals(ex.getRequestMethod())) {
                Upload u = uploads.get(path.substring(FILES.length()));
                send(ex, u == null ? 404 : 200, u == null ? "text/plain" : u.contentType, u == null ? new byte[0] : u.bytes);
                return;
            }
            if (path.startsWith("h5/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call c = new Call();
            c.path = path;
            parseForm(ex.getRequestURI().getRawQuery(), c.params);
            byte[] body = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), c);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), c.params);
            }
            if (path.startsWith(ApiUrls.TRACKING + "/")) path = ApiUrls.TRACKING;
            Route r = routes.get(path);
            if (r == null) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object reply;
            synchronized (this) {
                c.token = c.p("token");
                String mobile = c.token.length() > 0 ? sessions.get(c.token) : null;
                if (mobile != null && tokenExpiry.get(c.token) < now()) {
                    sessions.remove(c.token);
                    reply = open.contains(path) ? r.handle(c) : fail(1000006, "登录已过期，请重新登录");
                } else {
                    c.user = mobile == null ? null : accounts.get(mobile);
                    reply = c.user == null && !open.contains(path) ? fail(1, "请先登录") : r.handle(c);
                }
            }
            if (reply instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) reply);
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 200, "application/json", fail(1000000, "服务器错误").toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary, Call c) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2; // past the boundary and CRLF
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName == null) {
                c.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Upload u = new Upload();
                u.fileName = fileName;
                u.bytes = content;
                String ct = head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
                u.contentType = ct.equals(head) ? "application/octet-stream" : ct.trim();
                c.files.add(u);
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- routes ----

    private void route(String path, boolean isOpen, Route r) {
        routes.put(path, r);
        if (isOpen) open.add(path);
    }

    private void register() {
        // account
        route(ApiUrls.LOGIN_BY_PASS, true, c -> {
            Account a = accounts.get(c.p("username"));
            if (a == null) return fail(1100003, "该手机号未注册");
            if (a.wrongPasswords >= 5) return fail(1100004, "密码错误次数过多，请找回密码");
            if (!a.password.equals(c.p("password"))) {
                a.wrongPasswords++;
                return fail(1100002, "手机号或密码错误，还可尝试" + (5 - a.wrongPasswords) + "次");
            }
            return login(a);
        });
        route(ApiUrls.LOGIN_BY_CODE, true, c -> {
            Account a = accounts.get(c.p("username"));
            if (a == null) return fail(1100003, "该手机号未注册");
            return useSms(a.mobile, c.p("code")) ? login(a) : smsError();
        });
        route(ApiUrls.REGISTER_BY_CODE, true, c -> {
            String mobile = c.p("username");
            if (accounts.containsKey(mobile)) return fail(1100005, "该手机号已注册");
            if (c.p("password").isEmpty()) return fail(1100002, "请设置密码");
            if (!useSms(mobile, c.p("code"))) return smsError();
            return login(newAccount(mobile, c.p("password")));
        });
        route(ApiUrls.NEED_IMAGE_CODE, true, c -> {
            String mobile = c.p("mobile", "username");
            if (!mobile.matches("1\\d{10}")) return fail(1100008, "手机号格式不正确");
            if (c.i("type", 1) == 1 && accounts.containsKey(mobile)) return fail(1100005, "该手机号已注册");
            return ok(o("need", 1));
        });
        route(ApiUrls.IMAGE_CODE, true, c -> {
            String user = c.p("username");
            if (!md5("YOUR_SIGN_SALT" + "time" + c.p("time") + "username" + user).equals(c.p("sign"))) {
                return fail(1000003, "签名错误");
            }
            String code = String.format("%04d", random.nextInt(10000));
            imageCodes.put(user, code);
            imageChecked.remove(user);
            return png(code, 0x000000);
        });
        route(ApiUrls.CHECK_IMAGE_CODE, true, c -> {
            String user = c.p("username"), code = imageCodes.remove(user);
            if (code == null || !code.equalsIgnoreCase(c.p("imgcode"))) return fail(1000009, "图形验证码错误");
            imageChecked.add(user);
            return ok(null);
        });
        route(ApiUrls.SEND_SMS_CODE, true, this::sendSms);
        route(ApiUrls.CHECK_SMS_CODE, true, c -> {
            Sms s = sms.get(c.p("mobile", "username"));
            return s != null && s.code.equals(c.p("code", "smscode")) && s.expires > now() ? ok(null) : smsError();
        });
        route(ApiUrls.MODIFY_PASS_BY_CODE, false, c -> {
            if (!c.user.mobile.equals(c.p("username"))) return fail(1100008, "手机号与当前账户不符");
            if (!useSms(c.user.mobile, c.p("code"))) return smsError();
            c.user.password = c.p("newpassword");
            c.user.wrongPasswords = 0;
            return ok(null);
        });
        route(ApiUrls.FIND_PASS_BY_CODE, true, c -> {
            Account a = accounts.get(c.p("username"));
            if (a == null) return fail(1100003, "该手机号未注册");
            if (!a.idNo.isEmpty() && (c.p("idcardEnd").isEmpty() || !a.idNo.toUpperCase().endsWith(c.p("idcardEnd").toUpperCase()))) {
                return fail(1100007, "身份证号不正确");
            }
            if (!useSms(a.mobile, c.p("code"))) return smsError();
            a.password = c.p("password");
            a.wrongPasswords = 0;
            return ok(null);
        });
        route(ApiUrls.LOGOUT, false, c -> {
            sessions.remove(c.token);
            return ok(null);
        });
        route(ApiUrls.USER_INFO, false, c -> ok(userJson(c.user)));
        route(ApiUrls.UPDATE_HEADIMG_ID, false, c -> {
            Upload u = owned(c, c.p("headimgId"));
            if (u == null) return fail(1300001, "头像图片不存在");
            c.user.headImgId = u.id;
            return ok(null);
        });
        route(ApiUrls.SET_CASH_PASS, false, c -> {
            if (!idEndMatches(c.user, c.p("idcard6end"))) return fail(1100007, "身份证号后六位不正确");
            c.user.cashPassword = c.p("cashpassword");
            c.user.wrongCashPasswords = 0;
            return ok(null);
        });
        route(ApiUrls.MODIFY_CASH_PASS_BY_CODE, false, c -> {
            if (!idEndMatches(c.user, c.p("idcard6end"))) return fail(1100007, "身份证号后六位不正确");
            if (!useSms(c.user.mobile, c.p("smscode"))) return smsError();
            c.user.cashPassword = c.p("cashpassword");
            c.user.wrongCashPasswords = 0;
            return ok(null);
        });
        route(ApiUrls.MODIFY_MOBILE_STEP1, false, c -> {
            if (!c.user.mobile.equals(c.p("oldmodile"))) return fail(1100008, "原手机号不正确");
            Sms s = sms.get(c.user.mobile);
            return s != null && s.code.equals(c.p("oldcode")) && s.expires > now() ? ok(null) : smsError();
        });
        route(ApiUrls.MODIFY_MOBILE, false, c -> {
            String newMobile = c.p("newmodile");
            if (!c.user.mobile.equals(c.p("oldmodile"))) return fail(1100008, "原手机号不正确");
            if (accounts.containsKey(newMobile)) return fail(1100005, "新手机号已注册");
            Sms old = sms.get(c.user.mobile);
            if (old == null || !old.code.equals(c.p("oldcode")) || !useSms(newMobile, c.p("newcode"))) return smsError();
            sms.remove(c.user.mobile);
            accounts.remove(c.user.mobile);
            sessions.values().removeIf(m -> m.equals(c.user.mobile));
            c.user.mobile = newMobile;
            accounts.put(newMobile, c.user);
            return ok(null);
        });
        route(ApiUrls.CLOSE_ACCOUNT, false, c -> {
            // after a refusal the applicant may have the application's data destroyed
            Account a = c.user;
            if (!"REFUSE".equals(homeStatus(a))) return ok(o("destroyflag", false));
            a.idName = a.idNo = a.idFront = a.idBack = "";
            a.faceIds.clear();
            a.home = a.work = null;
            a.contacts.clear();
            a.mediaIds.clear();
            a.cards.clear();
            a.debitCard = null;
            a.answers = null;
            a.stepErrors.clear();
            a.submitted = false;
            a.status = "DATA";
            return ok(details(a, o("destroyflag", true)));
        });

        // home and the profile steps
        route(ApiUrls.HOME_STATUS, false, c -> ok(homeJson(c.user)));
        route(ApiUrls.USER_LEVEL, false, c -> ok(o("isFinish", missingSteps(c.user).isEmpty())));
        route(ApiUrls.SAVE_EXPECT_AMOUNT, false, c -> {
            c.user.expected.putAll(c.params);
            return ok(null);
        });
        route(ApiUrls.TAB_READ, false, c -> {
            c.user.readTabs.add(c.p("tabType", "type", "tab"));
            return ok(null);
        });
        route(ApiUrls.AUTH_STATUS_LIST, false, c -> {
            boolean credit = false;
            for (JSONObject card : c.user.cards) credit |= card.getInt("banktype") == 2;
            return ok(new JSONArray().put(o("type", 0, "authstatus", 0)).put(o("type", 1, "authstatus", 0))
                    .put(o("type", 2, "authstatus", c.user.operatorAuth ? 1 : 0)).put(o("type", 3, "authstatus", credit ? 1 : 0)));
        });
        route(ApiUrls.TEMPLATE_INFO, false, c -> {
            String base = url() + "h5/";
            return ok(o("agreeSendSync", o("fundsideList", new JSONArray()
                            .put(o("code", "A", "name", "资金方A", "desc", "", "tipsDesc", "", "link", base + "fund_a", "isSelected", true))),
                    "agreementMainList", new JSONArray().put(o("title", "借款协议", "link", base + "loan_agreement")),
                    "popupsagreement", o("title", "个人信息授权书", "link", authorisation ? base + "personal_info_authorization" : "", "time", ""),
                    "errorlist", stepList(c.user, false), "unapproved_again_load_type", 0,
                    "template_top_tips", "", "showtext", ""));
        });
        route(ApiUrls.SUBMIT_APPLY, false, c -> {
            Account a = c.user;
            if (a.submitted && !mayReapply(a)) return fail(1260000, "您已提交过申请");
            List<String> missing = missingSteps(a);
            if (!missing.isEmpty() || !a.stepErrors.isEmpty()) return fail(1260005, "请先完善资料：" + missing + a.stepErrors.keySet());
            submit(a);
            return ok(o("isMore", false));
        });
        route(ApiUrls.CREDIT_QUERY, false, c -> ok(details(c.user, new JSONObject())));
        route(ApiUrls.SAVE_CARD_VIVO, false, c -> {
            Account a = c.user;
            String no = c.p("cardno").toUpperCase();
            if (!no.matches("\\d{17}[\\dX]")) return fail(1230001, "身份证号码格式不正确");
            if (c.p("cardname").isEmpty()) return fail(1230001, "请填写姓名");
            if (owned(c, c.p("posimageid")) == null || owned(c, c.p("oppimageid")) == null) return fail(1230002, "请上传身份证正反面照片");
            a.idName = c.p("cardname");
            a.idNo = no;
            a.idFront = c.p("posimageid");
            a.idBack = c.p("oppimageid");
            a.enterType = c.i("entertype", 0);
            a.idStart = c.p("starttime");
            a.idEnd = c.p("endtime");
            a.faceIds.clear();
            for (String id : c.p("mediaIds").split(",")) if (owned(c, id.trim()) != null) a.faceIds.add(id.trim());
            a.stepErrors.remove("idcard");
            a.stepErrors.remove("vivocheck");
            return ok(o("isModify", true, "isModifyImages", true));
        });
        route(ApiUrls.FACE_IDCARD, false, c -> {
            Upload u = owned(c, c.p("fileId"));
            String[] card = idCardsShown.get(c.user.mobile);
            if (u == null || card == null) return fail(1230003, "未能识别身份证，请重新拍摄");
            String no = card[1];
            return ok(o("cardName", card[0], "cardNo", no, "address", card[2], "brithday", no.substring(6, 14),
                    "sex", (no.charAt(16) - '0') % 2 == 1 ? "男" : "女"));
        });
        route(ApiUrls.IDCARD_INFO, false, c -> ok(c.user.idNo.isEmpty() ? null : idCardJson(c.user)));
        route(ApiUrls.SAVE_ADDRESS, false, c -> {
            String home = c.p("addrarea"), work = c.p("companyarea");
            if (!home.matches("\\d{6}") || !work.matches("\\d{6}") || c.p("addr").isEmpty() || c.p("companyname").isEmpty()) {
                return fail(1240002, "请完整填写地址和单位信息");
            }
            c.user.home = address(home, 1).put("fulladdr", c.p("addr"));
            c.user.work = address(work, 2).put("fulladdr", c.p("companyaddr")).put("companyname", c.p("companyname"))
                    .put("companyzone", c.p("companyzone")).put("comptelephone", c.p("comptelephone"))
                    .put("compextensionnum", c.p("compextnum")).put("incomecode", c.p("incomecode"));
            c.user.stepErrors.remove("address");
            return ok(null);
        });
        route(ApiUrls.SAVE_CONTACT, false, c -> {
            List<String[]> list = new ArrayList<>();
            String[] kinds = {"family", "friend", "colleague"};
            for (int k = 0; k < 3; k++) {
                String[] np = c.p(kinds[k]).split("&");
                if (np.length != 2 || !np[1].replaceAll("\\D", "").matches("1\\d{10}") || np[1].replaceAll("\\D", "").equals(c.user.mobile)) {
                    return fail(1240001, "请填写正确的联系人");
                }
                list.add(new String[]{String.valueOf(k + 1), np[0], np[1].replaceAll("\\D", "")});
            }
            c.user.contacts = list;
            c.user.stepErrors.remove("contact");
            return ok(null);
        });
        route(ApiUrls.SAVE_MEDIA, false, c -> {
            if (owned(c, c.p("mediaid")) == null) return fail(1300001, "视频不存在，请重新上传");
            c.user.mediaIds.clear();
            c.user.mediaIds.add(c.p("mediaid"));
            c.user.stepErrors.remove("media");
            return ok(null);
        });
        route(ApiUrls.OPERATOR_AUTH, false, c -> {
            String mobile = c.p("mobile");
            if (c.p("password").isEmpty()) return fail(1240003, "请输入服务密码");
            if (!useSms(mobile, c.p("authCode", "code", "smscode"))) return smsError();
            c.user.operatorAuth = true;
            return ok(null);
        });
        route(ApiUrls.UPDATE_PRODUCT, false, c ->
                ok(o("upgradestatus", "WITHDRAWAL".equals(c.user.status) ? 1 : 3, "tmpurl", url() + "h5/product")));
        route(ApiUrls.TMP_ID_CALLBACK, false, c -> ok(o("tmpid", c.p("tmpid"))));

        // bank cards
        route(ApiUrls.BANK_INFO, false, c -> {
            String[] bank = bin(c.p("banknumber"));
            return bank == null ? fail(1220001, "暂不支持该银行卡") : ok(o("bankcode", bank[1], "cardType", Integer.parseInt(bank[3])));
        });
        route(ApiUrls.SAVE_BANK, false, c -> {
            String number = c.p("banknumber").replace(" ", ""), phone = c.p("phone");
            String[] bank = bin(number);
            if (bank == null) return fail(1220001, "暂不支持该银行卡");
            int type = c.i("banktype", 1); // a credit card (2) is added by its number alone
            if (type != 2 && !phone.matches("1\\d{10}")) return fail(1220002, "预留手机号格式不正确");
            String flow = c.p("platFlowNo");
            if (type != 2 && (c.p("validitycode").isEmpty() || !phone.equals(platFlows.get(flow)))) {
                flow = next();
                platFlows.put(flow, phone);
                deliver(phone, "银行卡绑定");
                return fail(1220015, flow);
            }
            if (type != 2 && !useSms(phone, c.p("validitycode"))) return fail(1920004, "短信验证码错误");
            platFlows.remove(flow);
            JSONObject card = o("id", next(), "bankcode", bank[1], "bankname", bank[2], "banknumber", number,
                    "banktype", type, "openprovince", c.p("openprovince"), "opencity", c.p("opencity"), "phone", phone,
                    "mobile", phone, "bankLogo", "", "banklogo", "", "bankBackground", "", "captype", type, "flowtype", 1);
            c.user.cards.removeIf(x -> x.optInt("banktype") == type);
            c.user.cards.add(card);
            if (type != 2) c.user.debitCard = card;
            c.user.stepErrors.remove("bank");
            return ok(null);
        });
        route(ApiUrls.BANK_LIST, false, c -> ok(new JSONArray(c.user.cards)));

        // loan, repayment, bills
        route(ApiUrls.APPLY_LOAN, false, c -> applyLoan(c, c.i("periodnumber", 1), c.i("isCharge", 1) == 1));
        route(ApiUrls.APPLY_WITHDRAW_EX, false, c -> applyLoan(c, c.i("periodnum", 1), true));
        route(ApiUrls.REPAY_LOAN, false, this::repay);
        route(ApiUrls.APPLY_CHARGE, false, c -> {
            Account a = c.user;
            if (!"NOSERVICECHARGE".equals(homeStatus(a))) return fail(1120010, "当前没有待支付的服务费");
            if (a.debitCard == null) return fail(1120007, "请先绑定银行卡");
            a.loan.feePaid = true; // taken from the card over a day (DEDUCTING), then the limit is back
            a.loan.feeTime = now();
            progress(a, "服务费扣款中", "扣款成功后额度恢复");
            return ok(null);
        });
        route(ApiUrls.LOAN_PROGRESS, false, c -> {
            Account a = c.user;
            Loan l = a.loan != null ? a.loan : a.loans.isEmpty() ? null : a.loans.get(a.loans.size() - 1);
            JSONArray steps = new JSONArray();
            for (String[] s : a.progress) steps.put(o("status", s[0], "desc", s[1], "progressTime", s[2], "period", "", "isRepayment", false, "isModify", false));
            return ok(o("loaninfo", l == null ? null : o("totalperiod", String.valueOf(l.periods), "loantime", l.applyTime, "loanamount", l.amount),
                    "progress", steps, "bankinfo", a.debitCard == null ? null : o("bankname", a.debitCard.getString("bankname"), "banknumber", a.debitCard.getString("banknumber"))));
        });
        route(ApiUrls.BILL_LIST, false, c -> {
            List<JSONObject> all = new ArrayList<>();
            for (Loan l : c.user.loans) {
                for (Bill b : l.bills) {
                    all.add(o("loantime", l.payTime, "duecapitalamount", b.capital + b.interest + lateFee(b), "baseId", b.id,
                            "periodnum", l.periods, "clientrepaystatus", b.paid() ? 4 : b.due < now() ? 3 : 1, "url", url() + "h5/bill/" + b.id, "source", "自营"));
                }
            }
            return ok(new JSONArray(page(all, c.i("pageIndex", 0), c.i("pageSize", 15))));
        });
        route(ApiUrls.BILL_DETAIL, false, c -> {
            String id = c.p("billId", "id", "baseId");
            for (Loan l : c.user.loans) {
                for (Bill b : l.bills) {
                    if (!b.id.equals(id)) continue;
                    JSONObject card = c.user.debitCard;
                    return ok(o("billNo", b.id, "amount", b.capital, "borrowTime", l.payTime, "totalAmount", round(b.capital + b.interest + lateFee(b)),
                            "repaymentTime", date(b.due, "yyyy-MM-dd"), "feeAmount", round(l.fee), "feePaid", l.feePaid || l.feeUpFront,
                            "overdueFine", lateFee(b), "purpose", l.purpose, "cardNo", card == null ? "" : card.getString("banknumber"),
                            "bankName", card == null ? "" : card.getString("bankname"), "status", b.paid() ? 0 : b.due < now() ? 9 : 4)); // 4: due later, no stamp
                }
            }
            return fail(1000004, "账单不存在");
        });

        // questionnaire
        route(ApiUrls.ASKINFO, false, c -> ok(o("expecttime", date(c.user.submitTime + DAY, "yyyy-MM-dd HH:mm:ss"),
                "servertime", date(now(), "yyyy-MM-dd HH:mm:ss"), "questionlist", questions())));
        route(ApiUrls.SUBMIT_ASKINFO, false, c -> {
            Account a = c.user;
            if (!"APPROVALING".equals(a.status)) return fail(1250003, "当前无需回答问卷");
            if (now() > a.submitTime + DAY) return fail(1250002, "问卷已过期");
            JSONArray given = new JSONArray(c.p("answersJson").isEmpty() ? "[]" : c.p("answersJson"));
            JSONArray qs = questions();
            for (int q = 0; q < qs.length(); q++) {
                String code = qs.getJSONObject(q).getString("bocquestioncode");
                boolean answered = false;
                for (int k = 0; k < given.length(); k++) {
                    JSONObject g = given.getJSONObject(k);
                    answered |= code.equals(g.optString("bocquestioncode")) && g.optString("bocanswercode").startsWith(code + "-");
                }
                if (!answered) return fail(1250001, "请回答全部问题");
            }
            a.answers = given;
            return ok(null);
        });

        // messages, notices, feedback, version, config
        route(ApiUrls.USER_MSG_LIST, false, c -> {
            List<JSONObject> list = new ArrayList<>(c.user.messages);
            Collections.reverse(list);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : page(list, c.i("pageIndex", 0), c.i("pageSize", 15))) {
                out.add(new JSONObject(m.toString()));
                m.put("readflag", 1);
            }
            return ok(new JSONArray(out));
        });
        route(ApiUrls.SYS_MSG_LIST, true, c -> {
            JSONArray out = new JSONArray();
            for (int k = 0; k < notices.size() && k < 22; k++) out.put(o("msgcontent", notices.get(k).getString("summary"), "msgtype", 1, "orderno", k + 1));
            return ok(out);
        });
        route(ApiUrls.NOTICE_LIST, true, c -> ok(new JSONArray(notices)));
        route(ApiUrls.FEEDBACK, false, c -> {
            if (c.p("content").isEmpty()) return fail(1240004, "请填写反馈内容");
            return keep(ApiUrls.FEEDBACK, c);
        });
        route(ApiUrls.CHECK_VERSION, true, c -> {
            if (version == null || c.i("verno", 0) >= Integer.parseInt(version.getString("versionno"))) return fail(1000013, "已是最新版本");
            return ok(version);
        });
        route(ApiUrls.APP_CONFIG, true, c -> appConfig());
        route(ApiUrls.JF_DATA, true, c -> new JSONObject(asset("jfdata")));
        route(ApiUrls.UPLOAD_FILE, false, c -> {
            if (c.files.isEmpty()) return fail(1300002, "没有上传文件");
            Upload f = c.files.get(0);
            Upload u = store(c.user.mobile, f.bytes, f.contentType, f.fileName, c.i("kind", 0), c.i("type", 0));
            return ok(o("id", u.id, "url", url() + FILES + u.id, "turl", url() + FILES + u.id));
        });

        // kept as received: SDK uploads, device data, push and fingerprint bindings
        for (String p : new String[]{ApiUrls.SUBMIT_LOAN_TAG, ApiUrls.DEVICE_FINGER, ApiUrls.BIND_CLIENT_ID,
                ApiUrls.PUSH_CALLBACK, ApiUrls.UPLOAD_SMS, ApiUrls.UPLOAD_CONTACTS, ApiUrls.UPLOAD_DEVICE_INFO, ApiUrls.STATISTICS}) {
            final String path = p;
            route(path, true, c -> keep(path, c));
        }
        // a location is kept and answered with the area code of the nearest district
        route(ApiUrls.UPLOAD_LOCATION, true, c -> {
            keep(ApiUrls.UPLOAD_LOCATION, c);
            JSONObject at = new JSONObject(c.p("data"));
            String[] near = null;
            double best = Double.MAX_VALUE;
            for (String[] d : DISTRICTS) {
                double dLat = at.getDouble("latitude") - Double.parseDouble(d[1]), dLon = at.getDouble("longitude") - Double.parseDouble(d[2]);
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    near = d;
                }
            }
            return ok(o("areacode", near[0]));
        });
        route(ApiUrls.TRACKING, true, c -> {
            keep(c.path, c);
            return c.p("tick").isEmpty() ? fail(1000002, "缺少tick") : o("command", "record", "code", 200);
        });
    }

    // ---- the work behind the routes ----

    private JSONObject sendSms(Call c) throws Exception {
        String mobile = c.p("mobile", "username", "phone");
        int type = c.i("type", 0);
        if (!mobile.matches("1\\d{10}")) return fail(1100008, "手机号格式不正确");
        Account a = accounts.get(mobile);
        boolean own = c.user != null && c.user.mobile.equals(mobile);
        if (type == 1) {
            if (a != null) return fail(1100005, "该手机号已注册");
            if (!imageChecked.remove(mobile)) return fail(1000009, "请先输入图形验证码");
        } else if ((type == 2 || type == 3) && a == null) {
            return fail(1100003, "该手机号未注册");
        } else if (type == 6) {
            if (c.user == null) return fail(1, "请先登录");
            if (a != null) return fail(1100005, "新手机号已注册");
        } else if (type != 2 && type != 3 && type != 10 && !own) {
            return c.user == null ? fail(1, "请先登录") : fail(1100008, "手机号与当前账户不符");
        } else if (type == 10 && c.user == null) {
            return fail(1, "请先登录");
        }
        deliver(mobile, "");
        JSONObject reply = ok(null);
        if (type == 3) reply.put("needIdcard", a.idNo.isEmpty() ? 0 : 1);
        return reply;
    }

    private Account newAccount(String mobile, String password) {
        Account a = new Account();
        a.id = next();
        a.mobile = mobile;
        a.password = password;
        a.createTime = date(now(), "yyyy-MM-dd HH:mm:ss");
        accounts.put(mobile, a);
        message(a, "注册成功", "欢迎注册，完善资料即可申请借款");
        return a;
    }

    private void submit(Account a) {
        a.submitted = true;
        a.submitTime = now();
        a.status = "APPROVALING";
        progress(a, "提交申请", "申请已提交，等待审核");
    }

    private void deliver(String mobile, String purpose) {
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.text = "【借款】您的" + purpose + "验证码是" + s.code + "，5分钟内有效，请勿告诉他人。";
        s.expires = now() + SMS_LIFE;
        sms.put(mobile, s);
    }

    /** Checks a code against the last one sent to this number; a matching code is used up. */
    private boolean useSms(String mobile, String code) {
        Sms s = sms.get(mobile);
        if (s == null || s.expires < now() || !s.code.equals(code)) return false;
        sms.remove(mobile);
        return true;
    }

    private JSONObject login(Account a) throws Exception {
        a.wrongPasswords = 0;
        String token = md5(a.mobile + System.nanoTime() + random.nextLong());
        long expire = now() + 7 * DAY;
        sessions.put(token, a.mobile);
        tokenExpiry.put(token, expire);
        return ok(userJson(a)).put("token", token).put("token_expire", expire);
    }

    private JSONObject userJson(Account a) throws Exception {
        int unread = 0;
        for (JSONObject m : a.messages) unread += m.getInt("readflag") == 0 ? 1 : 0;
        String head = a.headImgId.isEmpty() ? "" : url() + FILES + a.headImgId;
        return o("id", a.id, "accountid", a.id, "city", a.home == null ? "" : a.home.getString("addrcity"),
                "createtime", a.createTime, "idcard", a.idNo, "username", a.mobile, "nickname", a.mobile,
                "realname", a.idName, "mobile", a.mobile, "remark", "", "sex", a.idNo.isEmpty() ? 0 : (a.idNo.charAt(16) - '0') % 2 == 1 ? 1 : 2,
                "status", 1, "usertype", 1, "headimgid", a.headImgId, "headimgoriginalurl", head, "headimgthumbnailurl", head,
                "videoId", a.mediaIds.isEmpty() ? "" : a.mediaIds.get(0), "passwordflag", 1, "cashpassflag", a.cashPassword == null ? 0 : 1,
                "messagecount", unread, "carriercode", "", "totalincome", 0, "invitedcount", 0, "changephoneflag", 0,
                "zmxyAuthUrl", url() + "h5/zmxy", "txxyAuthUrl", url() + "h5/txxy", "redbagInfo", o("total", 0, "url", url() + "h5/redbag", "isShow", 0));
    }

    private JSONObject applyLoan(Call c, int periods, boolean feeUpFront) throws Exception {
        Account a = c.user;
        String st = homeStatus(a);
        if (!"WITHDRAWAL".equals(st) && !"WITHDRAWFAIL".equals(st)) return fail(1120009, "当前状态不能借款");
        if (a.debitCard == null) return fail(1120007, "请先开户绑定银行卡");
        if (a.cashPassword == null) return fail(1120002, "请先设置交易密码");
        if (a.wrongCashPasswords >= 5) return fail(1120008, "交易密码错误次数已达上限");
        if (!a.cashPassword.equals(c.p("cashpassword"))) {
            a.wrongCashPasswords++;
            return a.wrongCashPasswords >= 5 ? fail(1120008, "交易密码错误次数已达上限")
                    : fail(1120002, "交易密码错误，还可尝试" + (5 - a.wrongCashPasswords) + "次");
        }
        double amount;
        try {
            amount = Double.parseDouble(c.p("applyamount"));
        } catch (NumberFormatException e) {
            return fail(1120001, "请输入借款金额");
        }
        if (amount <= 0 || amount > a.creditLine) return fail(1120006, "可借额度已变化，当前额度" + money(a.creditLine) + "元");
        if (!useSms(a.mobile, c.p("smscode"))) return smsError();
        a.wrongCashPasswords = 0;
        Loan l = new Loan();
        l.id = next();
        l.amount = amount;
        l.periods = Math.max(1, periods);
        l.purpose = c.p("purposecode");
        l.fee = round(amount * FEE_RATE);
        l.feeUpFront = feeUpFront;
        l.applyTime = date(now(), "yyyy-MM-dd HH:mm:ss");
        a.loan = l;
        a.loans.add(l);
        a.status = "WITHDRAWING";
        progress(a, "申请提现", "提现" + money(amount) + "元，共" + l.periods + "期");
        return ok(null);
    }

    private JSONObject repay(Call c) throws Exception {
        Account a = c.user;
        Loan l = a.loan;
        String st = homeStatus(a);
        if (l == null || l.bills.isEmpty() || !(st.startsWith("REPAYMENT") || st.equals("OVERDUE"))) return fail(1130001, "当前没有待还账单");
        if (a.debitCard == null) return fail(1120007, "请先绑定银行卡");
        Bill current = currentBill(l);
        if (!current.id.equals(c.p("repaymentid"))) return fail(1130002, "账单已变化，请刷新后重试");
        double paid = 0;
        for (Bill b : l.bills) {
            if (b.paid() || (b != current && c.i("onetimerepay", 0) != 1)) continue;
            paid += b.capital + b.interest + lateFee(b);
            b.paidTime = date(now(), "yyyy-MM-dd HH:mm:ss");
        }
        progress(a, "还款成功", "已还款" + money(paid) + "元");
        message(a, "还款成功", "您已成功还款" + money(paid) + "元");
        if (currentBill(l) == null && (l.feeUpFront || l.feePaid)) a.loan = null;
        return ok(null);
    }

    /** A refused applicant may apply again from the re-apply date on. */
    private boolean mayReapply(Account a) {
        return "REFUSE".equals(a.status) && now() >= a.decisionTime + 30 * DAY;
    }

    /** The loan state as the home page shows it, from the account's stored state and the clock. */
    private String homeStatus(Account a) {
        if (!a.submitted) return missingSteps(a).size() == 6 && a.stepErrors.isEmpty() ? "DATA" : "DATAING";
        if (!a.status.equals("REPAYMENT")) return a.status;
        if (a.loan != null && a.loan.feePaid && now() >= a.loan.feeTime + DAY) a.loan = null; // the fee deducted
        if (a.loan == null) return "WITHDRAWAL";
        Bill b = currentBill(a.loan);
        if (b == null) return a.loan.feePaid ? "DEDUCTING" : "NOSERVICECHARGE";
        return b.due < now() ? "OVERDUE" : "REPAYMENT";
    }

    private JSONObject homeJson(Account a) throws Exception {
        if (a.submitted && "REPAYMENT".equals(a.status) && a.loan == null) a.status = "WITHDRAWAL";
        String st = homeStatus(a);
        int unread = 0;
        for (JSONObject m : a.messages) unread += m.getInt("readflag") == 0 ? 1 : 0;
        JSONObject d = o("status", st, "immediatelyopen", "立即申请", "homedata", o("moreProtocol", ""),
                "tabnums", "[0,0,0," + (a.readTabs.contains("3") ? 0 : unread) + "]", "isComment", 0, "istick", false,
                "ismorecap", false, "hometop", new JSONArray());
        // the pages the home page opens next: confirm the loan, repay an overdue bill, settle all
        d.put("showNext", o("homeconfirmloanurl", page("确认借款", "confirm_loan"), "homeoverdueurl", page("逾期还款", "overdue"),
                "homeoneclearurl", page("一次结清", "settle"), "homeoneclear2url", page("一次结清", "settle")));
        if (operationAd != null) d.put("optshowconfig", operationAd);
        JSONObject card = a.debitCard == null ? null : new JSONObject(a.debitCard.toString());
        switch (st) {
            case "DATA":
                break;
            case "DATAING":
                details(a, d);
                if (!a.stepErrors.isEmpty()) d.put("errorlist", stepList(a, true));
                break;
            case "APPROVALING":
                d.put("askStatus", a.answers != null ? "COMPLETE" : now() > a.submitTime + DAY ? "EXPIRED" : "ASKING");
                break;
            case "REFUSE":
                boolean again = mayReapply(a); // until the re-apply date the applicant may close the account
                details(a, d).put("isModify", again).put("destroyflag", !again).put("needAskInLoan", false).put("diversionUrl", "")
                        .put("againloan", o("reapplyh5url", url() + "h5/reapply", "twopiece", again, "maintip", "很遗憾，您的申请未通过",
                                "masktip", "", "iscountdown", !again, "applytime", date(a.decisionTime + 30 * DAY, "yyyy-MM-dd"), "applyurl", ""));
                break;
            case "WITHDRAWAL":
            case "WITHDRAWFAIL":
                details(a, d).put("bankinfo", card).put("iscostagree", false).put("showDeductSuccess", false)
                        .put("bocCredit", o("creditline", a.creditLine, "showSuccess", false, "showWithdrawFail", st.equals("WITHDRAWFAIL"),
                                "feeamount", round(a.creditLine * FEE_RATE)))
                        .put("limitreturn", o("isDayWithdraw", true, "openmode", 0, "content", "")).put("idcardInvalidflag", 0);
                if (st.equals("WITHDRAWFAIL")) d.put("errormsg", "放款失败，请重新提现");
                break;
            case "WITHDRAWING":
                d.put("bankinfo", card).put("wirhdeaw", withdrawJson(a.loan)).put("bocCredit", o("creditline", a.creditLine));
                break;
            default: // REPAYMENT, OVERDUE, NOSERVICECHARGE, DEDUCTING
                Loan l = a.loan;
                Bill b = currentBill(l);
                double left = 0;
                for (Bill x : l.bills) left += x.paid() ? 0 : x.capital + x.interest + lateFee(x);
                d.put("bankinfo", card).put("wirhdeaw", withdrawJson(l)).put("bocCredit", o("creditline", a.creditLine, "showRepaymentFail", false));
                d.put("limitreturn", o("isDayRepayment", true, "openmode", 0, "content", ""));
                d.put("repayment", b == null ? o("id", "", "totalamount", 0, "feeamount", l.fee, "isSuccessFeeamount", false, "periodnum", l.periods)
                        : o("id", b.id, "totalamount", round(left), "capitalamount", b.capital, "interestamount", money(b.interest),
                        "latefeeamount", money(lateFee(b)), "loantime", l.payTime, "diffcount", (int) ((b.due - now()) / DAY),
                        "repaytime", date(b.due, "yyyy-MM-dd"), "surplusAmount", round(left), "feeamount", l.fee,
                        "isSuccessFeeamount", l.feeUpFront || l.feePaid, "issuccecc", 0, "isoverdueing", now() - b.due >= DAY, // a day or more
                        "iscandebit", true, "repayperiod", b.period, "periodnum", l.periods,
                        "nowrepayamount", round(b.capital + b.interest + lateFee(b))));
        }
        return d;
    }

    private JSONObject page(String title, String name) {
        return o("title", title, "ptype", 1, "url", url() + "h5/" + name, "isfull", false);
    }

    private JSONObject withdrawJson(Loan l) throws Exception {
        Bill first = l.bills.isEmpty() ? null : l.bills.get(0);
        return o("applyamount", l.amount, "factamount", round(l.feeUpFront ? l.amount - l.fee : l.amount),
                "repaytime", first == null ? "" : date(first.due, "yyyy-MM-dd"), "expecttime", date(now() + DAY, "yyyy-MM-dd HH:mm:ss"),
                "feeamount", l.fee, "periodnumber", l.periods,
                "installAmount", round(l.amount / l.periods + l.amount * MONTH_RATE), "showSuccess", false);
    }

    private static Bill currentBill(Loan l) {
        for (Bill b : l.bills) if (!b.paid()) return b;
        return null;
    }

    private double lateFee(Bill b) {
        long days = b.paid() || b.due >= now() ? 0 : (now() - b.due) / DAY + 1;
        return round(b.capital * 0.001 * days);
    }

    /** The profile fields HomeDataParser.saveStatusDetails reads. */
    private JSONObject details(Account a, JSONObject d) throws Exception {
        JSONArray contacts = new JSONArray(), media = new JSONArray(), addresses = new JSONArray(), vivo = new JSONArray();
        for (String[] k : a.contacts) contacts.put(o("id", a.id + "-c" + k[0], "contactname", k[1], "contactphone", k[2], "contacttype", Integer.parseInt(k[0])));
        for (String m : a.mediaIds) media.put(o("id", m, "mediaid", m, "mediaurl", url() + FILES + m, "mediathumurl", url() + FILES + m, "mediatype", 1));
        if (a.home != null) addresses.put(a.home);
        if (a.work != null) addresses.put(a.work);
        for (String f : a.faceIds) vivo.put(o("id", f, "mediaid", f, "url", url() + FILES + f, "thumurl", url() + FILES + f));
        JSONObject bank = null;
        if (a.debitCard != null) bank = new JSONObject(a.debitCard.toString());
        return d.put("applyamount", a.loan == null ? 0 : a.loan.amount).put("contactList", contacts).put("mediaList", media)
                .put("bankinfo", bank == null ? JSONObject.NULL : bank).put("addressList", addresses)
                .put("idcard", a.idNo.isEmpty() ? JSONObject.NULL : idCardJson(a)).put("vivoInfo", vivo);
    }

    private JSONObject idCardJson(Account a) throws Exception {
        String pos = url() + FILES + a.idFront, opp = url() + FILES + a.idBack;
        return o("id", a.id + "-id", "cardno", a.idNo, "cardname", a.idName, "entertype", a.enterType, "posimageid", a.idFront,
                "oppimageid", a.idBack, "posimageurl", pos, "posimagethumurl", pos, "oppimageurl", opp, "oppimagethumurl", opp,
                "isModify", !a.submitted, "isModifyImages", !a.submitted);
    }

    private static final String[] STEPS = {"idcard", "bank", "address", "contact", "media", "vivocheck"};

    private List<String> missingSteps(Account a) {
        boolean[] done = {!a.idNo.isEmpty(), a.debitCard != null, a.home != null, !a.contacts.isEmpty(), !a.mediaIds.isEmpty(), !a.faceIds.isEmpty()};
        List<String> out = new ArrayList<>();
        for (int k = 0; k < STEPS.length; k++) if (!done[k]) out.add(STEPS[k]);
        return out;
    }

    /** errorlist: each step completed / dataing, or error with the staff's message. */
    private JSONObject stepList(Account a, boolean errorsOnly) throws Exception {
        JSONObject out = new JSONObject();
        List<String> missing = missingSteps(a);
        for (String s : STEPS) {
            String err = a.stepErrors.get(s);
            if (err != null) out.put(s, o("status", "error", "msg", err, "detail", new JSONArray().put(o("code", s, "desc", err))));
            else if (!errorsOnly) out.put(s, o("status", missing.contains(s) ? "dataing" : "completed", "msg", ""));
        }
        return out;
    }

    private JSONObject address(String area, int type) throws Exception {
        return o("id", next(), "addrtype", type, "addrarea", area, "addrcity", area.substring(0, 4) + "00", "addrprovince", area.substring(0, 2) + "0000");
    }

    private JSONArray questions() throws Exception {
        String[][] qs = {{"Q1", "您的借款用途是？", "日常消费", "教育培训", "装修"}, {"Q2", "您目前的月收入是？", "3000以下", "3000-8000", "8000以上"}};
        JSONArray out = new JSONArray();
        for (int q = 0; q < qs.length; q++) {
            JSONArray answers = new JSONArray();
            for (int k = 2; k < qs[q].length; k++) answers.put(o("bocanswercode", qs[q][0] + "-" + (k - 1), "itemcontent", qs[q][k], "orderno", k - 1));
            out.put(o("bocquestioncode", qs[q][0], "orderno", q + 1, "questioncontent", qs[q][1], "questiontype", 1, "answerlist", answers));
        }
        return out;
    }

    /**
     * The app config: the lender's settings file (the app's bundled assets/data, the same shape), with
     * every relative page link and the API addresses pointing at this server, and its bank list.
     */
    private JSONObject appConfig() throws Exception {
        JSONObject root = new JSONObject(asset("data"));
        JSONObject data = root.getJSONObject("data");
        absolute(data);
        data.put("api_all_url", o("api_file_url", url(), "api_usercenter_url", url(), "api_api_url", url(),
                "statistics_server_url", url() + ApiUrls.STATISTICS, "statistics_server_count", 10));
        JSONArray banks = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (String[] b : BANKS) if (seen.add(b[1])) banks.put(o("bankcode", b[1], "bankname", b[2], "orderno", seen.size(), "icon", ""));
        data.getJSONObject("system").put("banklist", banks);
        JSONArray notice = new JSONArray(notices);
        data.put("notice_list", notice);
        JSONArray welcome = new JSONArray().put(o("adverttype", 0, "adverturl", url() + FILES + "welcome", "content", "",
                "opencontent", url() + "h5/welcome", "openmode", 1, "priority", 1, "publishtime", date(now(), "yyyy-MM-dd"), "loginstatus", 0));
        data.getJSONObject("advert").put("welcome", welcome);
        if (version != null) data.put("updateinfo", version);
        if (forceNotice != null) data.put("is_update_version", forceNotice);
        return root;
    }

    private void absolute(JSONObject o) throws Exception {
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = o.get(k);
            if (v instanceof JSONObject) absolute((JSONObject) v);
            else if (v instanceof String && ((String) v).startsWith("h5/")) o.put(k, url() + v);
        }
    }

    private String asset(String name) throws Exception {
        return new String(Files.readAllBytes(new File(assets, name).toPath()), StandardCharsets.UTF_8);
    }

    // ---- small helpers ----

    private JSONObject keep(String path, Call c) {
        Map<String, String> m = new LinkedHashMap<>(c.params);
        m.put("path", path);
        if (c.user != null) m.put("account", c.user.mobile);
        received.add(m);
        return ok(null);
    }

    private Upload store(String owner, byte[] bytes, String type, String name, int kind, int fileType) {
        Upload u = new Upload();
        u.id = next();
        u.owner = owner;
        u.bytes = bytes;
        u.contentType = type;
        u.fileName = name;
        u.kind = kind;
        u.type = fileType;
        uploads.put(u.id, u);
        return u;
    }

    private Upload owned(Call c, String id) {
        Upload u = uploads.get(id);
        return u != null && c.user.mobile.equals(u.owner) ? u : null;
    }

    private static boolean idEndMatches(Account a, String end) {
        return a.idNo.isEmpty() || (!end.isEmpty() && a.idNo.toUpperCase().endsWith(end.toUpperCase()));
    }

    private static String[] bin(String number) {
        number = number.replace(" ", "");
        if (!number.matches("\\d{16,19}")) return null;
        for (String[] b : BANKS) if (number.startsWith(b[0])) return b;
        return null;
    }

    private void progress(Account a, String status, String desc) {
        a.progress.add(new String[]{status, desc, date(now(), "yyyy-MM-dd HH:mm:ss")});
    }

    private void message(Account a, String title, String summary) {
        String id = next();
        a.messages.add(o("usermsgid", id, "msgtitle", title, "msgsummary", summary, "msgimgurl", "",
                "msgopenurl", url() + "h5/msg/" + id, "msgtype", 1, "readflag", 0, "createtime", date(now(), "yyyy-MM-dd HH:mm:ss")));
        a.readTabs.remove("3");
    }

    private Account need(String mobile) {
        Account a = accounts.get(mobile);
        if (a == null) throw new IllegalArgumentException("no account " + mobile);
        return a;
    }

    private static <T> List<T> page(List<T> all, int index, int size) {
        int from = Math.max(0, index * size); // the app counts pages from 0
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private synchronized String next() {
        return String.valueOf(++ids);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static String date(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1] == null ? JSONObject.NULL : kv[k + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static JSONObject ok(Object data) {
        return o("code", 200, "msg", "成功", "data", data);
    }

    private static JSONObject fail(int code, String msg) {
        return o("code", code, "msg", msg);
    }

    private static JSONObject smsError() {
        return fail(1100001, "短信验证码错误或已过期");
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws digits in a 5x7 pixel font, scaled up, as a PNG (no fonts needed). */
    private static byte[] png(String digits, int color) {
        String[] font = {"01110100011001110101110011000101110", "00100011000010000100001000010001110",
                "01110100010000100010001000100011111", "11111000100010000010000011000101110",
                "00010001100101010010111110001000010", "11111100001111000001000011000101110",
                "00110010001000011110100011000101110", "11111000010001000100010000100001000",
                "01110100011000101110100011000101110", "01110100011000101111000010001001100"};
        int scale = 4, w = digits.length() * 6 * scale + scale * 2, h = 9 * scale;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, 0xffffff);
        for (int k = 0; k < digits.length(); k++) {
            String g = font[digits.charAt(k) - '0'];
            for (int p = 0; p < 35; p++) {
                if (g.charAt(p) != '1') continue;
                for (int dx = 0; dx < scale; dx++) for (int dy = 0; dy < scale; dy++) {
                    img.setRGB(scale + (k * 6 + p % 5) * scale + dx, scale + (p / 5) * scale + dy, color);
                }
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
