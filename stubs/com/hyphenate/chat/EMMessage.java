// Stand-in for the chat SDK's message: a text from a sender, unread until its conversation is read.
package com.hyphenate.chat;

public class EMMessage {
    private final String from;
    private final String text;

    public EMMessage(String from, String text) {
        this.from = from;
        this.text = text;
    }

    public String getFrom() {
        return from;
    }

    /**
     * The SDK has no getText; a text message's words come from its body, via getBody().
     */
    public String getText() {
        return text;
    }
}
