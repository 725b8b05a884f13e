/*
 * Holds a code and message pair that is set once in the constructor and only read afterwards,
 * since there are no setters.
 */
package com.evvirio.bpm.model;

/**
 * Outcome of an operation: code 1 for success, 0 for failure, with the message to show.
 */
public class OperatorResult {
    private int code;
    private String message;

    public OperatorResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
