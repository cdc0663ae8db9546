package com.selvario.quran.pojo;

/**
 * EventBus payload: a text to show to the user.
 */
public class Message {

    private final String message;

    public Message(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
