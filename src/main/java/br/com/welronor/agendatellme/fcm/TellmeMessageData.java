package br.com.welronor.agendatellme.fcm;

import android.os.Bundle;

/**
 * The data of a push: messageType, entityId, title and body, all given as text.
 */
public class TellmeMessageData {
    private final Bundle data;

    public TellmeMessageData(Bundle data) {
        // A push without data gives an empty bundle, so each getter returns null instead of
        // failing.
        this.data = data == null ? new Bundle() : data;
    }

    public int getMessageTypeAsInt() {
        try {
            // A missing or non-numeric type gives -1, as parseInt throws for both.
            return Integer.parseInt(data.getString("messageType"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getEntityId() {
        return data.getString("entityId");
    }

    public String getTitle() {
        return data.getString("title");
    }

    public String getBody() {
        return data.getString("body");
    }
}
