package com.misarel.hei.stubs;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN user center (account server) of HeStandInServer, state in memory: mobile, e-mail,
 * WeChat and guest-free accounts, SMS and e-mail codes (printed instead of sent), passwords,
 * tokens with a 30-day expiry, the WeChat QR-login ticket, and one-key login: the stand-in one-key
 * SDK's token ("sy.<number in Base64>.<nonce>", once each) logs in the account of that number.
 * Failure codes: 111 code expired or wrong, 40 account missing, 41 e-mail invalid, 29/32 e-mail/SMS
 * code empty, 42 send limit, 45 wrong account or password, 46 bad password format, 39 already
 * registered, 47 bad request.
 */
class StandInUserCenter {
    static final long CODE_TTL = 5 * 60 * 1000L;
    static final long TOKEN_TTL = 30L * 24 * 3600 * 1000;
    static final int COOL_DOWN_SECONDS = 60;
    static final int CODE_LENGTH = 6;

    private final String appId;
    private final SecureRandom random = new SecureRandom();
    /** account key (channel:identity) -> account */
    private final Map<String, Account> accounts = new HashMap<>();
    /** code target (phone or mail:source) -> code */
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Account> byHeiToken = new HashMap<>();
    /** WeChat codes and one-key tokens, each good once */
    private final Set<String> usedOneTimeCodes = new HashSet<>();
    final Map<String, String> tickets = new HashMap<>();

    static class Account {
        String channelName;
        String channelUid;
        String unionid;
        String nickname;
        String password;
        String sdkUid;
        String gameUserId;
        final Set<String> channelTokens = new HashSet<>();
    }

    static class Code {
        String value;
        long sentAt;
    }

    StandInUserCenter(String appId) {
        this.appId = appId;
    }

    synchronized JSONObject handle(String method, JSONObject p) throws Exception {
        if (!"getChannelInfo".equals(method) && !appId.equals(p.optString("appId"))) {
            return HeStandInServer.failure(47, "unknown appId");
        }
        switch (method) {
            case "getChannelInfo":
                if (!"wechat".equals(p.optString("channelName")) || p.optString("channelAppId").isEmpty()) {
                    return HeStandInServer.failure(47, "unknown channel app");
                }
                String ticket = UUID.randomUUID().toString().replace("-", "");
                tickets.put(ticket, p.optString("channelAppId"));
                return HeStandInServer.success(new JSONObject().put("sdkTicket", ticket));
            case "getVerifyCode":
                return sendCode(checkedPhone(p.optString("phone")));
            case "getCodeByEmail":
                return getCodeByEmail(p.optString("mail"), p.optString("source"));
            case "loginUserCenter":
                return login(p);
            case "regist":
                return register(p);
            case "resetPasswd":
                return resetPassword(p);
            case "historySafeLogin":
                return historyLogin(p);
            case "fetchCurrentToken":
                return fetchCurrentToken(p);
            case "sendCodeByCid":
                Account owner = byUid(p.optString("channelUid"));
                return owner == null || !"mobile".equals(owner.channelName) ? HeStandInServer.failure(40, "account missing") : sendCode(owner.unionid);
            case "validCodeByCid":
                Account account = byUid(p.optString("channelUid"));
                if (account == null || !"mobile".equals(account.channelName)) {
                    return HeStandInServer.failure(40, "account missing");
                }
                return bindResult(account, checkCode(account.unionid, p.optString("code"), 32));
            case "bindUserCenter":
                String phone = checkedPhone(p.optString("phone"));
                return phone == null ? HeStandInServer.failure(47, "bad phone") : bindResult(mobileAccount(phone), checkCode(phone, p.optString("code"), 32));
            case "accountIsExist":
                return HeStandInServer.success(new JSONObject().put("account", p.optString("account"))
                        .put("result", accounts.containsKey("email:" + p.optString("account"))));
            case "passportForAccount":
                Account player = byHeiToken.get(p.optString("heiToken"));
                if (player == null) {
                    return HeStandInServer.failure(111, "token expired");
                }
                player.gameUserId = p.optString("gameUserId");
                return HeStandInServer.success(new JSONObject());
            default:
                return HeStandInServer.failure(47, "unknown method " + method);
        }
    }

    /** The code last sent to a phone ("86-138...") or to a mail for a source ("a@b.c:register"). */
    synchronized String lastCode(String target) {
        Code code = codes.get(target);
        return code == null ? null : code.value;
    }

