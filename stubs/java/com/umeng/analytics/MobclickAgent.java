// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent).
// This is NOT the real Umeng library: it sends nothing; it logs each session call and records
// and logs each event with its data so a run or a test can read them.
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

    public static void onResume(Context context) {
        Log.d(TAG, "onResume:" + nameOf(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause:" + nameOf(context));
    }

    /**
     * Umeng's onEventObject reports the event, but this one only stores it in events with a copy
     * of data, so later changes to the caller's map are not seen.
     */
    public static void onEventObject(Context context, String eventId, Map<String, Object> data) {
        Map<String, Object> copy = data != null ? new LinkedHashMap<String, Object>(data) : null;
        Event event = new Event(eventId, copy);
        events.add(event);
        Log.i(TAG, "onEventObject " + event);
    }

    public static void clear() {
        events.clear();
    }

    private static String nameOf(Context context) {
        return context != null ? context.getClass().getSimpleName() : "null";
    }
}
