/*
 * STAND-IN: the login endpoints of the SDK's backend server (part of the StubServer stand-in).
 * Users, passwords, tokens, phones, SMS codes and log-off state are kept in memory per server;
 * SMS codes are printed to the server's log instead of being sent.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class UserApi {

    /** One account of the user store. */
    public static final class User {
        public String uid;
        public String username;
        public String password;
        public String mobile = "";
        public int ageStatus;
        /** in log-off (cancelled, in its cooling period) */
        public boolean cancel;
    }

    private static final Map<StubServer, UserApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_]{6,20}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** users by uid */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** token -> uid */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** phone -> last SMS code sent */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** the one-click (Yidun) business id configured for the game; null: one-click login off */
    public volatile String yidunBusinessId;

    /** The user store of a running server. */
    public static UserApi of(StubServer s) {
        return APIS.get(s);
    }

    static void register(StubServer s) {
        UserApi api = new UserApi();
        APIS.put(s, api);
        s.route("/api/user/v4a/checkToken", api::checkToken);
        s.route("/api/user/initYidun", req -> StubServer.ok(map("switch", api.yidunBusinessId == null ? 0 : 1,
                "business_id", api.yidunBusinessId == null ? "" : api.yidunBusinessId, "first_show", 1)));
        s.route("/api/user/v4a/userYidunLogin", api::yidunLogin);
        s.route("/api/user/v4a/loginv2", api::passwordLogin);
        s.route("/api/user/v4a/phoneLogin", api::phoneLogin);
        s.route("/api/user/reg", api::reg);
        s.route("/api/user/generateAccountAndPassword", req -> {
            String name;
            do {
                name = "gm" + (10000000 + RANDOM.nextInt(90000000));
            } while (api.byName(name) != null);
            return StubServer.ok(map("username", name, "password", Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36)));
        });
        s.route("/api/user/sendSms", req -> {
            String phone = req.get("phone");
            if (phone == null || !PHONE.matcher(phone).matches()) {
                return StubServer.json(20004, "手机号格式错误", null);
            }
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            api.smsCodes.put(phone, code);
            StubServer.log("SMS to " + phone + ": code " + code);
            return StubServer.ok(null);
        });
        s.route("/api/user/boxLogin", req -> {
            User u = api.byToken(req);
            return u == null ? notLoggedIn() : StubServer.ok(map("certificate", newToken(),
                    "certificate_time", System.currentTimeMillis() / 1000));
        });
        s.route("/api/user/loadSdkData", req -> {
            User u = api.byToken(req);
            String h5 = "http://" + req.header("Host") + "/h5/";
            return u == null ? notLoggedIn() : StubServer.ok(map("user_privacy", h5 + "user_privacy",
                    "resign_privacy", h5 + "user_resign_privacy", "children_privacy", h5 + "children_privacy",
                    "share_list", h5 + "third_list_privacy", "invoice_h5_url", h5 + "invoice?uid=" + u.uid));
        });
    }

    private StubServer.Reply checkToken(StubServer.Req req) {
        User u = byToken(req);
        if (u == null || !u.uid.equals(req.get("uid")) || u.cancel) {
            return StubServer.json(20001, "登录已失效，请重新登录", null);
        }
        return StubServer.ok(loginBean(u, req.header("X-Token"), false));
    }

    private StubServer.Reply yidunLogin(StubServer.Req req) {
        String access = String.valueOf(req.get("access_token"));
        String phone = access.startsWith("ydat_") ? access.substring(5) : "";
        if (isEmpty(req.get("yidun_token")) || !PHONE.matcher(phone).matches()) {
            return StubServer.json(20030, "一键登录校验失败", null);
        }
        User u = byMobile(phone);
        boolean first = u == null;
        if (first) {
            u = addUser(newUsername(), null, phone);
        }
        return login(u, req, first);
    }

    private StubServer.Reply passwordLogin(StubServer.Req req) {
        String name = req.get("username");
        String password = req.get("password");
        if (isEmpty(name) || isEmpty(password)) {
            return StubServer.json(20002, "请输入账号和密码", null);
        }
        User u = byName(name);
        if (u == null || !password.equals(u.password)) {
            return StubServer.json(20003, "账号或密码错误", null);
        }
        return login(u, req, false);
    }

    private StubServer.Reply phoneLogin(StubServer.Req req) {
        String phone = req.get("phone");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return StubServer.json(20004, "手机号格式错误", null);
        }
        if (isEmpty(req.get("code")) || !req.get("code").equals(smsCodes.get(phone))) {
            return StubServer.json(20005, "验证码错误", null);
        }
        User u = byMobile(phone);
        boolean first = u == null;
        if (first) {
            u = addUser(newUsername(), null, phone);
        }
        if (u.cancel && !"1".equals(req.get("is_cancel"))) {
            // the client asks whether to revoke the log-off, then logs in again with is_cancel 1
            Map<String, Object> bean = loginBean(u, "", false);
            bean.put("user_cancel", 1);
            return StubServer.ok(bean);
        }
        smsCodes.remove(phone);
        return login(u, req, first);
    }

    private StubServer.Reply reg(StubServer.Req req) {
        String name = req.get("username");
        String password = req.get("password");
        if (name == null || !USERNAME.matcher(name).matches()) {
            return StubServer.json(20050, "账号需为6-20位字母或数字", null);
        }
        if (password == null || password.length() < 6 || password.length() > 20) {
            return StubServer.json(20051, "密码需为6-20位", null);
        }
        User existing = byName(name);
        if (existing != null) {
            return existing.cancel ? StubServer.json(20054, "该账号正在注销中，无法注册", null)
                    : StubServer.json(20052, "账号已存在", null);
        }
        return StubServer.ok(loginBean(addUser(name, password, ""), null, true));
    }

    /** Logs u in: a user in log-off gets 20060 unless the request revokes the log-off (is_cancel 1). */
    private StubServer.Reply login(User u, StubServer.Req req, boolean first) {
        if (u.cancel) {
            if (!"1".equals(req.get("is_cancel"))) {
                return StubServer.json(20060, "账号注销中，继续登录将撤销注销", null);
            }
            u.cancel = false;
        }
        return StubServer.ok(loginBean(u, null, first));
    }

    /** The LoginBean the SDK reads; a null token issues a new one. */
    public Map<String, Object> loginBean(User u, String token, boolean first) {
        if (token == null) {
            token = newToken();
            tokens.put(token, u.uid);
        }
        return map("uid", u.uid, "username", u.username, "mobile", u.mobile, "token", token,
                "age_status", u.ageStatus, "is_first_login", first, "bind_phone", u.mobile.isEmpty() ? 0 : 1,
                "user_cancel", u.cancel ? 1 : 0);
    }

    public User addUser(String username, String password, String mobile) {
        User u = new User();
        u.uid = String.valueOf(100000 + users.size() + 1);
        u.username = username;
        u.password = password;
        u.mobile = mobile;
        users.put(u.uid, u);
        return u;
    }

    /** The user whose token the request carries in its X-Token header. */
    public User byToken(StubServer.Req req) {
        String token = req.header("X-Token");
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    public User byName(String name) {
        return users.values().stream().filter(u -> u.username.equals(name)).findFirst().orElse(null);
    }

    public User byMobile(String phone) {
        return users.values().stream().filter(u -> u.mobile.equals(phone)).findFirst().orElse(null);
    }

    public static StubServer.Reply notLoggedIn() {
        return StubServer.json(20001, "登录已失效，请重新登录", null);
    }

    private String newUsername() {
        String name;
        do {
            name = "u" + (10000000 + RANDOM.nextInt(90000000));
        } while (byName(name) != null);
        return name;
    }

    private static String newToken() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
