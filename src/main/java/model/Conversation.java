package model;

/**
 * One row of the stored chat, as DataAccessObject.getAllChat reads it.
 */
public class Conversation {
    private int id;
    private String time;
    private String sentBy;
    private String chatText;

    public Conversation(int id, String time, String sentBy, String chatText) {
        this.id = id;
        this.time = time;
        this.sentBy = sentBy;
        this.chatText = chatText;
    }
}
