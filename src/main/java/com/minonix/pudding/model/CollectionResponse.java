package com.minonix.pudding.model;

/**
 * One entry of the user's collection: its own id, the resource rid in category cid (cateName), its
 * picture, title, length and source (resDb); available is 0 once the resource is gone.
 */
public class CollectionResponse {

    private int id;
    private int rid;
    private int cid;
    private int available;
    private String pic;
    private String title;
    private String cateName;
    private String resDb;
    private long length;

    public int getId() {
        return id;
    }

    public int getRid() {
        return rid;
    }

    public int getCid() {
        return cid;
    }

    public int getAvailable() {
        return available;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getCateName() {
        return cateName;
    }

    public String getResDb() {
        return resDb;
    }

    public long getLength() {
        return length;
    }

}
