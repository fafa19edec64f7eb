package com.minonix.pudding.model.data;

/**
 * User feedback: how to reach the user (contract), a title, the text and its type.
 */
public class SuggestReqData extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String contract;
    private String title;
    private String description;
    private int type;

    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }

}
