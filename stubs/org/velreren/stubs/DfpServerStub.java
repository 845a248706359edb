/*
 * STAND-IN, not part of the app: plays the device-fingerprint (DFP) server, host HOST, for tests
 * and local runs. Register it on StubServer under HOST. It answers POST /security/dfp/sign, whose
 * form carries dfp (the old one, may be empty), dim (Base64 of the device-info JSON), ver, plat
 * and sig (lower-case hex HMAC-SHA256 of dfp+dim+plat+ver under the key the app signs with).
 * A good request gets {code:"0", message, result:{dfp, expireAt, ttl}}: the dfp is derived from
 * the device info (the same device gets the same dfp), ttl is in seconds and expireAt is the
 * absolute expiry in epoch milliseconds. A bad signature or unreadable device info gets a
 * non-zero code with a message, which is the shape DFPRequestParser reads.
 */
package org.velreren.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class DfpServerStub implements StubServer.Handler {

    public static final String HOST = "fingerprint.example";
    /** The server's copy of the signing key shared with the app. */
    private static final String SIGN_KEY = "dfp-sign-key-6.0";

    private final long ttlSeconds;

    public DfpServerStub(long ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        if (!"POST".equals(request.method) || !"/security/dfp/sign".equals(request.path)) {
            return StubServer.Response.text(404, "no such endpoint");
        }
        String dfp = orEmpty(request.param("dfp"));
        String dim = orEmpty(request.param("dim"));
        String ver = orEmpty(request.param("ver"));
        String plat = orEmpty(request.param("plat"));
        try {
            if (!hmacHex(dfp + dim + plat + ver).equals(request.param("sig"))) {
                return answer(error("A00101", "signature mismatch"));
            }
            JSONObject device;
            try {
                device = new JSONObject(new String(Base64.getDecoder().decode(dim), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException | JSONException e) {
                return answer(error("A00102", "device info unreadable"));
            }
            String id = device.optString("kl") + "|" + device.optString("fu") + "|" + device.optString("bb");
            String newDfp = sha256Hex(id).substring(0, 40);
            JSONObject result = new JSONObject()
                    .put("dfp", newDfp)
                    .put("expireAt", String.valueOf(System.currentTimeMillis() + ttlSeconds * 1000))
                    .put("ttl", String.valueOf(ttlSeconds));
            return answer(new JSONObject().put("code", "0").put("message", "success").put("result", result));
        } catch (Exception e) {
            return StubServer.Response.text(500, String.valueOf(e));
        }
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static StubServer.Response answer(JSONObject json) {
        return StubServer.Response.json(json.toString());
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String hmacHex(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String sha256Hex(String data) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
