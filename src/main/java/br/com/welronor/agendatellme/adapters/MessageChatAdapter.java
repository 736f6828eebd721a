/*
 * Loads a thread's messages through the base adapter from the thread's replyAction, and shows each
 * one in an item_message_chat row. In each row the holder binds the author header and this adapter
 * sets the message text. allItensAreChecked looks only at the messages loaded so far.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.MessageEntry;
import br.com.welronor.agendatellme.holders.messageChat.MessageChatHeaderNameHolder;
import br.com.welronor.agendatellme.http.TellMeAPI;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The messages of one thread, loaded from its replyAction.
 */
public class MessageChatAdapter extends BaseRecyclerViewAdapter<MessageEntry, MessageChatHeaderNameHolder> {

    public MessageChatAdapter(Context context, TellMeAPI api, String replyAction) {
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds MessageEntry objects instead of maps.
        super(context, api, replyAction, new TypeToken<ArrayList<MessageEntry>>() {
        }.getType());
    }

    public boolean allItensAreChecked() {
        // An empty list counts as all checked, since the loop never returns false.
        for (MessageEntry item : items)
            if (!item.isChecked) return false;
        return true;
    }

    @Override
    public MessageChatHeaderNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageChatHeaderNameHolder(LayoutInflater.from(context).inflate(R.layout.item_message_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageChatHeaderNameHolder holder, int position) {
        MessageEntry item = items.get(position);
        holder.bind(context, item);
        ((TextView) holder.itemView.findViewById(R.id.text_message)).setText(item.message);
    }
}
