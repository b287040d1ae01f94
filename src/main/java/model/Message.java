/*
 * A plain holder whose constructor fills all eleven fields; only content, time, mine and timeText
 * have getters, and the others exist to be kept in the saved form.
 */
package model;

import java.util.Date;

/**
 * One chat bubble. ChatActivity saves the list with Gson under the prefs "Messages", so the fields
 * are the saved form.
 */
public class Message {
    private String id;
    private int status;
    private int seen;
    private int type;
    private String senderId;
    private String receiverId;
    private String content;
    /**
     * Picks the row layout in MessageAdapter: the user's side when true, the match's side
     * otherwise.
     */
    private boolean mine;
    private boolean sent;
    private Date time;
    /**
     * Preformatted text shown in the row, kept beside the Date so display needs no formatting.
     */
    private String timeText;

    public Message(String id, int status, int seen, int type, String senderId, String receiverId, String content,
                   boolean mine, boolean sent, Date time, String timeText) {
        this.id = id;
        this.status = status;
        this.seen = seen;
        this.type = type;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.content = content;
        this.mine = mine;
        this.sent = sent;
        this.time = time;
        this.timeText = timeText;
    }

    public String getContent() {
        return content;
    }

    public Date getTime() {
        return time;
    }

    public boolean isMine() {
        return mine;
    }

    public String getTimeText() {
        return timeText;
    }
}
