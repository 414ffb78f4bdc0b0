// Stand-in for the chat SDK's contact manager: hands an invitation to the contact listener.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;

public class EMContactManager {
    private EMContactListener listener;

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    /** Delivers a contact invitation as the chat service would. */
    public void invite(String username, String reason) {
        if (listener != null) {
            listener.onContactInvited(username, reason);
        }
    }
}
