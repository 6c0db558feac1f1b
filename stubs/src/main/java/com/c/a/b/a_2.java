// Stand-in for the app's analytics SDK, known only by its obfuscated name (com.c.a.b.a_2; probably the Zhuge
// SDK): a singleton that keeps the sessions, tracked events and the identified user profile in memory.
package com.c.a.b;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    /** One tracked event. */
    public static class Event {
        public final String name;
        public final JSONObject properties;
        public final long time;
        public final int session;

        Event(String name, JSONObject properties, long time, int session) {
            this.name = name;
            this.properties = properties;
            this.time = time;
            this.session = session;
        }
    }

    private static final a_2 INSTANCE = new a_2();

    private final List<Event> events = new ArrayList<>();
    private int session;
    private boolean sessionActive;
    private String userId;
    private JSONObject profile = new JSONObject();

    /** The singleton. */
    public static a_2 a() {
        return INSTANCE;
    }

    /** Starts a session. */
    public synchronized void a(Context context) {
        session++;
        sessionActive = true;
    }

    /** Ends the session. */
    public synchronized void b(Context context) {
        sessionActive = false;
    }

    /** Tracks an event with properties (a copy is kept). */
    public synchronized void a(Context context, String event, JSONObject properties) {
        if (event == null) {
            throw new IllegalArgumentException("event name is null");
        }
        JSONObject copy;
        try {
            copy = properties == null ? new JSONObject() : new JSONObject(properties.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        events.add(new Event(event, copy, System.currentTimeMillis(), session));
    }

    /** Tracks an event without properties. */
    public void a(Context context, String event) {
        a(context, event, null);
    }

    /** Identifies the user and merges the profile properties. */
    public synchronized void b(Context context, String userId, JSONObject properties) {
        if (userId == null) {
            throw new IllegalArgumentException("user id is null");
        }
        if (!userId.equals(this.userId)) {
            profile = new JSONObject();
        }
        this.userId = userId;
        if (properties != null) {
            for (java.util.Iterator<String> it = properties.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    profile.put(key, properties.get(key));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }
}