    /** Ends every session, as a server-side sign-out does. */
    synchronized void revokeTokens() {
        byHeiToken.clear();
        for (Account account : accounts.values()) {
            account.channelTokens.clear();
        }
    }

    private static String checkedPhone(String phone) {
        int dash = phone.indexOf('-');
        if (dash <= 0 || !phone.substring(dash + 1).matches("\\d{5,15}")) {
            return null;
        }
        if (phone.startsWith("86-") && !phone.substring(3).matches("1[3-9]\\d{9}")) {
            return null;
        }
        return phone;
    }

    private JSONObject sendCode(String target) throws Exception {
        if (target == null) {
            return HeStandInServer.failure(47, "bad phone");
        }
        return issueCode(target, "SMS to " + target);
    }

    private JSONObject issueCode(String target, String channel) throws Exception {
        Code last = codes.get(target);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < COOL_DOWN_SECONDS * 1000L) {
            return HeStandInServer.failure(42, "send limit");
        }
        Code code = new Code();
        code.value = String.format("%06d", random.nextInt(1000000));
        code.sentAt = now;
        codes.put(target, code);
        System.out.println("[stand-in] " + channel + ": code " + code.value);
        return HeStandInServer.success(new JSONObject().put("codeLength", CODE_LENGTH).put("coolDownSeconds", COOL_DOWN_SECONDS));
    }

    /** @return null when the code is right (and uses it up), else the failure answer */
    private JSONObject checkCode(String target, String value, int emptyCode) {
        if (value == null || value.isEmpty()) {
            return HeStandInServer.failure(emptyCode, "code empty");
        }
        Code code = codes.get(target);
        if (code == null || !code.value.equals(value) || System.currentTimeMillis() - code.sentAt > CODE_TTL) {
            return HeStandInServer.failure(111, "code expired or wrong");
        }
        codes.remove(target);
        return null;
    }

    private static boolean validEmail(String mail) {
        return mail.matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$");
    }

    private static boolean validPassword(String password) {
        return password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
    }

    private JSONObject getCodeByEmail(String mail, String source) throws Exception {
        if (!validEmail(mail)) {
            return HeStandInServer.failure(41, "email invalid");
        }
        boolean exists = accounts.containsKey("email:" + mail);
        if ("register".equals(source) && exists) {
            return HeStandInServer.failure(39, "already registered");
        }
        if ("reset_password".equals(source) && !exists) {
            return HeStandInServer.failure(40, "account missing");
        }
        return issueCode(mail + ":" + source, "e-mail to " + mail + " (" + source + ")");
    }

    private Account byUid(String channelUid) {
        for (Account account : accounts.values()) {
            if (account.channelUid.equals(channelUid)) {
                return account;
            }
        }
        return null;
    }

    private Account newAccount(String key, String channelName, String unionid) {
        Account account = new Account();
        account.channelName = channelName;
        account.channelUid = channelName + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        account.unionid = unionid;
        account.sdkUid = String.valueOf(100000 + accounts.size());
        accounts.put(key, account);
        return account;
    }

    private Account mobileAccount(String phone) {
        Account account = accounts.get("mobile:" + phone);
        return account != null ? account : newAccount("mobile:" + phone, "mobile", phone);
    }

    private JSONObject bindResult(Account account, JSONObject refused) throws Exception {
        if (refused != null) {
            return refused;
        }
        return HeStandInServer.success(new JSONObject().put("channelUid", account.channelUid).put("unionid", account.unionid));
    }

    private JSONObject login(JSONObject p) throws Exception {
        String channelName = p.optString("channelName");
        Account account;
        JSONObject refused;
        switch (channelName) {
            case "mobile":
                boolean oneKey = "shanyan".equals(p.optString("subChannelName"));
                String phone = oneKey ? oneKeyPhone(p.optString("channelToken")) : checkedPhone(p.optString("phone"));
                if (phone == null) {
                    return HeStandInServer.failure(47, "bad phone or one-key token");
                }
                refused = oneKey ? null : checkCode(phone, p.optString("code"), 32);
                account = refused == null ? mobileAccount(phone) : null;
                break;
            case "email":
                JSONObject extra = new JSONObject(p.optString("extraParams", "{}"));
                account = accounts.get("email:" + extra.optString("account"));
                refused = account == null ? HeStandInServer.failure(40, "account missing")
                        : !account.password.equals(extra.optString("password")) ? HeStandInServer.failure(45, "wrong account or password") : null;
                break;
            case "wechat":
                String code = p.optString("channelToken");
                if (code.isEmpty() || !usedOneTimeCodes.add(code)) {
                    return HeStandInServer.failure(47, "wechat code empty or already used");
                }
                String openId = "wx_" + sha1(p.optString("channelAppId") + ":" + code).substring(0, 20);
                account = accounts.get("wechat:" + openId);
                if (account == null) {
                    account = newAccount("wechat:" + openId, "wechat", "union_" + openId);
                    account.channelUid = openId;
                    account.nickname = "微信用户" + openId.substring(3, 7);
                }
                refused = null;
                break;
            default:
                return HeStandInServer.failure(47, "unknown channel " + channelName);
        }
        return refused != null ? refused : userJson(account, p.optString("subChannelName"));
    }

    /** The phone ("86-138...") of an unused one-key token, else null. */
    private String oneKeyPhone(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !"sy".equals(parts[0]) || !usedOneTimeCodes.add(token)) {
            return null;
        }
        try {
            return checkedPhone("86-" + new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private JSONObject register(JSONObject p) throws Exception {
        String mail = p.optString("account");
        if (!validEmail(mail)) {
            return HeStandInServer.failure(41, "email invalid");
        }
        if (accounts.containsKey("email:" + mail)) {
            return HeStandInServer.failure(39, "already registered");
        }
        if (!validPassword(p.optString("password"))) {
            return HeStandInServer.failure(46, "bad password format");
        }
        JSONObject refused = checkCode(mail + ":register", p.optString("code"), 29);
        if (refused != null) {
            return refused;
        }
        Account account = newAccount("email:" + mail, "email", mail);
        account.password = p.optString("password");
        return userJson(account, p.optString("subChannel"));
    }

    private JSONObject resetPassword(JSONObject p) throws Exception {
        String mail = p.optString("account");
        Account account = accounts.get("email:" + mail);
        if (account == null) {
            return HeStandInServer.failure(40, "account missing");
        }
        if (!validPassword(p.optString("password"))) {
            return HeStandInServer.failure(46, "bad password format");
        }
        JSONObject refused = checkCode(mail + ":reset_password", p.optString("code"), 29);
        if (refused != null) {
            return refused;
        }
        account.password = p.optString("password");
        return HeStandInServer.success(new JSONObject());
    }

    private JSONObject historyLogin(JSONObject p) throws Exception {
        Account account = byUid(p.optString("channelUid"));
        if (account == null || !account.channelTokens.contains(p.optString("channelToken"))) {
            return HeStandInServer.failure(111, "login expired");
        }
        return userJson(account, p.optString("subChannelName"));
    }

    private JSONObject fetchCurrentToken(JSONObject p) throws Exception {
        Account account = byHeiToken.remove(p.optString("heiToken"));
        if (account == null || !account.channelTokens.contains(p.optString("channelToken"))) {
            return HeStandInServer.failure(111, "token expired");
        }
        JSONObject user = userJson(account, p.optString("subChannelName")).getJSONObject("data");
        return HeStandInServer.success(new JSONObject().put("channelUid", account.channelUid)
                .put("channelToken", user.getString("channelToken")).put("heiToken", user.getString("heiToken"))
                .put("expireTime", user.getLong("expireTime")).put("type", "refresh"));
    }

    /** A new session for the account: fresh tokens valid for 30 days. */
    private JSONObject userJson(Account account, String subChannelName) throws Exception {
        String channelToken = UUID.randomUUID().toString();
        String heiToken = UUID.randomUUID().toString();
        account.channelTokens.add(channelToken);
        byHeiToken.put(heiToken, account);
        return HeStandInServer.success(new JSONObject()
                .put("channelUid", account.channelUid)
                .put("channelToken", channelToken)
                .put("heiToken", heiToken)
                .put("refresh_token", UUID.randomUUID().toString())
                .put("unionid", account.unionid)
                .put("nickname", account.nickname == null ? "" : account.nickname)
                .put("sdkUid", account.sdkUid)
                .put("from", account.channelName)
                .put("subChannelName", subChannelName)
                .put("expireTime", System.currentTimeMillis() + TOKEN_TTL));
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
