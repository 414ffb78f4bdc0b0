// Stand-in for the chat SDK's connection listener (the chat service is not served here).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
