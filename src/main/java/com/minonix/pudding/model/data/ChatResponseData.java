package com.minonix.pudding.model.data;

/**
 * A quick reply: the text shown on its tag (name), its icon, and what sending it does: type "1"
 * makes the robot perform content, other types put name in the input box.
 */
public class ChatResponseData {

    private String name;
    private String type;
    private String content;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

}
