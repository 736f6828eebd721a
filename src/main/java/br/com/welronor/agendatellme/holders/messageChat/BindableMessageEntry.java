package br.com.welronor.agendatellme.holders.messageChat;

import android.content.Context;

import br.com.welronor.agendatellme.entities.MessageEntry;

/**
 * A part of a chat row that shows one message.
 */
public interface BindableMessageEntry {
    /**
     * The context comes with each call, so implementations need not keep one.
     */
    void bind(Context context, MessageEntry messageEntry);
}
