/*
 * Stand-in for the game engine that receives the SDK's callbacks (the real one is the game's
 * native engine, not part of this project). It keeps every message it receives so a run can read it.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

public class GameEngine {

    /** One message: the callback id and its JSON payload (null when the SDK sent none). */
    public static class Message {
        public final String id;
        public final String payload;

        Message(String id, String payload) {
            this.id = id;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return id + " " + payload;
        }
    }

    private static final List<Message> received = new ArrayList<>();

    public static synchronized void onCallback(String id, String payload) {
        received.add(new Message(id, payload));
    }

    public static synchronized List<Message> getReceived() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }
}
