package com.minonix.pudding.home.entity;

import java.util.List;

/**
 * A page of resources, with the total count and the number of pages.
 */
public class PlayResourceData {

    private List<PlayResourceEntity> list;
    private int count;
    private int pages;

    public List<PlayResourceEntity> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    public int getPages() {
        return pages;
    }

}
