/*
 * Fills a plain string list from the chat client's conversations and a count label from its unread
 * total, reading both when the view is created. refresh and setUnread are public so a holder can
 * run them again later. Both touch views made in onCreateView, so they may only be called after it
 * has run.
 */
package com.altemex.karrobot.ui.chat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.karrobot.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * The chat tab: one row per conversation (who, last message) under the unread total.
 */
public class ConversationListFragment extends Fragment {

    private TextView tv_unread;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        tv_unread = (TextView) view.findViewById(R.id.tv_unread);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.lv_conversation)).setAdapter(adapter);
        // Both readers run only here, after adapter and tv_unread have been assigned above.
        setUnread();
        refresh();
        return view;
    }

    /**
     * Reloads the conversation list from the chat client.
     */
    public void refresh() {
        adapter.clear();
        // Rows follow the iteration order of the returned map, with no sorting by time.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMMessage last = conversation.getLastMessage();
            // A conversation with no last message still gets a row, its id followed by an empty
            // text, e.g. "abc: ".
            adapter.add(conversation.conversationId() + ": " + (last == null ? "" : last.getText()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the unread total of all conversations.
     */
    public void setUnread() {
        // The unread_count string resource must take one format argument, which receives the
        // total.
        tv_unread.setText(getString(R.string.unread_count, EMClient.getInstance().chatManager().getUnreadMessageCount()));
    }
}
