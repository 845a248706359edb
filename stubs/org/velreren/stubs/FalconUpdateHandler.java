/*
 * STAND-IN, not part of the app: plays the Falcon runtime update service (host updates.example)
 * for tests and local runs. It keeps the packages published to it; an update check (POST
 * /update-service with the chipmunk request JSON) is answered from the request's pkg_info: code 0
 * with the newest published package of that name when it is newer than the request's versionCode,
 * else code 1. The packages themselves are served under /packages/, with Range requests answered
 * 206 from the asked offset, so downloads can resume.
 */
package org.velreren.stubs;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FalconUpdateHandler implements StubServer.Handler {

    public static final String HOST = "updates.example";

    private static final class Published {
        final String packageName;
        final int versionCode;
        final String versionName;
        final byte[] bytes;

        Published(String packageName, int versionCode, String versionName, byte[] bytes) {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.bytes = bytes;
        }

        String fileName() {
            return packageName + "-" + versionCode + ".apk";
        }
    }

    /** The newest package of each name. */
    private final Map<String, Published> newest = new ConcurrentHashMap<>();
    private final Map<String, Published> files = new ConcurrentHashMap<>();

    /** Publishes a package; returns the URL it is downloaded from. */
    public String publish(String packageName, int versionCode, String versionName, byte[] bytes) {
        Published p = new Published(packageName, versionCode, versionName, bytes);
        files.put(p.fileName(), p);
        Published old = newest.get(packageName);
        if (old == null || old.versionCode < versionCode) {
            newest.put(packageName, p);
        }
        return "https://" + HOST + "/packages/" + p.fileName();
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        if ("POST".equals(request.method) && request.path.equals("/update-service")) {
            return check(request);
        }
        if ("GET".equals(request.method) && request.path.startsWith("/packages/")) {
            Published p = files.get(request.path.substring("/packages/".length()));
            return p == null ? StubServer.Response.text(404, "no such package") : download(p, request.header("Range"));
        }
        return StubServer.Response.text(404, "unknown path " + request.path);
    }

    private StubServer.Response check(StubServer.Request request) {
        try {
            JSONObject pkgInfo = new JSONObject(request.bodyText()).getJSONObject("pkg_info");
            Published p = newest.get(pkgInfo.getString("packageName"));
            JSONObject answer = new JSONObject();
            if (p == null || p.versionCode <= pkgInfo.optInt("versionCode", 0)) {
                answer.put("code", 1);
                answer.put("msg", "no newer package");
                return StubServer.Response.json(answer.toString());
            }
            JSONObject info = new JSONObject();
            info.put("packageName", p.packageName);
            info.put("versionCode", p.versionCode);
            info.put("versionName", p.versionName);
            info.put("installerURL", "https://" + HOST + "/packages/" + p.fileName());
            info.put("fileSize", p.bytes.length);
            info.put("checksum", sha256(p.bytes));
            answer.put("code", 0);
            answer.put("msg", "");
            answer.put("pkgInfo", info);
            answer.put("type", "normal");
            return StubServer.Response.json(answer.toString());
        } catch (Exception e) {
            return StubServer.Response.text(400, "bad update request: " + e.getMessage());
        }
    }

    private static StubServer.Response download(Published p, String range) {
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
        }
        if (from == 0) {
            return new StubServer.Response(200, "application/octet-stream", p.bytes);
        }
        if (from >= p.bytes.length) {
            return new StubServer.Response(416, "text/plain", "range not satisfiable".getBytes(StandardCharsets.UTF_8))
                    .header("Content-Range", "bytes */" + p.bytes.length);
        }
        return new StubServer.Response(206, "application/octet-stream", Arrays.copyOfRange(p.bytes, from, p.bytes.length))
                .header("Content-Range", "bytes " + from + "-" + (p.bytes.length - 1) + "/" + p.bytes.length);
    }

    private static String sha256(byte[] bytes) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
