package com.minonix.pudding.home.entity;

/**
 * A playable resource: its id, name and url (content).
 */
public class PlayResourceEntity {

    private int id;
    private String name;
    private String content;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

}
