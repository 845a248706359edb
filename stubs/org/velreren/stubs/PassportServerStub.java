/*
 * STAND-IN, not part of the app: a plain stand-in for the passport (sign-in) service the passport SDK
 * talks to, so its requests can run in tests and local runs. It answers the endpoints the SDK's
 * request builders call, in the shape its parsers read: accounts are kept in memory, an SMS code
 * sent to a phone is the only code that phone accepts, a password is the one set through the
 * password pages or handed by a test, and calls that need a signed-in user answer
 * P00001 for an unknown authcookie. What the SDK encrypts (phone numbers, passwords) it decrypts
 * with the private half of the key the SDK's EncryptUtils holds. Registered on the StubServer under
 * the hosts the SDK names: the passport host, the verify and captcha hosts, the switch host, the
 * Xiaomi open-account host and the avatar upload host.
 */
package org.velreren.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public final class PassportServerStub implements StubServer.Handler {

    public static final String PASSPORT = "passport.iqiyi.com";
    public static final String[] HOSTS = {PASSPORT, "verify.iqiyi.com", "verifybk.iqiyi.com",
            "qcaptcha.iqiyi.com", "puma-api.iqiyi.com", "open.account.xiaomi.com",
            "upload.video.example", "passport.video.example"};

    /** A signed-up user. */
    public static final class Account {
        public final String uid;
        public String phone;
        public String areaCode;
        public String nickname;
        public boolean closing;
        public String password;
        public String email;
        public String icon = "";
        public String gender = "";
        public String birthday = "";
        /** Whether this user has fingerprint login registered (a test may set it). */
        public boolean fingerRegistered;

        Account(String uid, String phone, String areaCode) {
            this.uid = uid;
            this.phone = phone;
            this.areaCode = areaCode;
            this.nickname = "user" + uid;
        }
    }

    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAMbYsBnXZFCaHbbRvqcRNGr+jfcuzM0dXE5xIkNNhm9xMmt57b6sM7HJDREUt+yGPrGyBCcZi9QDFnLc1rGEz4ajpoqgOBc7+aroK1RZTUlQNxSNGYeRczw15ibfBe7yTm/EiKPO80Fv/BihoV5z8WsrjZPyZCAXMQRrIh7RyGrnAgMBAAECgYAO6BWjiksh47vQhb7GJXsJflXELwT5Z3cRBlgsNXabih/egMB658vkSw8otaXoHFQ82/yFtduOpECdkcKigjNQYcXJFJ1hfarJZ5YyvQm+30YFYjrBqyuyYrK5pnzkwFtVDpTaiP3p8z+/zjL4o7qMrSrjH1L7uRxtP2fyifGcSQJBAOQ0Axa38gA3AE4vwFW5CM3n53Cnm0kVb3HnXVZ4+XOa7BzkX5NfhR0hWZ9VlgLMy9gTYEz+MyLHy8qqAU1uRwsCQQDfEUEEFV+XJBokc2gTZPGeWSV9kIPQCHjnyWlwCDsYrAqdlvkns3i7msGd80Md3eR8gg4DmfpKA7LgtN/haCUVAkAH4iQZLNGXYE8KZGvoijPbqR89rQyYQb1P2gZHbnZvn/J4LQuAM9SNZRGLh5FfF2QTWtgA0OdDVFOd9LGG00BxAkBbhm7QyBxCnXOEhT2sx3xD5nv1ezg6QV+qav+yEg59Xwm0A2ATpBXjk+nhbxCYzpSTaaFqZOFHQSFCBbTefabJAkBm5pe3GiZPyJytUL44m6xAOcRRoNPa9KFtMFOJGTBZljBh4nZ1UV1QHWBnEdyNVEcfbe2GETTYLTvT851E4bKA";

    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByPhone = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The second account registered on a user's phone, by its switch token. */
    private final Map<String, Account> sharedPhoneAccounts = new ConcurrentHashMap<>();
    /** The tokens verify_mobile_authcode gave for a checked SMS code. */
    private final Map<String, String> verifiedTokens = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> trustedDevices = new ConcurrentHashMap<>();
    private final Map<String, Integer> switches = new LinkedHashMap<>();
    /** QR sign-in tokens: the phone of the account that confirmed each, "" while none has. */
    private final Map<String, String> qrTokens = new ConcurrentHashMap<>();
    /** Up-SMS: what each token asks the phone to send (phone, text, service number), and the SMS that arrived. */
    private final Map<String, String[]> upSmsAsked = new ConcurrentHashMap<>();
    private final java.util.Set<String> upSmsArrived = ConcurrentHashMap.newKeySet();
    /** Users whose primary device the test page cleared. */
    private final java.util.Set<String> noMasterDevice = ConcurrentHashMap.newKeySet();
    /** Phones whose password login must be confirmed by a QR scan on their signed-in device. */
    private final Map<String, Boolean> qrVerifyPhones = new ConcurrentHashMap<>();
    /** Checks waiting for the verify center's code (by email if the user has one, else by SMS): the user, by the check's token. */
    private final Map<String, Account> pendingChecks = new ConcurrentHashMap<>();
    /** Checks passed (nothing to verify, or the verify center's code typed): the user, by the check's token. */
    private final Map<String, Account> passedChecks = new ConcurrentHashMap<>();
    /** Phones whose password login must verify this device by a code sent to the phone (P00801). */
    private final java.util.Set<String> deviceVerifyPhones = ConcurrentHashMap.newKeySet();
    private final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public PassportServerStub() {
        switches.put("master_dev", 1);
        switches.put("dev_admin", 1);
        switches.put("mod_phone_num", 1);
        switches.put("appeal_sys", 0);
        switches.put("guide_edit_userinfo", 1);
    }

    public static PassportServerStub install(StubServer server) {
        PassportServerStub stub = new PassportServerStub();
        for (String host : HOSTS) {
            server.register(host, stub);
        }
        return stub;
    }

    /** Signs up a user with this phone (if new) and signs it in; returns its authcookie. */
    public String signIn(String areaCode, String phone) {
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            account = new Account(String.valueOf(1000 + accountsByPhone.size()), phone, areaCode);
            accountsByPhone.put(phone, account);
        }
        String authcookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(authcookie, account);
        return authcookie;
    }

    /** Signs up a user with this phone (if new) whose password is password. */
    public void setPassword(String areaCode, String phone, String password) {
        signIn(areaCode, phone);
        accountsByPhone.get(phone).password = password;
    }

    /** Sends this phone a new SMS code, as if the phone had asked for one; returns the code. */
    public String issueSmsCode(String phone) {
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return smsCodes.get(phone);
    }

    /** The SMS code last sent to this phone, as the user would read it from the message. */
    public String smsCodeFor(String phone) {
        return smsCodes.get(phone);
    }

    /** The account of this phone confirms the QR sign-in of token, as its signed-in app does after a scan. */
    public void confirmQrToken(String token, String phone) {
        if (qrTokens.containsKey(token)) {
            qrTokens.put(token, phone);
        }
    }

    /** Binds this email to the account of this phone. */
    public void bindEmail(String phone, String email) {
        accountsByPhone.get(phone).email = email;
    }

    /** The verification code last mailed to this email, as the user would read it. */
    public String emailCodeFor(String email) {
        return emailCodes.get(email);
    }

    /** The emails a reset-password mail went to. */
    public final java.util.List<String> resetMails = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** An SMS the user's phone sent to the service number, as the operator hands it over. */
    public void receiveUpSms(String fromPhone, String toNumber, String text) {
        upSmsArrived.add(fromPhone + ">" + toNumber + ":" + text);
    }

    /** A password login of this phone must from now on be confirmed by a QR scan (P00159). */
    public void requireQrVerify(String phone) {
        qrVerifyPhones.put(phone, true);
    }

    /** A password login of this phone must from now on verify this device by a code sent to the phone (P00801). */
    public void requireDeviceVerify(String phone) {
        deviceVerifyPhones.add(phone);
    }

    public void setSwitch(String name, int value) {
        switches.put(name, value);
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        try {
            if (request.path.equals("/apis/qrcode/token_qrcode.action")) {
                return new ImageHostHandler().handle(request);
            }
            return StubServer.Response.json(answer(request).toString());
        } catch (JSONException | java.io.IOException e) {
            return StubServer.Response.text(500, String.valueOf(e));
        }
    }

    private JSONObject answer(StubServer.Request request) throws JSONException {
        Map<String, String> p = request.params();
        String path = request.path;
        switch (path) {
            case "/kestrel/fetch":
                return ok().put("value", new JSONObject(switches).toString());
            case "/user/openidV2":
                if (empty(p.get("token"))) {
                    return new JSONObject().put("code", 1).put("description", "invalid token");
                }
                return new JSONObject().put("code", 0)
                        .put("data", new JSONObject().put("openId", "xm" + Math.abs(p.get("token").hashCode())));
            case "/passport_headpic_upload":
                Map<String, String> parts = parts(request);
                Account owner = parts.get("authcookie") == null ? null : sessions.get(parts.get("authcookie"));
                if (owner == null) {
                    return fail("P00001", "authcookie invalid");
                }
                if (empty(parts.get("icon"))) {
                    return fail("P00101", "picture required");
                }
                return ok().put("data", new JSONObject().put("picurl", "https://upload.video.example/headpic/" + owner.uid + ".jpg"));
            case "/apis/phone/get_support_areacode.action":
                return ok().put("data", new JSONObject().put("86", "China").put("852", "Hong Kong")
                        .put("1", "United States/Canada").put("853", "Macau").put("886", "Taiwan").put("81", "Japan")
                        .put("82", "South Korea").put("44", "United Kingdom").put("61", "Australia").put("65", "Singapore")
                        .put("60", "Malaysia").put("66", "Thailand").put("84", "Vietnam").put("63", "Philippines")
                        .put("62", "Indonesia").put("49", "Germany").put("33", "France").put("39", "Italy")
                        .put("7", "Russia").put("91", "India"));
            case "/apis/phone/secure_send_cellphone_authcode.action":
                if (empty(p.get("cellphoneNumber"))) {
                    return fail("P00101", "phone number required");
                }
                smsCodes.put(decrypt(p.get("cellphoneNumber")), String.format("%06d", random.nextInt(1000000)));
                return ok();
            case "/apis/phone/verify_mobile_authcode.action":
                if (!codeMatches(p)) {
                    return fail("P00180", "wrong verification code");
                }
                String verified = UUID.randomUUID().toString();
                verifiedTokens.put(verified, String.valueOf(p.get("cellphoneNumber")));
                JSONObject checked = new JSONObject().put("token", verified);
                if ("26".equals(p.get("requestType"))) {
                    // phone verification: newUser when no account holds this phone; toBind unless the
                    // signed-in account (by authcookie) already has a phone (third-party accounts have none)
                    Account verifier = sessionOf(p);
                    checked.put("verifyPhoneResult", new JSONObject()
                            .put("toBind", verifier == null || verifier.phone.contains(":") ? 1 : 0)
                            .put("newUser", accountsByPhone.containsKey(p.get("cellphoneNumber")) ? 0 : 1));
                }
                return ok().put("data", checked);
            case "/apis/phone/token_login.action":
                if (!codeMatches(p)) {
                    return fail("P00180", "wrong verification code");
                }
                JSONObject login = loginAnswer(signIn(p.get("area_code"), p.get("cellphoneNumber")));
                return ok().put("data", new JSONObject().put("login_userinfo", login.getJSONObject("data")));
            case "/apis/reglogin/cellphone_authcode_login.action":
                if (!codeMatches(p)) {
                    return fail("P00180", "wrong verification code");
                }
                boolean newUser = !accountsByPhone.containsKey(p.get("cellphoneNumber"));
                return ok().put("data", new JSONObject().put("isNewUser", newUser)
                        .put("authcookie", signIn(p.get("area_code"), p.get("cellphoneNumber"))));
            case "/apis/reglogin/mobile_login.action":
                Account holder = accountsByPhone.get(decrypt(String.valueOf(p.get("email"))));
                if (holder == null) {
                    return fail("P00108", "account not registered");
                }
                if (holder.password == null || !holder.password.equals(decrypt(String.valueOf(p.get("passwd"))))) {
                    return fail("P00117", "wrong account or password");
                }
                if (qrVerifyPhones.containsKey(holder.phone)) {
                    return fail("P00159", "confirm on your signed-in device");
                }
                if (deviceVerifyPhones.contains(holder.phone)) {
                    return fail("P00801", "verify this device").put("data", new JSONObject()
                            .put("token", UUID.randomUUID().toString()).put("phone", holder.phone).put("area_code", holder.areaCode));
                }
                return loginAnswer(signIn(holder.areaCode, holder.phone));
            case "/apis/thirdparty/xm_sso.action":
                if (empty(p.get("openid")) || empty(p.get("access_token"))) {
                    return fail("P00148", "third-party sign-in refused");
                }
                return ok().put("data", new JSONObject().put("authcookie", signIn("", "xm:" + p.get("openid"))));
            case "/apis/thirdparty/save_auth_token.action":
                if (empty(p.get("ouid")) || empty(p.get("atoken"))) {
                    return fail("P00148", "third-party sign-in refused");
                }
                String snsCookie = signIn("", "sns" + p.get("source") + ":" + p.get("ouid"));
                return ok().put("data", new JSONObject().put("authcookie", snsCookie)
                        .put("userinfo", new JSONObject().put("uid", sessions.get(snsCookie).uid)
                                .put("uname", sessions.get(snsCookie).nickname).put("phone", "")));
            case "/apis/thirdparty/weixin_callback.action":
                if (empty(p.get("code"))) {
                    return fail("P00148", "third-party sign-in refused");
                }
                String wxCookie = signIn("", "wx:" + p.get("code"));
                return ok().put("data", new JSONObject().put("uid", sessions.get(wxCookie).uid)
                        .put("uname", sessions.get(wxCookie).nickname).put("cookie_qencry", wxCookie));
            case "/apis/user/check_account.action":
                return accountsByPhone.containsKey(decrypt(String.valueOf(p.get("account"))))
                        ? ok() : fail("P00108", "account not registered");
            case "/apis/qrcode/gen_login_token.action":
                String qrToken = UUID.randomUUID().toString().replace("-", "");
                qrTokens.put(qrToken, "");
                return ok().put("data", new JSONObject().put("token", qrToken));
            case "/apis/qrcode/is_token_login.action":
                String confirmedBy = p.get("token") == null ? null : qrTokens.get(p.get("token"));
                if (confirmedBy == null) {
                    return fail("P00501", "token invalid");
                }
                if (confirmedBy.isEmpty()) {
                    return fail("P01007", "not confirmed");
                }
                qrTokens.remove(p.get("token"));
                return ok().put("data", new JSONObject().put("authcookie",
                        signIn(accountsByPhone.get(confirmedBy).areaCode, confirmedBy)));
            // forgotten password: a signed-out user's new password, by the token of the code sent to the phone
            case "/pages/secure/password/new_save_pwd.action":
                if (!empty(p.get("authcookie"))) {
                    return signedIn(path, p);
                }
                Account forgetful = p.get("token") == null ? null : accountsByPhone.get(String.valueOf(verifiedTokens.remove(p.get("token"))));
                if (forgetful == null) {
                    return fail("P00915", "captcha required").put("data", new JSONObject().put("token", UUID.randomUUID().toString()));
                }
                if (empty(decrypt(p.get("newpass")))) {
                    return fail("P00102", "password required");
                }
                forgetful.password = decrypt(p.get("newpass"));
                return ok();
            // phone verification: the code sent to an account's phone signs in to that account
            case "/apis/reglogin/switch_login.action":
                if (!codeMatches(p)) {
                    return fail("P00180", "wrong verification code");
                }
                return accountsByPhone.containsKey(p.get("cellphoneNumber"))
                        ? loginAnswer(signIn(p.get("area_code"), p.get("cellphoneNumber"))) : fail("P00108", "account not registered");
            // up-SMS: the text the phone is to send, then whether it arrived (its auth code once it has)
            case "/apis/phone/up_biz_info.action":
                String upPhone = decrypt(String.valueOf(p.get("cellphoneNumber")));
                String upToken = UUID.randomUUID().toString();
                upSmsAsked.put(upToken, new String[]{upPhone, "YZ" + Math.abs(upToken.hashCode() % 10000), "1069000" + p.get("requestType")});
                return ok().put("data", new JSONObject().put("serviceNum", upSmsAsked.get(upToken)[2])
                        .put("content", upSmsAsked.get(upToken)[1]).put("upToken", upToken));
            case "/apis/phone/up_biz_status.action":
                String[] asked = p.get("token") == null ? null : upSmsAsked.get(p.get("token"));
                if (asked == null || !asked[0].equals(decrypt(String.valueOf(p.get("cellphoneNumber"))))) {
                    return fail("P00223", "token invalid");
                }
                if (!upSmsArrived.contains(asked[0] + ">" + asked[2] + ":" + asked[1])) {
                    return fail("P00190", "up-SMS not received yet");
                }
                return ok().put("data", new JSONObject().put("authCode", issueSmsCode(asked[0])));
            // forgotten password by email: a reset mail to the account that has this email
            case "/apis/secure/send_verify_email.action":
                for (Account mailed : accountsByPhone.values()) {
                    if (p.get("email") != null && p.get("email").equals(mailed.email)) {
                        resetMails.add(mailed.email);
                        return ok();
                    }
                }
                return fail("P00108", "no account with this email");
            // environment check: a signed-in user with an email bound verifies by a code mailed there (level 2, auth type 5)
            case "/apis/eye/env_check.action":
                Account envUser = sessionOf(p);
                boolean byEmail = envUser != null && !empty(envUser.email);
                String envToken = UUID.randomUUID().toString();
                if (envUser != null) {
                    (byEmail ? pendingChecks : passedChecks).put(envToken, envUser);
                }
                return ok().put("data", new JSONObject().put("level", byEmail ? 2 : 1).put("secure_page", 0)
                        .put("auth_type", byEmail ? 5 : 1).put("token", envToken));
            // verify center: the code mailed to the email of the checked user, or sent to its phone; only that code passes
            case "/api/outer/verifycenter/sendMail":
            case "/api/outer/verifycenter/sendSmsV2":
                Account codeTo = p.get("token") == null ? null : pendingChecks.get(p.get("token"));
                if (codeTo == null) {
                    return fail("P00223", "token invalid");
                }
                if (path.endsWith("sendMail")) {
                    emailCodes.put(codeTo.email, String.format("%06d", random.nextInt(1000000)));
                } else {
                    issueSmsCode(codeTo.phone);
                }
                return ok();
            case "/api/outer/verifycenter/verify":
                Account codeOwner = p.get("token") == null ? null : pendingChecks.get(p.get("token"));
                if (codeOwner == null) {
                    return fail("P00223", "token invalid");
                }
                if (!String.valueOf(p.get("staticVerifyValue")).equals(empty(codeOwner.email)
                        ? smsCodes.get(codeOwner.phone) : emailCodes.get(codeOwner.email))) {
                    return fail("P00180", "wrong verification code");
                }
                passedChecks.put(p.get("token"), pendingChecks.remove(p.get("token")));
                return ok();
            case "/api/outer/verifycenter/initpage":
                if (empty(p.get("token"))) {
                    return fail("P00223", "token required");
                }
                return ok().put("data", new JSONObject().put("captchaType", "SMS")
                        .put("availableCaptchaList", new JSONArray().put("SMS").put("UP_SMS"))
                        .put("initData", new JSONObject().put("token", p.get("token"))
                                .put("secondToken", UUID.randomUUID().toString())));
            case "/apis/subaccount/login.action":
                if (empty(p.get("macid"))) {
                    return fail("P00101", "macid required");
                }
                return ok().put("data", new JSONObject().put("authcookie", signIn("", "sub:" + p.get("macid"))));
            case "/apis/dev/del_master_device.action":
            case "/apis/dev/clear_verify_phone.action":
                String devUid = p.get("uid");
                for (Account a : accountsByPhone.values()) {
                    if (a.uid.equals(devUid)) {
                        if (path.contains("master")) {
                            noMasterDevice.add(a.uid);
                        }
                        return ok();
                    }
                }
                return fail("P00950", "no such user");
            // lite verify-phone pages: a signed-out user's new phone signs up on its code (direct bind),
            // a signed-in user's new phone replaces its old one (bind_login), a known phone's code signs in to it
            case "/apis/phone/direct_bind_phone.action":
            case "/apis/reglogin/bind_login.action":
            case "/apis/phone/verify_account.action":
                Account binder = sessionOf(p);
                if (binder != null && path.contains("direct")) {
                    return signedIn(path, p);
                }
                if (!codeMatches(p)) {
                    return fail("P00180", "wrong verification code");
                }
                boolean known = accountsByPhone.containsKey(p.get("cellphoneNumber"));
                if (known != path.contains("verify_account")) {
                    return fail(known ? "P00404" : "P00108", known ? "phone already bound to another account" : "account not registered");
                }
                if (binder != null && !known) {
                    movePhone(binder, p);
                }
                String bound = signIn(p.get("area_code"), p.get("cellphoneNumber"));
                return path.contains("direct") ? ok().put("data", new JSONObject().put("authcookie", bound)) : loginAnswer(bound);
            default:
                return signedIn(path, p);
        }
    }

    /** The endpoints that act on the signed-in user named by the authcookie parameter. */
    private JSONObject signedIn(String path, Map<String, String> p) throws JSONException {
        Account account = sessionOf(p);
        if (account == null) {
            return fail("P00001", "authcookie invalid");
        }
        JSONArray trusted = trustedDevices.get(account.uid);
        if (trusted == null) {
            trusted = new JSONArray().put(device("dev-" + account.uid, "21", "phone", 1));
            trustedDevices.put(account.uid, trusted);
        }
        switch (path) {
            case "/apis/user/info.action":
                return loginAnswer(p.get("authcookie"));
            case "/apis/user/bind_type.action":
                return ok().put("data", new JSONObject().put("guid", new JSONObject()
                        .put("privilege_content", "bind a phone").put("choose_content", "bind")
                        .put("accept_notice", "0").put("bind_type", account.phone.contains(":") ? "0" : "1")));
            case "/apis/user/account_mdevice_info.action":
                boolean master = !noMasterDevice.contains(account.uid);
                return ok().put("data", new JSONObject().put("device_state", master ? 1 : 0).put("account_state", master ? 1 : 3)
                        .put("has_phone", !account.phone.contains(":")).put("area_code", account.areaCode));
            case "/apis/user/get_online_device.action":
            case "/apis/user/list_trust_device.action":
                return ok().put("data", new JSONObject().put("open_protect", true).put("max_num", 5)
                        .put("max_safe_num", 3).put("alert_msg", "").put("device_list", trusted)
                        .put("max_num_item", new JSONObject().put("all", 5).put("mba", 2).put("pad", 2).put("pca", 1)));
            case "/apis/user/get_online_devices_for_add_trust_list.action":
                return ok().put("data", new JSONArray().put(device("dev-new", "28", "pad", 0)));
            case "/apis/user/add_trust_device.action":
                // several devices come comma-joined; the reply lists the ids refused (none here)
                String[] addIds = String.valueOf(p.get("add_device_id")).split(",");
                String[] addTypes = String.valueOf(p.get("add_agenttype")).split(",");
                for (int i = 0; i < addIds.length; i++) {
                    trusted.put(device(addIds[i], i < addTypes.length ? addTypes[i] : "", "device", 0));
                }
                return ok().put("data", new JSONArray());
            case "/apis/user/kick_device.action":
            case "/apis/user/del_trust_device.action":
                String id = path.contains("kick") ? p.get("kick_device_id") : p.get("del_device_id");
                for (int i = 0; i < trusted.length(); i++) {
                    if (trusted.getJSONObject(i).getString("deviceId").equals(id)) {
                        trusted.remove(i);
                        return ok();
                    }
                }
                return fail("P00950", "no such device");
            case "/pages/secure/password/new_save_pwd.action":
                if (p.get("token") == null || !account.phone.equals(verifiedTokens.remove(p.get("token")))) {
                    return fail("P00915", "captcha required").put("data", new JSONObject()
                            .put("token", UUID.randomUUID().toString()));
                }
                if (empty(decrypt(p.get("newpass")))) {
                    return fail("P00102", "password required");
                }
                account.password = decrypt(p.get("newpass"));
                // A new password ends the old session.
                sessions.remove(p.get("authcookie"));
                String renewed = UUID.randomUUID().toString().replace("-", "");
                sessions.put(renewed, account);
                return ok().put("data", new JSONObject().put("authcookie", renewed));
            case "/apis/rec/multi_account.action":
                String switchToken = "switch-" + account.uid;
                if (!sharedPhoneAccounts.containsKey(switchToken)) {
                    sharedPhoneAccounts.put(switchToken, new Account(account.uid + "2", account.phone, account.areaCode));
                }
                return ok().put("data", new JSONObject().put("phone", account.phone).put("area_code", account.areaCode)
                        .put("list", new JSONArray().put(new JSONObject().put("token", switchToken)
                                .put("name", sharedPhoneAccounts.get(switchToken).nickname).put("vipType", ""))));
            case "/apis/rec/switch_account.action":
                Account target = p.get("token") == null ? null : sharedPhoneAccounts.get(p.get("token"));
                if (target == null) {
                    return fail("P00950", "no such account");
                }
                String targetCookie = UUID.randomUUID().toString().replace("-", "");
                sessions.put(targetCookie, target);
                return ok().put("data", new JSONObject().put("authcookie", targetCookie));
            case "/apis/user/device_protect_status.action":
                return ok().put("data", new JSONObject().put("status", "1"));
            case "/closeaccount/detect_result.action":
                return ok().put("data", new JSONObject().put("status", account.closing ? 1 : 0));
            // closing: only a check the verify center passed closes; else a check to verify (G00000, as the page reads)
            case "/closeaccount/close_account_apply.action":
                if (p.get("token") == null || passedChecks.remove(p.get("token")) != account) {
                    String closeToken = UUID.randomUUID().toString();
                    pendingChecks.put(closeToken, account);
                    return fail("G00000", "verification required").put("data", new JSONObject()
                            .put("token", closeToken).put("level", 2).put("auth_type", empty(account.email) ? 1 : 5));
                }
                account.closing = true;
                return ok().put("data", new JSONObject().put("apply_id", "apply-" + account.uid));
            case "/closeaccount/confirm_close_account.action":
                long now = System.currentTimeMillis() / 1000;
                return account.closing ? ok().put("data", new JSONObject().put("applyID", "apply-" + account.uid)
                        .put("frozen_time", new JSONObject().put("from", now).put("to", now + 15 * 24 * 3600)))
                        : fail("P00950", "no close request");
            case "/apis/user/update_info.action":
                for (Account other : accountsByPhone.values()) {
                    if (other != account && !empty(p.get("nickname")) && p.get("nickname").equals(other.nickname)) {
                        return fail("P00600", "nickname already used");
                    }
                }
                account.nickname = empty(p.get("nickname")) ? account.nickname : p.get("nickname");
                account.gender = p.get("gender") == null ? account.gender : p.get("gender");
                account.birthday = p.get("birthday") == null ? account.birthday : p.get("birthday");
                return ok();
            // register pages: bind or change the phone (a code sent to the new phone), set a password
            case "/apis/phone/direct_bind_phone.action":
            case "/apis/phone/replace_phone.action":
                if (!codeMatches(p)) {
                    return fail("P00180", "wrong verification code");
                }
                if (accountsByPhone.containsKey(p.get("cellphoneNumber"))) {
                    return fail("P00404", "phone already bound to another account");
                }
                movePhone(account, p);
                // the set-password page binds with the password typed there
                if (!empty(decrypt(p.get("passwd")))) {
                    account.password = decrypt(p.get("passwd"));
                }
                return ok().put("data", new JSONObject().put("authcookie", p.get("authcookie")));
            // password change after the safety inspection: its check's token stands for the verification
            case "/pages/secure/password/chpasswd.action":
                if (p.get("token") == null || passedChecks.remove(p.get("token")) != account) {
                    return fail("P00223", "verification required");
                }
                account.password = decrypt(p.get("newpass"));
                return ok();
            case "/pages/secure/password/set_pwd.action":
                if (empty(decrypt(p.get("password")))) {
                    return fail("P00102", "password required");
                }
                account.password = decrypt(p.get("password"));
                return ok().put("data", new JSONObject().put("authcookie", p.get("authcookie")));
            case "/apis/user/modify_icon.action":
                if (empty(p.get("icon"))) {
                    return fail("P00101", "icon required");
                }
                account.icon = p.get("icon");
                return ok();
            case "/apis/reglogin/uaf/unset.action":
                if (!account.fingerRegistered) {
                    return fail("P00950", "fingerprint login not set");
                }
                account.fingerRegistered = false;
                return ok();
            // fingerprint enrolment: the SMS code sent to the user's phone authorises a registration request
            case "/apis/reglogin/uaf/reg_init.action":
                if (p.get("authcode") == null || !p.get("authcode").equals(smsCodes.get(account.phone))) {
                    return fail("P00180", "wrong verification code");
                }
                return ok().put("data", new JSONObject().put("fido", new JSONObject().put("uafRequest", new JSONObject()
                        .put("op", "Reg").put("username", account.uid).put("challenge", UUID.randomUUID().toString()).toString()).toString()));
            case "/apis/sns/unbind.php":
            case "/apis/user/get_pa_by_authcookie.action":
            case "/apis/user/set_mdevice.action":
            case "/apis/user/unbind_mdevice.action":
            case "/apis/user/undo_modify_mdevice.action":
            case "/apis/user/open_device_protect.action":
            case "/apis/user/close_device_protect.action":
                return ok().put("data", new JSONObject().put("uid", account.uid));
            case "/apis/user/logout.action":
                sessions.remove(p.get("authcookie"));
                return ok().put("data", new JSONObject().put("uid", account.uid));
            default:
                return fail("P00100", "unknown endpoint " + path);
        }
    }

    /** The parts of a multipart/form-data body by name; a file part gives its bytes as text. */
    private static Map<String, String> parts(StubServer.Request request) {
        Map<String, String> out = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return out;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : new String(request.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4);
            out.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return out;
    }

    /** The text the SDK encrypted; text that does not decrypt is taken as sent. */
    private static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** The account signed in by the request's authcookie, or null. */
    private Account sessionOf(Map<String, String> p) {
        return p.get("authcookie") == null ? null : sessions.get(p.get("authcookie"));
    }

    /** The account moves to the request's phone. */
    private void movePhone(Account account, Map<String, String> p) {
        accountsByPhone.remove(account.phone);
        account.phone = p.get("cellphoneNumber");
        account.areaCode = p.get("area_code");
        accountsByPhone.put(account.phone, account);
    }

    private boolean codeMatches(Map<String, String> p) {
        String sent = smsCodes.get(String.valueOf(p.get("cellphoneNumber")));
        return sent != null && sent.equals(p.get("authCode"));
    }

    private JSONObject loginAnswer(String authcookie) throws JSONException {
        Account a = sessions.get(authcookie);
        return ok().put("data", new JSONObject().put("authcookie", authcookie)
                .put("userinfo", new JSONObject().put("uid", a.uid).put("nickname", a.nickname).put("icon", a.icon)
                        .put("gender", a.gender).put("birthday", a.birthday)
                        .put("phone", a.phone).put("area_code", a.areaCode).put("email", a.email == null ? "" : a.email)));
    }

    private static JSONObject device(String id, String agentType, String name, int current) throws JSONException {
        return new JSONObject().put("deviceId", id).put("agenttype", agentType).put("deviceName", name)
                .put("deviceType", name).put("location", "local").put("platform", "android")
                .put("isSafe", "1").put("isMaster", "0").put("picType", "1").put("addTime", 1700000000)
                .put("isPlaying", "0").put("isCurrent", current);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", "A00000").put("msg", "");
    }

    private static JSONObject fail(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
