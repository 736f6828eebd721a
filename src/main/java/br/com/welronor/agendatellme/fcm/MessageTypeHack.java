package br.com.welronor.agendatellme.fcm;

public class MessageTypeHack {

    /**
     * The replyAction of the thread that a push's entityId names.
     */
    public static String getReplyAction(String entityId) {
        // entityId is used as given: "42" gives "v2/threads/42".
        return "v2/threads/" + entityId;
    }
}
