package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * A question and the answer the robot gives to it.
 */
public class ResponseListData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String question;
    private String response;

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
