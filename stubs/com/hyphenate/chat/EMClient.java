// Stand-in for the chat SDK's client (the chat service is not served here): one in-memory client
// whose connection state a run changes with disconnect(error).
package com.hyphenate.chat;

import com.hyphenate.EMConnectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Logs out; the conversations kept in memory go with the session. */
    public void logout(boolean unbindToken) {
        // unbindToken is ignored here; in the SDK it decides whether the device's push token is
        // unbound.
        chatManager.clear();
    }

    /** Reports a lost connection with the given EMError code to every connection listener. */
    public void disconnect(int error) {
        for (EMConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onDisconnected(error);
        }
    }
}
