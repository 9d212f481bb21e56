// Stand-in for the Unity engine player (com.unity3d.player.UnityPlayer).
// This is NOT the real Unity library: there is no engine to receive messages, so
// UnitySendMessage only records each message (so a run or a test can read them) and logs it.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    /**
     * One message sent towards the engine.
     */
    public static class Message {
        public final String gameObject;
        public final String method;
        public final String arg;

        public Message(String gameObject, String method, String arg) {
            this.gameObject = gameObject;
            this.method = method;
            this.arg = arg;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + arg + ")";
        }
    }

    /**
     * Every message sent so far, oldest first.
     */
    public static final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

    /**
     * Unity's native call delivers the message to the named GameObject's method; here nothing
     * receives it, and it is only added to messages.
     */
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Message message = new Message(gameObject, method, arg);
        messages.add(message);
        Log.i(TAG, "UnitySendMessage " + message);
    }

    /**
     * Returns a copy of the recorded messages.
     */
    public static List<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<Message>(messages);
        }
    }

    public static void clear() {
        messages.clear();
    }
}
