// Stand-in for the chat SDK's chat manager: conversations in memory, listeners told of each message.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Delivers an incoming message as the chat service would: stored, then every listener told. */
    public void receive(EMMessage message) {
        synchronized (this) {
            // Conversations are keyed by sender here, so a group message lands in its sender's
            // conversation; the SDK keys a group conversation by the group id.
            EMConversation conversation = conversations.get(message.getFrom());
            if (conversation == null) {
                conversation = new EMConversation(message.getFrom());
                conversations.put(message.getFrom(), conversation);
            }
            conversation.receive(message);
        }
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessageReceived(messages);
        }
    }

    synchronized void clear() {
        conversations.clear();
    }
}
