/*
 * STAND-IN, not part of the app: plays the ADP analytics collector (host HOST) for tests and local
 * runs. The SDK POSTs one form per report to /sdk/<action> with action, appKey and deviceId plus
 * the report's own fields. "init" makes a device known to its app key; any other action is
 * accepted only from a known device. Accepted reports are recorded; every answer is JSON
 * {"code":N,"msg":...}, code 0 when accepted.
 */
package org.velreren.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdpCollector implements StubServer.Handler {

    public static final String HOST = "adp.example";

    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private final Set<String> devices = ConcurrentHashMap.newKeySet();

    public AdpCollector registerOn(StubServer server) {
        server.register(HOST, this);
        return this;
    }

    /** The accepted reports, each its form fields, in arrival order. */
    public List<Map<String, String>> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        Map<String, String> form = request.params();
        String action = request.path.substring(request.path.lastIndexOf('/') + 1);
        String appKey = form.get("appKey");
        String deviceId = form.get("deviceId");
        if (!"POST".equals(request.method) || !action.equals(form.get("action"))) {
            return answer(1, "bad request");
        }
        if (appKey == null || appKey.isEmpty() || deviceId == null || deviceId.isEmpty()) {
            return answer(2, "appKey and deviceId required");
        }
        String device = appKey + "/" + deviceId;
        if ("init".equals(action)) {
            devices.add(device);
        } else if (!devices.contains(device)) {
            return answer(3, "device not initialised");
        }
        received.add(form);
        return answer(0, "ok");
    }

    private static StubServer.Response answer(int code, String msg) {
        try {
            return StubServer.Response.json(new JSONObject().put("code", code).put("msg", msg).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
