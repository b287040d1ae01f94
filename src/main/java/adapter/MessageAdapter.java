package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draleno.android.R;

import java.util.List;

import model.Message;

/**
 * Shows the chat messages, the user's own on the right and the match's replies on the left. A row
 * is a ViewGroup whose child 1 holds the time and, as its child 1, the content.
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<Message> messages;

    public MessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * The list the adapter shows, not a copy: messages added to it show after notifyDataSetChanged.
     */
    public List<Message> getData() {
        return messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = messages.get(position);
        View row = LayoutInflater.from(context).inflate(message.isMine() ? R.layout.item_message_mine : R.layout.item_message_match, parent, false);
        ((TextView) row.findViewById(R.id.messageTime)).setText(message.getTimeText());
        ((TextView) row.findViewById(R.id.messageContent)).setText(message.getContent());
        return row;
    }

    /**
     * Builds the row for position and returns its content view.
     */
    public View getChildView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent).findViewById(R.id.messageContent);
    }
}
