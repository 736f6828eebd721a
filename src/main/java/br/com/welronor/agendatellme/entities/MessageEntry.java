package br.com.welronor.agendatellme.entities;

/**
 * One message of a thread, as the thread's replyAction answers it.
 */
public class MessageEntry {
    public String message;
    public String author;
    public int authorRole;
    public boolean isSelf;
    /**
     * MessageChatAdapter.allItensAreChecked is true only when every entry has this set.
     */
    public boolean isChecked;
    public boolean isClosed;
    public String checkAction;

    public String getAuthor() {
        return author;
    }
}
