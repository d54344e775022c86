package com.cmcm.onews.model;

/**
 * The body of one response, null when the server did not answer with 200.
 */
public class ResponseBody {
    private String body;

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
