package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Saves a question and the answer the robot gives to it; id names an existing pair to change.
 */
public class ResponseSaveReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String question;
    private String response;
    private int id;

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setId(int id) {
        this.id = id;
    }

}
