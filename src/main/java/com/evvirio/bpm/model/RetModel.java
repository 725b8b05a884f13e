/*
 * Base of every answer model: DataRetModel and ListRetModel add their data on top of these fields.
 * An instance can be built empty and filled through setters, or built directly with a success flag
 * and message.
 */
package com.evvirio.bpm.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Result of a server call: the {success, message} pair every answer carries, and the whole answer
 * where a caller needs more of it.
 */
public class RetModel {
    private boolean success;
    private String message;
    /**
     * Holds the full parsed JSON answer; it stays null unless setResponse is called.
     */
    private JSONObject response;

    public RetModel() {
    }

    public RetModel(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }
}
