// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent).
// This is NOT the real Umeng library: it sends nothing; it records and logs each session call
// and each event with its data so a run or a test can read them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /**
     * One onEventObject call: the event id and a copy of its data (null when none was given).
     */
    public static class Event {
        public final String eventId;
        public final Map<String, Object> data;

        public Event(String eventId, Map<String, Object> data) {
            this.eventId = eventId;
            this.data = data;
        }

        @Override
        public String toString() {
            return eventId + " " + data;
        }
    }

    /** Every event sent, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    /** Session calls, oldest first, as "onResume:<context class>" or "onPause:<context class>". */
    public static final List<String> sessionCalls = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        String entry = "onResume:" + nameOf(context);
        sessionCalls.add(entry);
        Log.d(TAG, entry);
    }

    public static void onPause(Context context) {
        String entry = "onPause:" + nameOf(context);
        sessionCalls.add(entry);
        Log.d(TAG, entry);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> data) {
        Map<String, Object> copy = data != null ? new LinkedHashMap<String, Object>(data) : null;
        Event event = new Event(eventId, copy);
        events.add(event);
        Log.i(TAG, "onEventObject " + event);
    }

    public static void clear() {
        events.clear();
        sessionCalls.clear();
    }

    private static String nameOf(Context context) {
        return context != null ? context.getClass().getSimpleName() : "null";
    }
}
