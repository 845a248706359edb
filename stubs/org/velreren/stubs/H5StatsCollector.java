/*
 * STAND-IN, not part of the app: plays the game client's stats server (NetConfig's base URL, host
 * HOST) for tests and local runs. Each POST is one event; its form fields are recorded as they
 * came. A request without the wd_func field (the event id) is still recorded, as the server can't
 * refuse what the client sends, and answered like the others.
 */
package org.velreren.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class H5StatsCollector implements StubServer.Handler {

    public static final String HOST = "h5stats.playhub.example";

    private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

    public H5StatsCollector registerOn(StubServer server) {
        server.register(HOST, this);
        return this;
    }

    /** The fields of each event received, oldest first. */
    public List<Map<String, String>> events() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        if (!"POST".equals(request.method)) {
            return StubServer.Response.text(405, "POST only");
        }
        events.add(request.params());
        return StubServer.Response.json("{\"code\":\"A00000\",\"msg\":\"received\"}");
    }
}
