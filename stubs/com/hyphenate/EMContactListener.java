// Stand-in for the chat SDK's contact listener (the chat service is not served here).
package com.hyphenate;

public interface EMContactListener {
    void onContactInvited(String username, String reason);
}
