/*
 * Backs a chat list where each entry's kind picks the bubble's title, icon and background, while
 * the message and extra fields fill the body and date lines. Rows are recycled through
 * convertView, so each visible field has to be set again on reuse.
 */
package com.game.mrr.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.mrr.GameApplication;
import com.game.mrr.R;

import java.util.List;

/**
 * Renders chat entries of type ChatMessage as chat bubbles. Views are inflated with the
 * application context from the field; the constructor's context argument is not stored.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, so the owner's changes show after notifyDataSetChanged; a
     * null list makes getCount throw.
     */
    private List<ChatMessage> items = null;
    private Context context = GameApplication.getAppContext();

    public ChatMessageAdapter(Context context, List<ChatMessage> items) {
        this.items = items;

    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // With no app context or no list, the passed-in convertView is returned unchanged, which
        // may be null.
        if (context != null && items != null) {
            ChatMessage m = (ChatMessage) this.getItem(position);
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // It is inflated without a parent, so the layout params of the XML root are not
                // applied.
                v = inflater.inflate(R.layout.chat_public_message, null);
            }
            TextView title = v.findViewById(R.id.chat_title);
            TextView text = v.findViewById(R.id.chat_text);
            TextView date = v.findViewById(R.id.chat_date);
            ImageView image = v.findViewById(R.id.chat_image);
            // Private shows the sender and PrivateFrom shows the origin as recipient, both with
            // the blue icon and private bubble. Notify and RedNotify share a fixed server title
            // and differ only in icon colour. A kind that matches none of these keeps the title,
            // icon and background left on a recycled view.
            if (m.type == ChatMessage.Kind.Public) {
                title.setText(m.sender);
                image.setImageResource(R.drawable.chat_icon_green);
                v.setBackgroundResource(R.drawable.chat_ballon_left);
            } else if (m.type == ChatMessage.Kind.Notify) {
                title.setText("Сервер МРР");
                image.setImageResource(R.drawable.chat_icon_yelow);
                v.setBackgroundResource(R.drawable.chat_ballon_left);
            } else if (m.type == ChatMessage.Kind.RedNotify) {
                title.setText("Сервер МРР");
                image.setImageResource(R.drawable.chat_icon_red);
                v.setBackgroundResource(R.drawable.chat_ballon_left);
            } else if (m.type == ChatMessage.Kind.Private) {
                title.setText("Приватное сообщение от: " + m.sender);
                image.setImageResource(R.drawable.chat_icon_blue);
                v.setBackgroundResource(R.drawable.chat_ballon_private_left);
            } else if (m.type == ChatMessage.Kind.PrivateFrom) {
                title.setText("Приватное сообщение для: " + m.origin);
                image.setImageResource(R.drawable.chat_icon_blue);
                v.setBackgroundResource(R.drawable.chat_ballon_private_left);
            }
            // Text and date are set for every kind, so they never keep values from a recycled row.
            text.setText(m.message);
            date.setText(m.extra);
            return v;
        }

        return convertView;
    }
}
