/*
 * STAND-IN: the account-centre endpoints of the SDK's backend server (part of the StubServer
 * stand-in): bind and change the phone, change and reset the password, real-name check and
 * log-off, computed on UserApi's user store. SMS codes are printed to the server's log.
 */
package stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.regex.Pattern;

/**
 * Each route finds the account by uid, name or session token through UserApi and changes that
 * shared User in place. A code from sendSmsInId stays in smsCodes under the phone until takeCode
 * removes a matching one, so each code passes one check only; verifyCodeV2 also spends the code it
 * checks. The SMS is not sent; the code appears only in the server log. Log-off sets cancel and
 * ends the account's sessions, and the returned cancel_time is today plus LOG_OFF_DAYS; no shown
 * code removes the account.
 */
final class AccountApi {

    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
    private static final Pattern ID_CARD = Pattern.compile("^[0-9]{17}[0-9X]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final SecureRandom RANDOM = new SecureRandom();
    /** days an account stays in log-off before it is removed */
    private static final int LOG_OFF_DAYS = 15;

    static void register(StubServer s) {
        UserApi api = UserApi.of(s);
        // a code to the phone bound to the account
        s.route("/api/user/sendSmsInId", req -> {
            UserApi.User u = api.users.get(String.valueOf(req.get("uid")));
            if (u == null) {
                return StubServer.json(20010, "账号不存在", null);
            }
            if (u.mobile.isEmpty()) {
                return StubServer.json(20011, "该账号未绑定手机号", null);
            }
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            api.smsCodes.put(u.mobile, code);
            StubServer.log("SMS to " + u.mobile + ": code " + code);
            return StubServer.ok(null);
        });
        s.route("/api/user/verifyCodeV2", req -> {
            if (!takeCode(api, req.get("phone"), req.get("code"))) {
                return wrongCode();
            }
            return StubServer.ok(null);
        });
        s.route("/api/user/bindPhone", req -> {
            UserApi.User u = api.byToken(req);
            if (u == null) {
                return UserApi.notLoggedIn();
            }
            return setPhone(api, u, req.get("phone"), req.get("code"));
        });
        s.route("/api/user/editBindingPhone", req -> {
            UserApi.User u = api.byToken(req);
            if (u == null) {
                return UserApi.notLoggedIn();
            }
            if (!u.mobile.equals(req.get("old_phone"))) {
                return StubServer.json(20013, "原手机号不正确", null);
            }
            return setPhone(api, u, req.get("new_phone"), req.get("code"));
        });
        // forgotten password, step 1: the account by its name (failures carry the name as data)
        s.route("/api/user/forgetPasswordV3", req -> {
            String name = req.get("username");
            UserApi.User u = name == null ? null : api.byName(name);
            if (u == null) {
                return StubServer.json(20010, "账号不存在", UserApi.map("username", name));
            }
            if (u.mobile.isEmpty()) {
                return StubServer.json(20011, "该账号未绑定手机号", UserApi.map("username", name));
            }
            return StubServer.ok(UserApi.map("uid", u.uid));
        });
        // forgotten password, step 2: the SDK sends the new password under "phone"
        s.route("/api/user/verifyCodeV3", req -> {
            UserApi.User u = api.users.get(String.valueOf(req.get("uid")));
            if (u == null) {
                return StubServer.json(20010, "账号不存在", null);
            }
            String password = req.get("phone");
            if (badPassword(password)) {
                return StubServer.json(20051, "密码需为6-20位", null);
            }
            if (!takeCode(api, u.mobile, req.get("code"))) {
                return wrongCode();
            }
            u.password = password;
            return StubServer.ok(UserApi.map("uid", u.uid, "username", u.username));
        });
        s.route("/api/user/changePwd", req -> {
            UserApi.User u = api.byToken(req);
            if (u == null) {
                return UserApi.notLoggedIn();
            }
            if (u.password == null || !u.password.equals(req.get("old_password"))) {
                return StubServer.json(20014, "原密码错误", null);
            }
            if (badPassword(req.get("new_password"))) {
                return StubServer.json(20051, "密码需为6-20位", null);
            }
            u.password = req.get("new_password");
            return StubServer.ok(null);
        });
        s.route("/api/user/cheackAuthentication", req -> {
            UserApi.User u = api.byToken(req);
            if (u == null) {
                return UserApi.notLoggedIn();
            }
            String name = req.get("real_name");
            if (name == null || name.trim().length() < 2 || !validIdCard(req.get("id_card"))) {
                return StubServer.json(20020, "姓名或身份证号不正确", null);
            }
            u.ageStatus = 1;
            return StubServer.ok(UserApi.map("age_status", u.ageStatus));
        });
        // log-off: the account enters its cooling period and its sessions end
        s.route("/api/user/userCancel", req -> {
            UserApi.User u = api.byToken(req);
            if (u == null) {
                return UserApi.notLoggedIn();
            }
            u.cancel = true;
            api.tokens.values().removeIf(u.uid::equals);
            return StubServer.ok(UserApi.map("cancel_time", LocalDate.now().plusDays(LOG_OFF_DAYS).toString()));
        });
    }

    private static StubServer.Reply setPhone(UserApi api, UserApi.User u, String phone, String code) {
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return StubServer.json(20004, "手机号格式错误", null);
        }
        UserApi.User owner = api.byMobile(phone);
        if (owner != null && owner != u) {
            return StubServer.json(20012, "该手机号已绑定其他账号", null);
        }
        if (!takeCode(api, phone, code)) {
            return wrongCode();
        }
        u.mobile = phone;
        return StubServer.ok(null);
    }

    /** A right code is used up. */
    private static boolean takeCode(UserApi api, String phone, String code) {
        return phone != null && code != null && !code.isEmpty() && api.smsCodes.remove(phone, code);
    }

    private static StubServer.Reply wrongCode() {
        return StubServer.json(20005, "验证码错误", null);
    }

    private static boolean badPassword(String password) {
        return password == null || password.length() < 6 || password.length() > 20;
    }

    /** 18 characters whose last is the ISO 7064 check character of the first 17. */
    private static boolean validIdCard(String id) {
        if (id == null || !ID_CARD.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
