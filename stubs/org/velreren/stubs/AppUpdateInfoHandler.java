/*
 * STAND-IN, not part of the app: plays the app vendor's operation server (host HOST) that the
 * app's update check asks (GET /ver2/sdk/operation.positionElementData?id=...). It answers with the
 * elements a test published under the position id asked for, each field as {"<key>":{"content":..}},
 * in the envelope {"ret":200,"data":{"data":[...]}}; a request without an id gets ret 400.
 */
package org.velreren.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppUpdateInfoHandler implements StubServer.Handler {

    public static final String HOST = "gameapi.example";

    /** The element keys of a version entry, as the app reads them. */
    public static final String VERSION = "10614";
    public static final String STATUS = "10615";
    public static final String URL = "10616";
    public static final String TITLE = "10617";
    public static final String MD5 = "10626";
    public static final String SIGN = "10627";
    public static final String SHOW_FREQUENCY = "10652";
    public static final String CONTENT = "10657";
    public static final String VICE_TITLE = "10658";

    private final Map<String, List<Map<String, String>>> positions = new ConcurrentHashMap<>();

    public AppUpdateInfoHandler registerOn(StubServer server) {
        server.register(HOST, this);
        return this;
    }

    /** Publishes one element (field key to content) under a position id. */
    public AppUpdateInfoHandler publish(String positionId, Map<String, String> element) {
        positions.computeIfAbsent(positionId, k -> new CopyOnWriteArrayList<>()).add(element);
        return this;
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        if (!request.path.equals("/ver2/sdk/operation.positionElementData")) {
            return StubServer.Response.text(404, "unknown path " + request.path);
        }
        try {
            JSONObject answer = new JSONObject();
            String id = request.param("id");
            if (id == null || id.isEmpty()) {
                answer.put("ret", 400);
                answer.put("msg", "id missing");
                return StubServer.Response.json(answer.toString());
            }
            JSONArray elements = new JSONArray();
            List<Map<String, String>> published = positions.get(id);
            if (published != null) {
                for (Map<String, String> element : published) {
                    JSONObject fields = new JSONObject();
                    for (Map.Entry<String, String> field : element.entrySet()) {
                        fields.put(field.getKey(), new JSONObject().put("content", field.getValue()));
                    }
                    elements.put(fields);
                }
            }
            answer.put("ret", 200);
            answer.put("data", new JSONObject().put("data", elements));
            return StubServer.Response.json(answer.toString());
        } catch (JSONException e) {
            return StubServer.Response.text(500, String.valueOf(e));
        }
    }
}
