/*
 * Fills the author line shown above a chat message. The user's own messages show a localized
 * "you"; other messages show the author's name, preceded by a role title for roles other than the
 * student contact.
 */
package br.com.welronor.agendatellme.holders.messageChat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.MessageEntry;
import br.com.welronor.agendatellme.entities.UserRoleId;
import br.com.welronor.agendatellme.util.StringHelper;

public class MessageChatHeaderNameHolder extends RecyclerView.ViewHolder implements BindableMessageEntry {

    private final TextView textName;

    public MessageChatHeaderNameHolder(View itemView) {
        super(itemView);
        textName = itemView.findViewById(R.id.text_name);
    }


    @Override
    public void bind(Context context, MessageEntry messageEntry) {
        String title = "";

        String name = context.getString(R.string.you);
        if (!messageEntry.isSelf) {

            // Roles of 0 and below and the StudentContact ordinal get no title. Any other role
            // gets its prefix plus a trailing space, so prefix P and author A yield "P A".
            if (messageEntry.authorRole > 0 && messageEntry.authorRole != UserRoleId.StudentContact.ordinal()) {
                title =  String.format("%s ", StringHelper.getTeacherPrefix(
                        context, messageEntry.authorRole));
            }

            name = messageEntry.getAuthor();
        }

        // The view is hidden when the name is empty, but the formatted text below is still
        // assigned to it.
        if (TextUtils.isEmpty(name)) {
            textName.setVisibility(View.GONE);
        } else {
            textName.setVisibility(View.VISIBLE);
        }

        title = String.format("%s%s", title, name);
        textName.setText(title);
    }
}
