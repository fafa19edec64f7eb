package com.minonix.pudding.newstructure.http.resultmodel;

import java.util.List;

/**
 * Answer with one page of interactive stories of a category and the number of pages.
 */
public class InteractiveStoryModel extends BaseModel {

    public Data data;

    public static class Data {

        public List<ListEntity> list;

        public int pages;

    }

    /**
     * A story: its id, name, url (content) and length in seconds, and what the list shows of it.
     */
    public static class ListEntity {

        public int id;

        public String name;

        public String content;

        public long length;

        public Detail detail;

    }

    /**
     * Picture of a story, its kinds of interaction, how interactive it is (inter_degree), the ages it
     * suits and its duration in seconds.
     */
    public static class Detail {

        public String story_img;

        public List<String> inter_type;

        public int inter_degree;

        public int min_age;

        public int max_age;

        public long duration;

    }
}
