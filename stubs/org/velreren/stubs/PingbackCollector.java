/*
 * STAND-IN, not part of the app: plays the pingback (statistics) collector hosts for tests and
 * local runs. Register it on StubServer under each of HOSTS. A GET pingback is one record of its
 * query parameters; a POST carries the form field msg=[{...},{...}] and each JSON object in it is
 * one record. Every record is kept with the request's method and path; malformed batches get 400.
 */
package org.velreren.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PingbackCollector implements StubServer.Handler {

    /** The stats hosts the pingback code sends to. */
    public static final String[] HOSTS = {"msg.stats.example", "collector.example", "msg.collector.example"};

    /** One pingback as the collector received it. */
    public static final class Record {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Record(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private final List<Record> received = new CopyOnWriteArrayList<>();

    public PingbackCollector registerOn(StubServer server) {
        for (String host : HOSTS) {
            server.register(host, this);
        }
        return this;
    }

    public List<Record> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        if ("POST".equals(request.method)) {
            String body = request.bodyText();
            if (!body.startsWith("msg=")) {
                return StubServer.Response.text(400, "no msg field");
            }
            String msg = body.substring(4);
            if (!msg.startsWith("[")) {
                try {
                    msg = URLDecoder.decode(msg, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return StubServer.Response.text(400, "bad msg encoding");
                }
            }
            // Query parameters, if the request has any, go into every record of the batch.
            Map<String, String> query = request.params();
            query.remove("msg");
            List<Record> batch = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(msg);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Map<String, String> params = new LinkedHashMap<>();
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, object.optString(key));
                    }
                    params.putAll(query);
                    batch.add(new Record(request.method, request.path, params));
                }
            } catch (JSONException e) {
                return StubServer.Response.text(400, "bad msg: " + e.getMessage());
            }
            received.addAll(batch);
            return StubServer.Response.text(200, "received " + batch.size());
        }
        received.add(new Record(request.method, request.path, request.params()));
        return StubServer.Response.text(200, "received 1");
    }
}
